/*
 * Robolectric tests for the syllable-count quiz, SoAmTietActivity. Each row shows a word and four
 * radio choices of syllable counts. A pick grades the word, plays the right or wrong sound and
 * locks the row, and Next moves on by three words a page. The helpers statically imported from
 * StressActivityTest record each clip handed to a MediaPlayer (recordPlayback, last, raw) and wait
 * for list rows to be laid out (child). The tall screen qualifier lets a whole page of rows be
 * laid out, so getChildAt(0..2) finds real rows.
 */
package com.study.english.pronunciation.stress;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.study.english.pronunciation.R;

import org.junit.*;
import org.robolectric.annotation.Config;

import model.TextAnalysis;
import support.AppTest;

import static com.study.english.pronunciation.stress.StressActivityTest.*;
import static org.junit.Assert.*;

@Config(qualifiers = "w400dp-h2000dp")
public class SoAmTietTest extends AppTest {
    @Before
    public void setUp() {
        // Clears the recorded clips before each test and installs the recording hook.
        recordPlayback();
    }

    private static RadioButton choice(View row, int i) {
        // Takes the i-th child of the row's RadioGroup and assumes it is a RadioButton.
        return (RadioButton) ((RadioGroup) row.findViewById(R.id.ragGrp)).getChildAt(i);
    }

    private static RadioButton choiceOf(View row, int count) {
        // Matches each button's label against the count written as a string; for a count of 3 it
        // returns the button labelled "3", whichever position it holds.
        for (int i = 0; i < 4; i++) if (choice(row, i).getText().toString().equals("" + count)) return choice(row, i);
        throw new AssertionError("no choice " + count);
    }

    /** A radio button has no click listener of its own, so AppTest.click does not fit. */
    private static void pick(View choice) {
        choice.performClick();
        waitFor(() -> true);
    }

    @Test
    public void pageMarksPicksPlaysTheWordAndTurns() throws Exception {
        SoAmTietActivity a = open(SoAmTietActivity.class);
        child(a, 2);
        // 11 pages of three words each make 33 words, the total the result screen reports.
        assertEquals("Page: 1/11", text(a, R.id.txtNumeQuestion));
        TextAnalysis right = a.adapter.getItem(0);
        View row = a.listView.getChildAt(0);
        assertEquals(right.getText(), text(row, R.id.txtWord));
        // The four choices are all different, so only one of them can match the right count.
        assertEquals(4, right.getChoices().stream().distinct().count());
        pick(choiceOf(row, right.getSyllableCount()));
        assertEquals(raw("right"), last());
        assertTrue(right.isCorrect());
        // A graded row disables its choices; the fourth button stands for all of them.
        assertFalse(choice(row, 3).isEnabled());

        // a wrong pick: a cross beside it, the right count checked, the syllables shown
        TextAnalysis wrong = a.adapter.getItem(1);
        row = a.listView.getChildAt(1);
        // Picks index 0 unless it holds the right count, then index 1; the choices are distinct,
        // so the pick is always wrong, e.g. choices [2,3,1,4] with count 2 give index 1.
        int picked = wrong.getChoices().get(0) != wrong.getSyllableCount() ? 0 : 1;
        pick(choice(row, picked));
        assertEquals(raw("wrong"), last());
        assertFalse(wrong.isCorrect());
        assertTrue(choiceOf(row, wrong.getSyllableCount()).isChecked());
        assertEquals(wrong.getSyllables(), text(row, R.id.txtSyllable));
        assertEquals(View.VISIBLE, row.findViewById(R.id.txtSyllable).getVisibility());
        int[] crosses = {R.id.imgWrong1, R.id.imgWrong2, R.id.imgWrong3, R.id.imgWrong4};
        // The cross is shown at the same index as the picked button.
        assertEquals(View.VISIBLE, row.findViewById(crosses[picked]).getVisibility());

        TextAnalysis third = a.adapter.getItem(2);
        // The clip path is the wstress folder, the word's audio key, the word id, then ".mp3".
        playsFromServer(a.listView, 2, "wstress/" + SoAmTietActivity.toAudioKey(third.getText()) + third.getId() + ".mp3");
        assertFalse(wrong.isCorrect()); // redrawing the rows does not grade them again

        click(a.findViewById(R.id.btnNext));
        assertEquals("Page: 2/11", text(a, R.id.txtNumeQuestion));
        // Page two starts at the fourth word of the full list.
        assertSame(a.allWords.get(3), a.adapter.getItem(0));
    }

    @Test
    public void freeUsersStopAtPageFiveAndTheResultCountsThreeWordsAPage() {
        SoAmTietActivity a = open(SoAmTietActivity.class);
        child(a, 2);
        // Answers the three words of page one correctly.
        for (int i = 0; i < 3; i++) pick(choiceOf(a.listView.getChildAt(i), a.adapter.getItem(i).getSyllableCount()));
        Intent result = gateThenResult(a, R.id.txtNumeQuestion);
        // 3 right out of 33 words.
        assertEquals("3/33", result.getStringExtra("result"));
        // 3 of 33 is 9.09 percent, reported as 9.
        assertEquals(9, result.getIntExtra("percentage", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aRowReusedForAnotherWordShowsThatWordUnansweredAndGradesIt() {
        SoAmTietActivity a = open(SoAmTietActivity.class);
        child(a, 2);
        TextAnalysis first = a.adapter.getItem(0), second = a.adapter.getItem(1);
        View row = a.listView.getChildAt(0);
        // Gives the first word a wrong answer, which reveals its syllables and shows a cross on
        // the row.
        pick(choice(row, first.getChoices().get(0) != first.getSyllableCount() ? 0 : 1));

        // Passing the row as the view to reuse must return the same view, now bound to the second
        // word.
        assertSame(row, a.adapter.getView(1, row, a.listView));
        // A reused row has to clear the previous word's state: the syllables hidden, every cross
        // invisible and the choices enabled again.
        assertEquals(View.GONE, row.findViewById(R.id.txtSyllable).getVisibility());
        for (int id : new int[]{R.id.imgWrong1, R.id.imgWrong2, R.id.imgWrong3, R.id.imgWrong4})
            assertEquals(View.INVISIBLE, row.findViewById(id).getVisibility());
        assertTrue(choice(row, 3).isEnabled());
        pick(choiceOf(row, second.getSyllableCount()));
        // The pick grades the word now bound to the row, not the one it showed before.
        assertTrue(second.isCorrect());
    }
}

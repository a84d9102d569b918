/*
 * Robolectric tests for the stress-position quiz, XacDinhTrongAmActivity. Each row spreads a
 * word's space-separated syllables over up to six text slots. Tapping a slot grades the word
 * against its stress position: the picked wrong slot turns red, the stressed slot turns green, and
 * the IPA appears on a miss. Pages hold three words each, with the same pro gate and result
 * counting as the other quizzes. The tests also cover a one-page lesson and reusing a
 * StressItemAdapter row for another word, relying on the shared StressActivityTest helpers and a
 * tall screen so three rows are laid out.
 */
package com.study.english.pronunciation.stress;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.study.english.pronunciation.R;

import org.junit.*;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.adapter.StressItemAdapter;
import model.TextAnalysis;
import support.AppTest;

import static com.study.english.pronunciation.stress.StressActivityTest.*;
import static org.junit.Assert.*;

@Config(qualifiers = "w400dp-h2000dp")
public class XacDinhTest extends AppTest {
    /**
     * One slot per syllable, in order, so a word can have at most six syllables on screen.
     */
    private static final int[] SLOTS = {R.id.txtOne, R.id.txtTwo, R.id.txtThree, R.id.txtFour, R.id.txtFive, R.id.txtSix};

    @Before
    public void setUp() {
        recordPlayback();
    }

    private static TextView slot(View row, int oneBased) {
        // One-based: 1 gives txtOne and 6 gives txtSix; any other number throws
        // ArrayIndexOutOfBoundsException.
        return row.findViewById(SLOTS[oneBased - 1]);
    }

    @Test
    public void syllableButtonsMarkTheStressPlayTheWordAndTurnThePage() throws Exception {
        XacDinhTrongAmActivity a = open(XacDinhTrongAmActivity.class);
        child(a, 2);
        int green = app().getColor(R.color.green);
        assertEquals("Page: 1/11", text(a, R.id.txtNumOfQuestion));
        TextAnalysis right = a.adapter.getItem(0);
        View row = a.listView.getChildAt(0);
        String[] parts = right.getSyllables().split(" ");
        // Syllables fill the slots in order; "ta ble" would put "ta" in slot 1 and "ble" in slot
        // 2.
        for (int i = 1; i <= parts.length; i++) assertEquals(parts[i - 1], slot(row, i).getText().toString());
        click(slot(row, right.getStressPosition()));
        assertEquals(green, slot(row, right.getStressPosition()).getCurrentTextColor());
        assertEquals(raw("right"), last());
        assertTrue(right.isCorrect());

        // a wrong syllable turns red, the stressed one green, and the IPA shows
        TextAnalysis wrong = a.adapter.getItem(1);
        row = a.listView.getChildAt(1);
        // Picks slot 1 unless the stress is there, then slot 2, so the pick is never the stressed
        // slot.
        int picked = wrong.getStressPosition() == 1 ? 2 : 1;
        click(slot(row, picked));
        assertEquals(app().getColor(R.color.red), slot(row, picked).getCurrentTextColor());
        assertEquals(green, slot(row, wrong.getStressPosition()).getCurrentTextColor());
        assertEquals(View.VISIBLE, row.findViewById(R.id.txtPronun).getVisibility());
        assertEquals(wrong.getPronunciation(), text(row, R.id.txtPronun));
        assertEquals(raw("wrong"), last());
        assertFalse(wrong.isCorrect());

        TextAnalysis third = a.adapter.getItem(2);
        // The clip path is built with this screen's own audio-key method.
        playsFromServer(a.listView, 2, "wstress/" + XacDinhTrongAmActivity.buildAudioKey(third.getText()) + third.getId() + ".mp3");

        click(a.findViewById(R.id.btnNext));
        assertEquals("Page: 2/11", text(a, R.id.txtNumOfQuestion));
        // Page two starts at the fourth question.
        assertSame(a.questions.get(3), a.adapter.getItem(0));
    }

    @Test
    public void freeUsersStopAtPageFiveAndTheResultCountsThreeWordsAPage() {
        XacDinhTrongAmActivity a = open(XacDinhTrongAmActivity.class);
        child(a, 2);
        // Taps the stressed slot of each word on page one.
        for (int i = 0; i < 3; i++) click(slot(a.listView.getChildAt(i), a.adapter.getItem(i).getStressPosition()));
        Intent result = gateThenResult(a, R.id.txtNumOfQuestion);
        assertEquals("3/33", result.getStringExtra("result"));
        // 3 of 33 words right gives 9 percent.
        assertEquals(9, result.getIntExtra("percentage", -1));
    }

    @Test
    public void aOnePageLessonCountsItsLastWord() {
        // Leaves only the first three words, so the lesson is a single page and Next on it goes
        // straight to the result.
        db().database.execSQL("delete from TA_T where id > 3");
        XacDinhTrongAmActivity a = open(XacDinhTrongAmActivity.class);
        child(a, 2);
        for (int i = 0; i < 3; i++) click(slot(a.listView.getChildAt(i), a.adapter.getItem(i).getStressPosition()));
        click(a.findViewById(R.id.btnNext));
        Intent result = nextStarted(a);
        assertEquals("3/3", result.getStringExtra("result"));
        // 3 of 3 gives 100 percent.
        assertEquals(100, result.getIntExtra("percentage", -1));
    }

    @Test
    public void aRowReusedForAnotherWordShowsThatWordUnansweredAndGradesIt() {
        XacDinhTrongAmActivity a = open(XacDinhTrongAmActivity.class);
        // A real word from the database, plus a one-syllable word built by hand with its stress on
        // syllable 1.
        TextAnalysis information = db().getAllTerms().get(16), cat = new TextAnalysis();
        cat.setText("cat");
        cat.setSyllables("cat");
        cat.setStressPosition(1);
        // The adapter is built directly over the two words, with the activity passed for both
        // remaining arguments.
        StressItemAdapter adapter = new StressItemAdapter(new ArrayList<>(List.of(information, cat)), a, a);
        View row = adapter.getView(0, null, a.listView);
        // Slot 1 is a wrong pick for this word, as the revealed IPA below shows.
        click(slot(row, 1));
        assertEquals(View.VISIBLE, row.findViewById(R.id.txtPronun).getVisibility());

        // Reusing the row for the one-syllable word must return the same view with the previous
        // word's state cleared.
        assertSame(row, adapter.getView(1, row, a.listView));
        assertEquals(View.GONE, row.findViewById(R.id.txtPronun).getVisibility());
        // Slots beyond the word's single syllable are hidden.
        for (int i = 2; i <= 6; i++) assertEquals(View.INVISIBLE, slot(row, i).getVisibility());
        // The red from the earlier wrong pick is reset to black.
        assertEquals(app().getColor(R.color.black), slot(row, 1).getCurrentTextColor());
        click(slot(row, 1));
        assertTrue(cat.isCorrect());
        // The tap grades the word now shown; the earlier word keeps its wrong grade.
        assertFalse(information.isCorrect());
    }
}

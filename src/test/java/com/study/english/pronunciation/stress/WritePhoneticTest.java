/*
 * Robolectric tests for the write-phonetic quiz. It shows one word at a time, and the user builds
 * its IPA on an on-screen keyboard where each key sounds. Check grades the input with the right or
 * wrong sound, and Answer reveals the pronunciation and meaning. A right answer moves on after a
 * delay, Next and Previous step through 35 words, and free users are gated after word 5. type
 * turns an IPA string into key taps, openQuiz waits for the first word, and last()/raw() from
 * StressActivityTest identify the sounds played.
 */
package com.study.english.pronunciation.stress;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.pronun.FinishLessonActivity;

import org.junit.*;

import app.prefs.Preferences;
import model.TextAnalysis;
import servers.AudioServer;
import support.AppTest;

import static com.study.english.pronunciation.stress.StressActivityTest.*;
import static org.junit.Assert.*;

public class WritePhoneticTest extends AppTest {
    @Before
    public void setUp() {
        recordPlayback();
    }

    /** Types the IPA on the keys, longest key first ("ɪ" also stands for "i", as the check reads it). */
    private static void type(WritePhoneticActitivty a, String ipa) {
        // The stress mark has no key and is dropped; ɪ is folded to i on both sides, so "ˈteɪbl"
        // becomes "teibl".
        String rest = ipa.replace("ˈ", "").replace("ɪ", "i");
        while (!rest.isEmpty()) {
            TextView best = null;
            // Assumes every touchable view on the keyboard is a TextView key.
            for (View k : a.keyboardLayout.getTouchables()) {
                String symbol = ((TextView) k).getText().toString().replace("ɪ", "i");
                // Keeps the longest key that matches the start of what remains; if "e" and "ei"
                // were both keys, "eibl" would take "ei".
                if (rest.startsWith(symbol) && (best == null || symbol.length() > best.length())) best = (TextView) k;
            }
            // A string no key can start leaves best null, and the test stops with an exception.
            click(best);
            // Folding ɪ to i keeps lengths equal, so the key's text length is exactly what was
            // consumed.
            rest = rest.substring(best.length());
        }
    }

    private static WritePhoneticActitivty openQuiz() {
        WritePhoneticActitivty a = open(WritePhoneticActitivty.class);
        // The first word is set asynchronously, so the test polls until it exists.
        waitFor(() -> a.currentWord != null);
        return a;
    }

    @Test
    public void keysTypeAndSoundTheCheckJudgesAndARightAnswerMovesOn() throws Exception {
        try (AudioServer server = new AudioServer()) {
            Preferences.getInstance().saveString(Preferences.audioUrlKey, server.url());
            WritePhoneticActitivty a = openQuiz();
            TextAnalysis word = a.currentWord;
            assertEquals("1/35", text(a, R.id.txtCount));
            assertEquals(word.getText(), text(a, R.id.txtWorkCheck));
            click(a.findViewById(R.id.imgPlayAudio));
            // The word's audio is the wstress folder, the encoded key, the word id, then ".mp3".
            assertEquals(server.url() + "wstress/"
                    + WritePhoneticActitivty.encodeKey(word.getText()) + word.getId() + ".mp3", last());

            type(a, "ʃp");
            assertEquals("ʃp", text(a, R.id.txtInputWord));
            // The last key tapped plays the sound21 raw clip.
            assertEquals(raw("sound21"), last());
            click(a.findViewById(R.id.lnClear));
            // Clear removes one symbol: "ʃp" becomes "ʃ".
            assertEquals("ʃ", text(a, R.id.txtInputWord));
            click(a.findViewById(R.id.txtCheckAnswer));
            assertEquals(raw("wrong"), last());
            // A wrong check puts a drawable at the end (index 2) of the input view.
            assertNotNull(a.inputView.getCompoundDrawables()[2]);

            click(a.findViewById(R.id.txtAnswer));
            assertEquals(word.getPronunciation(), text(a, R.id.txtResult));
            String meaning = word.getMeaning();
            // The meaning is shown with its first letter upper-cased, e.g. "a piece" shows as "A
            // piece".
            assertEquals(meaning.substring(0, 1).toUpperCase() + meaning.substring(1), text(a, R.id.txtMeaning));
            assertEquals(View.VISIBLE, a.findViewById(R.id.txtMeaning).getVisibility());

            // The input still holds "ʃ", so one clear empties it.
            click(a.findViewById(R.id.lnClear));
            type(a, word.getPronunciation());
            click(a.findViewById(R.id.txtCheckAnswer));
            assertEquals(raw("right"), last());
            // The move to the next word happens after a delay, so the count is polled.
            waitFor(() -> "2/35".equals(text(a, R.id.txtCount)));
            // The input is cleared for the new word.
            assertEquals("", text(a, R.id.txtInputWord));
            click(a.findViewById(R.id.btnPrevious));
            assertEquals("1/35", text(a, R.id.txtCount));
            assertEquals(word.getText(), text(a, R.id.txtWorkCheck));
        }
    }

    @Test
    public void freeUsersStopAtWordFiveAndTheLastWordCanBeAnswered() {
        WritePhoneticActitivty a = openQuiz();
        // Four taps reach word 5.
        for (int i = 2; i <= 5; i++) click(a.findViewById(R.id.btnNext));
        // The fifth tap hits the pro gate and the count stays at 5.
        click(a.findViewById(R.id.btnNext));
        assertGate(a);
        assertEquals("5/35", text(a, R.id.txtCount));

        Preferences.getInstance().saveBoolean("isRemoveAds", true);
        // Thirty taps go from word 5 to word 35.
        for (int i = 6; i <= 35; i++) click(a.findViewById(R.id.btnNext));
        assertEquals("35/35", text(a, R.id.txtCount));
        // The last word stays open until it is answered; Next does not end the quiz.
        assertFalse(a.isFinishing());
        type(a, a.currentWord.getPronunciation());
        click(a.findViewById(R.id.txtCheckAnswer));
        assertEquals(raw("right"), last());
        Intent result = nextStarted(a);
        assertEquals(FinishLessonActivity.class.getName(), result.getComponent().getClassName());
        // Only the last word was answered right.
        assertEquals("1/35", result.getStringExtra("result"));
        // 1 of 35 is 2.86 percent, reported as 3.
        assertEquals(3, result.getIntExtra("percentage", -1));
    }

    @Test
    public void previousTakesBackOnlyAnEarnedPointAndASecondCheckCountsOnce() {
        WritePhoneticActitivty a = openQuiz();
        click(a.findViewById(R.id.btnPrevious));
        // Previous on the first word earned nothing, so the count stays 0 rather than going below
        // it.
        assertEquals(0, a.correctCount);

        type(a, a.currentWord.getPronunciation());
        click(a.findViewById(R.id.txtCheckAnswer));
        // Checking twice must add only one point.
        click(a.findViewById(R.id.txtCheckAnswer));
        long start = System.currentTimeMillis();
        // Waits 2.5 s of real time, long enough for the delayed move to word 2 to happen.
        waitFor(() -> System.currentTimeMillis() - start > 2500);
        assertEquals("2/35", text(a, R.id.txtCount));
        assertEquals(1, a.correctCount);

        click(a.findViewById(R.id.btnPrevious));
        // Going back takes away the point the previous word earned.
        assertEquals(0, a.correctCount);
    }
}

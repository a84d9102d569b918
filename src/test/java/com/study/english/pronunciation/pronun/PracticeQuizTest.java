/*
 * Drives each practice quiz screen through every question under Robolectric, answering the first
 * question wrongly and the rest rightly, then checks what the screen hands on. Each quiz opens
 * with a sound id from quiz(), and the test reads the current question straight from the
 * activity's fields. At one fixed question the free-user dialog blocks the move on, and
 * assertProGate clears it so that the same check click can be repeated. assertResult then expects
 * FinishLessonActivity with the rounded percentage and a "right/total" string. The helpers and the
 * audio record come from SoundCardsTest through its static import.
 */
package com.study.english.pronunciation.pronun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.purchase.BuyInAppPurchaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

import animation.AnimationComposer;
import animation.AnimationType;

import app.prefs.Preferences;
import app.prefs.SpeechHelper;
import model.Phrase;
import support.AppTest;

import static com.study.english.pronunciation.pronun.SoundCardsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The practice quizzes the cards start, their pro gate and the result screen. */
@Config(qualifiers = "w360dp-h640dp")
public class PracticeQuizTest extends AppTest {
    @Before
    public void recordPlayedAudio() {
        // Empties the played-clip and archive-offset lists before every test, so that
        // played("wrong") cannot match a clip from an earlier test.
        recordAudio();
    }

    /**
     * The sound id travels under "currentItemID", the same extra that assertStarts reads from the
     * intents the cards start.
     */
    static Intent quiz(Class<?> screen, int vid) {
        return new Intent(app(), screen).putExtra("currentItemID", vid);
    }

    /** A free user gets the Pro dialog, whose button opens the purchase screen; then the test buys. */
    static void assertProGate(Activity a) {
        // The gate must be the most recently created dialog, because only the latest one is
        // inspected.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(R.string.isUseProVersion), text(dialog.findViewById(R.id.message)));
        click(dialog.findViewById(R.id.txtOK));
        assertEquals(BuyInAppPurchaseActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        // Saving the flag after the click is what lets the caller's second check click pass the
        // gate; every caller clicks again right after this returns.
        Preferences.getInstance().saveBoolean("isRemoveAds", true);
    }

    /**
     * The percentage is rounded, not truncated: 11 of 12 is 91.67 and is expected as 92, while 19
     * of 20 is exactly 95.
     */
    static void assertResult(Activity a, int percentage, String result) {
        Intent i = nextStarted(a);
        assertEquals(FinishLessonActivity.class.getName(), i.getComponent().getClassName());
        // The default of -1 makes a missing extra fail rather than match.
        assertEquals(percentage, i.getIntExtra("percentage", -1));
        assertEquals(result, i.getStringExtra("result"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void oddOneOutQuizShowsTheAnswerPanelStopsFreeUsersAndEndsWithTheResult() {
        PhanBietTuActivity p = open(quiz(PhanBietTuActivity.class, 1));
        // The first question fills in later, so the test waits for the counter before reading the
        // words.
        waitFor(() -> "1/20".equals(text(p.questionNumberView)));
        TextView[] views = {p.firstWordView, p.secondWordView, p.thirdWordView, p.forthWordView};
        for (int q = 1; q <= 20; q++) {
            String odd = oddWord(p.currentWord);
            TextView picked = null;
            // The XOR-like `!= (q == 1)` flips the match: on question 1, a non-odd word gives
            // false != true, so the first wrong word is picked; on later questions the odd word is
            // picked.
            for (TextView v : views) if (picked == null && text(v).equals(odd) != (q == 1)) picked = v;
            click(picked);
            if (q == 1) {
                // After the wrong pick, the odd word shows the correct background, the picked word
                // the wrong one, and the other two keep the plain selector.
                for (TextView v : views) assertEquals(text(v).equals(odd) ? R.drawable.selector_background_correct
                        : v == picked ? R.drawable.selector_background_wrong : R.drawable.selector_background, bg(v));
                assertEquals(View.VISIBLE, p.correctLayout.getVisibility());
                assertEquals(odd, text(p.correctNameView));
                assertEquals("/" + p.currentWord.getCorrectSound() + "/", text(p.correctPronunView));
                assertEquals("/" + p.currentWord.getOtherSound() + "/", text(p.pronunWord3));
                waitFor(() -> played("wrong"));
            }
            click(p.checkAnswerButton);
            // On question 5 the counter still reads 5/20, which shows that the gate held the quiz
            // back until the retry.
            if (q == 5) {
                assertEquals("5/20", text(p.questionNumberView));
                assertProGate(p);
                click(p.checkAnswerButton);
            }
            if (q < 20) assertEquals((q + 1) + "/20", text(p.questionNumberView));
        }
        // Only question 1 was missed, so 19/20 and 95.
        assertResult(p, 95, "19/20");
    }

    @Test
    public void listenAndChooseQuizPlaysTheAnswerScoresItAndEndsWithTheResult() {
        // Creates the text-to-speech engine whose shadow spoken() reads.
        SpeechHelper.init(app());
        NgheVaChonTuActivity n = open(quiz(NgheVaChonTuActivity.class, 1));
        for (int q = 1; q <= 20; q++) {
            int question = q;
            // Each question both updates the counter and speaks its answer, so the test waits for
            // both before reading the answer word.
            waitFor(() -> (question + "/20").equals(text(n.questionCounterView)) && spoken() != null);
            String answer = text(n.nameView);
            assertEquals(answer, spoken());
            // The answer word is kept invisible while it is only spoken.
            assertEquals(View.INVISIBLE, n.nameView.getVisibility());
            TextView right = text(n.firstWordView).equals(answer) ? n.firstWordView : n.secondWordView;
            TextView wrong = right == n.firstWordView ? n.secondWordView : n.firstWordView;
            click(q == 1 ? wrong : right);
            if (q == 1) {
                assertEquals(R.drawable.selector_background_wrong, bg(wrong));
                assertEquals(R.drawable.selector_background_correct, bg(right));
                assertEquals(View.VISIBLE, n.pronunciationView.getVisibility());
                // The answer may sit on either side of a pair row: if it is w1NA, column 1 (w1Pr)
                // is expected, otherwise column 2 (w2Pr).
                Cursor pair = query("SELECT w1NA, w1Pr, w2Pr FROM SS WHERE w1NA = ? OR w2NA = ?", n.correctWord, n.correctWord);
                assertEquals(pair.getString(pair.getString(0).equals(n.correctWord) ? 1 : 2), text(n.pronunciationView));
                waitFor(() -> played("wrong"));
            }
            // Only the first answer is wrong, so after question q the score is q - 1: 0 after
            // question 1, 1 after question 2.
            int score = q - 1;
            waitFor(() -> n.score == score);
            // Clearing the last spoken text lets the next wait on spoken() see only the next
            // question's speech.
            shadowOf(SpeechHelper.tts).clearLastSpokenText();
            click(n.checkAnswerView);
            if (q == 5) {
                assertProGate(n);
                click(n.checkAnswerView);
            }
        }
        assertResult(n, 95, "19/20");
    }

    @Test
    public void fillInQuizShowsTheChosenAccentAndTheAnswerLineAndEndsWithTheResult() {
        // With the US accent chosen, the shown pronunciation is compared with the wPrUS column
        // below.
        Preferences.getInstance().saveBoolean(Preferences.audioUsKey, true);
        DienTuActivity t = open(quiz(DienTuActivity.class, 5));
        waitFor(() -> "1/12".equals(text(t.questionCountView)));
        // Checking before typing anything only shows the toast and does not count as an answer.
        click(t.checkView);
        assertEquals(app().getString(R.string.chuagodapan), ShadowToast.getTextOfLatestToast());
        for (int q = 1; q <= 12; q++) {
            Phrase item = t.items.get(t.currentIndex);
            // The join pairs the word's US pronunciation with the column shown as its meaning.
            Cursor word = query("SELECT wPrUS, other FROM DH_CT JOIN DH_CT_EN USING (wID) WHERE wID = ?",
                    String.valueOf(item.getWordId()));
            assertEquals(word.getString(0), text(t.wordView));
            // Question 1 gets a wrong answer; the rest get the word in upper case, so a match must
            // ignore case.
            t.answerInput.setText(q == 1 ? "zzz" : item.getWord().toUpperCase());
            click(t.checkView);
            // In this 12-question quiz the gate comes at question 11, and the input stays editable
            // while it is shown.
            if (q == 11) {
                assertTrue(t.answerInput.isEnabled());
                assertProGate(t);
                click(t.checkView);
            }
            // The answer line is filled whether the typed word was right or wrong.
            assertEquals(item.getWord(), text(t.correctNameView));
            assertEquals(word.getString(0), text(t.correctPronunView));
            assertEquals(word.getString(1), text(t.correctMeanView));
            assertEquals(View.VISIBLE, t.correctMeanView.getVisibility());
            int mark = q == 1 ? R.drawable.wrong : R.drawable.correct;
            assertEquals(mark, shadowOf(t.correctImage.getDrawable()).getCreatedFromResId());
            // The first check click marks the answer; this second one moves to the next question.
            click(t.checkView);
        }
        // 11 of 12 rounds to 92.
        assertResult(t, 92, "11/12");
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp") // room for the result list under the six cells
    public void chooseWordsQuizChecksThePicksListsTheResultInTheChosenAccentAndEnds() {
        SpeechHelper.init(app());
        Preferences.getInstance().saveBoolean(Preferences.audioUsKey, true);
        // The "title" extra is the sound symbol put into the heading checked next.
        ChonTuChuaPhienAmActivity c = open(quiz(ChonTuChuaPhienAmActivity.class, 1).putExtra("title", "iː"));
        assertEquals("Choose the words that contain the sound /iː/", text(c.findViewById(R.id.txtTitle)));
        for (int q = 1; q <= 20; q++) {
            GridView grid = c.wordGrid;
            // The six word cells fill in later, so each round waits for them.
            waitFor(() -> grid.getChildCount() == 6);
            assertEquals(q + "/20", text(c.questionCounter));
            if (q == 1) {
                click(c.checkAnswerButton);
                assertEquals(app().getString(R.string.chuagodapan), ShadowToast.getTextOfLatestToast());
            }
            // Clicks each cell whose word belongs to sound 1; on question 1 it stops after the
            // first such cell, so the pick is incomplete and is marked wrong.
            for (int k = 0; k < 6; k++) {
                if (vidOf((Phrase) grid.getItemAtPosition(k)) == 1) {
                    grid.performItemClick(grid.getChildAt(k), k, 0);
                    if (q == 1) break;
                }
            }
            click(c.checkAnswerButton);
            if (q == 5) {
                assertProGate(c);
                click(c.checkAnswerButton);
            }
            // After the wrong round the list of right words appears, and tapping its first entry
            // speaks that word in the US locale chosen above.
            if (q == 1) {
                assertTrue(played("wrong"));
                waitFor(() -> c.correctWordList.getChildCount() > 0);
                assertEquals(View.VISIBLE, c.correctWordList.getVisibility());
                click(c.correctWordList.getChildAt(0));
                waitFor(() -> spoken() != null);
                assertEquals(c.answerWords.get(0).getWord(), spoken());
                assertEquals(Locale.US, shadowOf(SpeechHelper.tts).getCurrentLanguage());
            }
            // Moves on to the next round once the answer has been shown.
            click(c.checkAnswerButton);
        }
        assertResult(c, 95, "19/20");
    }

    @Test
    public void chooseWordsQuizOfASoundWithoutAContrastingSoundShowsItsOwnWords() {
        // Sound 40 is opened with the symbol "h".
        ChonTuChuaPhienAmActivity c = open(quiz(ChonTuChuaPhienAmActivity.class, 40).putExtra("title", "h"));
        assertEquals("1/20", text(c.questionCounter));
        assertTrue(c.choiceWords.size() >= 2);
        // Every choice word must belong to sound 40 itself.
        for (Phrase p : c.choiceWords) assertEquals(40, vidOf(p));
    }

    @Test
    public void listenAndChooseQuizReleasesItsPlayerWhenClosed() {
        // setup() takes the activity through create, start and resume, so its player exists before
        // teardown.
        ActivityController<NgheVaChonTuActivity> screen = Robolectric.buildActivity(NgheVaChonTuActivity.class,
                quiz(NgheVaChonTuActivity.class, 1)).setup();
        MediaPlayer player = screen.get().mediaPlayer;
        screen.pause().stop().destroy();
        // END is the state a shadow player reaches once release() is called, so the close must
        // have released it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void resultScreenShowsTheBarTheScoreAndACommentByThreshold() {
        // 90 percent is expected to give the good comment.
        FinishLessonActivity f = open(new Intent(app(), FinishLessonActivity.class).putExtra("percentage", 90).putExtra("result", "18/20"));
        assertEquals("90 %", text(f.percentageView));
        assertEquals("18/20", text(f.resultView));
        assertEquals(app().getString(R.string.goodComment), text(f.commentView));
        // The bar reaches 90 only after its animation, hence the wait.
        waitFor(() -> f.progressBar.getProgress() == 90);
        // The last child of the layout's root view is clicked, and it closes the screen.
        ViewGroup root = (ViewGroup) ((ViewGroup) f.findViewById(android.R.id.content)).getChildAt(0);
        click(root.getChildAt(root.getChildCount() - 1));
        assertTrue(f.isFinishing());
        // These points bound the comment bands: 90 is good and 91 very good, 26 quite bad and 25
        // very bad.
        assertEquals(app().getString(R.string.verygoodComment), comment(91));
        assertEquals(app().getString(R.string.quiteBad), comment(26));
        assertEquals(app().getString(R.string.veryBad), comment(25));
    }

    @Test
    public void zoomInStartsSmallAndClearAndEndsFullSize() {
        View v = new View(app());
        // Building with a target applies the start values at once: scale 0.45 and alpha 0.
        AnimationComposer.builder(AnimationType.ZoomIn).duration(1000).target(v);
        assertEquals(0.45f, v.getScaleY(), 0.01f);
        assertEquals(0, v.getAlpha(), 0.01f);
        // Idling 1100 ms of main-looper time runs past the 1000 ms duration, so the end values are
        // reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(1, v.getScaleX(), 0);
        assertEquals(1, v.getAlpha(), 0);
    }

    /**
     * Opens a fresh result screen for each percentage, with an empty result string, just to read
     * its comment.
     */
    static String comment(int percentage) {
        FinishLessonActivity f = open(new Intent(app(), FinishLessonActivity.class).putExtra("percentage", percentage).putExtra("result", ""));
        return text(f.commentView);
    }
}

/*
 * Holds the shared helpers that PracticeQuizTest imports statically, and tests the sounds chart
 * and DetailActivity's practice cards. recordAudio hooks ShadowMediaPlayer and DataSource so that
 * every clip source and every archive offset handed to a player lands in two static lists.
 * played() and ukClipOffset() then turn a raw resource name or a word into the entry a test looks
 * for in those lists. Each card test opens DetailActivity for a sound id as detailIntent builds
 * it. It waits for the card's views to fill, answers the card, and then checks through
 * assertStarts which training screen the card's button starts, with the same sound id.
 */
package com.study.english.pronunciation.pronun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.m.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ads.DatabaseHelper;
import app.practice.*;
import app.prefs.AppUtils;
import app.prefs.Preferences;
import app.prefs.SpeechHelper;
import model.Candidate;
import model.Phrase;
import model.Record;
import obb.ObbFileReader;
import support.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sounds chart -> the sound's practice cards (DetailActivity), on a phone-sized screen. */
@Config(qualifiers = "w360dp-h640dp")
public class SoundCardsTest extends AppTest {
    static Context app() { return RuntimeEnvironment.getApplication(); }

    /**
     * Every DataSource a shadow player was given since the last recordAudio.
     */
    static final List<DataSource> sources = new CopyOnWriteArrayList<>();
    /**
     * Start offsets of the file-descriptor sources players were given, which is how clips read
     * from the bundled archive are identified.
     */
    static final List<Long> obbOffsets = new CopyOnWriteArrayList<>();

    @Before
    public void recordPlayedAudio() {
        recordAudio();
    }

    /** Records the clips given to players; installs the bundled database. */
    static void recordAudio() {
        sources.clear();
        obbOffsets.clear();
        // Every source is reported as a 100 ms clip with no preparation delay, so any clip the app
        // sets can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            sources.add(ds);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        // A descriptor source becomes a string keyed by its offset, and the offset is recorded for
        // ukClipOffset comparisons.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            obbOffsets.add(offset);
            return "obb@" + offset;
        });
        db();
    }

    /** The res/raw clip was given to a player. */
    static boolean played(String raw) {
        // Resolves the raw name to its resource id; an unknown name gives 0, which no recorded URI
        // would contain.
        int id = app().getResources().getIdentifier(raw, "raw", app().getPackageName());
        // Matches only a player source given as an android.resource URI with the numeric id.
        return sources.contains(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + id));
    }

    /** Offset in the bundled archive of a word's UK clip. */
    static long ukClipOffset(String word) {
        // The archive entry name is derived from the word through AppUtils.transform, reversal,
        // lowercasing and stripping a fixed set of characters.
        String a = AppUtils.transform(word.trim());
        String b = AppUtils.transform(new StringBuilder(a).reverse().toString().toLowerCase())
                .replaceAll("[+=90\n]", "").toLowerCase();
        String name = "main.42." + app().getPackageName() + "/" + b + "ussukk.mp3";
        // Opens dataa.obb in the database directory and returns the entry's start offset, the
        // value the descriptor transform records.
        return new ObbFileReader(app().getDatabasePath("dataa.obb").getPath()).openAsset(name).getStartOffset();
    }

    /**
     * Returns the resource id the view's background drawable was created from, for comparison with
     * R.drawable ids.
     */
    static int bg(View v) { return shadowOf(v.getBackground()).getCreatedFromResId(); }

    /**
     * Tests treat null as meaning nothing has been spoken since the last clear.
     */
    static String spoken() { return shadowOf(SpeechHelper.tts).getLastSpokenText(); }

    static String text(View v) { return ((TextView) v).getText().toString(); }

    /**
     * Asserts there is a first row and leaves the cursor on it, so an empty result fails the test
     * here rather than at getString.
     */
    static Cursor query(String sql, String... args) {
        Cursor c = db().database.rawQuery(sql, args);
        assertTrue(c.moveToFirst());
        return c;
    }

    /**
     * Looks the word's sound id up by its word id in DH_CT.
     */
    static int vidOf(Phrase word) {
        return query("SELECT VID FROM DH_CT WHERE wID = ?", String.valueOf(word.getWordId())).getInt(0);
    }

    /** DetailActivity as MainActivity.onSoundClick starts it. */
    static DetailActivity detail(int vid) {
        return open(detailIntent(vid));
    }

    static Intent detailIntent(int vid) {
        // The term set here becomes the title prefix, as in "Monophthong: /ɪ/".
        Candidate c = DatabaseHelper.getInstance().getSoundInfo(vid);
        c.setTerm("Monophthong");
        return new Intent(app(), DetailActivity.class).putExtra("DetailActivity", c);
    }

    static void assertStarts(Activity from, Class<?> screen, int vid) {
        Intent i = nextStarted(from);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        // Defaults to 0 so a missing sound id fails.
        assertEquals(vid, i.getIntExtra("currentItemID", 0));
    }

    @Test
    public void chartCellOpensItsSoundAndTheSymbolPlaysTheClip() {
        MainActivity main = open(MainActivity.class);
        // The chart cell tagged "2" opens sound 2, whose symbol is /ɪ/.
        click(main.findViewById(R.id.templateLayoutID1).findViewWithTag("2"));
        Intent intent = nextStarted(main);
        assertEquals(2, ((Candidate) intent.getSerializableExtra("DetailActivity")).getSoundId());
        DetailActivity da = open(intent);
        assertEquals("Monophthong: /ɪ/", text(da.txtTitle));
        click(da.txtPro);
        // Tapping the symbol plays the raw clip named after the sound id.
        assertTrue(played("sound2"));
    }

    @Test
    public void deniedPermissionsAreNotAskedForAgainAtOnce() {
        DetailActivity da = detail(1);
        // Request code 112 with RECORD_AUDIO denied must not start another permission request.
        da.onRequestPermissionsResult(112, new String[]{android.Manifest.permission.RECORD_AUDIO},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(da).getLastRequestedPermission());
    }

    @Test
    public void cardsAppearByDataAndAreNumberedInOrder() {
        DetailActivity da = detail(1);
        List<Class<?>> all = Arrays.asList(PronunciationGuideFragment.class, WordSpeakingFragment.class,
                DistinguishWordFragment.class, ListenChooseFragment.class, FillWordFragment.class, ChooseWordFragment.class);
        List<Class<?>> shown = new ArrayList<>();
        da.fragments.forEach(f -> shown.add(f.getClass()));
        // Sound 1 has data for all six cards, so all six appear in this order.
        assertEquals(all, shown);
        da.mPager.setCurrentItem(5, false);
        ChooseWordFragment last = (ChooseWordFragment) da.fragments.get(5);
        waitFor(() -> last.title != null && last.title.getText().length() > 0);
        assertEquals("6. Choose the words that contain the sound /iː/", text(last.title));
        // /ʊ/ has no odd-one-out rows and no minimal pairs: its fill-in card is number 3
        DetailActivity d3 = detail(3);
        // With two cards missing, only four remain, and numbering follows each card's position.
        assertEquals(4, d3.fragments.size());
        FillWordFragment fill = (FillWordFragment) d3.fragments.get(2);
        waitFor(() -> fill.title != null && fill.title.getText().length() > 0);
        assertEquals("3. Fill in the right word", text(fill.title));
        assertTrue(d3.fragments.get(3) instanceof ChooseWordFragment);
    }

    @Test
    public void guideCardShowsAColouredWordPlaysItsClipAndOpensTheLesson() {
        // Puts the archive in place so that both the speaker and ukClipOffset can read it; the
        // accent flag set to false selects UK.
        DatabaseHelper.copyExpansionFile();
        Preferences.getInstance().saveBoolean(Preferences.audioUsKey, false);
        DetailActivity da = detail(1);
        PronunciationGuideFragment g = (PronunciationGuideFragment) da.fragments.get(0);
        waitFor(() -> g.descriptionView != null && g.descriptionView.getText().length() > 0);
        Phrase w = g.currentWord;
        assertEquals(1, vidOf(w));
        assertEquals("1. Pronunciation guide", text(g.titleView));
        assertEquals(w.getWord() + " " + w.getPronunciationUk(), text(g.wordView));
        Spanned shown = (Spanned) g.wordView.getText();
        // The first colour span in the shown text must cover exactly the word's middle part.
        ForegroundColorSpan red = shown.getSpans(0, 99, ForegroundColorSpan.class)[0];
        assertEquals(0xffbc0544, red.getForegroundColor());
        assertEquals(w.getMiddlePart(), shown.subSequence(shown.getSpanStart(red), shown.getSpanEnd(red)).toString());
        assertEquals(da.wordItem.getDescription(), text(g.descriptionView));
        click(g.getView().findViewById(R.id.speaker));
        long uk = ukClipOffset(w.getWord());
        // The speaker must have loaded the word's UK clip from the archive at that entry's offset.
        waitFor(() -> obbOffsets.contains(uk));
        click(g.getView().findViewById(R.id.txtStartTraining));
        assertStarts(da, MoTaAmActivity.class, 1);
    }

    @Test
    public void speakingCardRatesTheRecognizerResultByRank() {
        DetailActivity da = detail(5);
        WordSpeakingFragment s = (WordSpeakingFragment) da.fragments.get(1);
        waitFor(() -> s.wordView != null && s.wordView.getText().length() > 0);
        String word = text(s.wordView);
        click(s.speakButton);
        Intent asked = nextStarted(da);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        assertEquals(word, asked.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
        // The word comes second among the results, in upper case, and earns 3 stars.
        shadowOf(da).receiveResult(asked, Activity.RESULT_OK, heard("7", word.toUpperCase()));
        assertEquals(View.VISIBLE, s.ratingBar.getVisibility());
        assertEquals(3f, s.ratingBar.getRating(), 0);
        // Fifth place earns 2 stars.
        da.onActivityResult(10011, Activity.RESULT_OK, heard("aa", "bb", "cc", "dd", word));
        assertEquals(2f, s.ratingBar.getRating(), 0);
        // Eighth place earns 1 star and the word-incorrect toast.
        da.onActivityResult(10011, Activity.RESULT_OK, heard("aa", "bb", "cc", "dd", "ee", "ff", "gg", word));
        assertEquals(1f, s.ratingBar.getRating(), 0);
        assertEquals(app().getString(R.string.wordincorrect), ShadowToast.getTextOfLatestToast());
        click(s.startTrainingView);
        assertStarts(da, TapNoiActivity.class, 5);
    }

    static Intent heard(String... results) {
        // Builds a recognizer result whose list order is the rank the card rates.
        return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(results)));
    }

    @Test
    public void oddOneOutCardMarksTheOddWordAndTheWrongPick() {
        DetailActivity da = detail(9);
        DistinguishWordFragment d = (DistinguishWordFragment) da.fragments.get(2);
        waitFor(() -> d.fourthWordView != null && d.fourthWordView.getText().length() > 0);
        TextView[] views = {d.firstWordView, d.secondWordView, d.thirdWordView, d.fourthWordView};
        String odd = oddWord(d.currentWordItem);
        TextView oddView = null, wrong = null;
        // Finds the odd word's view and keeps the last other view as a wrong pick.
        for (TextView v : views) if (text(v).equals(odd)) oddView = v; else wrong = v;
        assertNotNull(oddView);
        click(wrong);
        assertEquals(R.drawable.selector_background_wrong, bg(wrong));
        assertEquals(R.drawable.selector_background_correct, bg(oddView));
        // After any pick, all four words are locked.
        for (TextView v : views) assertFalse(v.isEnabled());
        assertTrue(played("wrong"));
        click(d.startTrainingButton);
        assertStarts(da, PhanBietTuActivity.class, 9);
    }

    /** The word AnC names, as shown (without its markers). */
    static String oddWord(Record r) {
        String[] w = {r.getFirstWord(), r.getSecondWord(), r.getThirdWord(), r.getFourthWord()};
        // The answer is 1-based, so an answer of 3 names the third word, shown with its <u> and
        // </u> markers removed.
        return w[r.getAnswer() - 1].replaceAll("</?u>", "");
    }

    @Test
    public void listenChooseCardSpeaksTheAnswerWithoutTheArchiveAndMarksIt() {
        // The archive is not copied here, so the UK button must fall back to text-to-speech in the
        // UK locale.
        SpeechHelper.init(app());
        DetailActivity da = detail(2);
        ListenChooseFragment l = (ListenChooseFragment) da.fragments.get(3);
        waitFor(() -> l.secondWordView != null && l.secondWordView.getText().length() > 0);
        click(l.audioUkButton);
        waitFor(() -> spoken() != null);
        assertEquals(Locale.UK, shadowOf(SpeechHelper.tts).getCurrentLanguage());
        // Whichever of the two words was spoken is the answer.
        TextView answer = text(l.firstWordView).equals(spoken()) ? l.firstWordView : l.secondWordView;
        assertEquals(spoken(), text(answer));
        click(answer);
        assertEquals(R.drawable.selector_background_correct, bg(answer));
        waitFor(() -> played("right"));
        click(l.startTrainingButton);
        assertStarts(da, NgheVaChonTuActivity.class, 2);
    }

    @Test
    public void fillInCardChecksTheTypedWordIgnoringCase() {
        DetailActivity da = detail(1);
        // The fill-in card is the fifth page; it is brought into view before it is read.
        da.mPager.setCurrentItem(4, false);
        FillWordFragment f = (FillWordFragment) da.fragments.get(4);
        waitFor(() -> f.txtPronunciation != null && f.txtPronunciation.getText().length() > 0);
        Cursor ipa = query("SELECT wPrUK FROM DH_CT WHERE w = ? AND VID = 1", f.randomPhrase.getWord());
        assertEquals(ipa.getString(0), text(f.txtPronunciation));
        // Pressing done on an empty input only shows the toast.
        f.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(app().getString(R.string.chuagodapan), ShadowToast.getTextOfLatestToast());
        f.editText.setText("zzz");
        f.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(R.drawable.wrong, shadowOf(f.imgCorrectAnswer.getDrawable()).getCreatedFromResId());
        // After a wrong answer, tapping the mark clears the input for another try.
        click(f.imgCorrectAnswer);
        assertEquals("", f.editText.getText().toString());
        // The upper-case word is accepted, which locks the input.
        f.editText.setText(f.randomPhrase.getWord().toUpperCase());
        f.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(R.drawable.correct, shadowOf(f.imgCorrectAnswer.getDrawable()).getCreatedFromResId());
        assertFalse(f.editText.isEnabled());
        waitFor(() -> played("right"));
        click(f.getView().findViewById(R.id.txtStartTraining));
        assertStarts(da, DienTuActivity.class, 1);
    }

    @Test
    public void chooseWordsCardChecksOnceBothWordsOfTheSoundArePicked() {
        DetailActivity da = detail(1);
        da.mPager.setCurrentItem(5, false);
        ChooseWordFragment c = (ChooseWordFragment) da.fragments.get(5);
        // The six cells hold both words of sound 1 plus four words of the related sound.
        waitFor(() -> c.gvData != null && c.gvData.getChildCount() == 6);
        List<View> picked = new ArrayList<>();
        for (int k = 0; k < 6; k++) {
            int vid = vidOf((Phrase) c.gvData.getItemAtPosition(k));
            if (vid == 1) {
                View cell = c.gvData.getChildAt(k);
                picked.add(cell);
                c.gvData.performItemClick(cell, k, 0);
            } else {
                assertEquals("the other words come from the related sound /ɪ/", 2, vid);
            }
        }
        // Once both words of sound 1 are picked, the card checks on its own and locks the grid.
        assertEquals(2, picked.size());
        for (View cell : picked) assertEquals(R.drawable.selector_background_correct, bg(cell.findViewById(R.id.txtNameWordEx)));
        assertFalse(c.gvData.isEnabled());
        assertTrue(played("right"));
        click(c.startTraining);
        Intent i = nextStarted(da);
        assertEquals(ChonTuChuaPhienAmActivity.class.getName(), i.getComponent().getClassName());
        // The training screen receives the sound symbol as its title.
        assertEquals("iː", i.getStringExtra("title"));
    }

    @Test
    public void leavingTheCardsReleasesTheFillInAndListenPlayers() {
        ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, detailIntent(1)).setup();
        // Shows the fill-in card so that its player is in place before teardown.
        c.get().mPager.setCurrentItem(4, false);
        MediaPlayer fill = ((FillWordFragment) c.get().fragments.get(4)).mediaPlayer;
        MediaPlayer listen = ((ListenChooseFragment) c.get().fragments.get(3)).mediaPlayer;
        c.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(fill).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(listen).getState());
    }

    @Test
    public void leavingBeforeTheCardsLoadDoesNotCrash() throws Exception {
        // Collects uncaught exceptions from any thread instead of letting them end the run.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        db().database.beginTransaction(); // the cards' word queries wait until it ends
        try {
            ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, detailIntent(1)).setup();
            DetailActivity da = c.get();
            PronunciationGuideFragment g = (PronunciationGuideFragment) da.fragments.get(0);
            da.mPager.setCurrentItem(5, false); // the guide card is dropped
            ChooseWordFragment last = (ChooseWordFragment) da.fragments.get(5);
            // The activity is destroyed while the card queries are still blocked.
            c.pause().stop().destroy();
            db().database.endTransaction();
            // Ending the transaction lets the blocked loads finish after the screen is gone.
            waitFor(() -> g.currentWord != null && last.otherPhrases.size() == 6);
            // Gives late work time to post results, and the main looper then runs them; none may
            // throw.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            // Restores the previous handler so that later tests keep normal crash handling.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}

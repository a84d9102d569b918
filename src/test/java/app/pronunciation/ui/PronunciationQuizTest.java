/*
 * Drives the third tab of the main screen with Robolectric and checks the talk counter, word, IPA,
 * meaning, stars, back button, saved preferences, started activities and requested clips.
 * `openTab` waits until the counter shows the saved talk out of 1950. Every source a shadow media
 * player asks about is logged in `played` by the provider set up before each test, so `last()`
 * names the clip of the latest tap. Clips read from the expansion archive become "obb@" plus their
 * start offset, and `obbOffset` computes that offset so the two can be compared. The speaking test
 * adds a recognizer service and answers the recognizer screen through `speak`, then checks the
 * star score shown and stored for the talk.
 */
package app.pronunciation.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.m.MainActivity;
import com.study.english.pronunciation.pronun.MoTaAmActivity;
import com.study.english.pronunciation.purchase.BuyInAppPurchaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.DatabaseHelper;
import app.prefs.AppUtils;
import app.prefs.Preferences;
import app.prefs.SpeechHelper;
import obb.ObbFileReader;
import servers.AudioServer;
import support.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PronunciationQuizTest extends AppTest {
    /**
     * Appended in request order by the media info provider, so its tail is the clip of the latest
     * tap; a test that expects speech instead of playback checks that it stays empty.
     */
    final List<DataSource> played = new ArrayList<>();
    final Context app = RuntimeEnvironment.getApplication();
    MainActivity main;
    PronunciationQuizFragment tab;

    @Before
    public void player() {
        // Each source gets a 100 ms clip with no preparation delay, so playback ends almost at
        // once and the button that playback hides soon shows again.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        // a clip read out of the expansion file is known by its offset there
        DataSource.setFileDescriptorTransform((fd, offset) -> "obb@" + offset);
    }

    /** Opens the main screen's "let's talk" tab, showing the saved talk. */
    void openTab() {
        db();
        main = open(MainActivity.class);
        click(main.findViewById(R.id.tab3));
        // The fragment is looked up in the tab's container after the click and can still be null
        // here, which is why the wait below tests it first.
        tab = (PronunciationQuizFragment) main.getSupportFragmentManager().findFragmentById(R.id.templateLayoutID3);
        // The counter reads "<talk>/1950", and the talk is the one saved under LetTalkID, or 1
        // when nothing is saved; waiting for that exact text means the saved talk has loaded.
        String n = Preferences.getInstance().getIntOrDefault("LetTalkID", 1) + "/1950";
        waitFor(() -> tab != null && tab.getView() != null && n.equals(text(R.id.txtNumberOfQuestion)));
    }

    View view(int id) {
        return tab.requireView().findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    float stars() {
        return ((RatingBar) view(R.id.ratingBar)).getRating();
    }

    /**
     * The caller passes the talk it expects next, so a gate that keeps the quiz on the current
     * talk never satisfies this wait.
     */
    void next(int talk) {
        click(view(R.id.imgNext));
        waitFor(() -> (talk + "/1950").equals(text(R.id.txtNumberOfQuestion)));
    }

    /**
     * Start offset of the named entry inside the archive copied to the database directory; with
     * the "obb@" transform it gives the data source that a tap on an archive clip produces.
     */
    long obbOffset(String name) {
        return new ObbFileReader(app.getDatabasePath("dataa.obb").getPath())
                .openAsset("main.42.com.study.english.pronunciation/" + name).getStartOffset();
    }

    @Test
    public void showsTheSavedTalkAndMovesBetweenTalks() {
        // Score 2 is stored for talk 2 before the tab opens, so talk 1 shows no stars and talk 2
        // shows two.
        db().updateScore(2, 2);
        openTab();
        assertEquals("see", text(R.id.txtWord));
        assertEquals("siː", text(R.id.tvPronun));
        assertEquals("to notice with the eyes", text(R.id.tvMeaning));
        assertEquals(0, stars(), 0);
        // On the first talk there is nothing to go back to, so the back arrow is hidden.
        assertEquals(View.INVISIBLE, view(R.id.imgBack).getVisibility());
        // the detail opens and closes; the sound is in red
        assertEquals(View.GONE, view(R.id.lnDetail).getVisibility());
        click(view(R.id.imgExpandMore));
        assertEquals(View.VISIBLE, view(R.id.lnDetail).getVisibility());
        Spanned detail = (Spanned) ((TextView) view(R.id.tvWordDetail)).getText();
        assertEquals("see", detail.toString());
        // The span starts at index 1 of "see", so the leading "s" keeps its colour.
        ForegroundColorSpan red = detail.getSpans(0, 3, ForegroundColorSpan.class)[0];
        assertEquals(0xffbc0544, red.getForegroundColor());
        assertEquals(1, detail.getSpanStart(red));
        assertEquals("Learn the sound /iː/", text(R.id.tvPronunChart));
        click(view(R.id.imgExpandMore));
        assertEquals(View.GONE, view(R.id.lnDetail).getVisibility());
        click(view(R.id.tvPronunChart));
        Intent lesson = nextStarted(main);
        assertEquals(MoTaAmActivity.class.getName(), lesson.getComponent().getClassName());
        // The sound lesson is opened with item id 1 for this word's sound.
        assertEquals(1, lesson.getIntExtra("currentItemID", 0));

        next(2);
        assertEquals("a cup of tea", text(R.id.txtWord));
        // Talk 2 is a phrase and has no IPA line, so that view is gone instead of empty.
        assertEquals(View.GONE, view(R.id.tvPronun).getVisibility());
        assertEquals(2, stars(), 0);
        assertEquals(View.VISIBLE, view(R.id.imgBack).getVisibility());
        // Each move stores the talk it reaches under LetTalkID, so going back from 2 stores 1
        // again.
        assertEquals(2, Preferences.getInstance().getInt("LetTalkID"));
        click(view(R.id.imgBack));
        waitFor(() -> "1/1950".equals(text(R.id.txtNumberOfQuestion)));
        assertEquals(1, Preferences.getInstance().getInt("LetTalkID"));
    }

    @Test
    public void pastTalkFiveOnlyProGoesOn() {
        // Starting on talk 5 without the purchase flag, the next tap shows the pro dialog and does
        // not move.
        Preferences.getInstance().saveInt("LetTalkID", 5);
        openTab();
        click(view(R.id.imgNext));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.isUseProVersion), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // OK opens the purchase screen and closes the dialog, and the counter stays at 5/1950.
        click(dialog.findViewById(R.id.txtOK));
        assertEquals(BuyInAppPurchaseActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertFalse(dialog.isShowing());
        assertEquals("5/1950", text(R.id.txtNumberOfQuestion));

        // With isRemoveAds set, the same move goes through to talk 6 and is saved.
        Preferences.getInstance().saveBoolean("isRemoveAds", true);
        next(6);
        assertEquals(6, Preferences.getInstance().getInt("LetTalkID"));
    }

    @Test
    public void listenPlaysTheWordClipByAccentAndPhrasesLocalThenRemote() throws Exception {
        // Installs the archive so that the word clips and `obbOffset` can find their entries.
        DatabaseHelper.copyExpansionFile();
        // One byte saved under the local name of phrase 1 is enough for talk 2 to use the file;
        // talk 3 has no such file and goes to the server.
        Files.write(new File(AppUtils.getFilePath("1ph.mp3")).toPath(), new byte[]{1});
        try (AudioServer server = new AudioServer()) {
            Preferences.getInstance().saveString("URLAudio", server.url());
            openTab();
            // Archive clips can only be looked up once the fragment has its reader.
            waitFor(() -> tab.obbReader != null);
            // talk 1, the word "see": UK clip by default, then the US one
            click(view(R.id.imgAudio));
            // With no accent saved the UK entry is chosen; after audioUsKey is set the same tap
            // picks the other entry.
            assertEquals(DataSource.toDataSource("obb@" + obbOffset("cmx2mmmussukk.mp3")), last());
            Preferences.getInstance().saveBoolean(Preferences.audioUsKey, true);
            click(view(R.id.imgAudio));
            assertEquals(DataSource.toDataSource("obb@" + obbOffset("cmx2mmmuss.mp3")), last());

            // talk 2, phrase 1: the local clip; the spinner stands in for the button until it ends
            next(2);
            click(view(R.id.imgAudio));
            assertEquals(DataSource.toDataSource(AppUtils.getFilePath("1ph.mp3")), last());
            // While the clip plays, the progress bar takes the button's place; the 100 ms clip
            // ends quickly and swaps them back.
            assertEquals(View.VISIBLE, view(R.id.prBar).getVisibility());
            assertEquals(View.INVISIBLE, view(R.id.imgAudio).getVisibility());
            waitFor(() -> view(R.id.imgAudio).getVisibility() == View.VISIBLE);
            assertEquals(View.INVISIBLE, view(R.id.prBar).getVisibility());

            // talk 3, sentence 1: no local clip, so the audio server's
            next(3);
            click(view(R.id.imgAudio));
            // The server URL is joined with "sen/" and the sentence number.
            assertEquals(DataSource.toDataSource(server.url() + "sen/1.mp3"), last());
        }
    }

    @Test
    public void withoutClipsOrServerListenSpeaks() {
        // Text to speech is initialised and marked ready at once, so the fallback speaks without
        // waiting for the engine.
        SpeechHelper.init(app);
        SpeechHelper.ready = true;
        openTab();
        click(view(R.id.imgAudio));
        // Speaking can happen after the click returns, so the first check waits for it.
        waitFor(() -> "see".equals(shadowOf(SpeechHelper.tts).getLastSpokenText()));
        next(2);
        click(view(R.id.imgAudio));
        assertEquals("a cup of tea", shadowOf(SpeechHelper.tts).getLastSpokenText());
        // Speaking does not leave the spinner in place of the button.
        assertEquals(View.VISIBLE, view(R.id.imgAudio).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.prBar).getVisibility());
        // With no archive, local file or server URL, no media player is asked for any source.
        assertTrue(played.isEmpty());
    }

    /**
     * Throws if nothing has been played yet, because the index would be -1.
     */
    DataSource last() {
        return played.get(played.size() - 1);
    }

    /** Taps the speak button and answers the recognizer's screen with these hypotheses. */
    void speak(Uri audio, String... heard) {
        click(view(R.id.imgSpeak));
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        assertEquals(text(R.id.txtWord), asked.intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
        Intent result = new Intent().setData(audio)
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(heard)));
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, result);
    }

    /**
     * Reads the rating stored in the database for the talk, not the one on screen.
     */
    int savedScore(int talk) {
        return db().getLetTalk(talk).getRating();
    }

    @Test
    public void speakingIsScoredByRankSavedAndRecorded() throws Exception {
        openTab();
        // No recognition service is installed yet, so the tap only shows the toast and starts
        // nothing.
        click(view(R.id.imgSpeak));
        assertEquals(app.getString(R.string.speech_not_supported), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        ComponentName voice = new ComponentName("com.example.voice", "com.example.voice.Recognizer");
        // Registering a service that answers `RecognitionService.SERVICE_INTERFACE` is enough for
        // the quiz to find a recognizer.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(voice);
        shadowOf(app.getPackageManager()).addIntentFilterForService(voice, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        Uri audio = Uri.parse("content://com.example.voice/take/1");
        // The recording URI yields three bytes, which must come back unchanged in the saved file.
        shadowOf(app.getContentResolver()).registerInputStream(audio, new ByteArrayInputStream(new byte[]{7, 8, 9}));

        // "see" as the first hypothesis is the top rank and gives three stars.
        speak(audio, "see");
        // the recognizer screen is the only recognizer started for the attempt
        assertNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
        assertEquals(3, stars(), 0);
        assertEquals(3, savedScore(1));
        // The recording for talk 1 is saved as "wo1.3gp" under the storage path, and the play
        // button that appears plays that file.
        File recording = new File(AppUtils.getStoragePath(), "wo1.3gp");
        assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(recording.toPath()));
        assertEquals(View.VISIBLE, view(R.id.imgPlayRecord).getVisibility());
        click(view(R.id.imgPlayRecord));
        assertEquals(DataSource.toDataSource(recording.getPath()), last());

        // a lone letter first is dropped, so "see" is the sixth hypothesis: two stars
        speak(null, "C", "sea", "she", "tea", "bee", "the", "see");
        assertEquals(2, stars(), 0);
        // The stored rating follows the latest attempt, going from 3 to 2 to 1, and does not keep
        // the best.
        assertEquals(2, savedScore(1));

        // When the word is missing from every hypothesis the score is one star, the first
        // hypothesis "sea" is shown in the result row and the incorrect toast appears.
        speak(null, "sea", "she");
        assertEquals(1, stars(), 0);
        assertEquals(1, savedScore(1));
        assertEquals("sea", text(R.id.txtResultSpeak));
        assertEquals(View.VISIBLE, view(R.id.lnResultSpeak).getVisibility());
        assertEquals(app.getString(R.string.wordincorrect), ShadowToast.getTextOfLatestToast());

        // punctuation and spaces do not count
        Preferences.getInstance().saveBoolean("isRemoveAds", true);
        next(2);
        next(3);
        // The hypothesis still scores three for talk 3 although it holds a comma and spaces, and
        // an exact match hides the result row.
        speak(null, "Please, keep the keys");
        assertEquals(3, savedScore(3));
        assertEquals(View.GONE, view(R.id.lnResultSpeak).getVisibility());
    }
}

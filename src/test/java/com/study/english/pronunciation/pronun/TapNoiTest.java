/*
 * Robolectric tests drive the speaking-practice screen for sound 1 through its 24 items. They
 * cover moving between items and the free-user limit, scoring recognized speech and saving the
 * rating and recording, and playing each item's audio from the expansion file, an audio server or
 * text-to-speech. Every test opens the screen with openPractice, acts through real view clicks and
 * reads the outcome from views, the shadow media player and the database. The player hook set
 * before each test records each data source the screen plays, so assertions compare the last entry
 * with the source they expect.
 */
package com.study.english.pronunciation.pronun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.study.english.pronunciation.R;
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
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.DatabaseHelper;
import app.prefs.AppUtils;
import app.prefs.Preferences;
import app.prefs.SpeechHelper;
import model.DictionaryEntry;
import obb.ObbFileReader;
import servers.AudioServer;
import support.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TapNoiTest extends AppTest {
    /**
     * Filled by the media-info provider in player(), one entry per data source the screen hands to
     * a media player, in order; tests look at the last one.
     */
    final List<DataSource> played = new ArrayList<>();
    final Context app = RuntimeEnvironment.getApplication();
    TapNoiActivity screen;

    @Before
    public void player() {
        // Every source is accepted as a 100 ms clip with no preparation delay, so playback
        // finishes by itself once the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        // A source given as a file descriptor becomes "obb@" plus its offset, so a clip read from
        // inside the expansion file can be matched by where it starts.
        DataSource.setFileDescriptorTransform((fd, offset) -> "obb@" + offset);
    }

    /** Opens the practice of sound 1 (/iː/: 12 words, 6 phrases, 6 sentences) as its speaking card does. */
    void openPractice() {
        // The database is prepared before the screen opens; waiting for the "1/24" counter makes
        // sure the items are loaded before a test reads items or currentIndex.
        db();
        screen = open(new Intent(app, TapNoiActivity.class).putExtra("currentItemID", 1));
        waitFor(() -> "1/24".equals(text(R.id.txtNumberOfQuestion)));
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    int visibility(int id) {
        return screen.findViewById(id).getVisibility();
    }

    DictionaryEntry item() {
        // Reads the screen's own list at its current position, so assertions follow whatever order
        // the screen loaded.
        return screen.items.get(screen.currentIndex);
    }

    void next() {
        click(screen.findViewById(R.id.imgNext));
    }

    @Test
    public void showsItemsAndMovesUpToTheProGate() {
        openPractice();
        assertEquals("Speaking practice", text(R.id.txtTitle));
        assertEquals(item().getDisplayText(), text(R.id.txtWord));
        assertEquals(item().getMeaning(), text(R.id.tvMeaning));
        // The back arrow is hidden on the first item and shown from the second.
        assertEquals(View.INVISIBLE, visibility(R.id.imgBack));
        click(screen.findViewById(R.id.imgExpandMore));
        assertEquals(View.VISIBLE, visibility(R.id.lnDetail));
        assertEquals("Learn the sound /iː/", text(R.id.tvPronunChart));
        // The sound-chart link opens the lesson for the same item id that was passed in, 1.
        click(screen.findViewById(R.id.tvPronunChart));
        Intent lesson = nextStarted(screen);
        assertEquals(MoTaAmActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals(1, lesson.getIntExtra("currentItemID", 0));

        next();
        assertEquals("2/24", text(R.id.txtNumberOfQuestion));
        assertEquals(item().getDisplayText(), text(R.id.txtWord));
        assertEquals(View.VISIBLE, visibility(R.id.imgBack));
        click(screen.findViewById(R.id.imgBack));
        assertEquals("1/24", text(R.id.txtNumberOfQuestion));

        // Back at 1/24, five taps reach 6/24; the next tap stays at 6/24 and shows the Pro dialog
        // instead, so a free user gets six items.
        for (int i = 0; i < 5; i++) next();
        assertEquals("6/24", text(R.id.txtNumberOfQuestion));
        next();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.isUseProVersion), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Accepting the dialog starts the purchase screen without moving the counter.
        click(dialog.findViewById(R.id.txtOK));
        assertEquals(BuyInAppPurchaseActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals("6/24", text(R.id.txtNumberOfQuestion));
    }

    void speak(Uri audio, String... heard) {
        // Checks that the screen asks for recognition with the shown word as prompt, then answers
        // that request as a recognizer would: RESULT_OK, the optional audio Uri as data and the
        // heard texts, best candidate first, as EXTRA_RESULTS.
        click(screen.findViewById(R.id.imgSpeak));
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        assertEquals(text(R.id.txtWord), asked.intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(audio)
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(heard))));
    }

    float stars() {
        return ((RatingBar) screen.findViewById(R.id.ratingBar)).getRating();
    }

    int savedRate(DictionaryEntry e) {
        return db().getPracticeItem(e.getId(), e.getType()).getRate();
    }

    @Test
    public void speakingIsScoredSavedRecordedAndCountedInTheResult() throws Exception {
        ComponentName voice = new ComponentName("com.example.voice", "com.example.voice.Recognizer");
        // A recognition service is registered with the package manager, and the content Uri below
        // serves the two bytes {4, 2} as the recorded take.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(voice);
        shadowOf(app.getPackageManager()).addIntentFilterForService(voice, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        Uri audio = Uri.parse("content://com.example.voice/take/1");
        shadowOf(app.getContentResolver()).registerInputStream(audio, new ByteArrayInputStream(new byte[]{4, 2}));
        openPractice();
        DictionaryEntry first = item();
        // The expected answer is the shown text with periods and commas removed.
        String said = first.getDisplayText().replace(".", "").replace(",", "");

        // A match as the only candidate gives three stars and saves rate 3 for the item; the take
        // is copied to a file and the play-record button plays that file.
        speak(audio, said);
        assertTrue(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed());
        assertEquals(3, stars(), 0);
        assertEquals(3, savedRate(first));
        // The file name is a prefix for the type (wo, ph or sen for types 1 to 3), the id and
        // .3gp, so a type 1 item with id 7 is stored as wo7.3gp in the storage path.
        String prefix = new String[]{"wo", "ph", "sen"}[first.getType() - 1];
        File recording = new File(AppUtils.getStoragePath(), prefix + first.getId() + ".3gp");
        assertArrayEquals(new byte[]{4, 2}, Files.readAllBytes(recording.toPath()));
        assertEquals(View.VISIBLE, visibility(R.id.imgPlayRecord));
        click(screen.findViewById(R.id.imgPlayRecord));
        assertEquals(DataSource.toDataSource(recording.getPath()), played.get(played.size() - 1));

        // right again on the same item: not counted twice
        speak(null, "x", "a", "b", "c", "d", said);
        // A match only as the sixth candidate gives two stars; matching again and then saying
        // something unrelated drops it to one star, and the saved rate follows the latest result.
        assertEquals(2, stars(), 0);
        speak(null, said);
        speak(null, "nothing like it");
        assertEquals(1, stars(), 0);
        assertEquals(1, savedRate(first));
        // A miss also shows the heard text in the result panel and the wordincorrect toast.
        assertEquals("nothing like it", text(R.id.txtResultSpeak));
        assertEquals(View.VISIBLE, visibility(R.id.lnResultSpeak));
        assertEquals(app.getString(R.string.wordincorrect), ShadowToast.getTextOfLatestToast());

        // Pro is turned on so next is not stopped at 6/24.
        Preferences.getInstance().saveBoolean("isRemoveAds", true);
        for (int i = 1; i < 24; i++) next();
        assertEquals("24/24", text(R.id.txtNumberOfQuestion));
        // Going past 24/24 opens the finish screen and closes this one; only the first item
        // counted as right, so result is "1/24" and 1 of 24, about 4.2 percent, is reported as 4.
        next();
        Intent finish = nextStarted(screen);
        assertEquals(FinishLessonActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals("1/24", finish.getStringExtra("result"));
        assertEquals(4, finish.getIntExtra("percentage", -1));
        assertTrue(screen.isFinishing());
    }

    /** The name of a word's UK clip in the bundled expansion file. */
    static String ukClip(String word) {
        // Rebuilds the clip's name step by step: transform the word, reverse and lowercase it,
        // transform that again, strip the characters in the class, then add the suffix and
        // lowercase the whole name.
        String once = AppUtils.transform(word);
        String twice = AppUtils.transform(new StringBuilder(once).reverse().toString().toLowerCase());
        return (twice.replaceAll("[+=90\n]", "") + "ussukk.mp3").toLowerCase();
    }

    /** Goes (as a Pro user) to the first item of this type and taps its audio button. */
    DictionaryEntry listenTo(int type) {
        // Finds the first index of the type and steps there with the arrows; this needs Pro when
        // that index is past 5, and runs off the list if no item has the type.
        int target = 0;
        while (screen.items.get(target).getType() != type) target++;
        while (screen.currentIndex < target) next();
        while (screen.currentIndex > target) click(screen.findViewById(R.id.imgBack));
        click(screen.findViewById(R.id.imgAudio));
        return item();
    }

    @Test
    public void listenPlaysWordClipsThenServerClipsThenSpeaks() throws Exception {
        // Pro lets listenTo pass the sixth item; the expansion file is copied and text-to-speech
        // marked ready before the screen opens.
        Preferences.getInstance().saveBoolean("isRemoveAds", true);
        DatabaseHelper.copyExpansionFile();
        SpeechHelper.init(app);
        SpeechHelper.ready = true;
        try (AudioServer server = new AudioServer()) {
            Preferences.getInstance().saveString("URLAudio", server.url());
            openPractice();
            // The expansion-file reader is opened in the background, and the word clip can only be
            // found after it is set.
            waitFor(() -> screen.obbReader != null);
            DictionaryEntry word = listenTo(1);
            // The expected offset comes from reading the same asset out of the copied expansion
            // file, and the descriptor transform turns the played source into "obb@" plus that
            // offset.
            long offset = new ObbFileReader(app.getDatabasePath("dataa.obb").getPath())
                    .openAsset("main.42.com.study.english.pronunciation/" + ukClip(word.getDisplayText())).getStartOffset();
            assertEquals(DataSource.toDataSource("obb@" + offset), played.get(played.size() - 1));

            DictionaryEntry phrase = listenTo(2);
            // A phrase is streamed from URLAudio plus ph/, its id and .mp3; while it prepares, the
            // progress bar replaces the audio button, which returns once the 100 ms clip is over.
            assertEquals(DataSource.toDataSource(server.url() + "ph/" + phrase.getId() + ".mp3"), played.get(played.size() - 1));
            assertEquals(View.VISIBLE, visibility(R.id.prBar));
            assertEquals(View.INVISIBLE, visibility(R.id.imgAudio));
            waitFor(() -> visibility(R.id.imgAudio) == View.VISIBLE);
            assertEquals(View.INVISIBLE, visibility(R.id.prBar));
        }
        // With no URLAudio, a sentence falls back to text-to-speech, which shows no progress bar.
        Preferences.getInstance().saveString("URLAudio", "");
        DictionaryEntry sentence = listenTo(3);
        assertEquals(sentence.getDisplayText(), shadowOf(SpeechHelper.tts).getLastSpokenText());
        assertEquals(View.VISIBLE, visibility(R.id.imgAudio));
        assertEquals(View.INVISIBLE, visibility(R.id.prBar));
    }

    @Test
    public void phraseClipThatCannotBeSetGivesTheAudioButtonBack() {
        Preferences.getInstance().saveBoolean("isRemoveAds", true);
        // The address only names the source; the shadow player is told to throw an IOException
        // when that exact source is set.
        Preferences.getInstance().saveString("URLAudio", "http://127.0.0.1:9/");
        openPractice();
        // The phrase is picked before listenTo so its URL can be given the exception first.
        DictionaryEntry phrase = screen.items.stream().filter(e -> e.getType() == 2).findFirst().get();
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1:9/ph/" + phrase.getId() + ".mp3"), new IOException("unreadable"));
        listenTo(2);
        // After the failure the button is visible and the bar hidden, so the item can be played
        // again.
        assertEquals(View.VISIBLE, visibility(R.id.imgAudio));
        assertEquals(View.INVISIBLE, visibility(R.id.prBar));
    }
}

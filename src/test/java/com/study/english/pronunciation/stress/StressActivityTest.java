/*
 * Robolectric tests of the rule screen, StressActivity. It shows a rule's title and description
 * and an expandable list of examples drawn as coloured stress dots above an IPA line. The tests
 * cover the colours, playing sentence audio from a server and then from a downloaded copy, falling
 * back to text-to-speech, the pro gate on the sixth example, and releasing the player when the
 * screen is destroyed. recordPlayback makes every MediaPlayer data source land in played with a 10
 * ms duration, so last() names the clip most recently handed over and playback finishes almost at
 * once. The list helpers poll with waitFor until rows exist, and gateThenResult walks a paged quiz
 * through the free limit to its result.
 */
package com.study.english.pronunciation.stress;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.*;
import android.widget.*;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.common.lib_textDotColor.TextDot;
import com.study.english.pronunciation.pronun.FinishLessonActivity;
import com.study.english.pronunciation.purchase.BuyInAppPurchaseActivity;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import app.prefs.*;
import servers.AudioServer;
import support.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rule screen; its static helpers serve the other stress tests too. */
@Config(qualifiers = "w400dp-h2000dp")
public class StressActivityTest extends AppTest {
    /** Clips handed to MediaPlayers, in order; each plays 10 ms. */
    static final List<String> played = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        recordPlayback();
    }

    /**
     * Shared by the other stress tests' set-up, so the static list and hook are reset per test.
     */
    static void recordPlayback() {
        played.clear();
        // ShadowMediaPlayer calls this provider when a player is given a data source; the private
        // dataSource field holds the path or URI as a string, and MediaInfo(10, 0) means 10 ms
        // long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ReflectionHelpers.getField(ds, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(10, 0);
        });
        db();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static String raw(String name) {
        String pkg = app().getPackageName();
        // Builds the same android.resource URI form the app uses for its raw sounds, with the
        // numeric resource id as the path, so it can be compared with recorded clips.
        return "android.resource://" + pkg + "/" + app().getResources().getIdentifier(name, "raw", pkg);
    }

    static String last() {
        // Throws IndexOutOfBoundsException if nothing has been played.
        return played.get(played.size() - 1);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean hasText(View v, String text) {
        // Depth-first search: true if this view or any descendant TextView shows exactly the given
        // text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    static View row(AdapterView<?> list, String text) {
        // A one-element array lets the lambda hand the matching row back; after a successful wait
        // it holds the child that matched.
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++)
                if (hasText(found[0] = list.getChildAt(i), text)) return true;
            return false;
        });
        return found[0];
    }

    static View child(Activity a, int i) {
        // Quiz screens keep their rows in the lvQuestion list.
        return child((AdapterView<?>) a.findViewById(R.id.lvQuestion), i);
    }

    static View child(AdapterView<?> list, int i) {
        // Waits until the list has at least i + 1 children, e.g. i = 2 needs three laid-out rows.
        waitFor(() -> list.getChildCount() > i);
        return list.getChildAt(i);
    }

    /** The pro dialog is up; its Continue opens the purchase screen. */
    static void assertGate(Activity a) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The dialog must show the pro-version message, not just any dialog.
        assertEquals(a.getString(R.string.isUseProVersion), ((TextView) d.findViewById(R.id.message)).getText().toString());
        click(d.findViewById(R.id.txtOK));
        assertEquals(BuyInAppPurchaseActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    /** The row's play view plays its clip from the audio server; the spinner clears after it. */
    static void playsFromServer(AdapterView<?> list, int row, String folderAndClip) throws Exception {
        try (AudioServer server = new AudioServer()) {
            // The app builds clip URLs from this preference, so the local server must be set
            // before the tap.
            Preferences.getInstance().saveString(Preferences.audioUrlKey, server.url());
            click(child(list, row).findViewById(R.id.imgPlayAudio));
            // The expected source is the server URL followed directly by folder and clip, so
            // callers pass the folder without a leading slash.
            assertEquals(server.url() + folderAndClip, last());
            model.TextAnalysis item = (model.TextAnalysis) list.getItemAtPosition(row);
            assertTrue(item.isPlaying());
            // The 10 ms clip ends quickly; the item must stop playing and its row's spinner must
            // be gone.
            waitFor(() -> !item.isPlaying() && child(list, row).findViewById(R.id.progressBar).getVisibility() == View.GONE);
        }
    }

    /** Pages 2-5 open, the sixth is gated; a pro user goes on to the result screen. */
    static Intent gateThenResult(Activity a, int counter) {
        // Five Next taps from page one: four reach page 5, and the fifth hits the gate, so the
        // counter stays at 5.
        for (int page = 2; page <= 6; page++) click(a.findViewById(R.id.btnNext));
        assertGate(a);
        assertEquals("Page: 5/11", text(a, counter));
        // With isRemoveAds set, the user counts as pro and paging continues.
        Preferences.getInstance().saveBoolean("isRemoveAds", true);
        // Seven taps: six move from page 5 to page 11, and the seventh, past the last page, starts
        // the result screen.
        for (int page = 6; page <= 12; page++) click(a.findViewById(R.id.btnNext));
        Intent result = nextStarted(a);
        assertEquals(FinishLessonActivity.class.getName(), result.getComponent().getClassName());
        return result;
    }

    /** Opens the rule as the stress tab does; expands its first group. */
    private static StressActivity openRule(int rule) {
        StressActivity a = open(new Intent(app(), StressActivity.class).putExtra("RuleID", rule));
        // Polls until the adapter exists and the list has more than one row before clicking the
        // second row.
        waitFor(() -> a.adapter != null && a.expandableList.getChildCount() > 1);
        a.expandableList.performItemClick(a.expandableList.getChildAt(1), 1, 0);
        return a;
    }

    /** The coloured parts of the IPA line, as "part#rrggbb". */
    private static List<String> colouredParts(TextDot dots) {
        // Reads the IPA line as a Spanned and returns every foreground-colour span with its text.
        Spanned s = (Spanned) dots.bottomText.getText();
        List<String> parts = new ArrayList<>();
        for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class))
            parts.add(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span))
                    + String.format("#%06x", span.getForegroundColor() & 0xffffff));
        return parts;
    }

    @Test
    public void ruleShowsItsDescriptionGroupsAndDottedExamples() {
        StressActivity a = openRule(1);
        assertEquals("Two-syllable nouns and adjectives", text(a, R.id.txtWord));
        assertTrue(text(a, R.id.txtDescription).startsWith("Most nouns and adjectives"));
        assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());

        View table = row(a.expandableList, "table");
        TextDot dots = table.findViewById(R.id.lnNameEx);
        // dots: "e" green, stressed "a" red; IPA: "eɪ" red, "bl" green
        List<Integer> colours = new ArrayList<>();
        // Reads the colour resource of each dot in display order.
        for (int i = 0; i < dots.dotContainer.getChildCount(); i++)
            colours.add(((TextDot.DotView) dots.dotContainer.getChildAt(i)).colorRes);
        assertEquals(List.of(R.color.colorKTA, R.color.colorTA), colours);
        assertEquals("ˈteɪbl", dots.bottomText.getText().toString());
        assertEquals(List.of("eɪ#bc0544", "bl#26a85c"), colouredParts(dots));
        assertEquals("a piece of furniture with a flat top", text(table, R.id.txtMeanEx));
    }

    @Test
    public void sentenceTapPlaysTheRemoteClipThenTheDownloadedCopy() throws Exception {
        String sentence = "I want to buy a new car.";
        try (AudioServer server = new AudioServer()) {
            StressActivity a = openRule(8);
            TextDot dots = row(a.expandableList, sentence).findViewById(R.id.lnNameEx);
            // The sentence's IPA line colours "ɑː" with the stressed colour.
            assertTrue(colouredParts(dots).contains("ɑː#bc0544"));
            Preferences.getInstance().saveString(Preferences.audioUrlKey, server.url());
            click(row(a.expandableList, sentence));
            // The clip name is the audio key of "sen1" with the sentence id 1 and ".mp3" appended,
            // fetched from the senstress folder.
            String clip = StressActivity.toAudioKey("sen1") + "1.mp3";
            assertEquals(server.url() + "senstress/" + clip, last());
            // The first child of the first group is marked as playing while its clip runs.
            assertTrue(a.adapter.getChild(0, 0).isPlaying());
            // the clip ends: the spinner clears
            waitFor(() -> !a.adapter.getChild(0, 0).isPlaying() && row(a.expandableList, sentence)
                    .findViewById(R.id.progressBar).getVisibility() == View.GONE);

            // redrawing the row fetched the clip; the next tap plays the local copy
            waitFor(() -> AppUtils.fileExists(clip));
            // The server saw a request for the clip's path, which confirms the download came from
            // it.
            assertTrue(server.requests.contains("/senstress/" + clip));
            click(row(a.expandableList, sentence));
            // The second tap plays the local file path instead of the URL.
            assertEquals(AppUtils.getFilePath(clip), last());
        }
    }

    @Test
    public void withNoAudioServerSetTapSpeaksTheWordAndClearsTheSpinner() {
        // Initialises text-to-speech and marks it ready so the tap can speak; no audio URL is set,
        // so no clip is played.
        SpeechHelper.init(app());
        SpeechHelper.ready = true;
        StressActivity a = openRule(1);
        click(row(a.expandableList, "doctor"));
        assertEquals("doctor", shadowOf(SpeechHelper.tts).getLastSpokenText());
        // Speaking goes through TTS only; no MediaPlayer was given a source.
        assertTrue(played.isEmpty());
        waitFor(() -> row(a.expandableList, "doctor").findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @Test
    public void sixthExampleIsForProUsersOnly() {
        StressActivity a = openRule(1);
        // "garden" is the sixth example, past the free limit.
        click(row(a.expandableList, "garden"));
        assertGate(a);
        // The gated tap plays nothing.
        assertTrue(played.isEmpty());

        Preferences.getInstance().saveBoolean("isRemoveAds", true);
        SpeechHelper.ready = true;
        // After the user becomes pro, the same tap speaks the word.
        click(row(a.expandableList, "garden"));
        assertEquals("garden", shadowOf(SpeechHelper.tts).getLastSpokenText());
    }

    @Test
    public void closingTheRuleReleasesItsPlayer() {
        // Built without a RuleID extra; setup runs the activity up to resumed.
        ActivityController<StressActivity> c = Robolectric.buildActivity(StressActivity.class).setup();
        MediaPlayer player = c.get().mediaPlayer;
        c.pause().stop().destroy();
        // ShadowMediaPlayer reaches END only after release(), so this proves the player was
        // released on destroy.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}

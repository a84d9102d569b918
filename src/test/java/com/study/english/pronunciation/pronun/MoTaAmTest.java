/*
 * Tests the sound lesson screen `MoTaAmActivity`: its title, tab strip and pager, the
 * how-to-pronounce page, the recognition-sign, example and distinguish pages, the related-sound
 * row, the full-screen video, and the release of players when the screen is destroyed. A tall
 * screen qualifier lets the list and grid lay out their rows, so tests fetch them with
 * `getChildAt`. Before each test the database is set up, text to speech is marked ready, file
 * descriptors become "fd@" plus their offset, and each source a media player asks about is logged.
 * That lets `lastPlayed` be compared with the archive entry that `clip` works out for a word.
 */
package com.study.english.pronunciation.pronun;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.youtube.player.YouTubePlayerView;
import com.study.english.pronunciation.R;
import com.study.english.pronunciation.m.FullscreenVideoActivity;
import com.study.english.pronunciation.purchase.BuyInAppPurchaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.ads.DatabaseHelper;
import app.prefs.AppUtils;
import app.prefs.Preferences;
import app.prefs.SpeechHelper;
import model.Phrase;
import model.Suggestion;
import model.Tag;
import obb.ObbFileReader;
import servers.AudioServer;
import support.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The sound lesson screen (MoTaAmActivity), its four pages and the video. */
@Config(qualifiers = "w360dp-h1600dp")
public class MoTaAmTest extends AppTest {
    /**
     * A copy-on-write list, so readers iterate a snapshot while later requests are added.
     */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void media() {
        db();
        SpeechHelper.init(app);
        SpeechHelper.ready = true;
        // Archive clips reach the player as a file descriptor and an offset, and this turns them
        // into a comparable "fd@<offset>" source.
        DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    /** Opens the screen as the guide card, the speaking quiz and TapNoiActivity do. */
    private MoTaAmActivity lesson(int vid) {
        MoTaAmActivity a = open(new Intent(app, MoTaAmActivity.class).putExtra("currentItemID", vid));
        // Ready when the sound label has text and the first list page has its adapter, meaning the
        // loaded content has been bound.
        waitFor(() -> text(a, R.id.txt_word_pronun).length() > 0 && a.firstFragment.adapter != null);
        return a;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Opens the lesson and then moves the pager to the page, without animation.
     */
    private MoTaAmActivity page(int vid, int page) {
        MoTaAmActivity a = lesson(vid);
        swipe(a.findViewById(R.id.viewpager_main), page);
        return a;
    }

    /** The archive clip of a word: entry name as the archive is built (README). */
    private DataSource clip(String word, boolean uk) {
        // The word is transformed, reversed, lowercased and transformed again, then "+", "=", "9",
        // "0" and newlines are removed and "uss" is added, with "ukk" after it for the UK clip.
        String a = AppUtils.transform(word);
        String name = AppUtils.transform(new StringBuilder(a).reverse().toString().toLowerCase())
                .replaceAll("[+=90\n]", "") + "uss" + (uk ? "ukk" : "");
        String obb = app.getDatabasePath("dataa.obb").getPath();
        // The entry is "<name>.mp3" under "main.42." plus the package name, and its start offset
        // gives the source a tap on that word requests.
        long offset = new ObbFileReader(obb).openAsset("main.42." + app.getPackageName() + "/" + name.toLowerCase() + ".mp3").getStartOffset();
        return DataSource.toDataSource("fd@" + offset);
    }

    private DataSource lastPlayed(int count) {
        // The count is how many sources should have been requested so far, so the check waits for
        // the last expected tap instead of reading an older entry.
        waitFor(() -> played.size() >= count);
        return played.get(played.size() - 1);
    }

    /** The player was started (the placeholder clip may have ended already). */
    private static void started(MediaPlayer player) {
        // The clip lasts 100 ms, so a completed player counts as started too.
        waitFor(() -> EnumSet.of(State.STARTED, State.PLAYBACK_COMPLETED).contains(shadowOf(player).getState()));
    }

    private static void tapRow(ExpandableListView list, int flat) {
        // The child index is the flat position minus the first visible position, so the row must
        // be on screen.
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, flat);
        waitFor(() -> true);
    }

    private static String spoken() {
        return shadowOf(SpeechHelper.tts).getLastSpokenText();
    }

    /**
     * Fails unless the newest dialog is showing the pro-version message, and returns it so the
     * caller can press a button.
     */
    private static Dialog proDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(d.getContext().getString(R.string.isUseProVersion), ((TextView) d.findViewById(R.id.message)).getText().toString());
        return d;
    }

    // Job 1: title, tab strip, pager; the strip follows the pager and pages keep their content.
    @Test
    public void opensTheSoundWithFourTabsThatSwitchPages() {
        MoTaAmActivity a = lesson(1);
        assertEquals("Pronunciation guide: /iː/", text(a, R.id.txtTitle));
        RecyclerView strip = a.findViewById(R.id.recyclerviewHeader);
        ViewPager pager = a.findViewById(R.id.viewpager_main);
        assertEquals(4, pager.getAdapter().getCount());
        String[] tabs = {"How to pronounce", "Recognition signs", "Examples", "Distinguish words"};
        // Goes from the last tab to the first so that every click is a real page change.
        for (int i = 3; i >= 0; i--) {
            TextView tab = (TextView) strip.getChildAt(i);
            assertEquals(tabs[i], tab.getText().toString());
            click(tab);
            assertEquals(i, pager.getCurrentItem());
        }
        // swipes move the highlight along the strip
        swipe(pager, 3);
        swipe(pager, 2);
        // After swipes to 3 and then 2, only tab 2 has the app colour and tab 3 has gone back to
        // black.
        assertEquals(2, a.headerAdapter.selectedPosition);
        assertEquals(a.getColor(R.color.app), ((TextView) strip.getChildAt(2)).getCurrentTextColor());
        assertEquals(a.getColor(R.color.black), ((TextView) strip.getChildAt(3)).getCurrentTextColor());
        // back on the first pages after visiting the last one, they still show the sound
        swipe(pager, 0);
        assertEquals("/iː/", text(a, R.id.txt_word_pronun));
        // Returning to page 0 after page 3 still shows the sound and the two spelling groups, so
        // the pages were not left empty.
        assertEquals(2, a.firstFragment.listView.getChildCount());
    }

    private static void swipe(ViewPager pager, int page) {
        pager.setCurrentItem(page, false);
        waitFor(() -> true);
    }

    // Job 1 and 2 without optional data: /h/ has no minimal pairs, no related sound and no video.
    @Test
    public void soundWithoutPairsHasThreePagesAndNoRelatedRow() {
        // Sound 40 has no minimal pairs, so there are three pages and tabs, no distinguish
        // fragment and no related-sound row.
        MoTaAmActivity a = lesson(40);
        assertEquals("Pronunciation guide: /h/", text(a, R.id.txtTitle));
        assertEquals(3, ((ViewPager) a.findViewById(R.id.viewpager_main)).getAdapter().getCount());
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.recyclerviewHeader)).getAdapter().getItemCount());
        assertNull(a.thirdFragment);
        assertEquals(View.GONE, a.findViewById(R.id.lnRelativeSound).getVisibility());
        click(a.findViewById(R.id.txtVideo));
        FullscreenVideoActivity video = open(nextStarted(a));
        assertEquals("/h/", text(video, R.id.txtVowel));
        // The video screen still opens for this sound, but no video is cued.
        assertNull(video.playerView.lastCuedVideoId);
    }

    // Job 2: the how-to-pronounce page and its two clips.
    @Test
    public void howToPronouncePageShowsTheSoundAndPlaysItsClips() {
        DatabaseHelper.copyExpansionFile();
        MoTaAmActivity a = lesson(1);
        // The page shows the sound's stored description, and its related sound as ": /ɪ/".
        assertEquals(DatabaseHelper.getInstance().getSoundInfo(1).getDescription(), text(a, R.id.txtContent));
        assertEquals(": /ɪ/", text(a, R.id.txtRelativeSound));
        assertEquals(R.raw.mouth1, shadowOf(a.findViewById(R.id.imagePronun).getBackground()).getCreatedFromResId());
        // the example word, its sound's letters in red, and its UK IPA
        CharSequence shown = ((TextView) a.findViewById(R.id.txt_exWord)).getText();
        // The example word is found again by its shown text so its IPA and middle part can be
        // checked.
        Phrase word = DatabaseHelper.getInstance().getRandomWords(1, -1).stream()
                .filter(p -> p.getWord().equals(shown.toString())).findFirst().get();
        assertEquals(word.getPronunciationUk(), text(a, R.id.txt_exWordPronun));
        Spanned s = (Spanned) shown;
        ForegroundColorSpan red = s.getSpans(0, s.length(), ForegroundColorSpan.class)[0];
        assertEquals(0xffbc0544, red.getForegroundColor());
        // The red span covers exactly the word's middle part, the letters that make the sound.
        assertEquals(word.getMiddlePart(), s.subSequence(s.getSpanStart(red), s.getSpanEnd(red)).toString());

        click(a.findViewById(R.id.speakerVowel));
        // The vowel speaker plays the raw resource `sound1` through an android.resource URI, not
        // the archive.
        assertEquals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.sound1), lastPlayed(1));
        click(a.findViewById(R.id.speaker));   // accent unset: US here
        assertEquals(clip(word.getWord(), false), lastPlayed(2));
        // Turning audioUsKey off makes the same speaker pick the UK entry.
        Preferences.getInstance().saveBoolean(Preferences.audioUsKey, false);
        click(a.findViewById(R.id.speaker));
        assertEquals(clip(word.getWord(), true), lastPlayed(3));
        // The page's player has been started on that clip.
        started(detail(a).player);
    }

    private static app.fragment.PronunciationDetailFragment detail(MoTaAmActivity a) {
        return (app.fragment.PronunciationDetailFragment) a.pagerAdapter.getItem(0);
    }

    @Test
    public void exampleWordIsSpokenWhenTheArchiveHasNoClip() {
        // Without the archive the speaker speaks the shown word in US English and no media player
        // is asked for anything.
        MoTaAmActivity a = lesson(1);   // archive not installed
        click(a.findViewById(R.id.speaker));
        waitFor(() -> text(a, R.id.txt_exWord).equals(spoken()));
        assertEquals(Locale.US, shadowOf(SpeechHelper.tts).getCurrentLanguage());
        assertTrue(played.isEmpty());
    }

    // Job 2: the related-sound row switches the screen to that sound.
    @Test
    public void relatedSoundRowSwitchesTheScreen() {
        MoTaAmActivity a = lesson(1);
        // The row changes the sound in place, with no new activity started.
        click(a.findViewById(R.id.lnRelativeSound));
        assertEquals("Pronunciation guide: /ɪ/", text(a, R.id.txtTitle));
        waitFor(() -> text(a, R.id.txt_word_pronun).equals("/ɪ/"));
        // The new sound's related row points back to /iː/, and its first page rebuilds with three
        // groups.
        assertEquals(": /iː/", text(a, R.id.txtRelativeSound));
        waitFor(() -> a.firstFragment.adapter.getGroupCount() == 3);
        assertEquals("Letter 'ui'", a.firstFragment.adapter.getGroup(2));
    }

    // Job 2: a related sound with (or without) minimal pairs brings (or takes) the last tab and page.
    @Test
    public void relatedSoundBringsOrTakesTheDistinguishPage() {
        // Sound 14 has no distinguish page, and its related sound /e/ does, so the row adds a
        // fourth page and tab.
        MoTaAmActivity a = lesson(14);
        ViewPager pager = a.findViewById(R.id.viewpager_main);
        RecyclerView strip = a.findViewById(R.id.recyclerviewHeader);
        click(a.findViewById(R.id.lnRelativeSound));
        assertEquals("Pronunciation guide: /e/", text(a, R.id.txtTitle));
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, strip.getAdapter().getItemCount());
        swipe(pager, 3);
        waitFor(() -> a.thirdFragment.gridView.getChildCount() > 0);
        assertEquals("bed", ((TextView) a.thirdFragment.gridView.getChildAt(0).findViewById(R.id.txtNameWordEx)).getText().toString());
        swipe(pager, 0);
        // Selecting sound 40 takes the fourth page and tab away again.
        a.onSelect(40);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, strip.getAdapter().getItemCount());
    }

    // Job 3: the video.
    @Test
    public void videoOpensFullscreenAndCuesTheSoundsVideo() {
        MoTaAmActivity a = lesson(1);
        click(a.findViewById(R.id.txtVideo));
        Intent intent = nextStarted(a);
        assertEquals(FullscreenVideoActivity.class.getName(), intent.getComponent().getClassName());
        FullscreenVideoActivity video = open(intent);
        assertEquals("/iː/", text(video, R.id.txtVowel));
        assertEquals(DatabaseHelper.getInstance().getSoundInfo(1).getDescription(), text(video, R.id.txtDescription));
        YouTubePlayerView player = video.findViewById(R.id.youtube_view);
        // The player cues the video id stored for sound 1.
        assertEquals("sound1video", player.lastCuedVideoId);
        // only the recovery result (request 1) initializes the player again
        player.lastCuedVideoId = null;
        // Any request code other than 1 leaves the player untouched, while code 1 cues the video
        // again.
        video.onActivityResult(2, 0, null);
        assertNull(player.lastCuedVideoId);
        video.onActivityResult(1, 0, null);
        assertEquals("sound1video", player.lastCuedVideoId);
    }

    // Job 4: recognition signs.
    @Test
    public void recognitionSignsOpenOneGroupAtATimeAndPlayTheTappedWord() {
        DatabaseHelper.copyExpansionFile();
        MoTaAmActivity a = page(1, 1);
        ExpandableListView list = a.firstFragment.listView;
        assertEquals("Spelling: Letter 'ee'", ((TextView) list.getChildAt(0).findViewById(R.id.txtListHeader)).getText().toString());
        assertEquals("Spelling: Letter 'ea'", ((TextView) list.getChildAt(1).findViewById(R.id.txtListHeader)).getText().toString());
        // Group 0 opens with six words below its header, at flat positions 1 to 6, so the second
        // header is at flat 7.
        tapRow(list, 0);
        assertTrue(list.isGroupExpanded(0));
        assertEquals(View.GONE, a.firstFragment.groupAdsLayout.getVisibility());
        tapRow(list, 7);                  // the second group's header
        assertTrue(list.isGroupExpanded(1));
        // Opening the second group closes the first, so its rows start at flat 1 and its first
        // word "eat" sits at flat 2.
        assertFalse(list.isGroupExpanded(0));
        View eat = list.getChildAt(2);
        assertEquals("eat", ((TextView) eat.findViewById(R.id.txtNameWordEx)).getText().toString());
        assertEquals("iːt", ((TextView) eat.findViewById(R.id.txtPronunWordEx)).getText().toString());
        assertEquals("to take in food", ((TextView) eat.findViewById(R.id.txtMeanWordEx)).getText().toString());
        tapRow(list, 2);                  // accent unset: UK
        assertEquals(clip("eat", true), lastPlayed(1));
        started(a.firstFragment.player);
    }

    @Test
    public void recognitionSignsAskAFreeUserToBuyPastTheFifthWord() {
        DatabaseHelper.copyExpansionFile();
        MoTaAmActivity a = page(1, 1);
        ExpandableListView list = a.firstFragment.listView;
        // Opens the 'ea' group at flat 1, so its words start at flat 2 and flat 7 is the sixth
        // word.
        tapRow(list, 1);
        tapRow(list, 7);                  // sixth word of 'ea'
        click(proDialog().findViewById(R.id.txtOK));
        assertEquals(BuyInAppPurchaseActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        // The gate shows the dialog and plays nothing; once isRemoveAds is set, the same tap plays
        // "team".
        assertTrue(played.isEmpty());
        Preferences.getInstance().saveBoolean("isRemoveAds", true);
        tapRow(list, 7);
        assertEquals(clip("team", true), lastPlayed(1));
    }

    // Job 5: examples.
    @Test
    public void examplesPlayTheServerClipThenTheSavedOneAndClearTheHighlight() throws Exception {
        try (AudioServer server = new AudioServer()) {
            // Examples use the audio server set here; without it they are spoken instead.
            Preferences.getInstance().saveString(Preferences.audioUrlKey, server.url());
            MoTaAmActivity a = page(1, 2);
            ExpandableListView list = a.secondFragment.listView;
            assertEquals("Phrases", a.secondFragment.adapter.getGroup(0));
            assertEquals("Example sentences", a.secondFragment.adapter.getGroup(1));
            // tapped before its row is shown, so nothing is saved yet
            list.performItemClick(null, 0, 0);
            list.performItemClick(null, 1, 1);
            assertEquals(DataSource.toDataSource(server.url() + "ph/1.mp3"), lastPlayed(1));
            // The row shows its spinner during playback and brings its play icon back once the
            // clip ends.
            View spinner = list.getChildAt(1).findViewById(R.id.progressBar);
            assertEquals(View.VISIBLE, spinner.getVisibility());
            waitFor(() -> list.getChildAt(1).findViewById(R.id.progressBar).getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.imgPlayAudio).getVisibility());
            // showing the row saved its clip; the next tap plays the saved file
            File saved = new File(AppUtils.getFilePath("1ph.mp3"));
            // Binding the row saves the clip as "1ph.mp3" in the background, so the test waits for
            // the file before tapping again.
            waitFor(() -> saved.length() > 0);
            tapRow(list, 1);
            assertEquals(DataSource.toDataSource(saved.getPath()), lastPlayed(2));
            // sentences come from sen/
            list.performItemClick(null, 7, 7);
            list.performItemClick(null, 2, 2);
            assertEquals(DataSource.toDataSource(server.url() + "sen/1.mp3"), lastPlayed(3));
            assertTrue(server.requests.contains("/ph/1.mp3"));
        }
    }

    @Test
    public void examplesAreSpokenWithNoAudioServerSet() {
        MoTaAmActivity a = page(1, 2);
        ExpandableListView list = a.secondFragment.listView;
        tapRow(list, 0);
        tapRow(list, 1);
        // With no server URL the phrase is spoken in UK English and no spinner is left showing.
        assertEquals("a cup of tea", spoken());
        assertEquals(Locale.UK, shadowOf(SpeechHelper.tts).getCurrentLanguage());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.progressBar).getVisibility());
        assertTrue(played.isEmpty());
    }

    @Test
    public void examplesAskAFreeUserToBuyPastTheFifthPhrase() {
        // No network, so nothing could be fetched, and the gate still comes first for the sixth
        // phrase.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MoTaAmActivity a = page(1, 2);
        ExpandableListView list = a.secondFragment.listView;
        tapRow(list, 0);
        tapRow(list, 6);
        Dialog d = proDialog();
        click(d.findViewById(R.id.cancel));
        assertFalse(d.isShowing());
        // Cancelling closes the dialog and nothing is spoken.
        assertNull(spoken());
    }

    // Job 6: distinguish words.
    @Test
    public void distinguishWordsShowPairsAndPlayTheTappedWordBehindTheGate() {
        DatabaseHelper.copyExpansionFile();
        MoTaAmActivity a = page(1, 3);
        GridView grid = a.thirdFragment.gridView;
        View ship = grid.getChildAt(1);
        assertEquals("ship", ((TextView) ship.findViewById(R.id.txtNameWordEx)).getText().toString());
        assertEquals("ʃɪp", ((TextView) ship.findViewById(R.id.txtPronunWordEx)).getText().toString());
        assertEquals("a large boat", ((TextView) ship.findViewById(R.id.txtMeanWordEx)).getText().toString());
        // Position 1 holds "ship", which plays as a UK archive clip.
        grid.performItemClick(ship, 1, 0);
        assertEquals(clip("ship", true), lastPlayed(1));
        started(a.thirdFragment.player);
        // Position 3 is behind the gate for a free user, and dismissing the dialog plays nothing
        // more.
        grid.performItemClick(grid.getChildAt(3), 3, 0);
        proDialog().dismiss();
        assertEquals(1, played.size());
        Preferences.getInstance().saveBoolean("isRemoveAds", true);
        grid.performItemClick(grid.getChildAt(3), 3, 0);
        assertEquals(clip("live", true), lastPlayed(2));
    }

    // Leaving the screen: its pages' players are released, and loads still running end quietly.
    @Test
    public void leavingTheLessonReleasesItsPlayersAndLoadsStillRunningEndQuietly() throws Exception {
        CountDownLatch left = new CountDownLatch(1);
        List<Thread> loaders = new CopyOnWriteArrayList<>();
        // Each of the four loading methods blocks its thread on the latch for up to 10 seconds, so
        // all loads are still running when the screen is destroyed.
        DatabaseHelper.instance = new DatabaseHelper() {
            private void held() {
                loaders.add(Thread.currentThread());
                try { left.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { throw new RuntimeException(e); }
            }
            @Override public ArrayList<Phrase> getRandomWords(int topicId, int limit) { held(); return super.getRandomWords(topicId, limit); }
            @Override public ArrayList<Tag> getDhEntries(int vid) { held(); return super.getDhEntries(vid); }
            @Override public ArrayList<Suggestion> getPhraseItems(int vid) { held(); return super.getPhraseItems(vid); }
            @Override public ArrayList<Phrase> getSsPairs(int vid) { held(); return super.getSsPairs(vid); }
        };
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected here instead of stopping the run, and
        // the previous handler is put back in the finally block.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            ActivityController<MoTaAmActivity> screen = Robolectric.buildActivity(MoTaAmActivity.class,
                    new Intent(app, MoTaAmActivity.class).putExtra("currentItemID", 1)).setup();
            MoTaAmActivity a = screen.get();
            // One player from the detail page and one from each list page, taken before the screen
            // is destroyed.
            List<MediaPlayer> players = List.of(detail(a).player, a.firstFragment.player, a.secondFragment.mediaPlayer, a.thirdFragment.player);
            // All four loads must have started and be blocked before the screen is torn down.
            waitFor(() -> loaders.size() == 4);
            screen.pause().stop().destroy();
            // Destroying the screen has released every player.
            for (MediaPlayer p : players) assertEquals(State.END, shadowOf(p).getState());
            // Letting the loads finish after destruction, then joining them, checks that their
            // late results cause no uncaught exception.
            left.countDown();
            for (Thread t : loaders) t.join();
            waitFor(() -> true);
            assertEquals(List.of(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}

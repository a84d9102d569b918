/*
 * Robolectric tests of the audio paths of MoTaAmActivity. They cover a word clip read from the
 * bundled archive and speech when no clip exists. They also cover a phrase downloaded from a local
 * AudioServer and then played from its file, streaming when the server is down, a cut-off download
 * that leaves no file, and a raw clip played through AppUtils.playSound. Before each test, shadow
 * players are recorded as they are created and file-descriptor sources are renamed by offset, so a
 * test can tell which archive entry a player received. The helpers open, waitFor and click come
 * from AppTest.
 */
package app.prefs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ExpandableListView;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.pronun.MoTaAmActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ads.DatabaseHelper;
import app.fragment.ExpandableWordFragment;
import app.fragment.PronunciationDetailFragment;
import app.fragment.PronunciationFragment;
import download.FileDownloader;
import servers.AudioServer;
import support.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The audio every screen plays, tried on the lesson screen of sound 1 (/iː/). */
public class AudioTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();

    @Before
    public void audio() {
        // Each source reports a 60000 ms duration and no preparation delay, so players reach
        // STARTED without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // A descriptor source becomes "clip@" plus its offset, so entries of one archive file
        // differ only by where they start.
        DataSource.setFileDescriptorTransform((fd, offset) -> "clip@" + offset);
    }

    /**
     * Idling the main looper after the page change lets that page's fragment attach before the
     * caller reads it.
     */
    private MoTaAmActivity lesson(int page) {
        MoTaAmActivity screen = open(new Intent(app, MoTaAmActivity.class).putExtra("currentItemID", 1));
        screen.viewPager.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Opens the group and taps its row. */
    private static void tap(ExpandableListView list, int group, int child) {
        list.expandGroup(group);
        // The flat position is looked up after expanding, since expansion inserts the child rows;
        // group 0, child 0 is flat position 1.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // getChildAt counts only laid-out visible rows, hence the wait and the subtraction of the
        // first visible position.
        waitFor(() -> list.getLastVisiblePosition() >= flat);
        View row = list.getChildAt(flat - list.getFirstVisiblePosition());
        assertTrue(list.performItemClick(row, flat, list.getItemIdAtPosition(flat)));
    }

    /** Where the named entry's bytes start in the delivered archive (STORED, after its local header). */
    private long offsetOf(String entry) throws Exception {
        byte[] zip = Files.readAllBytes(app.getDatabasePath("dataa.obb").toPath());
        byte[] name = entry.getBytes(StandardCharsets.UTF_8);
        // A local header is 30 bytes with the name right after it, so the scan starts at 30. If
        // the name is absent, the scan runs off the end, where Arrays.equals throws.
        for (int i = 30; ; i++) {
            if (Arrays.equals(zip, i, i + name.length, name, 0, name.length)) {
                // The two bytes before the name are the extra-field length, little-endian, and the
                // data follows the name and the extra field. With the name at 30, 40 bytes long,
                // and extra bytes 0x1C 0x00, the data starts at 30 + 40 + 28 = 98.
                return i + name.length + (zip[i - 2] & 0xFF) + ((zip[i - 1] & 0xFF) << 8);
            }
        }
    }

    @Test
    public void wordListPlaysTheWordsClipFromTheBundledArchive() throws Exception {
        // The copy fails without the databases folder; afterwards offsetOf reads the archive from
        // the same path.
        app.getDatabasePath("dataa.obb").getParentFile().mkdirs();
        DatabaseHelper.copyExpansionFile();
        Preferences.getInstance().saveBoolean(Preferences.audioUsKey, false);
        ExpandableWordFragment words = lesson(1).firstFragment;
        waitFor(() -> words.adapter != null);
        tap(words.listView, 0, 0); // "see", UK
        ShadowMediaPlayer player = shadowOf(words.player);
        waitFor(() -> player.getState() == State.STARTED);
        // The offset is read from the delivered file, so the check holds wherever the copy puts
        // the entry.
        long offset = offsetOf("main.42.com.study.english.pronunciation/cmx2mmmussukk.mp3");
        assertEquals(DataSource.toDataSource("clip@" + offset), player.getDataSource());
        // No spoken text shows the clip path was taken instead of speech.
        assertNull(shadowOf(SpeechHelper.tts).getLastSpokenText());
    }

    @Test
    public void withoutAClipTheTextIsSpokenInTheChosenAccent() {
        // the archive is not delivered yet: no word has a clip
        Preferences.getInstance().saveBoolean(Preferences.audioUsKey, true);
        MoTaAmActivity screen = lesson(1);
        ExpandableWordFragment words = screen.firstFragment;
        waitFor(() -> words.adapter != null);
        tap(words.listView, 0, 0);
        ShadowTextToSpeech tts = shadowOf(SpeechHelper.tts);
        waitFor(() -> "see".equals(tts.getLastSpokenText()));
        assertEquals(Locale.US, tts.getCurrentLanguage());
        // The word fragment's player never left IDLE, so no clip was tried.
        assertEquals(State.IDLE, shadowOf(words.player).getState());

        // offline, a phrase is spoken without its marks once the engine is ready, in the UK voice
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Preferences.getInstance().saveBoolean(Preferences.audioUsKey, false);
        // The init listener is called by hand with SUCCESS, which the wait on SpeechHelper.ready
        // below depends on.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        waitFor(() -> SpeechHelper.ready);
        screen.viewPager.setCurrentItem(2);
        PronunciationFragment phrases = screen.secondFragment;
        waitFor(() -> phrases.adapter != null);
        tap(phrases.listView, 0, 0);
        assertEquals("a cup of tea", tts.getLastSpokenText());
        assertEquals(Locale.UK, tts.getCurrentLanguage());
    }

    @Test
    public void phraseIsFetchedFromTheAudioServerThenPlayedFromTheLocalFile() throws Exception {
        try (AudioServer server = new AudioServer()) {
            String base = server.url();
            // saved without its final slash
            Preferences.getInstance().saveString(Preferences.audioUrlKey, base.substring(0, base.length() - 1));
            PronunciationFragment phrases = lesson(2).secondFragment;
            waitFor(() -> phrases.adapter != null);
            // getFilePath also creates the audio folder, so exists() tests only the clip.
            File clip = new File(AppUtils.getFilePath("1ph.mp3"));
            assertFalse(clip.exists());
            phrases.listView.expandGroup(0); // its rows ask for their missing clips
            waitFor(() -> clip.length() > 0);
            // The remote path /ph/1.mp3 is the clip kept locally as 1ph.mp3.
            assertTrue(server.requests.contains("/ph/1.mp3"));
            tap(phrases.listView, 0, 0);
            ShadowMediaPlayer player = shadowOf(phrases.mediaPlayer);
            waitFor(() -> player.getState() == State.STARTED);
            assertEquals(DataSource.toDataSource(clip.getPath()), player.getDataSource());
        }
    }

    @Test
    public void withTheServerDownThePhraseStreamsFromItAndNoFileIsKept() throws Exception {
        AudioServer server = new AudioServer();
        String base = server.url();
        // Once closed, the URL has nothing listening, so every fetch fails.
        server.close();
        Preferences.getInstance().saveString(Preferences.audioUrlKey, base);
        PronunciationFragment phrases = lesson(2).secondFragment;
        waitFor(() -> phrases.adapter != null);
        tap(phrases.listView, 0, 0); // its rows asked for their clips, in vain
        ShadowMediaPlayer player = shadowOf(phrases.mediaPlayer);
        waitFor(() -> player.getState() == State.STARTED);
        // With no local file the player is given the remote URL itself; the base was saved with
        // its slash here.
        assertEquals(DataSource.toDataSource(base + "ph/1.mp3"), player.getDataSource());
        assertFalse(new File(AppUtils.getFilePath("1ph.mp3")).exists());
    }

    @Test
    public void aDownloadCutOffMidwayKeepsNoFile() throws Exception {
        // Port 0 picks a free loopback port, and one accepted connection is all the test needs.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    // the first chunk of the clip, then the connection drops
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4\r\nRIFF\r\n".getBytes());
                } catch (Exception ignored) {
                }
            }).start();
            new FileDownloader(app).downloadFile("http://127.0.0.1:" + server.getLocalPort() + "/ph/1.mp3", "1ph.mp3");
            assertFalse(AppUtils.fileExists("1ph.mp3"));
        }
    }

    @Test
    public void soundSpeakerPlaysItsShortClipAndAnUnknownNameIsIgnored() {
        MoTaAmActivity screen = lesson(0);
        PronunciationDetailFragment detail = (PronunciationDetailFragment) screen.pagerAdapter.getItem(0);
        click(detail.speakerVowel);
        // The newest recorded player is the one the speaker tap created.
        ShadowMediaPlayer clip = players.get(players.size() - 1);
        assertEquals(R.raw.sound1, clip.getSourceResId());
        assertEquals(State.STARTED, clip.getState());
        // playSound returns before making a player when the name has no raw resource, so the count
        // stays the same.
        int made = players.size();
        AppUtils.playSound("no_such_clip", screen);
        assertEquals(made, players.size());
    }
}

/*
 * Checks the two routes that install the archive: the downloader screen, and an alarm that starts
 * the download service. Each route passes only if the installed file's length matches the bundled
 * asset. The alarm test also expects no new service start once the file is in place.
 */
package download;

import android.app.Application;
import android.content.Intent;

import com.study.english.pronunciation.download.SampleAlarmReceiver;
import com.study.english.pronunciation.download.SampleDownloaderActivity;
import com.study.english.pronunciation.download.SampleDownloaderService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;

import support.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The expansion archive (word clips) reaches databases/dataa.obb from the bundled copy. */
public class ExpansionDeliveryTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File archive = app.getDatabasePath("dataa.obb");

    /**
     * Reads the bundled asset in full to get its byte count, which a complete copy must match.
     */
    private long bundledLength() throws Exception {
        try (InputStream in = app.getAssets().open("raw/dataa.obb")) {
            return in.readAllBytes().length;
        }
    }

    @Test
    public void downloaderScreenDeliversTheArchiveAndCloses() throws Exception {
        archive.getParentFile().delete(); // a first run: no databases folder yet
        assertFalse(archive.getParentFile().exists());
        SampleDownloaderActivity screen = open(new Intent(app, SampleDownloaderActivity.class));
        // The screen closes itself when the copy is done, so the test waits for it to finish;
        // waitFor fails after 20 seconds.
        waitFor(screen::isFinishing);
        assertEquals(bundledLength(), archive.length());
    }

    @Test
    public void alarmStartsTheDownloadServiceOnlyWhileTheArchiveIsMissing() throws Exception {
        new SampleAlarmReceiver().onReceive(app, new Intent(app, SampleAlarmReceiver.class));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SampleDownloaderService.class.getName(), started.getComponent().getClassName());
        // Any start id would do; 7 must come back through stopSelf, which getStopSelfId reports.
        SampleDownloaderService service = Robolectric.buildService(SampleDownloaderService.class, started)
                .create().startCommand(0, 7).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(7, shadowOf(service).getStopSelfId());
        assertEquals(bundledLength(), archive.length());

        // The archive now exists, so this alarm must start no service.
        new SampleAlarmReceiver().onReceive(app, new Intent(app, SampleAlarmReceiver.class));
        assertNull(shadowOf(app).getNextStartedService());
    }
}

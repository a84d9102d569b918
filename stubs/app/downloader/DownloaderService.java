// Stand-in for the APK expansion downloader library's DownloaderService base class.
package downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class DownloaderService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

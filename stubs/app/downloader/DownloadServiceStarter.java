// Stand-in for the APK expansion downloader library's "start the download service if required" call.
package downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class DownloadServiceStarter {

    /** 0 when the expansion file is already in place, else starts the service and returns 2. */
    public static int startIfRequired(Context context, Intent intent, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        if (context.getDatabasePath("dataa.obb").exists()) {
            return 0;
        }
        context.startService(new Intent(context, serviceClass));
        return 2;
    }
}

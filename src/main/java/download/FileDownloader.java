/*
 * Downloads URLs to files in the background: download and enqueue wrap a url and path in a task
 * and submit it to a fixed thread pool, and its runnable calls downloadFile. downloadFile opens an
 * HTTP connection with 30-second timeouts, streams the body in 1 KB chunks into the file AppUtils
 * resolves for the path, and deletes that file on any error. The constructor calls
 * AppUtils.initialize before any download can run.
 */
package download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.prefs.AppUtils;

public class FileDownloader {

    public Context context;
    public ExecutorService executor;

    public FileDownloader(Context context) {
        this.context = context;
        AppUtils.initialize();
        // At most five downloads run at once; further tasks wait in the executor's queue in
        // submission order.
        executor = Executors.newFixedThreadPool(5);
    }

    public class DownloadTask {
        public String url;
        public String path;

        public DownloadTask(String url, String path) {
            this.url = url;
            this.path = path;
        }
    }

    public class DownloadRunnable implements Runnable {
        public DownloadTask task;

        public DownloadRunnable(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            try {
                runDownload(FileDownloader.this, task.url, task.path);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public final void enqueue(String url, String path) {
        DownloadTask task = new DownloadTask(url, path);
        executor.submit(new DownloadRunnable(task));
    }

    public final void downloadFile(String url, String path) {
        try {
            URL link = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) link.openConnection();
            AppUtils.prepareConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // HttpURLConnection follows redirects only within one protocol, so a redirect from
            // http to https is not followed.
            connection.setInstanceFollowRedirects(true);

            InputStream in = connection.getInputStream();
            if (in != null) {
                OutputStream out = new FileOutputStream(AppUtils.getFilePath(path));

                byte[] buffer = new byte[1024];
                int len = 0;

                // read returns -1 at end of stream. Only len bytes are written because a read may
                // fill less than the 1024-byte buffer.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
                out.flush();
                out.close();
            }
            connection.disconnect();
        } catch (Throwable e) {
            e.printStackTrace();
            // A partial file would pass for a finished download.
            new File(AppUtils.getFilePath(path)).delete();
        }
    }

    public static void runDownload(FileDownloader downloader, String url, String path) {
        downloader.downloadFile(url, path);
    }

    public void download(String url, String path) {
        enqueue(url, path);
    }
}

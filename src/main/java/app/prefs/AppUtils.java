package app.prefs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.widget.Toast;

import com.study.english.pronunciation.common.HKApplication;
import com.study.english.pronunciation.p.UserInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Shared helpers: audio-entry names, short clips, local audio files, the remote audio base, store
 * links and toasts.
 */
public class AppUtils {

    /**
     * One expansion file the screens wait for: main or patch, its version and its expected size.
     */
    public static class AssetSpec {
        public boolean isMain;
        public int version;
        public long length;
    }

    /**
     * No expansion file is required, so every readiness check over this list passes.
     */
    public static final AssetSpec[] assetSpecs = {};

    /**
     * Base64 of the UTF-8 text, standard alphabet with padding and line breaks; callers strip the
     * characters they do not want.
     */
    public static String transform(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    /**
     * Plays res/raw/name once. A missing clip or a player that cannot be made is ignored.
     */
    public static void playSound(String name, Context context) {
        try {
            int resId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
            if (resId == 0) {
                return;
            }
            MediaPlayer player = MediaPlayer.create(context, resId);
            if (player == null) {
                return;
            }
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean fileExists(String name) {
        return new File(getFilePath(name)).exists();
    }

    /**
     * Place of a downloaded clip, under files/audio; the name may hold folders, which are created.
     */
    public static String getFilePath(String name) {
        File file = new File(new File(HKApplication.getContext().getFilesDir(), "audio"), name);
        file.getParentFile().mkdirs();
        return file.getPath();
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) HKApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Base URL of the remote audio, ending in "/", or "" when none is set.
     */
    public static String getServerUrl() {
        String url = Preferences.getInstance().getStringOrDefault(Preferences.audioUrlKey, "");
        if (!url.isEmpty() && !url.endsWith("/")) {
            url = url + "/";
        }
        return url;
    }

    /**
     * Folder of the user's recordings, created when missing.
     */
    public static String getStoragePath() {
        File dir = new File(HKApplication.getContext().getFilesDir(), "recordings");
        dir.mkdirs();
        return dir.getPath();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static String convertText(String text) {
        return text;
    }

    public static UserInfo loadUserInfo(Context context) {
        return new UserInfo();
    }

    public static void initialize() {
        new File(HKApplication.getContext().getFilesDir(), "audio").mkdirs();
    }

    public static void prepareConnection() {
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store app on the package's page, or the web page when no store app is there.
     */
    public static void openInStore(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void rateApp(Activity activity) {
        openInStore(activity, activity.getPackageName());
    }

    public static void sendFeedback(Context context) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(intent);
    }

    public static void onStoragePermissionGranted() {
        initialize();
        getStoragePath();
    }
}

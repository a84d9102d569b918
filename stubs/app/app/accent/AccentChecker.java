// Stand-in for the APK expansion downloader library's Helpers: expansion file name and size check.
package app.accent;

import android.content.Context;

import java.io.File;

public class AccentChecker {

    public static String buildPath(Context c, boolean isMain, int version) {
        return (isMain ? "main." : "patch.") + version + "." + c.getPackageName() + ".obb";
    }

    /** True when the named file in the OBB directory has the given size; a wrong size deletes it if asked. */
    public static boolean verify(Context c, String name, long size, boolean deleteOnMismatch) {
        File file = new File(c.getObbDir(), name);
        if (file.exists()) {
            if (file.length() == size) {
                return true;
            }
            if (deleteOnMismatch) {
                file.delete();
            }
        }
        return false;
    }
}

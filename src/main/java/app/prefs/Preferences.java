/*
 * Lazily created singleton over the app's default SharedPreferences, reached through
 * HKApplication's context. Each save method writes one value and commits it synchronously through
 * a single shared Editor, then returns this so saves can be chained. Getters read straight from
 * the preferences, using either a caller default or a fixed fallback. The static fields hold key
 * names and version numbers.
 */
package app.prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.study.english.pronunciation.common.HKApplication;

public class Preferences {
    public static String appVersionKey = "AppVersionKey";
    public static String dbVersionKey = "DBVersionKey";
    public static String typeSettingKey = "typeSetting";
    public static String languageIdKey = "LanguageID";
    public static String remindTimeMinuteKey = "RemindTimeMinute";
    public static String remindTimeHourKey = "RemindTimeHour";
    public static String remindingRunningKey = "IsRunningRemindingNotification";
    public static String targetLanguageKey = "targetLanguage";
    public static String languageNameKey = "LanguageName";
    public static String originalLanguageKey = "originalLanguage";
    public static String audioUrlKey = "URLAudio";
    public static String audioUsKey = "isAudioUS";
    public static String backgroundKey = "background";
    public static boolean enabled = false;
    public static int obbVersion = 42;
    public static int dbVersion = 55;
    public static int appVersion = 30;
    public static String profilePictureKey = "PROFILE_PICTURE";

    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public static Preferences instance;

    /**
     * Synchronized so two threads hitting first use cannot create two instances with separate
     * editors.
     */
    public static synchronized Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences();
        }
        return instance;
    }

    public Preferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(HKApplication.getContext());
        editor = preferences.edit();
    }

    public Preferences saveString(String key, String value){
        editor.putString(key, value);
        // commit blocks until the write finishes and returns whether it succeeded; that result is
        // not passed on to the caller.
        editor.commit();
        return this;
    }

    public Preferences saveInt(String key, int value){
        editor.putInt(key, value);
        editor.commit();
        return this;
    }

    public Preferences saveBoolean(String key, boolean value){
        editor.commit();
        editor.putBoolean(key, value);
        editor.commit();
        return this;
    }

    public String getStringOrDefault(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public int getIntOrDefault(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    /**
     * A missing key gives -1, so callers cannot tell it apart from a stored -1.
     */
    public int getInt(String key) {
        return preferences.getInt(key, -1);
    }

    /**
     * Reading a key that was stored under a different type makes SharedPreferences throw
     * ClassCastException.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
}

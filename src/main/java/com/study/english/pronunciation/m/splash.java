/*
 * Runs the app's launch screen, deciding whether the local database must be migrated before the
 * main screen opens. onCreate cancels a pending notification alarm, starts a plain thread for
 * DatabaseHelper.copyExpansionFile, then calls updateDatabaseVersion. That method compares the
 * stored database version in Preferences with Preferences.dbVersion. When they match, it
 * reconciles the remove-ads flag and posts a delayed start of MainActivity. Otherwise it writes
 * first-run defaults and runs DbCheckTask: migrateDatabase runs on a worker thread, and
 * startMainActivity runs once it returns. Preferences is the shared state that chooses the branch,
 * and migrateDatabase rewrites it so the next launch takes the fast path.
 */
package com.study.english.pronunciation.m;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.p.UserInfo;
import com.study.english.pronunciation.service.ShowNotificationReceiver;

import app.ads.DatabaseHelper;
import app.base.LayoutState;
import app.base.TemplateActivity;
import app.prefs.Preferences;

public class splash extends TemplateActivity {
    /**
     * Delay in milliseconds before launchMainActivity runs, used only on the path where the
     * database version already matches; the migration path leaves as soon as DbCheckTask finishes.
     */
    public int splashDelayMs = 500;

    /**
     * Calling finish() after startActivity removes the splash from the back stack, so Back from
     * MainActivity does not return here.
     */
    private void launchMainActivity() {
        Log.v("Splash", "Và luôn màn hình chính");
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Runs on the plain Thread started in onCreate; nothing joins it, so the version check and any
     * migration go ahead without waiting for it.
     */
    public static void startBackgroundInit() {
        DatabaseHelper.copyExpansionFile();
    }

    /**
     * Static bridge that DbCheckTask calls from onPostExecute to hand control back to the activity
     * instance.
     */
    public static void onMigrationFinished(splash activity) {
        activity.startMainActivity();
    }

    /**
     * Static bridge called from DbCheckTask.doInBackground, so migrateDatabase runs off the main
     * thread.
     */
    public static Boolean runMigration(splash activity) {
        return activity.migrateDatabase();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If anything here throws, including updateDatabaseVersion itself, the catch calls
        // updateDatabaseVersion again so the screen still tries to move on; a second failure there
        // escapes onCreate.
        try {
            prepareLayout();
            // Kept in its own try so a failure to cancel the alarm does not skip the background
            // copy or the version check.
            try {
                cancelNotificationAlarm();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Bắt đầu copy/ init ở background
            new Thread(splash::startBackgroundInit).start();

            updateDatabaseVersion();
        } catch (Exception e) {
            e.printStackTrace();
            updateDatabaseVersion();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_splash_screen;
    }

    public final void prepareLayout() {
    }

    @Override
    public void attachState(LayoutState state) {
    }

    /**
     * The Boolean parameter and the Boolean result are both ignored: doInBackground only runs the
     * migration, and onPostExecute, which AsyncTask calls on the main thread, always goes on to
     * MainActivity.
     */
    public class DbCheckTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        public void onPostExecute(Boolean result) {
            try {
                onMigrationFinished(splash.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Boolean doInBackground(Boolean... params) {
            return runMigration(splash.this);
        }
    }

    /**
     * Same effect as launchMainActivity, but a failure to start MainActivity is logged and the
     * splash stays open.
     */
    public final void startMainActivity() {
        try {
            startActivity(new Intent(splash.this, MainActivity.class));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("Splash", "Lỗi gì đó ko vào hàm main được" + e.toString());
        }
    }

    public final void updateDatabaseVersion() {
        // The stored app version is only ever raised: with 5 stored and a current value of 7 it
        // saves 7, and with 9 stored it leaves 9 in place.
        if (Preferences.appVersion > Preferences.getInstance().getInt(Preferences.appVersionKey)) {
            Preferences.getInstance().saveInt(Preferences.appVersionKey, Preferences.appVersion);
        }

        if (Preferences.getInstance().getInt(Preferences.dbVersionKey) == Preferences.dbVersion) {
            Log.v("Splash", "Vào app lần thứ 2 trở lên, đã có DB rồi");
            applyRemoveAdsSetting();
            // The no-argument Handler binds to the current thread's Looper; this is the main
            // thread, since the call comes from onCreate.
            new Handler().postDelayed(this::launchMainActivity, splashDelayMs);
        } else {
            Log.v("Splash", "Lần đầu hoặc update DB");
            // This runs on every migration and resets the audio preference to true, even if the
            // user chose otherwise before.
            Preferences.getInstance().saveBoolean(Preferences.audioUsKey, true);
            // The 20:00 reminder default is written only when the reminder flag is not already
            // true, so an existing reminder setup survives database upgrades.
            if (!Preferences.getInstance().getBoolean(Preferences.remindingRunningKey, false)) {
                Preferences.getInstance().saveInt(Preferences.remindTimeHourKey, 20);
                Preferences.getInstance().saveInt(Preferences.remindTimeMinuteKey, 0);
                Preferences.getInstance().saveBoolean(Preferences.remindingRunningKey, true);
            }
            // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of
            // queueing behind them on the default serial executor.
            new DbCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Boolean.TRUE);
        }
    }

    /**
     * Saves the user record from any existing database file, deletes that file, and then stores
     * the record again, marked as signed in, through a fresh DatabaseHelper instance. Each phase
     * catches its own exceptions. The new dbVersion is therefore saved and true returned even if
     * reading, deleting or restoring failed.
     */
    public final Boolean migrateDatabase() {
        UserInfo info = null;

        // Nâng cấp DB: lấy user từ DB cũ rồi xóa DB
        try {
            if (DatabaseHelper.databaseExists()) {
                Log.w("Splash", "Có tồn tại DB");
                // On a version mismatch it first tries getUserInfoFromDb; a null result there
                // falls back to getSavedUserInfo.
                if (Preferences.getInstance().getInt(Preferences.dbVersionKey) != Preferences.dbVersion) {
                    Log.w("Splash", "Nâng cấp DB, lấy User ra");
                    info = DatabaseHelper.getInstance().getUserInfoFromDb();
                    if (info == null) {
                        Log.w("Splash", "Lấy thông tin cũ ở db cũ khác cấu trúc => bị sai");
                        Log.w("Splash", "Tiếp tục lấy dữ liệu user ở DB mới");
                        info = DatabaseHelper.getInstance().getSavedUserInfo();
                    }
                } else {
                    info = DatabaseHelper.getInstance().getSavedUserInfo();
                    Log.w("Splash", "App đầu tiên");
                }
                Log.w("Splash", "Xóa DB đi");
                // The helper is closed before its file is deleted, so the open handle is released
                // first.
                DatabaseHelper.getInstance().close();
                DatabaseHelper.deleteDatabaseFile();
            } else {
                Log.w("Splash", "Chưa có file DB");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("Splash", "Có lỗi xảy ra");
        }

        // Tạo DB mới
        try {
            // A restored user is always saved with signedIn set to true, whatever the old record
            // held.
            if (info != null) {
                info.setSignedIn(true);
                DatabaseHelper.getInstance().saveUserInfo(info);
                Log.w("Splash", "Update thông tin DB cũ vào DB mới");
            } else {
                Log.w("Splash", "Lần đầu khởi tạo DB mới");
                DatabaseHelper.getInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Written after both phases regardless of their outcome, so the next launch sees a
        // matching version and skips migration.
        Preferences.getInstance().saveInt(Preferences.dbVersionKey, Preferences.dbVersion);
        return true;
    }

    /**
     * Syncs the purchase state between the saved user record and the "isRemoveAds" preference in
     * one direction only, toward true. If the record is marked bought, the preference is set true;
     * if the preference is true and the record is not bought, the record is updated. Neither side
     * is ever set to false, and nothing happens when no user is saved.
     */
    public final void applyRemoveAdsSetting() {
        try {
            UserInfo info = DatabaseHelper.getInstance().getSavedUserInfo();
            if (info != null) {
                if (!info.ISBUY()) {
                    boolean isRemoveAds = Preferences.getInstance().getBoolean("isRemoveAds", false);
                    if (isRemoveAds) {
                        DatabaseHelper.getInstance().updateBuyStatus(isRemoveAds);
                    }
                } else {
                    Preferences.getInstance().saveBoolean("isRemoveAds", true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void cancelNotificationAlarm() {
        Intent intent = new Intent(splash.this, ShowNotificationReceiver.class);
        // AlarmManager.cancel matches alarms by an equal Intent and the same request code (0
        // here), so this PendingIntent must be built the same way as the one used to schedule the
        // notification.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}

/*
 * Robolectric tests of the settings tab and of the one settings screen used for both the
 * native-speaker accent and the daily reminder. They follow each setting from the saved
 * preferences through the rows, the result handed back to the main screen, the alarm armed when
 * the main screen stops, and the notification its broadcast posts. The public static helpers open
 * the main screen, find its tabs and click rows, and other test classes import them. Preferences
 * are written before mainScreen() so the tab shows them when it is first built.
 */
package com.study.english.pronunciation.setting;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.m.MainActivity;
import com.study.english.pronunciation.m.splash;
import com.study.english.pronunciation.service.ShowNotificationReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.prefs.Preferences;
import app.prefs.SpeechHelper;
import app.pronunciation.ui.PronunciationQuizFragment;
import app.pronunciation.ui.SettingsFragment;
import support.AppTest;

import static app.prefs.Preferences.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {
    public static ActivityController<MainActivity> mainScreen() {
        // Prepares the database, then runs the activity through create, start and resume so its
        // tabs exist.
        db();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        // Returns the first fragment of the requested class; with no match the test fails with the
        // class's simple name.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName());
    }

    public static SettingsFragment settings(MainActivity main) {
        return tab(main, SettingsFragment.class);
    }

    /** Clicks a row of the main screen and returns the screen it started. */
    public static Intent clickFor(MainActivity main, View row) {
        // Drains intents started earlier, so the one returned is the one this click started, or
        // null if it started none.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        click(row);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Clicks a view without a click listener of its own. */
    public static void tap(View v) {
        v.performClick();
        // Idling the main looper runs work the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    public static Preferences p() {
        return Preferences.getInstance();
    }

    @Test
    public void tabShowsTheSavedSettingsAndStartsRateShareFeedback() {
        // Type 2 is the 9 PM option, which the row shows as "21 PM".
        p().saveString(languageNameKey, "French").saveBoolean(audioUsKey, true)
                .saveBoolean(remindingRunningKey, true).saveInt(typeSettingKey, 2);
        MainActivity main = mainScreen().get();
        SettingsFragment sf = settings(main);
        assertEquals("French", text(sf.txtLanguage));
        assertEquals(main.getString(R.string.languageUS), text(sf.txtNativeSpeaker));
        assertEquals("21 PM", text(sf.txtReminder));
        // A free user sees the first Pro row, not the second.
        assertEquals(View.VISIBLE, sf.txtProVersion1.getVisibility());
        assertEquals(View.INVISIBLE, sf.txtProVersion2.getVisibility());

        // Rate opens the store page for this package, share sends text ending in its id, and
        // feedback opens a mailto: address.
        assertEquals("market://details?id=" + main.getPackageName(), clickFor(main, sf.txtDanhGia).getDataString());
        Intent share = clickFor(main, sf.txtChiaSe);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + main.getPackageName()));
        assertEquals("mailto:", clickFor(main, sf.txtPhanHoi).getDataString());
    }

    @Test
    public void nativeSpeakerChoiceIsSavedShownAndPlayed() {
        MainActivity main = mainScreen().get();
        SettingsFragment sf = settings(main);
        assertEquals(main.getString(R.string.languageUK), text(sf.txtNativeSpeaker));
        // Opened from the accent row, the settings screen hides its reminder part.
        Intent request = clickFor(main, sf.selectNativeSpeaker);
        Reminder_NativeSound_SettingActivity screen = open(request);
        assertEquals(View.INVISIBLE, screen.reminderLayout.getVisibility());

        // Picking US saves it at once and sets result code 2001; handing that result back to the
        // main screen updates the row.
        click(screen.radioUS);
        assertTrue(p().getBoolean(audioUsKey, false));
        assertEquals(2001, shadowOf(screen).getResultCode());
        shadowOf(main).receiveResult(request, 2001, shadowOf(screen).getResultIntent());
        assertEquals(main.getString(R.string.languageUS), text(sf.txtNativeSpeaker));
        click(screen.radioUK);
        // The default passed here is true, so reading false proves that UK was written.
        assertFalse(p().getBoolean(audioUsKey, true));

        // the speaking tab reads its word in that accent (no clip here: text-to-speech)
        SpeechHelper.init(RuntimeEnvironment.getApplication());
        PronunciationQuizFragment speaking = tab(main, PronunciationQuizFragment.class);
        // The speaking tab loads its reader and current item in the background, and both must be
        // set before its audio button can speak.
        waitFor(() -> speaking.obbReader != null && speaking.currentTalk != null);
        click(speaking.audioButton);
        assertEquals(speaking.currentTalk.getContent(), shadowOf(SpeechHelper.tts).getLastSpokenText());
        // With UK saved, the text is spoken in the UK locale.
        assertEquals(Locale.UK, shadowOf(SpeechHelper.tts).getCurrentLanguage());
    }

    @Test
    public void reminderTimeIsSavedShownAndArmedWhenTheUserLeaves() {
        ActivityController<MainActivity> controller = mainScreen();
        MainActivity main = controller.get();
        SettingsFragment sf = settings(main);
        assertEquals(main.getString(R.string.no_reminder), text(sf.txtReminder));
        Intent request = clickFor(main, sf.selectReminder);
        Reminder_NativeSound_SettingActivity screen = open(request);
        assertEquals(View.INVISIBLE, screen.nativeSpeakerLayout.getVisibility());
        // The time options cannot be clicked while reminders are off.
        assertFalse(screen.radio9PM.isClickable());

        // Turning the switch on saves reminders as running and unlocks the options; 9 PM then
        // saves type 2 and returns "21 PM".
        tap(screen.findViewById(R.id.swtService));
        assertTrue(p().getBoolean(remindingRunningKey, false));
        assertTrue(screen.radio9PM.isClickable());
        tap(screen.radio9PM);
        assertEquals(2, p().getInt(typeSettingKey));
        assertEquals("21 PM", shadowOf(screen).getResultIntent().getStringExtra("Value"));

        // The other-time option shows the time controls; confirming 7:05 in the picker shows "07",
        // saves type 3, and once handed back to the main screen the row reads "07 : 05".
        tap(screen.radioOtherOption);
        assertEquals(View.VISIBLE, screen.timeSettingLayout.getVisibility());
        click(screen.findViewById(R.id.btnSetHour));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("07", text(screen.hourText));
        assertEquals(3, p().getInt(typeSettingKey));
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("07 : 05", text(sf.txtReminder));

        // Stopping the main screen arms exactly one daily alarm at the chosen time, with an
        // immutable PendingIntent.
        controller.pause().stop();
        ScheduledAlarm alarm = onlyAlarm(main);
        assertEquals("07:05", timeOf(alarm));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertTrue(shadowOf(alarm.operation).isImmutable());

        // the alarm's broadcast posts the reminder, which opens the app
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The alarm's intent targets this receiver, which holds a wake lock and lets it go within
        // eleven seconds of looper time; the notification it posts uses an existing channel and an
        // immutable intent whose last activity is the splash screen.
        new ShowNotificationReceiver().onReceive(main, fired);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(ShowNotificationReceiver.class.getName(), fired.getComponent().getClassName());
        NotificationManager nm = main.getSystemService(NotificationManager.class);
        Notification note = shadowOf(nm).getAllNotifications().get(0);
        assertNotNull(nm.getNotificationChannel(note.getChannelId()));
        assertTrue(shadowOf(note.contentIntent).isImmutable());
        Intent[] opened = shadowOf(note.contentIntent).getSavedIntents();
        assertEquals(splash.class.getName(), opened[opened.length - 1].getComponent().getClassName());
    }

    @Test
    public void alarmFollowsTheSwitchAndSplashCancelsIt() {
        // With reminders on and no time option saved in this test, stopping arms one alarm at
        // 20:00.
        p().saveBoolean(remindingRunningKey, true);
        ActivityController<MainActivity> controller = mainScreen().pause().stop();
        assertEquals("20:00", timeOf(onlyAlarm(controller.get())));
        p().saveBoolean(remindingRunningKey, false);
        // Each restart-to-stop cycle arms or cancels the alarm from the switch as stored at that
        // moment, so with it off none is left.
        controller.restart().resume().pause().stop();
        assertTrue(alarms(controller.get()).isEmpty());

        p().saveBoolean(remindingRunningKey, true);
        controller.restart().resume().pause().stop();
        Context app = RuntimeEnvironment.getApplication();
        // With the alarm armed again, opening the app's launch activity until it starts its next
        // screen cancels it.
        nextStarted(open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
        assertTrue(alarms(controller.get()).isEmpty());
    }

    private static String timeOf(ScheduledAlarm alarm) {
        // Reads the trigger time in the default time zone as a two-digit hour and minute, such as
        // 07:05.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        return String.format(Locale.ROOT, "%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
    }

    private static List<ScheduledAlarm> alarms(MainActivity main) {
        return shadowOf(main.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private static ScheduledAlarm onlyAlarm(MainActivity main) {
        // Fails unless exactly one alarm is scheduled.
        assertEquals(1, alarms(main).size());
        return alarms(main).get(0);
    }
}

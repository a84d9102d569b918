/*
 * On each broadcast, plays the default notification sound, posts a reminder notification that
 * opens the splash screen, and takes a timed wake lock that turns the screen on. onReceive stores
 * the context in appContext before calling showNotification, which builds everything from it.
 */
package com.study.english.pronunciation.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.study.english.pronunciation.R;
import com.study.english.pronunciation.m.splash;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

public class ShowNotificationReceiver extends BroadcastReceiver {

    /**
     * Used both as the builder's channel and as the id of the channel created below, so the two
     * must match.
     */
    public static final String CHANNEL_ID = "reminder";

    public Context appContext;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Must be set before showNotification runs, since that method reads only appContext.
        appContext = context;
        Ringtone r = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // getRingtone can return null; the sound is then skipped and the notification is still
        // posted.
        if (r != null) r.play();
        showNotification();

        //acquire the wake lock
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // These flags turn the screen fully on at once and keep it on for a short while after the
        // lock is released, 10 seconds after it is acquired.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "WakeLockLauncher");
        wakeLock.acquire(10 * 1000L);

        Log.v("ShowNotification", "Have notification");
    }

    public final void showNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.icon)
                .setContentTitle("English Pronunciation")
                .setContentText("Hi! Let's come back and start practicing!!!")
                ;

        Intent resultIntent = new Intent(appContext, splash.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(appContext);
        // The back stack is built from splash's declared parent chain, so going back from the
        // opened screen follows that chain.
        stackBuilder.addParentStack(splash.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and refreshes its
        // extras; FLAG_IMMUTABLE stops the receiver of the PendingIntent from changing it.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(resultPendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; creating an existing channel again leaves
        // it unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Reminder", NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = builder.build();
        // A fixed id of 0 means each reminder replaces the previous notification instead of adding
        // another.
        notificationManager.notify(0, notification);
    }
}

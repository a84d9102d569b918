package com.study.english.pronunciation.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import downloader.DownloadServiceStarter;

/**
 * When the alarm fires, this receiver starts SampleDownloaderService
 * if a download is required.
 */
public class SampleAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // If the package lookup fails, the error is only logged and no service is started for
            // this alarm.
            DownloadServiceStarter.startIfRequired(context, intent, SampleDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}

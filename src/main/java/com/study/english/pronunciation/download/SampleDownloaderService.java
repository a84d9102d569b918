package com.study.english.pronunciation.download;

import android.app.Service;
import android.content.Intent;

import app.ads.DatabaseHelper;
import downloader.DownloaderService;

/**
 * Delivers the expansion file by copying the bundled one, as SampleDownloaderActivity does, then
 * stops.
 */
public class SampleDownloaderService extends DownloaderService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(() -> {
            // The copy fails when the databases folder does not exist yet.
            getDatabasePath("dataa.obb").getParentFile().mkdirs();
            DatabaseHelper.copyExpansionFile();
            stopSelf(startId);
        }).start();
        return Service.START_NOT_STICKY;
    }
}

package com.study.english.pronunciation.download;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.DatabaseHelper;

/**
 * There is no store to download the expansion file from, so this copies the bundled one into
 * place and closes.
 */
public class SampleDownloaderActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Thread(() -> {
            // The copy fails when the databases folder does not exist yet.
            getDatabasePath("dataa.obb").getParentFile().mkdirs();
            DatabaseHelper.copyExpansionFile();
            runOnUiThread(this::finish);
        }).start();
    }
}

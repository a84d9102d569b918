package com.study.english.pronunciation.common;

import android.app.Application;
import android.content.Context;

import app.prefs.SpeechHelper;

/**
 * Holds the application context for code that has none of its own (Preferences, DatabaseHelper),
 * on any thread, and starts the shared text-to-speech engine once per process.
 */
public class HKApplication extends Application {
    private static HKApplication app;

    public static Context getContext() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        SpeechHelper.init(this);
    }
}

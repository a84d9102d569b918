/*
 * Static wrapper around one TextToSpeech engine. init creates the engine, and its init callback
 * hands the status to a new thread, which sets US English and records in ready whether the engine
 * started. speakUs and speakUk switch the language before each utterance and flush any queued
 * speech.
 */
package app.prefs;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

public class SpeechHelper {

    public static TextToSpeech tts;

    public static boolean ready;

    /**
     * tts stays null until init is called, so speaking before then throws NullPointerException.
     */
    public static TextToSpeech useLocale(Locale locale) {
        tts.setLanguage(locale);
        return tts;
    }

    public static void speakUs(String content) {
        useLocale(Locale.US).speak(content, TextToSpeech.QUEUE_FLUSH, null, null);
    }

    public static void speakUk(String content) {
        useLocale(Locale.UK).speak(content, TextToSpeech.QUEUE_FLUSH, null, null);
    }

    public static void initAsync(final int status) {
        new Thread(() -> onInit(status)).start();
    }

    public static void onInit(int status) {
        try {
            if (status == TextToSpeech.SUCCESS) {
                int result = tts.setLanguage(Locale.US);
                ready = true;
                // ready is still true when US English data is missing or unsupported; that case is
                // only logged.
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("TTS", "Language is not supported");
                }

            } else {
                ready = false;
                Log.e("TTS", "Initilization Failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void init(Context context) {
        tts = new TextToSpeech(context, status -> initAsync(status));
    }
}

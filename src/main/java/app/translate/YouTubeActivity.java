/*
 * Base for screens that host a YouTube player. Subclasses supply the provider, and an
 * initialization failure the user can recover from shows the library's error dialog under request
 * code 1. When a result with that code comes back, initialization is retried with the id from
 * AppConfig, whatever the result code. Failures the user cannot recover from show nothing.
 */
package app.translate;

import android.content.Intent;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.study.english.pronunciation.m.AppConfig;

public abstract class YouTubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    abstract public YouTubePlayer.Provider getPlayerProvider();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // retry initialization if user performed a recovery action
            getPlayerProvider().initialize(AppConfig.getInstance().youtubeAPIID(), this);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {
        if (error.isUserRecoverableError()) {
            error.getErrorDialog(this, 1).show();
        }
    }

}

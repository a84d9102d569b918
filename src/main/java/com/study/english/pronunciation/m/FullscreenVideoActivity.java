/*
 * Reads the symbol, description and video id from the launching intent and fills the two text
 * views. It then starts the YouTube player with this activity as its initialization listener. On
 * success the video is cued, so it loads without playing until the user starts it.
 */
package com.study.english.pronunciation.m;

import android.os.Bundle;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.study.english.pronunciation.R;

import app.translate.YouTubeActivity;

/**
 * Plays the video of one sound with its symbol and description. "VideoID" may be absent; then
 * the player stays empty.
 */
public class FullscreenVideoActivity extends YouTubeActivity {
    public YouTubePlayerView playerView;
    public TextView vowelView;
    public TextView descriptionView;
    public String videoId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_video);
        videoId = getIntent().getStringExtra("VideoID");
        vowelView = (TextView) findViewById(R.id.txtVowel);
        descriptionView = (TextView) findViewById(R.id.txtDescription);
        // Concatenation turns a missing vowelText extra into the text "/null/".
        vowelView.setText("/" + getIntent().getStringExtra("vowelText") + "/");
        descriptionView.setText(getIntent().getStringExtra("Description"));
        playerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        playerView.initialize(AppConfig.getInstance().youtubeAPIID(), this);
    }

    @Override
    public YouTubePlayer.Provider getPlayerProvider() {
        // Returns the view initialized in onCreate as the player provider.
        return playerView;
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player already holds its video.
        if (!wasRestored && videoId != null) {
            // cueVideo loads the video and waits without playing; loadVideo would start playback.
            player.cueVideo(videoId);
        }
    }
}

/*
 * Builds a VideoView in code when the activity is created, attaches a MediaController to it, and
 * starts playing the launching Intent's data URI at once.
 */
package com.talvetix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video at the Intent's data URI, with media controls. WebActivity starts it for links
 * to video files.
 */
public class VideoPlayerActivity extends Activity {
    /**
     * Tests read this public field to check which URI is playing and whether playback has started.
     */
    public VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        videoView = new VideoView(this);
        setContentView(videoView);

        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(getIntent().getData());
        videoView.start();
    }
}

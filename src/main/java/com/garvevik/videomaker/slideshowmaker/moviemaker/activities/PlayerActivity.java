/*
 * Full-screen VideoView with standard playback controls that starts playing as soon as the screen
 * is created.
 */
package com.garvevik.videomaker.slideshowmaker.moviemaker.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/** Plays the video whose content URI comes as text in EXTRA_TEXT. */
public class PlayerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built in code and is the whole content; no layout file is used.
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // The launching intent must carry EXTRA_TEXT as a URI string.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(Intent.EXTRA_TEXT)));
        videoView.start();
    }
}

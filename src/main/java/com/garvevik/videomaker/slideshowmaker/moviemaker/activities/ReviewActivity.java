/*
 * Runs a looping slideshow of picture paths and offers three buttons: add pictures, arrange them,
 * or start rendering. The list first comes from the launching intent and, after the add or arrange
 * screen returns OK, is rebuilt from the application's selection. The slideshow ticks on the main
 * thread only between onResume and onPause.
 */
package com.garvevik.videomaker.slideshowmaker.moviemaker.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.garvevik.videomaker.slideshowmaker.moviemaker.R;
import com.garvevik.videomaker.slideshowmaker.moviemaker.Utilities.ScalingUtilities;
import com.garvevik.videomaker.slideshowmaker.moviemaker.application.VideoMakerApplication;
import com.garvevik.videomaker.slideshowmaker.moviemaker.objectmodels.ImageData;
import com.garvevik.videomaker.slideshowmaker.moviemaker.services.RenderVideoService;

import java.util.ArrayList;

/** Previews the pictures as a slideshow; from here they are added to, arranged, or made into a video. */
public class ReviewActivity extends AppCompatActivity {
    static final long SLIDE_MILLIS = 2000;
    private static final int REQUEST_CHANGE = 101;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView slideshow;
    private ArrayList<String> pictures = new ArrayList<>();
    /**
     * Count of slides shown so far; taken modulo the list size it gives the next index.
     */
    private int shown = 0;
    private String type;

    private final Runnable nextSlide = new Runnable() {
        @Override
        public void run() {
            // An empty list shows nothing but still reschedules, so the slideshow starts once
            // pictures arrive.
            if (!pictures.isEmpty()) {
                // With three pictures, shown 0 to 4 gives indices 0, 1, 2, 0, 1; each slide
                // decodes its file at full size.
                slideshow.setImageBitmap(ScalingUtilities.checkBitmap(pictures.get(shown % pictures.size())));
                shown++;
            }
            handler.postDelayed(this, SLIDE_MILLIS);
        }
    };

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        // type is only passed on to the add and arrange screens.
        type = getIntent().getStringExtra("type");
        ArrayList<String> imageData = (ArrayList<String>) getIntent().getSerializableExtra("imageData");
        if (imageData != null) {
            pictures = imageData;
        }
        slideshow = findViewById(R.id.ivSlideshow);
        // Both screens are started with REQUEST_CHANGE, so an OK result reloads the list in
        // onActivityResult.
        findViewById(R.id.btnAdd).setOnClickListener(v -> startActivityForResult(
                new Intent(this, ImageSelectionActivity.class).putExtra("type", type)
                        .putExtra(ImageSelectionActivity.EXTRA_FROM_PREVIEW, true), REQUEST_CHANGE));
        findViewById(R.id.btnArrange).setOnClickListener(v -> startActivityForResult(
                new Intent(this, ImageEditActivity.class).putExtra("type", type)
                        .putExtra("extra_from_preview", true), REQUEST_CHANGE));
        findViewById(R.id.btnCreate).setOnClickListener(v -> {
            // The service renders the application's selected pictures, not this screen's list; the
            // progress screen follows and this one closes.
            startService(new Intent(this, RenderVideoService.class));
            startActivity(new Intent(this, GenrateVideoActivity.class));
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(nextSlide);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the callback ends the self-reposting chain, so one chain runs per resume.
        handler.removeCallbacks(nextSlide);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHANGE && resultCode == RESULT_OK) {
            // A fresh list rather than clearing, since pictures may be the list taken from the
            // intent.
            pictures = new ArrayList<>();
            for (ImageData image : VideoMakerApplication.getInstance().getSelectedImages()) {
                pictures.add(image.getImagePath());
            }
            // Restarts the slideshow from the first picture.
            shown = 0;
        }
    }
}

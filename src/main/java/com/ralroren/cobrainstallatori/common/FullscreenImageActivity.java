/*
 * Full-screen viewer for a single picture file: the path arrives as an intent extra, and Glide
 * loads it into one black ImageView that fills the window.
 */
package com.ralroren.cobrainstallatori.common;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

/**
 * Shows the picture at EXTRA_IMAGE_PATH on the whole screen; a tap closes it.
 */
public class FullscreenImageActivity extends FragmentActivity {

    public static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView adds any content, or Android
        // throws, so this call has to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(v -> finish());
        setContentView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        String imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        // Without the extra, the screen stays black and empty, and the click listener set above
        // still closes it.
        if (imagePath != null) {
            // The same path gets new content on each capture, so no cache is used.
            Glide.with(this)
                    .load(new File(imagePath))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(imageView);
        }
    }
}

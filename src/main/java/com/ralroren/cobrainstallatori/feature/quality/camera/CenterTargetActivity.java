package com.ralroren.cobrainstallatori.feature.quality.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralroren.cobrainstallatori.R;

import java.io.File;

/**
 * Shows the picture just taken with a target at the centre, so the installer can check that the
 * device is in the middle of the shot. Confirm returns RESULT_OK with the same image path, and the
 * caller keeps the picture; cancel returns RESULT_CANCELED.
 */
public class CenterTargetActivity extends Activity {

    public static final String EXTRA_SRC_IMAGE_PATH =
            CenterTargetActivity.class.getName() + ".EXTRA_SRC_IMAGE_PATH";

    private String srcImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_target);

        srcImagePath = getIntent().getStringExtra(EXTRA_SRC_IMAGE_PATH);
        if (srcImagePath == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        ImageView imageView = (ImageView) findViewById(R.id.center_target_image);
        // The same path gets new content on each capture, so Glide must not cache it.
        Glide.with(this)
                .load(new File(srcImagePath))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .fitCenter()
                .into(imageView);

        findViewById(R.id.center_target_confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(EXTRA_SRC_IMAGE_PATH, srcImagePath);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        findViewById(R.id.center_target_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}

package com.evlaren.club;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows the profile photo whose URL is in extra "image" full screen.
 */
public class DetailsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        ImageView imageView = (ImageView) findViewById(R.id.image);
        // A missing "image" extra gives Glide a null model, which fails the load and leaves the
        // view empty.
        Glide.with(this).load(getIntent().getStringExtra("image")).into(imageView);
    }
}

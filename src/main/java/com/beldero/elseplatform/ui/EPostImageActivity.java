/*
 * Picasso fetches the image asynchronously and sets it into the view when it arrives, so onCreate
 * returns before the picture is shown.
 */
package com.beldero.elseplatform.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.beldero.elseplatform.R;
import com.squareup.picasso.Picasso;

/**
 * Shows the picture whose URL comes in the extra "imageUrl".
 */
public class EPostImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_image);

        ImageView postImageView = (ImageView) findViewById(R.id.postImageView);
        Picasso.with(this).load(getIntent().getStringExtra("imageUrl")).into(postImageView);
    }
}

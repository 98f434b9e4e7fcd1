/*
 * Shows the page named by the VIDEO_URL extra in a WebView with JavaScript enabled, under a header
 * with a back button that closes the screen. Without extras the view stays empty, and destroying
 * the activity loads a blank page in place of the video.
 */
package com.beldero.elseplatform.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.beldero.elseplatform.R;
import com.beldero.elseplatform.ui.base.EBaseActivity;
import com.beldero.elseplatform.ui.view.EHeaderTextView;
import com.beldero.elseplatform.util.Typefaces;

public class EVideoActivity extends EBaseActivity {

    public static final String VIDEO_URL = "videoUrl";
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_video);

        EHeaderTextView txtHeader = (EHeaderTextView) findViewById(R.id.txtHeader);
        txtHeader.setHeaderLetterSpacing(getResources().getInteger(R.integer.letter_spacing));
        txtHeader.setText(getResources().getString(R.string.header_video));

        Button btnHeaderBack = (Button) findViewById(R.id.btnHeaderBack);
        btnHeaderBack.setTypeface(Typefaces.get(this, getResources().getString(R.string.font_regular)));
        btnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWebView = (WebView) findViewById(R.id.videoWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Returning false keeps link navigation inside this WebView instead of handing URLs to
        // another app.
        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                return false;
            }
        });

        if (getIntent().getExtras() != null) {
            String videoUrl = getIntent().getExtras().getString(VIDEO_URL);
            mWebView.loadUrl(videoUrl);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loading a blank page replaces the video page, so its playback does not continue after
        // the screen closes.
        mWebView.loadUrl("about:blank");
    }
}

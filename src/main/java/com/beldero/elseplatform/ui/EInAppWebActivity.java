/*
 * Opens the URL passed in the WEB_URL extra in a WebView that keeps all navigation inside itself.
 * It also lets the page show a full-screen custom view, such as video, in a separate container.
 * The WebChromeClient swaps visibility between the WebView and that container when the view is
 * shown or hidden, and stores the view's callback in a field so onDestroy can still notify it. A
 * back press first leaves the full-screen view and closes the activity only when no such view is
 * showing.
 */
package com.beldero.elseplatform.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.beldero.elseplatform.R;
import com.beldero.elseplatform.ui.base.BaseLogeableActivity;

public class EInAppWebActivity extends BaseLogeableActivity {
	
	private final static String TAG = "EInAppWebActivity";
	public final static String WEB_URL = "web_url";
	
    private WebView inAppWebView;
    private FrameLayout mCustomViewContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private WebChromeClient mWebChromeClient;
    
    /**
     * Layout for the full-screen view: sized to its content and centered in the container.
     */
    FrameLayout.LayoutParams COVER_SCREEN_GRAVITY_CENTER = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER);
    
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inapp_web);
		
		// Stays null when the extra is missing; nothing is loaded then and the WebView stays
		// empty.
		String webUrl = null;
		if(getIntent().hasExtra(WEB_URL)){
			webUrl = getIntent().getExtras().getString(WEB_URL);
		}
		
		ImageButton btnHeaderBack = (ImageButton)findViewById(R.id.btnHeaderBack);
		btnHeaderBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mCustomViewContainer = (FrameLayout) findViewById(R.id.fullscreen_custom_content);
        inAppWebView = (WebView)findViewById(R.id.inAppWebView);
        
        WebSettings webSettings = inAppWebView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        
        // Returning false lets the WebView load every link itself instead of handing it to another
        // app.
        inAppWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    return false;
			}
        });
        
        mWebChromeClient = new WebChromeClient() {
            private View mCustomView;

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

                // Only one full-screen view is kept; a second request is refused at once by
                // telling its callback that the view is hidden.
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                mCustomViewContainer.addView(view, COVER_SCREEN_GRAVITY_CENTER);
                mCustomView = view;
                mCustomViewCallback = callback;
                inAppWebView.setVisibility(View.GONE);
                mCustomViewContainer.setVisibility(View.VISIBLE);
                mCustomViewContainer.bringToFront();
            }

            @Override
            public void onHideCustomView() {
                // Hiding when nothing is shown does nothing, so the call from onBackPressed cannot
                // act on a missing view.
                if (mCustomView == null) {
                    return;
                }
                mCustomView.setVisibility(View.GONE);
                mCustomViewContainer.removeView(mCustomView);
                mCustomView = null;
                mCustomViewContainer.setVisibility(View.GONE);
                // The WebView is told the view is gone only after the container has been cleared
                // and hidden.
                mCustomViewCallback.onCustomViewHidden();
                inAppWebView.setVisibility(View.VISIBLE);
            }

        };

        inAppWebView.setWebChromeClient(mWebChromeClient);
        Log.d(TAG, "webUrl " + webUrl);
        if(webUrl != null){
	        inAppWebView.loadUrl(webUrl);
        }
	}

	@Override
	protected void onDestroy(){
	    super.onDestroy();
	    if(inAppWebView != null){
	    	// If a custom view was ever shown, its callback is notified before the page is
	    	// replaced with a blank one and the reference is dropped.
	    	if(mCustomViewCallback != null){
        		mCustomViewCallback.onCustomViewHidden();
	        }
		    inAppWebView.loadUrl("about:blank");
	    	inAppWebView = null;
	    }
	}
	
	@Override
	public void onBackPressed() {
		// A visible container means a full-screen view is showing, so Back closes that view
		// instead of the activity.
		if(mCustomViewContainer.getVisibility() == View.VISIBLE){
			mWebChromeClient.onHideCustomView();			
		}else{
			finish();
		}
	}
}

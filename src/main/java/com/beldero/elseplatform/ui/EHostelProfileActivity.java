/*
 * Shows one hostel's profile by filling an HTML template from assets with the hostel's data and
 * loading it into a scrollable WebView. onCreate looks the hostel up by the id passed in the
 * launching Intent. If no hostel is found, only the back button is wired and the page stays empty.
 * Template placeholders are replaced with HTML-encoded text, theme colors as hex, and a list of
 * JavaScript picture objects for the gallery. Links on the page, and booking requests made by the
 * page script through the WebAppInterface bridge, open in EInAppWebActivity; gallery events from
 * the bridge and page scrolling hide or show the back button.
 */
package com.beldero.elseplatform.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.beldero.elseplatform.R;
import com.beldero.elseplatform.data.EHostel;
import com.beldero.elseplatform.data.EPicture;
import com.beldero.elseplatform.helper.EMapDataManager;
import com.beldero.elseplatform.ui.base.BaseLogeableActivity;
import com.beldero.elseplatform.ui.view.ObservableWebView;
import com.beldero.elseplatform.util.EUtils;

import java.io.IOException;
import java.util.ArrayList;

public class EHostelProfileActivity extends BaseLogeableActivity {

	/**
	 * Intent extra key holding the id that is looked up in EMapDataManager.
	 */
	public static final String EXTRA_HOSTEL_ID = "hostelId";
	
	/**
	 * Stays null when the extra is missing or the id matches no hostel; all page setup in onCreate
	 * sits behind a null check on it.
	 */
	private EHostel mHostel;
	private ImageButton btnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hostel_profile);
		
		btnBack = (ImageButton) findViewById(R.id.btnHeaderBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		if(getIntent().hasExtra(EXTRA_HOSTEL_ID)){
			String hostelId = getIntent().getExtras().getString(EXTRA_HOSTEL_ID);
			mHostel = EMapDataManager.getInstance().getHostelWithHostelId(hostelId);
		}

		if(mHostel != null){
			ObservableWebView messageWebView = (ObservableWebView) findViewById(R.id.messageWebView);
			messageWebView.setBackgroundColor(Color.TRANSPARENT);
			messageWebView.getSettings().setJavaScriptEnabled(true);
			messageWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			// The page script reaches WebAppInterface under the name Android, for example to call
			// bookHostel.
			messageWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
			
			// Returning true keeps every link out of this WebView and opens it in
			// EInAppWebActivity instead, so the profile page itself never navigates away.
			messageWebView.setWebViewClient(new WebViewClient(){	
				@Override
		    	public boolean shouldOverrideUrlLoading(WebView webView,
		    			String url) {
		    		Intent intent = new Intent(EHostelProfileActivity.this, EInAppWebActivity.class);
		    		intent.putExtra(EInAppWebActivity.WEB_URL, url);
                    startActivity(intent);
                    return true;
		    	}	
			});
			
			messageWebView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
		        public void onScroll(int l, int t) {
		        	Log.d("HostelProfile", "scrolled " + l + " t " + t);
		        	// Hides the back button once the page is scrolled more than 200 pixels down; t
		        	// = 250 hides it and t = 120 shows it again.
		        	btnBack.setVisibility(t > 200 ? View.GONE : View.VISIBLE);
		        }
			});
			
			
			try {
				// Reads the template from assets; an IOException skips all filling and loading,
				// which leaves the WebView blank.
				String content = EUtils.loadFile("HostelGuru/hostelguru_hostel_profile_template.html", false, this);
				content = content.replace("@TITLE@", TextUtils.htmlEncode(mHostel.getHostelName()));
				
				// Address parts go through htmlText, so a null part shows as the text null instead
				// of failing.
				String hostelText = mHostel.getHostelDescription() + 
						"<br/><br/>" +
						htmlText(mHostel.getAddressStreet()) + ", " + htmlText(mHostel.getAddressNumber()) + 
						"<br/>" + htmlText(mHostel.getAddressPostalCode()) + " " + htmlText(mHostel.getAddressCity()) + 
						"<br/>" + htmlText(mHostel.getAddressState()) + ", " + htmlText(mHostel.getAddressCountry());	
				content = content.replace("@TEXT@", hostelText);
				content = content.replace("@FIRSTIMAGEURL@", TextUtils.htmlEncode(mHostel.getFirstPictureUrl()));
				
				// Colors are ARGB ints, and an opaque color gives eight hex digits; substring(2)
				// drops the alpha pair, so 0xFF336699 becomes ff336699 and then 336699.
				content = content.replace("@TITLECOLOR@", Integer.toHexString(this.getResources().getColor(R.color.header_text_color)).substring(2));
				content = content.replace("@TEXTCOLOR@", Integer.toHexString(this.getResources().getColor(R.color.base_text_color)).substring(2));
				// Color.TRANSPARENT is 0, and its hex form is the single digit 0, which is too
				// short for substring(2), so the CSS keyword is used in that case.
				if(this.getResources().getColor(R.color.screen_background_color) == Color.TRANSPARENT){
					content = content.replace("@BACKGROUNDCOLOR@", "transparent");
				}else{
					content = content.replace("@BACKGROUNDCOLOR@", Integer.toHexString(this.getResources().getColor(R.color.screen_background_color)).substring(2));
				}


				StringBuilder strBuilder = new StringBuilder("");
				ArrayList<EPicture> pictures = mHostel.getPictures();
				for(int i = 0; i < pictures.size(); i++){
					EPicture picture = pictures.get(i);
					// Each picture becomes a JavaScript object literal with single-quoted strings
					// escaped by jsString. A comma goes between entries but not after the last
					// one, so two pictures give {...},{...} and none give an empty string.
					String jsonPicture = "{src: '" + jsString(picture.getPictureUrl())+ "',w: " + picture.getWidth() + ",h: " + picture.getHeight() +
							", title:'" + jsString(picture.getPictureDescription())  + "'}";
					strBuilder.append(jsonPicture);
					if(i < pictures.size() - 1){
						strBuilder.append(',');
					}
				}
				content = content.replace("@IMAGES@", strBuilder.toString());
				
				// The base URL points at the template's asset folder, so relative paths in the
				// page resolve to files there.
				messageWebView.loadDataWithBaseURL("file:///android_asset/HostelGuru/", content, "text/html", "UTF-8", null);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * String.valueOf turns null into the text null before encoding, so callers need no null check.
	 */
	private static String htmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	private static String jsString(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
					|| c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** JavaScript bridge exposed to the page as "Android". */
	public class WebAppInterface {
	    Context mContext;

	    /** Instantiate the interface and set the context */
	    WebAppInterface(Context c) {
	        mContext = c;
	    }
	    
	    @JavascriptInterface
	    public void bookHostel() {
            Intent intent = new Intent(EHostelProfileActivity.this, EInAppWebActivity.class);
            intent.putExtra(EInAppWebActivity.WEB_URL, mHostel.getBookingLink());
            startActivity(intent);
	    }
	    
	    @JavascriptInterface
	    public void galleryOpened() {
	    	// Bridge methods run off the UI thread, so the visibility change is posted with
	    	// runOnUiThread.
	    	runOnUiThread(new Runnable() {
				@Override
				public void run() {
					btnBack.setVisibility(View.GONE);
				}
			});
	    }
	    
	    @JavascriptInterface
	    public void galleryClosed() {
	    	// Posted to the UI thread for the same reason as galleryOpened, restoring the button
	    	// when the gallery closes.
	    	runOnUiThread(new Runnable() {
				@Override
				public void run() {
					btnBack.setVisibility(View.VISIBLE);
				}
			});
	    }
	}
}

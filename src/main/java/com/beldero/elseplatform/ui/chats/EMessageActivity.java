/*
 * Shows one push message in full. It reads the Serializable EMessage from the launch intent and
 * shows its image with Picasso when a URL is present; tapping the image opens it in
 * EPostImageActivity. It then fills an HTML template from assets with the title, text, theme
 * colours and top margin, and shows the page in a WebView. Links tapped in the page open a dialer,
 * a send intent or an in-app browser instead of loading inside the WebView.
 */
package com.beldero.elseplatform.ui.chats;

import android.content.Intent;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.beldero.elseplatform.R;
import com.beldero.elseplatform.ui.EInAppWebActivity;
import com.beldero.elseplatform.ui.EPostImageActivity;
import com.beldero.elseplatform.ui.base.BaseLogeableActivity;
import com.beldero.elseplatform.util.EUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class EMessageActivity extends BaseLogeableActivity {
    public static final String TAG = "EMessageActivity";

    /**
     * Key under which EChatsFragment passes the EMessage.
     */
    public static final String EXTRA_PUSH_OBJECT = "extra_push_object";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_else_message);

        ImageView imgBackground = (ImageView)findViewById(R.id.imgBackground);
        imgBackground.setVisibility(getResources().getBoolean(R.bool.screen_background_image) ? View.VISIBLE : View.GONE);

        ImageButton btnHeaderBack = (ImageButton)findViewById(R.id.btnHeaderBack);
        btnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Stays null when the extra is missing; then nothing is shown and only a debug line is
        // logged.
        EMessage message = null;
        if (getIntent().hasExtra(EXTRA_PUSH_OBJECT)) {
            message = (EMessage) getIntent().getExtras().getSerializable(EXTRA_PUSH_OBJECT);
        }
        boolean hasImage = false;
        if (message != null) {
            ImageView imgMessage = (ImageView)findViewById(R.id.messageImageView);
            final String pictureUrl = message.getImageUrl();
            // A null URL hides the image view, and hasImage stays false so the template gets the
            // larger top margin.
            if (pictureUrl != null) {
                hasImage = true;
                imgMessage.setVisibility(View.VISIBLE);
                Picasso.with(this).load(pictureUrl).into(imgMessage);

                imgMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(EMessageActivity.this, EPostImageActivity.class);
                        intent.putExtra("imageUrl", pictureUrl);
                        startActivity(intent);
                    }
                });
            } else {
                imgMessage.setVisibility(View.GONE);
            }

            WebView messageWebView = (WebView)findViewById(R.id.messageWebView);
            messageWebView.setBackgroundColor(Color.TRANSPARENT);

            messageWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);


            messageWebView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading (WebView view, String url) {
                    if (url.startsWith("tel:")) {
                        Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(tel);
                    } else if (url.startsWith("mailto:")) {
                        // MailTo splits the mailto URL into recipient, subject and body. These
                        // fill an ACTION_SEND intent with the recipient as a one-element array.
                        MailTo mt = MailTo.parse(url);
                        String body = mt.getBody();
                        Intent mail = new Intent(Intent.ACTION_SEND);
                        mail.setType("application/octet-stream");

                        mail.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                        mail.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                        mail.putExtra(Intent.EXTRA_TEXT, body);
                        startActivity(mail);
                    } else {
                        Intent intent = new Intent(EMessageActivity.this, EInAppWebActivity.class);
                        intent.putExtra("web_url", url);
                        startActivity(intent);
                    }
                    return true;
                }
            });
            String content;
            try {
                // If the asset cannot be read, the IOException is printed and the WebView stays
                // empty.
                content = EUtils.loadFile("message_template.html", false, this);
                // A null title or text becomes an empty string so the "@TITLE@" and "@TEXT@"
                // placeholders never stay in the page.
                if (message.getTitle() != null) {
                    content = content.replace("@TITLE@", message.getTitle());
                } else {
                    content = content.replace("@TITLE@", "");
                }

                if (message.getDescription() != null) {
                    content = content.replace("@TEXT@", message.getDescription());
                } else {
                    content = content.replace("@TEXT@", "");
                }

                // Colours are ARGB ints. toHexString of 0xFF336699 gives "ff336699", and
                // substring(2) removes the alpha byte, leaving "336699" for the template.
                content = content.replace("@TITLECOLOR@", Integer.toHexString(getResources().getColor(R.color.header_text_color)).substring(2));
                content = content.replace("@TEXTCOLOR@", Integer.toHexString(getResources().getColor(R.color.base_text_color)).substring(2));
                // A fully transparent background is written as the CSS keyword "transparent"
                // rather than as a hex value.
                if (getResources().getColor(R.color.screen_background_color) == Color.TRANSPARENT) {
                    content = content.replace("@BACKGROUNDCOLOR@", "transparent");
                } else {
                    content = content.replace("@BACKGROUNDCOLOR@", Integer.toHexString(getResources().getColor(R.color.screen_background_color)).substring(2));
                }
                content = content.replace("@MARGINTOP@", hasImage ? "0px" : "100px");
                // With the asset folder as base URL, relative references in the template load from
                // the app's assets.
                messageWebView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "UTF-8", null);

            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            Log.d(TAG, "no post object found");
        }
    }
}

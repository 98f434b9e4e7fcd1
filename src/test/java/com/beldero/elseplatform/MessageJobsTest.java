/*
 * Checks three screens that show app content in a WebView: a message opened from the inbox, the
 * in-app browser that message links lead to, and a hostel page. Tests create Push, ImageFile and
 * Hostel records through the test backend or the Parse SDK and open the activity with an intent.
 * They then read the HTML it loaded from Robolectric's WebView shadow. Links are followed through
 * the WebViewClient or the JavaScript interface, and the intents that the activities start are
 * checked.
 */
package com.beldero.elseplatform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;

import com.beldero.elseplatform.helper.EMapDataManager;
import com.beldero.elseplatform.ui.EHostelProfileActivity;
import com.beldero.elseplatform.ui.EInAppWebActivity;
import com.beldero.elseplatform.ui.EPostImageActivity;
import com.beldero.elseplatform.ui.chats.EChatsActivity;
import com.beldero.elseplatform.ui.chats.EMessage;
import com.beldero.elseplatform.ui.chats.EMessageActivity;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

/** Jobs J27–J29: a message from the app, the in-app browser, the hostel page. */
public class MessageJobsTest extends AppTestCase {

	@Test
	public void elseMessageOpensFromInboxAndIsMarkedRead() throws Exception {
		String email = Backend.unique("reader") + "@example.com";
		String userId = Backend.signUp(email, "secret", null);
		ParseUser.logIn(email, "secret");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 20x20 PNG is uploaded so the image loader has something it can decode; saving the
		// ImageFile also uploads the ParseFile it holds.
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ParseFile file = new ParseFile("welcome.png", png.toByteArray());
		ParseObject image = ParseObject.create("ImageFile");
		image.put("file", file);
		image.save();
		// A unique title lets the inbox row be recognised among others.
		String title = Backend.unique("Welcome ");
		final String push = Backend.create("Push", new JSONObject().put("pushtype", "else_message")
				.put("push_title", title).put("push_text", "Call <a href=\"tel:123\">us</a>")
				.put("user", Backend.pointer("_User", userId)).put("image_file", Backend.pointer("ImageFile", image.getObjectId())));

		final Activity inbox = start(new Intent(app(), EChatsActivity.class));
		assertTrue(waitFor(() -> visibleTexts(inbox).contains(title)));
		ListView rows = inbox.findViewById(R.id.chats_listview);
		// The row click only starts the message activity; start() then runs the started intent so
		// its extras reach the message screen.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Activity message = start(shadowOf(inbox).getNextStartedActivity());
		assertTrue(waitFor(() -> Backend.get("Push", push).optBoolean("read_status")));

		// The page is passed to loadDataWithBaseURL and must hold the title and the push text
		// unescaped, link included.
		String page = shadowOf((WebView) message.findViewById(R.id.messageWebView)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains(title));
		assertTrue(page.contains("Call <a href=\"tel:123\">us</a>"));
		// Picasso hands a loaded picture over after a delay: the clock is moved on while waiting
		final ImageView picture = message.findViewById(R.id.messageImageView);
		assertTrue(waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return picture.getDrawable() != null;
		}));
		// Tapping the loaded picture must open EPostImageActivity with the file's URL in the
		// imageUrl extra.
		picture.performClick();
		Intent opened = shadowOf(message).getNextStartedActivity();
		assertEquals(EPostImageActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(file.getUrl(), opened.getStringExtra("imageUrl"));
	}

	@Test
	public void messageLinksOpenDialerMailAndInAppBrowser() throws Exception {
		// The screen is opened with an EMessage in the extra, so no inbox or server round trip is
		// involved.
		Activity message = start(new Intent(app(), EMessageActivity.class)
				.putExtra(EMessageActivity.EXTRA_PUSH_OBJECT, new EMessage("Hello", "Links", null)));
		WebView page = message.findViewById(R.id.messageWebView);
		WebViewClient client = shadowOf(page).getWebViewClient();

		// The page's client handles tel: links itself, returning true and starting ACTION_DIAL
		// with the same URI.
		assertTrue(client.shouldOverrideUrlLoading(page, "tel:0301234"));
		Intent dial = shadowOf(message).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0301234", dial.getDataString());

		// A mailto: link becomes ACTION_SEND with the address as the only EXTRA_EMAIL entry and
		// the subject query parameter as EXTRA_SUBJECT.
		client.shouldOverrideUrlLoading(page, "mailto:desk@example.com?subject=Room");
		Intent mail = shadowOf(message).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[]{"desk@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Room", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// J28: the in-app browser loads the link and keeps it when the user comes back to it
		String url = "http://127.0.0.1:1337/parse/health";
		// Any other link opens EInAppWebActivity; the controller builds it from the very intent
		// the message screen started.
		client.shouldOverrideUrlLoading(page, url);
		ActivityController<EInAppWebActivity> controller = Robolectric.buildActivity(EInAppWebActivity.class,
				shadowOf(message).getNextStartedActivity()).setup();
		Activity browser = controller.get();
		WebView web = browser.findViewById(R.id.inAppWebView);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// Going through pause, stop, restart, start and resume must not load a different URL.
		controller.pause().stop().restart().start().resume();
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// back first leaves a video shown full screen, then closes
		shadowOf(web).getWebChromeClient().onShowCustomView(new View(browser), () -> { });
		// The first back press must leave the activity running with the WebView visible again;
		// only the second finishes it.
		browser.onBackPressed();
		assertFalse(browser.isFinishing());
		assertEquals(View.VISIBLE, web.getVisibility());
		browser.onBackPressed();
		assertTrue(browser.isFinishing());
	}

	/**
	 * A Hostel record is created and the hostel cache is loaded; the page must render the name,
	 * the address in lines, the picture and a gallery entry.
	 */
	@Test
	public void hostelPageShowsTheHostelAndBookingOpensTheBrowser() throws Exception {
		String name = Backend.unique("Hostel ");
		// substring(7) drops the seven characters of the Hostel prefix, so the booking path ends
		// in the unique part of the name.
		String booking = "http://127.0.0.1:1337/book/" + name.substring(7);
		JSONArray pictures = new JSONArray().put(new JSONObject().put("picture_url", "http://127.0.0.1:1337/dorm.jpg")
				.put("width", 800).put("height", 600).put("picture_description", "Dorm"));
		final String id = Backend.create("Hostel", new JSONObject().put("name", name)
				.put("description", "Bunks and breakfast").put("address_street", "Main St").put("address_number", "5")
				.put("address_postal_code", "1010").put("address_city", "Vienna").put("address_state", "Wien")
				.put("address_country", "Austria").put("booking_url", booking).put("pictures", pictures));
		// The call fills the hostel cache asynchronously; the page looks the hostel up there by
		// id, so the wait must end before the activity starts.
		EMapDataManager.getInstance().downloadHostelsWithListener(null);
		assertTrue(waitFor(() -> EMapDataManager.getInstance().getHostelWithHostelId(id) != null));

		Activity hostel = start(new Intent(app(), EHostelProfileActivity.class)
				.putExtra(EHostelProfileActivity.EXTRA_HOSTEL_ID, id));
		WebView web = hostel.findViewById(R.id.messageWebView);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("<h1>" + name + "</h1>"));
		// Address layout: description, a blank line, street then number, postal code then city,
		// state then country.
		assertTrue(page.contains("Bunks and breakfast<br/><br/>Main St, 5<br/>1010 Vienna<br/>Wien, Austria"));
		assertTrue(page.contains("src=\"http://127.0.0.1:1337/dorm.jpg\""));
		// Each picture also appears as a gallery object literal with its URL, width, height and
		// description as title.
		assertTrue(page.contains("{src: 'http://127.0.0.1:1337/dorm.jpg',w: 800,h: 600, title:'Dorm'}"));

		((EHostelProfileActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("Android")).bookHostel();
		// bookHostel, called on the interface registered as Android just as the page's script
		// would call it, must start EInAppWebActivity with booking_url in WEB_URL.
		Intent browser = shadowOf(hostel).getNextStartedActivity();
		assertEquals(EInAppWebActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(booking, browser.getStringExtra(EInAppWebActivity.WEB_URL));
	}

	/**
	 * The Robolectric application, used as the context of the intents above.
	 */
	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}

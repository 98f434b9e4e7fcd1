package com.beldero.elseplatform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldero.elseplatform.helper.EMapDataManager;
import com.beldero.elseplatform.helper.SearchHelper;
import com.parse.ParseTestReset;
import com.parse.ParseUser;
import com.quickblox.q_municate_core.service.QBService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Base of the app's tests: the real Application from the manifest, the backend of stubs/parse-server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {

	/**
	 * The device: Robolectric's host hands bound services no binder of their own (give it the chat
	 * service's), and its device has no ANDROID_ID, which a real one always has. Each test is a new
	 * start of the app: screens left from earlier tests get no more local broadcasts, and the app's
	 * singletons start anew.
	 */
	@Before
	public void setUpDevice() {
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(SearchHelper.class, "mInstance", null);
		ReflectionHelpers.setStaticField(EMapDataManager.class, "mInstance", null);
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QBService.class),
				Robolectric.setupService(QBService.class).onBind(null));
	}

	/** The device's geocoder (under Robolectric the shadow cannot be given addresses): answers those a test sets. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		static List<Address> addresses = new ArrayList<>();

		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			return addresses.subList(0, Math.min(maxResults, addresses.size()));
		}
	}

	@After
	public void resetParse() {
		ParseUser.logOut();
		ParseTestReset.reset();
	}

	/** Starts the activity of the intent as the system would and follows the activities it hands on to. */
	@SuppressWarnings("unchecked")
	protected static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		Intent next = shadowOf(activity).peekNextStartedActivity();
		if (activity.isFinishing() && next != null) {
			shadowOf(activity).getNextStartedActivity();
			return start(next);
		}
		return activity;
	}

	/** The launcher's intent, as the home screen builds it from the manifest. */
	protected static Intent launcherIntent() {
		String packageName = RuntimeEnvironment.getApplication().getPackageName();
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds or the deadline passes. */
	protected static boolean waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline) {
			idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** The texts of the visible text views of the activity's window. */
	protected static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	/** Draws the activity's window at phone size into a PNG file. */
	protected static void drawScreen(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

package com.beldero.elseplatform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseTestReset;
import com.quickblox.q_municate_core.service.QBService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Base of the app's tests: the real Application from the manifest, the backend of stubs/parse-server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {

	/** Robolectric's host hands bound services no binder of their own: give it the chat service's. */
	@Before
	public void bindChatService() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QBService.class),
				Robolectric.setupService(QBService.class).onBind(null));
	}

	@After
	public void resetParse() {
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

package com.beldero.elseplatform;

import android.app.Activity;

import org.junit.Test;

import java.io.File;

/** The README's start command: starts the launcher, prints the screen that shows and draws it. */
public class LaunchScreen extends AppTestCase {

	@Test
	public void launch() throws Exception {
		Activity activity = start(launcherIntent());
		File png = new File(System.getProperty("screen.png", "target/screen.png")).getAbsoluteFile();
		drawScreen(activity, png);
		System.out.println("Screen: " + activity.getClass().getName());
		System.out.println("Texts: " + visibleTexts(activity));
		System.out.println("Picture: " + png);
	}
}

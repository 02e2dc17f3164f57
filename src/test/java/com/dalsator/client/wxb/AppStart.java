package com.dalsator.client.wxb;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

/**
 * Starts the app here (README, "Starting the app"): the backend replacement, then the launcher activity
 * that the manifest names, with the app's own Application; after the splash delay it prints the screen
 * reached with its texts and writes start-screen.png into the build folder (target/). Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppDriver.startBackend();
		AppDriver.allowActivityGroups();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = AppDriver.open(launch);
		System.out.println("Started " + splash.getClass().getSimpleName() + " in " + app.getClass().getSimpleName());
		AppDriver.runFor(2000);
		Activity screen = AppDriver.open(AppDriver.nextIntent(splash));
		AppDriver.runFor(1000);
		Activity shown = screen instanceof ActivityGroup ? ((ActivityGroup) screen).getCurrentActivity() : screen;
		System.out.println("Screen reached: " + screen.getClass().getSimpleName()
				+ (shown != screen ? " showing " + shown.getClass().getSimpleName() : ""));
		String texts = AppDriver.texts(screen.getWindow().getDecorView());
		System.out.println(texts.isEmpty() ? "(no texts on it)" : texts);
		File png = new File(buildDir(), "start-screen.png");
		AppDriver.png(screen, png);
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	/** The build folder in use (target, or the one -DbuildDir names), as the build wrote it into the test config. */
	private static File buildDir() throws Exception {
		Properties config = new Properties();
		try (InputStream in = AppStart.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
			config.load(in);
		}
		return new File(config.getProperty("android_resource_apk")).getParentFile();
	}
}

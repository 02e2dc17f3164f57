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

/**
 * Starts the app here (README, "Starting the app"): the backend replacement, then the launcher activity
 * that the manifest names, with the app's own Application; after the splash delay it prints the screen
 * reached with its texts and writes target/start-screen.png. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppDriver.startBackend();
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
		System.out.println(AppDriver.texts(screen.getWindow().getDecorView()));
		File png = new File("target/start-screen.png");
		AppDriver.png(screen, png);
		System.out.println("Picture: " + png.getAbsolutePath());
	}
}

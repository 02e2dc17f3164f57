/*
 * Builds a WheelMain over the birthday layout for each date, sets it, and reads year, month and
 * day back.
 */
package com.dalsator.client.wxb.wheelview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import com.dalsator.client.wxb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The date wheel takes a 0-based month and gives back year, 1-based month and a day that exists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelMainTest {

	private WheelMain wheel(int year, int month0, int day) {
		View view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.birthday_select_layout, null);
		WheelMain wheelMain = new WheelMain(view);
		// screenheight is fixed at 800 before setTime, so every wheel is built at the same screen
		// height.
		wheelMain.screenheight = 800;
		wheelMain.setTime(year, month0, day);
		return wheelMain;
	}

	private static String date(WheelMain w) {
		return w.getYear() + "-" + w.getMonth() + "-" + w.getDay();
	}

	@Test
	public void givesBackTheDateSetWithOneBasedMonth() {
		// Month 2 goes in and 3 comes out: setTime takes months counted from 0, getMonth counts
		// from 1.
		assertEquals("1990-3-7", date(wheel(1990, 2, 7)));
		assertEquals("1985-12-31", date(wheel(1985, 11, 31)));
	}

	@Test
	public void dayFollowsTheMonthLengthAndBadInputIsClamped() {
		// Day 31 in February drops to the month's last day: 29 in leap year 2012, 28 in 2013.
		assertEquals("2012-2-29", date(wheel(2012, 1, 31)));
		assertEquals("2013-2-28", date(wheel(2013, 1, 31)));
		// an unparsable stored birthday reaches setTime as (0, -1, 0)
		assertEquals("1900-1-1", date(wheel(0, -1, 0)));
	}
}

/*
 * Fills the year, month and day NumberPickers found in the given layout, and keeps the day range
 * matched to the chosen year and month. setTime must run first, because it is the only place the
 * three picker fields are assigned; calling a getter before it throws a NullPointerException.
 * Months go in 0-based, as Calendar uses them, and come out 1-based. screenheight has to be set
 * before setTime for it to affect the text size.
 */
package com.dalsator.client.wxb.wheelview;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.dalsator.client.wxb.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 年、月、日三个滚轮（birthday_select_layout），月份对外是1-12
 */
public class WheelMain
{
	/**
	 * These are the bounds of the year picker, and an out-of-range year is clamped to them: 1850
	 * shows as 1900 and 2300 shows as 2100.
	 */
	private static final int START_YEAR = 1900, END_YEAR = 2100;

	private View view;
	private NumberPicker wv_year;
	private NumberPicker wv_month;
	private NumberPicker wv_day;
	/** 屏幕高度，用来定滚轮字体大小 */
	public int screenheight;

	public WheelMain(View view)
	{
		this.view = view;
	}

	/**
	 * 初始化滚轮并选中日期，month从0开始（同Calendar.MONTH），越界的值取最近的有效值
	 */
	public void setTime(int year, int month, int day)
	{
		wv_year = (NumberPicker) view.findViewById(R.id.year);
		wv_month = (NumberPicker) view.findViewById(R.id.month);
		wv_day = (NumberPicker) view.findViewById(R.id.day);

		wv_year.setMinValue(START_YEAR);
		wv_year.setMaxValue(END_YEAR);
		wv_year.setValue(Math.max(START_YEAR, Math.min(year, END_YEAR)));
		wv_month.setMinValue(1);
		wv_month.setMaxValue(12);
		// The 0-based month is clamped to 0-11 and then shifted up by one. Month 1 selects 2,
		// month 15 selects 12 and month -3 selects 1.
		wv_month.setValue(Math.max(0, Math.min(month, 11)) + 1);
		wv_day.setMinValue(1);
		// updateDays must run before the day is set, so that the clamp below uses this month's
		// real length. For example, day 31 in a 30-day month selects 30.
		updateDays();
		wv_day.setValue(Math.max(1, Math.min(day, wv_day.getMaxValue())));

		// 年、月变了，当月天数跟着变（闰年二月29天）
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				updateDays();
			}
		};
		wv_year.setOnValueChangedListener(listener);
		wv_month.setOnValueChangedListener(listener);

		NumberPicker[] pickers = { wv_year, wv_month, wv_day };
		for (NumberPicker picker : pickers)
		{
			// 不弹出输入法，只能滚动选择
			picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			// The text size is only set when screenheight was given and on API 29 or later, where
			// NumberPicker has setTextSize. Integer division happens first, so a height of 1920
			// gives 19 * 3 = 57.
			if (Build.VERSION.SDK_INT >= 29 && screenheight > 0)
			{
				picker.setTextSize((screenheight / 100) * 3);
			}
		}
	}

	private void updateDays()
	{
		// The first day of the chosen month is used to ask the calendar for that month's length.
		// For example, 2000 with February gives 29, while 1900 with February gives 28.
		Calendar calendar = new GregorianCalendar(wv_year.getValue(), wv_month.getValue() - 1, 1);
		// 天数变少时NumberPicker会把当前值收到最大值
		wv_day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public int getYear()
	{
		return wv_year.getValue();
	}

	/**
	 * 月份，1-12
	 */
	public int getMonth()
	{
		return wv_month.getValue();
	}

	public int getDay()
	{
		return wv_day.getValue();
	}
}

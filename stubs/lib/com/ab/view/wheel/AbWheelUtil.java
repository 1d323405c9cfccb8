/*
 * Stand-in for AndBase's AbWheelUtil, written from this app's call
 * (PersonalCenterEditRecordActivity.initWheelDate: today's date, this year minus 5, 5, false):
 * sets up three wheels as a date picker.
 */
package com.ab.view.wheel;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

public class AbWheelUtil {

	/**
	 * Year wheel startYear..startYear+yearCount, month wheel 1..12 and day wheel 1..(days of the
	 * chosen month), starting at defaultYear-defaultMonth-defaultDay. okBtn writes the chosen date
	 * as "yyyy-MM-dd" into textView and closes the dialog (the app shows its pickers with
	 * AbActivity.showDialog(1, view)); cancelBtn only closes it. With initText the date is written
	 * into textView at once.
	 */
	public static void initWheelDatePicker(final Activity activity, final TextView textView,
			final AbWheelView yearWheel, final AbWheelView monthWheel, final AbWheelView dayWheel,
			Button okBtn, Button cancelBtn, int defaultYear, int defaultMonth, int defaultDay,
			final int startYear, int yearCount, boolean initText) {
		yearWheel.setAdapter(new AbNumericWheelAdapter(startYear, startYear + yearCount));
		yearWheel.setLabel("年");
		yearWheel.setCurrentItem(defaultYear - startYear);
		monthWheel.setAdapter(new AbNumericWheelAdapter(1, 12));
		monthWheel.setLabel("月");
		monthWheel.setCyclic(true);
		monthWheel.setCurrentItem(defaultMonth - 1);
		dayWheel.setAdapter(new AbNumericWheelAdapter(1, daysOf(defaultYear, defaultMonth)));
		dayWheel.setLabel("日");
		dayWheel.setCyclic(true);
		dayWheel.setCurrentItem(defaultDay - 1);

		AbWheelView.AbOnWheelChangedListener daysFollow = new AbWheelView.AbOnWheelChangedListener() {
			@Override
			public void onChanged(AbWheelView wheel, int oldValue, int newValue) {
				dayWheel.setAdapter(new AbNumericWheelAdapter(1,
						daysOf(startYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem() + 1)));
			}
		};
		yearWheel.addChangingListener(daysFollow);
		monthWheel.addChangingListener(daysFollow);

		if (initText) {
			textView.setText(String.format("%04d-%02d-%02d", defaultYear, defaultMonth, defaultDay));
		}
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.removeDialog(1);
				textView.setText(String.format("%04d-%02d-%02d", startYear + yearWheel.getCurrentItem(),
						monthWheel.getCurrentItem() + 1, dayWheel.getCurrentItem() + 1));
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.removeDialog(1);
			}
		});
	}

	private static int daysOf(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}

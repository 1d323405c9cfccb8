/*
 * A three-wheel year/month/day picker that writes the chosen date as yyyy-MM-dd text into a
 * TextView. It is inflated by the constructor, then wired by init from a starting Time. The year
 * and month listeners store their value in the shared calendar and read its month length to size
 * the day wheel. The last year offered caps the months, and its last month caps the days. OK
 * writes the text, removes dialog 1 and notifies the optional listener.
 */
package com.valmetec.view;

import android.annotation.SuppressLint;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbStrUtil;
import com.ab.view.wheel.AbNumericWheelAdapter;
import com.ab.view.wheel.AbWheelView;
import com.valmetec.R;
import com.valmetec.util.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <p>
 * Description: 滚轮日期选择
 * </p>
 */
public class TimePickerView1 extends LinearLayout {

	/**
	 * Optional callback, read only when OK is pressed; if it is null, the notification is skipped.
	 */
	private OnChoiseListener mLis;

	/** 日历类. */
	private Calendar calendar = Calendar.getInstance();

	/**
	 * Only inflates the layout; init must be called afterwards to wire the wheels and buttons.
	 */
	public TimePickerView1(AbActivity context, TextView text) {
		super(context);
		ViewUtils.inflaterView(context, this, R.layout.time_picker);
	}

	/**
	 * 初始化界面控件.
	 */
	@SuppressLint("DefaultLocale")
	public void init(final AbActivity activity, final TextView mText,
			final Time minDate) {
		final AbWheelView mWheelViewMDY = (AbWheelView) this
				.findViewById(R.id.wheelView1);
		final AbWheelView mWheelViewMDM = (AbWheelView) this
				.findViewById(R.id.wheelView2);
		final AbWheelView mWheelViewMDD = (AbWheelView) this
				.findViewById(R.id.wheelView3);
		Button okBtn = (Button) this.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) this.findViewById(R.id.cancelBtn);

		// These are read before calendar is moved below, so on a first init they hold the date
		// when this view was created. They become the last year offered and the month and day caps
		// within it; minMonth is 1-based.
		final int minYear = calendar.get(Calendar.YEAR);
		final int minMonth = calendar.get(Calendar.MONTH) + 1;
		final int minDay = calendar.get(Calendar.DATE);
		// Time.month counts from 0, so 1 is added for the text; monthDay already counts from 1.
		int nowMonth = minDate.month + 1;
		String dmStr = String
				.format("%4d-%02d-%02d", minDate.year, nowMonth, minDate.monthDay);
		mText.setText(dmStr);

		// 1970 is item 0, so a year Y sits at index Y - 1970 (2000 at 30); the year listener and
		// setCurrentItem rely on this.
		AbNumericWheelAdapter allYearAdapter = new AbNumericWheelAdapter(1970,
				minYear);
		AbNumericWheelAdapter allMonthsAdapter = new AbNumericWheelAdapter(1,
				12);
		// calendar is first moved to minDate's month (day 1, so later month changes do not roll
		// over), and the initial day range is that month's.
		calendar.set(minDate.year, minDate.month, 1);
		int maxday_of_month = calendar.getActualMaximum(Calendar.DATE);
		AbNumericWheelAdapter allDayAdapter = new AbNumericWheelAdapter(1,
				maxday_of_month);

		// 年
		mWheelViewMDY.setAdapter(allYearAdapter);
		mWheelViewMDY.setCyclic(true);
		mWheelViewMDY.setLabel("年");
		mWheelViewMDY.setCurrentItem(minDate.year - 1970);

		mWheelViewMDY.setValueTextSize(20);
		mWheelViewMDY.setLabelTextSize(20);
		mWheelViewMDY.setLabelTextColor(0x80000000);

		mWheelViewMDY.addChangingListener(new AbWheelView.AbOnWheelChangedListener() {
			public void onChanged(AbWheelView wheel, int oldValue, int newValue) {
				int year = Integer.parseInt(mWheelViewMDY.getAdapter().getItem(
						newValue));
				calendar.set(Calendar.YEAR, year);

				// At the last year offered, months stop at minMonth, and days stop at minDay only
				// if the current month is minMonth; otherwise the day wheel keeps its adapter.
				if (newValue == minYear - 1970) {
					mWheelViewMDM
							.setAdapter(new AbNumericWheelAdapter(1, minMonth));
					// The month is parsed only when its item is non-empty; if it is empty, the day
					// wheel is left unchanged.
					if (!AbStrUtil.isEmpty(mWheelViewMDM.getAdapter().getItem(
							mWheelViewMDM.getCurrentItem()))) {
						int month = Integer.parseInt(mWheelViewMDM.getAdapter()
								.getItem(mWheelViewMDM.getCurrentItem()));
						if (month == minMonth) {
							mWheelViewMDD
									.setAdapter(new AbNumericWheelAdapter(1,
											minDay));
						}
					}
				} else {
					mWheelViewMDM.setAdapter(new AbNumericWheelAdapter(1, 12));
					// Uses whichever month was last stored in calendar by the month listener, or
					// minDate's month if none was.
					int maxday_of_day = calendar
							.getActualMaximum(Calendar.DATE);
					mWheelViewMDD.setAdapter(new AbNumericWheelAdapter(1,
							maxday_of_day));
				}
			}
		});

		// 月
		mWheelViewMDM.setAdapter(allMonthsAdapter);
		mWheelViewMDM.setCyclic(true);
		mWheelViewMDM.setLabel("月");
		mWheelViewMDM.setCurrentItem(minDate.month);

		mWheelViewMDM.setValueTextSize(20);
		mWheelViewMDM.setLabelTextSize(20);
		mWheelViewMDM.setLabelTextColor(0x80000000);

		mWheelViewMDM.addChangingListener(new AbWheelView.AbOnWheelChangedListener() {
			public void onChanged(AbWheelView wheel, int oldValue, int newValue) {
				// newValue is 0-based, so minMonth - 1 is the month of minMonth; with the last
				// year it caps days at minDay, and calendar's month is not updated on this path.
				if (newValue == minMonth - 1
						&& mWheelViewMDY.getCurrentItem() == minYear - 1970) {
					mWheelViewMDD
							.setAdapter(new AbNumericWheelAdapter(1, minDay));
				} else {
					int month = Integer.parseInt(mWheelViewMDM.getAdapter()
							.getItem(newValue));
					// Calendar months count from 0; picking 2 gives 29 days in a leap year,
					// otherwise 28.
					calendar.set(Calendar.MONTH, month - 1);
					int maxday_of_day = calendar
							.getActualMaximum(Calendar.DATE);
					mWheelViewMDD.setAdapter(new AbNumericWheelAdapter(1,
							maxday_of_day));
				}
			}
		});		
		// 日
		mWheelViewMDD.setAdapter(allDayAdapter);
		mWheelViewMDD.setCyclic(true);
		mWheelViewMDD.setLabel("日");
		// Day items start at 1, so day d sits at index d - 1.
		mWheelViewMDD.setCurrentItem(minDate.monthDay - 1);

		mWheelViewMDD.setValueTextSize(20);
		mWheelViewMDD.setLabelTextSize(20);
		mWheelViewMDD.setLabelTextColor(0x80000000);

		mWheelViewMDD.addChangingListener(new AbWheelView.AbOnWheelChangedListener() {
			public void onChanged(AbWheelView wheel, int oldValue, int newValue) {
			}
		});

		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.removeDialog(1);
				// Each index is replaced by the number its adapter shows, so month index 4 becomes
				// 5, which is padded to 05 in the text.
				int index1 = mWheelViewMDY.getCurrentItem();
				int index2 = mWheelViewMDM.getCurrentItem();
				int index3 = mWheelViewMDD.getCurrentItem();
				index1 = Integer.parseInt(mWheelViewMDY.getAdapter().getItem(
						index1));
				index2 = Integer.parseInt(mWheelViewMDM.getAdapter().getItem(
						index2));
				index3 = Integer.parseInt(mWheelViewMDD.getAdapter().getItem(
						index3));
				String dmStr = String.format("%4d-%02d-%02d", index1, index2,
						index3);
				String val = dmStr;
				// Captured before setText so the callback gets the previous text, which starts as
				// the minDate text set in init.
				String old = mText.getText().toString();
				mText.setText(val);
				if (mLis != null) {
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");         
					Date newDate = null;       
					Date oldDate = null;
					try {
						newDate = format.parse(val);  
						oldDate = format.parse(old);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Time n = new Time();
					n.set(newDate.getTime());
					Time o = new Time();
					// If the old text fails to parse, oldTime stays a freshly constructed Time.
					if (oldDate != null) {
						o.set(oldDate.getTime());
					}
					mLis.onChoise(old, val, o, n);
				}
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.removeDialog(1);
			}
		});
	}

	public static void initWheelTimePicker() {
	}

	/**
	 * Called from the OK handler with the previous and new yyyy-MM-dd text and their parsed Time
	 * values.
	 */
	public interface OnChoiseListener {
		// 回掉函数
		void onChoise(String oldText, String newText, Time oldTime, Time newTime);
	}

	public void setOnChoiseListener(OnChoiseListener l) {
		mLis = l;
	}
}

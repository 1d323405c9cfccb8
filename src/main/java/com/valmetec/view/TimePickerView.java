/*
 * Inflates a year, month and day wheel picker and starts it at the given date. The year adapter
 * spans 1970 to the current year, and picking the current year or month narrows the month or day
 * wheel toward today. The confirm button dismisses the activity's dialog 1 and writes the chosen
 * date as yyyy-MM-dd into the given TextView. When a listener is set, it also reports the old and
 * new text and Time values. Call init after construction; the wheel listeners share the calendar
 * field.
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

public class TimePickerView extends LinearLayout {

	private OnChoiseListener mLis;
	/**
	 * Shared by init and the year and month listeners; each recomputes month lengths from whatever
	 * year and month it last received.
	 */
	private Calendar calendar = Calendar.getInstance();

	/**
	 * Only inflates the layout; the wheels stay empty until init is called.
	 */
	public TimePickerView(AbActivity context, TextView text) {
		super(context);
		ViewUtils.inflaterView(context, this, R.layout.time_picker);

	}

	@SuppressLint("DefaultLocale")
	public void init(final AbActivity activity, final TextView mText, Time minDate) {

		final int minYear, minDay, minMonth;
		// 获取滚轮对象
		final AbWheelView mWheelViewMDY = (AbWheelView) findViewById(R.id.wheelView1);
		final AbWheelView mWheelViewMDM = (AbWheelView) findViewById(R.id.wheelView2);
		final AbWheelView mWheelViewMDD = (AbWheelView) findViewById(R.id.wheelView3);
		Button okBtn = (Button) findViewById(R.id.okBtn);
		Button cancelBtn = (Button) findViewById(R.id.cancelBtn);

		// These hold today's date, read when the view was created, and act as the upper limits of
		// the wheels.
		minYear = calendar.get(Calendar.YEAR);
		minMonth = calendar.get(Calendar.MONTH) + 1;
		minDay = calendar.get(Calendar.DATE);
		// Time.month is 0-based while the text shows 1-based months, and %02d pads, so month 3 day
		// 7 prints as "-03-07".
		int nowMonth = minDate.month + 1;
		final String dmStr = String.format("%4d-%02d-%02d", minDate.year, nowMonth, minDate.monthDay);
		mText.setText(dmStr);

		// 设置最小年和最大年之间年份
		AbNumericWheelAdapter allYearAdapter = new AbNumericWheelAdapter(1970, minYear);
		// 设置数字适配器
		mWheelViewMDY.setAdapter(allYearAdapter);
		// 设置是否循环播放
		mWheelViewMDY.setCyclic(true);
		// 添加文字
		mWheelViewMDY.setLabel("年");
		// 初始化时显示的数据
		mWheelViewMDY.setCurrentItem(minDate.year - 1970);
		mWheelViewMDY.setValueTextSize(20);
		mWheelViewMDY.setLabelTextSize(20);
		mWheelViewMDY.setLabelTextColor(0x80000000);
		
		
		mWheelViewMDY.addChangingListener(new AbWheelView.AbOnWheelChangedListener() {
			@Override
			public void onChanged(AbWheelView wheel, int oldValue, int newValue) {
				// The year wheel starts at 1970, so index newValue is the year minus 1970, and the
				// adapter text gives the year itself.
				int ye = Integer.parseInt(mWheelViewMDY.getAdapter().getItem(newValue));
				calendar.set(Calendar.YEAR, ye);
				// 假如当前年份为今年
				if (newValue == minYear - 1970) {
					// 设置最大月份为当前月
					mWheelViewMDM.setAdapter(new AbNumericWheelAdapter(1, minMonth));
					// The month text is checked for emptiness before parsing; if the shown month
					// is the current one, the days are limited to today.
					if (!AbStrUtil.isEmpty(mWheelViewMDM.getAdapter().getItem(mWheelViewMDM.getCurrentItem()))) {
						int mon = Integer.parseInt(mWheelViewMDM.getAdapter().getItem(mWheelViewMDM.getCurrentItem()));
						if (mon == minMonth) {
							mWheelViewMDD.setAdapter(new AbNumericWheelAdapter(1, minDay));
						}
					}
				} else {
					// 设置月份数字适配器从1月到12月并设置
					mWheelViewMDM.setAdapter(new AbNumericWheelAdapter(1, 12));
					// 得到当月的最大日期
					int maxDa = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
					// 设置日期数字适配器从1日到最大日期并设置
					mWheelViewMDD.setAdapter(new AbNumericWheelAdapter(1, maxDa));
				}
			}
		});

		// 1到12月
		AbNumericWheelAdapter allMonthsAdapter = new AbNumericWheelAdapter(1, 12);
		mWheelViewMDM.setAdapter(allMonthsAdapter);
		mWheelViewMDM.setCyclic(true);
		mWheelViewMDM.setLabel("月");
		// Time.month从0开始，与滚轮下标一致
		mWheelViewMDM.setCurrentItem(minDate.month);
		mWheelViewMDM.setValueTextSize(20);
		mWheelViewMDM.setLabelTextSize(20);
		mWheelViewMDM.setLabelTextColor(0x80000000);
		mWheelViewMDM.addChangingListener(new AbWheelView.AbOnWheelChangedListener() {
			@Override
			public void onChanged(AbWheelView wheel, int oldValue, int newValue) {
				// Month indices are 0-based, so the current month matches index minMonth - 1, e.g.
				// month 5 at index 4, and only in the current year.
				if (newValue == (minMonth - 1) && mWheelViewMDY.getCurrentItem() == minYear - 1970) {
					// 设置为当前月份，日期最大为当前日期
					mWheelViewMDD.setAdapter(new AbNumericWheelAdapter(1, minDay));
				} else {
					// 直接设置日期为当前最大有效值
					int month = Integer.parseInt(mWheelViewMDM.getAdapter().getItem(newValue));
					// The day is set to 1 before the month so a late day cannot roll over, e.g.
					// day 31 moved to February would land in March and give March's length.
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					calendar.set(Calendar.MONTH, month - 1);
					int maxDa1 = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
					mWheelViewMDD.setAdapter(new AbNumericWheelAdapter(1, maxDa1));
				}
			}
		});

		// calendar is first moved to the initial date's month, so this is the day count of
		// that month.
		calendar.set(minDate.year, minDate.month, 1);
		int maxday_of_month = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		AbNumericWheelAdapter allDayAdapter = new AbNumericWheelAdapter(1, maxday_of_month);
		mWheelViewMDD.setAdapter(allDayAdapter);
		mWheelViewMDD.setCyclic(true);
		mWheelViewMDD.setLabel("日");
		// monthDay is 1-based, so day 7 is index 6.
		mWheelViewMDD.setCurrentItem(minDate.monthDay - 1);
		mWheelViewMDD.setValueTextSize(20);
		mWheelViewMDD.setLabelTextSize(20);
		mWheelViewMDD.setLabelTextColor(0x80000000);
		mWheelViewMDD.addChangingListener(new AbWheelView.AbOnWheelChangedListener() {
			@Override
			public void onChanged(AbWheelView wheel, int oldValue, int newValue) {
				// 不用再做什么处理
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// 点击确定按钮取消对话框并把当前值设置到时间显示按钮上
				activity.removeDialog(1);
				// Each index is mapped back to its wheel's displayed number before formatting, so
				// the result does not depend on where an adapter starts.
				int index1 = mWheelViewMDY.getCurrentItem();
				int index2 = mWheelViewMDM.getCurrentItem();
				int index3 = mWheelViewMDD.getCurrentItem();
				index1 = Integer.parseInt(mWheelViewMDY.getAdapter().getItem(index1));
				index2 = Integer.parseInt(mWheelViewMDM.getAdapter().getItem(index2));
				index3 = Integer.parseInt(mWheelViewMDD.getAdapter().getItem(index3));
				String val = String.format("%4d-%02d-%02d", index1, index2, index3);

				// The previous text is read before it is overwritten, so the listener receives
				// both values.
				String old = mText.getText().toString();
				mText.setText(val);

				if (mLis != null) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date n = null,o = null;
					try {
						n = sdf.parse(val);
						o = sdf.parse(old);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					Time n1 = new Time();
					n1.set(n.getTime());
					Time n2 = new Time();
					// If the old text could not be parsed, o stays null and n2 is reported as a
					// freshly constructed Time.
					if (o != null) {
						n2.set(o.getTime());
					}
					mLis.onChoise(old, val, n2, n1);
				}
			}
		});

		// Cancel only dismisses the dialog; the text and listener are untouched.
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// 点击取消按钮取消对话框
				activity.removeDialog(1);
			}
		});
	}

	/**
	 * 设置监听器
	 * @param l
	 */
	public void setOnChoiseListener(OnChoiseListener l) {
		// Replaces any earlier listener; null turns the callback off.
		mLis = l;
	}

	/**
	 * 选中时的监听器
	 */
	public interface OnChoiseListener {
		/**
		 * 选中指定项时的回调
		 */
		public void onChoise(String oldText, String newText, Time old, Time n);
	}

	public static void initWheelTimePicker() {


	}

}

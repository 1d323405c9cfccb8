/*
 * Builds a three-wheel chooser (day, hour, minute) that offers no time before a given start,
 * inflated from a layout and shown with OK and Cancel buttons. After construction, init must be
 * called; it writes the start into the target TextView and builds the day labels from the start
 * day to the end of that year. When the start month is December, all of January of the next year
 * is added. Wheel listeners narrow hours and minutes to the start values only while the first day
 * is selected. OK writes the chosen text back and, if a listener is set, reports old text, new
 * text and a Time.
 */
package com.valmetec.view;

import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbDateUtil;
import com.ab.util.AbStrUtil;
import com.ab.view.wheel.AbNumericWheelAdapter;
import com.ab.view.wheel.AbStringWheelAdapter;
import com.ab.view.wheel.AbWheelView;
import com.valmetec.R;
import com.valmetec.util.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public  class ConsultTimePickerView extends LinearLayout{
	/**
	 * Read only when OK is pressed, so it may be set any time before then; when null, a choice
	 * only updates the text view.
	 */
	private OnChoiseTimeListener mLis;

	/**
	 * Only inflates the layout; the wheels and buttons stay unwired until init is called.
	 */
	public ConsultTimePickerView(AbActivity con,TextView text) {
		super(con);
		ViewUtils.inflaterView(con, this, R.layout.time_picker);
	}
	public void init(final AbActivity activity,final TextView mText,Time minDate){
		final  AbWheelView mWheelViewMD = (AbWheelView)findViewById(R.id.wheelView1);
		final AbWheelView mWheelViewHH = (AbWheelView)findViewById(R.id.wheelView2);
		final AbWheelView mWheelViewMM = (AbWheelView)findViewById(R.id.wheelView3);
		Button okBtn = (Button)findViewById(R.id.okBtn);
		Button cancelBtn = (Button)findViewById(R.id.cancelBtn);
		
		final int minYear = minDate.year;
		// Time months are 0-based, so March (2) becomes 3 here and in every label built below.
		final int minMonth = minDate.month+1;
		final int minDay = minDate.monthDay;
		final int minHour = minDate.hour;
		final int minMinute = minDate.minute;
		String  minH;
		// Pads to two digits, e.g. 7 becomes "07", so the text fits the HH:mm part that OK parses
		// back.
		if(minHour < 10){
			minH = "0"+minHour;
		}else{
			minH = String.valueOf(minHour);
		}
		String minM;
		if(minMinute < 10){
			minM = "0"+minMinute;
		}else{
			minM = String.valueOf(minMinute);
		}
		
		// Same spaced layout the OK button produces, e.g. "2014 年 3 月 5 日 07:05", so old and new
		// texts look alike.
		String val = minYear+" 年 "+minMonth+" 月 "+ 
					 minDay +" 日 "+ minH  + ":"
				     +minM;
		mText.setText(val);
		// Months in neither list, which leaves only 2, fall to the February branch below.
		String[] months_big = {"1","3","5","7","8","10","12"};
		String[] months_little = {"4","6","9","11"};
		
		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);
		
		// Day wheel index maps straight into this list, and OK reads it back by that index, so
		// entry 0 is always the start day.
		final List<String> textDMList = new ArrayList<String>();
		int m = 0;
		   for (int i = minMonth; i < 13; i++) {
			    //判断大小月及是否闰年,用来确定"日"的数据
				m = 1;
				// The start month begins at minDay; every later month begins at 1.
				if(i == minMonth){
					m = minDay;
				}
			    if (list_big.contains(String.valueOf(i))) {
			         // Bounds are exclusive: 32 yields days up to 31, 31 up to 30, and 30 or 29
			         // give February 29 or 28 days. For example, a start of November 28 gives Nov
			         // 28..30, then Dec 1..31.
			         for (int  j= m; j <32 ; j++) {
			        	 textDMList.add(minYear+"年"+i+"月"+j+"日");
			         }
			    }else if(list_little.contains(String.valueOf(i))){
			         for (int  j= m; j <31 ; j++){
			        	 textDMList.add(minYear+"年"+i+"月"+j+"日");
			         }
			    }else{
			    	if(((i == 2) && (AbDateUtil.isLeapYear(minYear)))){         
			        for (int  j= m; j <30 ; j++) {         
			        	textDMList.add(minYear+"年"+i+"月"+j+"日");         
			        }         
			    }else{         
			        for (int j = m; j < 29; j++) {         
			        	textDMList.add(minYear+"年"+i+"月"+j+"日");
			        }         
			    }
			    }
			        
		   }
		   //补充下一年的可提前预约日期
		   if(minMonth==12){
			   // Reached only for a December start, so the list always ends on the last day of a
			   // month.
			   int year = minYear+1;
			   for (int i = 1; i < 32; i++) {
				   textDMList.add(year+"年"+1+"月"+i+"日");
			   }
		   }
		
		//时间
		for(String str: textDMList){ 
			AbStrUtil.dateTimeFormat(str);
		}
		// Adapters are built once and swapped in; the min adapters start at minHour and minMinute,
		// so their index 0 is the start value, which is why the listeners test index 0.
		final AbNumericWheelAdapter allHourAdapter = new AbNumericWheelAdapter(0, 23);
		final AbNumericWheelAdapter minHourAdapter = new AbNumericWheelAdapter(minHour, 23);
		final AbNumericWheelAdapter allMinuteAdapter = new AbNumericWheelAdapter(0, 59);
		final AbNumericWheelAdapter minMinuteAdapter = new AbNumericWheelAdapter(minMinute, 59);
	
		//天
		mWheelViewMD.setAdapter(new AbStringWheelAdapter(textDMList, AbStrUtil.strLength("2014年10月10日")));
		mWheelViewMD.setCyclic(true);
		mWheelViewMD.setLabel("");
		mWheelViewMD.setCurrentItem(0);
		mWheelViewMD.setValueTextSize(20);
		mWheelViewMD.setLabelTextSize(20);
		mWheelViewMD.setLabelTextColor(0x80000000);
		
		// Day 0 limits hours to minHour..23 and limits minutes to minMinute..59 only while hour
		// index 0 is also selected; any later day opens 0..23 and 0..59.
		mWheelViewMD.addChangingListener(new AbWheelView.AbOnWheelChangedListener() {
			
			public void onChanged(AbWheelView wheel, int oldValue, int newValue) {
				if(newValue==0){
					mWheelViewHH.setAdapter(minHourAdapter);
					mWheelViewMM.setAdapter(mWheelViewHH.getCurrentItem()==0 ? minMinuteAdapter : allMinuteAdapter);
				}else{
					mWheelViewHH.setAdapter(allHourAdapter);
					mWheelViewMM.setAdapter(allMinuteAdapter);
				}
			}
		});
		 
		//时
		mWheelViewHH.setAdapter(minHourAdapter);
		mWheelViewHH.setCyclic(true);
		mWheelViewHH.setLabel("点");
		mWheelViewHH.setCurrentItem(0);
		mWheelViewHH.setValueTextSize(20);
		mWheelViewHH.setLabelTextSize(20);
		mWheelViewHH.setLabelTextColor(0x80000000);
		
		mWheelViewHH.addChangingListener(new AbWheelView.AbOnWheelChangedListener() {
			
			public void onChanged(AbWheelView wheel, int oldValue, int newValue) {
				// Minutes start at minMinute only for minHour on minDate's own day.
				if(newValue==0 && mWheelViewMD.getCurrentItem()==0){
					mWheelViewMM.setAdapter(minMinuteAdapter);
				}else{
					mWheelViewMM.setAdapter(allMinuteAdapter);
				}
			}
		});
		
		//分钟
		mWheelViewMM.setAdapter(minMinuteAdapter);
		mWheelViewMM.setCyclic(true);
		mWheelViewMM.setLabel("分");
		mWheelViewMM.setCurrentItem(0);
		mWheelViewMM.setValueTextSize(20);
		mWheelViewMM.setLabelTextSize(20);
		mWheelViewMM.setLabelTextColor(0x80000000);
	   
		okBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				activity.removeDialog(1);
				int index1 = mWheelViewMD.getCurrentItem();
				int index2 = mWheelViewHH.getCurrentItem();
				int index3 = mWheelViewMM.getCurrentItem();
				// With a min adapter in place, an index is not the value, so the item text is
				// parsed; e.g. minHour 9 at index 2 gives 11.
				index2 = Integer.parseInt(mWheelViewHH.getAdapter().getItem(index2));
				index3 = Integer.parseInt(mWheelViewMM.getAdapter().getItem(index3));
				String h = String.valueOf(index2);
				if(index2<10){
					h = "0"+index2;
				}
				String m = String.valueOf(index3);
				if(index3<10){
					m = "0"+ index3;
				}
				// Turns "2014年3月5日" into "2014 年 3 月 5 日 " so the result has the spacing the
				// format pattern below expects.
				String dmStr = textDMList.get(index1);
				dmStr = dmStr.replace("年", " 年 ");
				dmStr = dmStr.replace("月", " 月 ");
				dmStr = dmStr.replace("日", " 日 ");
				String val = dmStr + h + ":"+m;
				// Taken before the text is overwritten so the listener receives the previous
				// value.
				String old = mText.getText().toString();
				mText.setText(val);
				if(mLis != null){
					// When parsing, SimpleDateFormat also accepts single-digit months and days for
					// MM and dd, so unpadded labels such as "3 月" still parse.
					SimpleDateFormat format = new SimpleDateFormat("yyyy 年 MM 月 dd 日 HH:mm");
					Date newDate = null;
					try {
						newDate = format.parse(val);
						format.parse(old);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Time  n = new Time();
					// Carries the parsed instant over to a Time through epoch milliseconds.
					n.set(newDate.getTime());
					new Time();
			
					mLis.onChoise(old,val,n); 
				}
			
			}
		});
			
			// Cancel dismisses the same dialog id 1 as OK, leaving the text and listener
			// untouched.
			cancelBtn.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			        activity.removeDialog(1);
			   }
			});
		}
	
	public void setOnChoiseListener(OnChoiseTimeListener l){
		mLis = l;
	}

	public static void initWheelTimePicker(){
	}
	
	/**
	 * Receives the previous text, the new text and the chosen moment as a Time.
	 */
	public interface OnChoiseTimeListener{
		void onChoise(String oldDate,String newDate, Time n);
	}
}

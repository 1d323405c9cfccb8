/*
 * Builds a bottom action sheet entirely in code. onCreate stacks an optional title, a list of the
 * given strings and a separate cancel row in a padded vertical layout, then makes the window
 * transparent, full-width and anchored to the bottom. Item taps go, with their position, to
 * whatever OnOperItemClickL the caller set. An item tap never dismisses the dialog; only the
 * cancel row does.
 */
package com.valmetec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 从屏幕底部弹出的操作列表：可选的标题、各操作项和"取消"
 */
public class ActionSheetDialog extends Dialog {
	private String[] mItems;
	private String mTitle;
	/**
	 * Defaults to true, so a non-null title is shown unless isTitleShow(false) runs before
	 * onCreate.
	 */
	private boolean mIsTitleShow = true;
	private OnOperItemClickL mOnOperItemClickL;

	/**
	 * @param title 标题，为null时不显示
	 */
	public ActionSheetDialog(Context context, String[] items, String title) {
		super(context);
		mItems = items;
		mTitle = title;
	}

	/**
	 * 是否显示标题，在show之前调用
	 */
	public ActionSheetDialog isTitleShow(boolean isTitleShow) {
		mIsTitleShow = isTitleShow;
		return this;
	}

	public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
		mOnOperItemClickL = onOperItemClickL;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can't be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = getContext();
		// 10 dp converted to pixels and truncated. At density 3.0 this is 30 px, and at 1.5 it is
		// 15 px. The value is reused for every padding and for the cancel row's top gap.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(padding, padding, padding, padding);

		if (mIsTitleShow && mTitle != null) {
			TextView title = new TextView(context);
			title.setText(mTitle);
			title.setGravity(Gravity.CENTER);
			title.setTextColor(Color.GRAY);
			title.setBackgroundColor(Color.WHITE);
			title.setPadding(padding, padding, padding, padding);
			content.addView(title);
		}

		ListView listView = new ListView(context);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, mItems));
		// The listener is read at click time, so it may be set after show().
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnOperItemClickL != null) {
					mOnOperItemClickL.onOperItemClick(parent, view, position, id);
				}
			}
		});
		content.addView(listView);

		TextView cancel = new TextView(context);
		cancel.setText("取消");
		cancel.setGravity(Gravity.CENTER);
		cancel.setTextColor(Color.BLACK);
		cancel.setBackgroundColor(Color.WHITE);
		cancel.setPadding(padding, padding, padding, padding);
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		cancelParams.topMargin = padding;
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		content.addView(cancel, cancelParams);

		setContentView(content);
		Window window = getWindow();
		// Replaces the default dialog frame, so the padding around the white rows shows through to
		// the screen behind.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		// Called after setContentView so the window spans the full screen width instead of the
		// default dialog width.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}

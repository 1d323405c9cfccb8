/*
 * Full-width popup that inflates a caller-chosen layout and exposes the ListView with id
 * depart_listview inside it. The constructor builds everything at once: it inflates the view,
 * hooks a key listener that closes the popup and sets the size and touch flags. Callers then fill
 * the list through getAllItemList and show the popup themselves.
 */
package com.valmetec.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valmetec.R;

public class DepartPopupWindow extends PopupWindow {

	private Context context;
	private LayoutInflater layoutInflater;
	public View allView;
	private int resId;
	private ListView list;

	public DepartPopupWindow(Context c, int resId) {
		super(c);
		context = c;
		this.resId = resId;
		// Called last, after context and resId are set, since it reads both.
		initAllPop();
	}

	public void initAllPop() {
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null parent means the layout's root LayoutParams are dropped; the popup's own width
		// and height set below take their place.
		allView = layoutInflater.inflate(resId, null);
		// The content view must be able to take focus, or setOnKeyListener below never receives
		// key events.
		allView.setFocusable(true);
		allView.setFocusableInTouchMode(true);
		// Null if the inflated layout has no view with this id, and then getAllItemList returns
		// null.
		list = (ListView) allView.findViewById(R.id.depart_listview);
		allView.setFocusableInTouchMode(true);
		allView.setOnKeyListener(new View.OnKeyListener() {

			// 弹窗显示时，任意按键都会关闭弹窗
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Both key-down and key-up reach this listener; the first event that arrives while
				// the popup is showing dismisses it and consumes the event.
				boolean response = false;
				if (isShowing()) {
					dismiss();
					response = true;
				}
				return response;
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		this.setContentView(allView);
		// 设置可弹出窗体宽度
		this.setWidth(dm.widthPixels);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置空的背景和保证点击外部能收起
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		this.setTouchable(true);
		// Focus lets the popup window receive key events ahead of the activity below it, which is
		// how the key listener above gets them.
		this.setFocusable(true);
		// 设置外部可点击事件
		this.setOutsideTouchable(true);

	}

	/**
	 * Returns the ListView found during construction, so the caller can attach an adapter or item
	 * listener to it.
	 */
	public ListView getAllItemList() {
		return list;
	}

}

/*
 * Shows text or a custom view as a toast-type overlay added directly through WindowManager, and
 * keeps it until hide is called. All state is static, so only one overlay exists at a time. Each
 * show first calls hide to remove the previous view through the stored manager, then stores the
 * new manager and view. The overloads without LayoutParams fill and reuse one shared mParams
 * object.
 */
package com.valmetec.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class MyToast {
	private static WindowManager wm;
	/**
	 * Shared and overwritten by both two-argument show overloads; the overloads that take params
	 * never touch it.
	 */
	private static WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
	private static TextView tv;
	private static View mView;

	/**
	 * tv is replaced on every call, and what was shown earlier is removed first (hide).
	 */
	public static void show(String str, Context context) {
		hide();
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		tv = new TextView(context);
		tv.setText(str);
		tv.setTextSize(20);
		WindowManager.LayoutParams params = mParams;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.format = PixelFormat.TRANSLUCENT;
		// Toast window type with wrap-content size and a translucent format.
		params.type = WindowManager.LayoutParams.TYPE_TOAST;
		params.setTitle("Toast");
		// Not touchable and not focusable, so touches and keys pass to the app below; the screen
		// stays on while the text is shown.
		params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// No timer removes it; it stays until the next show or hide.
		wm.addView(tv, params);
	}

	public static void show(String str, Context context, int resid,
			WindowManager.LayoutParams params) {
		hide();
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		tv = new TextView(context);
		tv.setText(str);
		// resid is a text appearance style resource; the caller's params decide size, type and
		// flags.
		tv.setTextAppearance(context, resid);
		wm.addView(tv, params);
	}

	public static void show(View v, Context context,
			WindowManager.LayoutParams p) {
		hide();
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mView = v;
		// The view is added as given, so it must not already be attached to another parent or
		// window.
		wm.addView(mView, p);
	}

	public static void show(View v, Context context) {
		// Filling params before hide is harmless because hide never reads or changes mParams.
		WindowManager.LayoutParams params = mParams;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.format = PixelFormat.TRANSLUCENT;
		params.type = WindowManager.LayoutParams.TYPE_TOAST;
		params.setTitle("Toast");
		params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		hide();
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mView = v;
		wm.addView(mView, params);
	}

	/**
	 * Removes the text view and the custom view through the manager that added them, then clears
	 * the references.
	 */
	public static void hide() {
		if (wm != null) {
			if (tv != null) {
				wm.removeView(tv);
				tv = null;
			}
			if (mView != null) {
				wm.removeView(mView);
				mView = null;
			}

			// Both references are null by this point, so the manager is cleared whenever hide ran
			// with one set.
			if (tv == null && mView == null) {
				wm = null;
			}
		}
	}
}

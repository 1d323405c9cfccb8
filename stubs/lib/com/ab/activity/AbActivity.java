/*
 * Stand-in for AndBase's AbActivity, written from this app's calls: the base activity (a support
 * FragmentActivity) with the public fields mInflater and abApplication, toasts, a progress
 * dialog, a view shown in a managed dialog (showDialog(id, view); the callers close it with
 * removeDialog(id)) and a confirm dialog.
 */
package com.ab.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

public class AbActivity extends FragmentActivity {

	/** This activity's LayoutInflater, set in onCreate. */
	public LayoutInflater mInflater;

	/** The Application, set in onCreate. */
	public Application abApplication;

	private ProgressDialog mProgressDialog;

	/** Padding in pixels around a view shown by showDialog(int, View). */
	private int mDialogPadding = 0;

	private final SparseArray<View> mDialogViews = new SparseArray<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		abApplication = getApplication();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/** showToast from any thread. */
	public void showToastInThread(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showToast(text);
			}
		});
	}

	public void showProgressDialog() {
		showProgressDialog("正在加载...");
	}

	public void showProgressDialog(String message) {
		if (isFinishing()) {
			return;
		}
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.setMessage(message);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void removeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/** Padding in pixels that showDialog(int, View) puts around its view. */
	public void setDialogPadding(int padding) {
		mDialogPadding = padding;
	}

	/**
	 * Shows view in a dialog managed under id (Activity.showDialog), built anew on each call;
	 * removeDialog(id) closes it.
	 */
	public void showDialog(int id, View view) {
		mDialogViews.put(id, view);
		removeDialog(id);
		showDialog(id);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		View view = mDialogViews.get(id);
		if (view == null) {
			return super.onCreateDialog(id);
		}
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		FrameLayout frame = new FrameLayout(this);
		frame.setPadding(mDialogPadding, mDialogPadding, mDialogPadding, mDialogPadding);
		frame.addView(view);
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(frame);
		return dialog;
	}

	/** A dialog with title and message; the confirm button calls onClickListener, cancel closes. */
	public void showDialog(String title, String message, DialogInterface.OnClickListener onClickListener) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("确认", onClickListener).setNegativeButton("取消", null).show();
	}
}

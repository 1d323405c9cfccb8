/*
 * A RelativeLayout holding a progress bar and a message. setStatus switches it between loading
 * (both shown), error (message only) and hidden, while setCommentMessage changes the text.
 */
package com.valmetec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmetec.R;
import com.valmetec.util.ViewUtils;

/**
 * 展示数据加载过程的一个视图
 *
 */
public class LoadingDataView extends RelativeLayout {
	
	private ProgressBar mProgressBar;
	private TextView mMsg;
	
	public static final int LOADING_STATUS_START = 0;
	public static final int LOADING_STATUS_ERROR = 1;
	public static final int LOADING_STATUS_END = 2;
	
	public LoadingDataView(Context context) {
		super(context);
		init(context);
	}

	public LoadingDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Both constructors call this, so the two child fields are set before setStatus or
	 * setCommentMessage can be used.
	 */
	private void init(Context con){
		ViewUtils.inflaterView(con, this, R.layout.loading_data_progress);
		mMsg = (TextView) findViewById(R.id.comment_message);
		mProgressBar = (ProgressBar) findViewById(R.id.comment_progressbar);
		
	}
	
	public void setCommentMessage(String t){
		mMsg.setText(t);
	}
	
	public void setStatus(int status){
		switch(status){
		case LOADING_STATUS_START:
			mProgressBar.setVisibility(View.VISIBLE);
			mMsg.setVisibility(View.VISIBLE);
			setVisibility(View.VISIBLE);
			break;
		case LOADING_STATUS_ERROR:
			mProgressBar.setVisibility(View.GONE);
			mMsg.setVisibility(View.VISIBLE);
			setVisibility(View.VISIBLE);
			break;
		// LOADING_STATUS_END and any unknown value land here and hide the whole view along with
		// its children.
		default:
			mProgressBar.setVisibility(View.GONE);
			mMsg.setVisibility(View.GONE);
			setVisibility(View.GONE);
			break;
		}
		
	}
}

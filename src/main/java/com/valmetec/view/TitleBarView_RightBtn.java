/*
 * A title bar built from the same title_bar_view layout as TitleBarView, with the same title, left
 * and right text and left image setters. init shows the title and hides the right text and left
 * image. It does not look up titlebar_img, so that view keeps the visibility the layout gives it
 * and the rightimg field stays null.
 */
package com.valmetec.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmetec.R;
import com.valmetec.util.ViewUtils;

public class TitleBarView_RightBtn extends RelativeLayout {
	private TextView title ; 		
	private TextView rightText;
	private TextView leftText;
	private ImageView leftimg;
	private ImageView rightimg;
	private View divider;
	
	public TitleBarView_RightBtn(Context context) {
		super(context);
		init(context);
	}	
	
	/**
	 * XML-inflation constructor; both constructors run init.
	 */
	public TitleBarView_RightBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context);
	}

	private void init(Context con){
		ViewUtils.inflaterView(con, this, R.layout.title_bar_view);
		title = 	(TextView)this.findViewById(R.id.titlebar_title) ;
		rightText = (TextView)this.findViewById(R.id.titlebar_right);
		leftText = (TextView)this.findViewById(R.id.titlebar_lefttext);
		leftimg = (ImageView)this.findViewById(R.id.titlebar_leftimg);
		divider = (View)this.findViewById(R.id.divider);
		title.setVisibility(VISIBLE);
		rightText.setVisibility(GONE);
		leftimg.setVisibility(GONE);
	}

	public void setTitle(String text){
		title.setText(text);
	}

	public void setLeftText(String text){
		leftText.setText(text);
		leftText.setVisibility(VISIBLE);
	}

	public void setRightText(String text){
		rightText.setText(text);
		rightText.setVisibility(VISIBLE);
	}

	/**
	 * Bounds are set from the drawable's minimum size because setCompoundDrawables draws nothing
	 * without them.
	 */
	public void setLeftDrawable(int id){
		leftText.setVisibility(VISIBLE);
		Drawable img = getResources().getDrawable(id);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		leftText.setCompoundDrawables(img, null, null, null);
	}

	/**
	 * Uses the image as the background resource.
	 */
	public void setLeftImg(int id){
		leftimg.setVisibility(VISIBLE);
		leftimg.setBackgroundResource(id);
	}

	/**
	 * Shows the left image even if no picture was set.
	 */
	public void setLeftImgListener(OnClickListener l){
		leftimg.setVisibility(VISIBLE);
		leftimg.setOnClickListener(l);
	}
	
	public void setRightDrawable(int id){
		rightText.setVisibility(VISIBLE);
		Drawable img = getResources().getDrawable(id);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		rightText.setCompoundDrawables(null, null, img, null);
	}

	public void setLeftClickListener(OnClickListener l){
		leftText.setOnClickListener(l);
	}

	
	/**
	 * Only attaches the listener; the right text stays hidden until setRightText or
	 * setRightDrawable is called.
	 */
	public void setRightClickListener(OnClickListener l){
		rightText.setOnClickListener(l);
	}

	public TextView getTitle(){
		return title ;
	}

	public TextView getLeftText(){
		return leftText;
	}

	public TextView getRightText(){
		return rightText;
	}
	
}

/*
 * A title bar inflated from title_bar_view, with a title, left and right text, left and right
 * images and a divider. init shows the title and hides the right text and both images. Each setter
 * makes its part visible as it gives that part content or, for the images, a listener. The text
 * click setters leave visibility unchanged.
 */
package com.valmetec.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmetec.R;
import com.valmetec.util.ViewUtils;

public class TitleBarView extends RelativeLayout {
	private TextView title;
	private TextView rightText;
	private TextView leftText;
	private ImageView leftimg;
	private ImageView rightimg;
	private View divider;

	public TitleBarView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Used when inflated from XML; both constructors share init.
	 */
	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context);
	}

	private void init(Context con) {
		ViewUtils.inflaterView(con, this, R.layout.title_bar_view);
		title = (TextView) this.findViewById(R.id.titlebar_title);
		rightText = (TextView) this.findViewById(R.id.titlebar_right);
		leftText = (TextView) this.findViewById(R.id.titlebar_lefttext);
		leftimg = (ImageView) this.findViewById(R.id.titlebar_leftimg);
		rightimg = (ImageView) this.findViewById(R.id.titlebar_img);
		divider = (View) this.findViewById(R.id.divider);
		title.setVisibility(VISIBLE);
		rightText.setVisibility(GONE);
		leftimg.setVisibility(GONE);
		rightimg.setVisibility(GONE);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setLeftText(String text) {
		leftText.setText(text);
		leftText.setVisibility(VISIBLE);
	}

	public void setRightText(String text) {
		rightText.setText(text);
		rightText.setVisibility(VISIBLE);
	}

	/**
	 * Sets a fixed hex color, unlike the resource-based setter below.
	 */
	public void setRightTextColor() {
		rightText.setTextColor(Color.parseColor("#00907f"));
	}
	
	/**
	 * color is a color resource id resolved through getResources, not an ARGB value.
	 */
	public void setRightTextColorByOuther(int color) {
		rightText.setTextColor(getResources().getColor(color));
	}

	/**
	 * setCompoundDrawables draws nothing without bounds, so the bounds are first set from the
	 * drawable's minimum size.
	 */
	public void setLeftDrawable(int id) {
		leftText.setVisibility(VISIBLE);
		Drawable img = getResources().getDrawable(id);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		leftText.setCompoundDrawables(img, null, null, null);
	}

	/**
	 * The image is set as the view's background, not its source image.
	 */
	public void setLeftImg(int id) {
		leftimg.setVisibility(VISIBLE);
		leftimg.setBackgroundResource(id);
	}

	public void setLeftImgListener(OnClickListener l) {
		leftimg.setVisibility(VISIBLE);
		leftimg.setOnClickListener(l);
	}

	public void setRightDrawable(int id) {
		rightText.setVisibility(VISIBLE);
		Drawable img = getResources().getDrawable(id);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		rightText.setCompoundDrawables(null, null, img, null);
	}

	/**
	 * Only attaches the listener; the text keeps whatever visibility it already has.
	 */
	public void setLeftClickListener(OnClickListener l) {
		leftText.setOnClickListener(l);
	}

	public void setRightClickListener(OnClickListener l) {
		rightText.setOnClickListener(l);
	}

	/**
	 * This is the only call that makes the right image visible; it also attaches the listener.
	 */
	public void setRightImgListener(OnClickListener l) {
		rightimg.setVisibility(VISIBLE);
		rightimg.setOnClickListener(l);
	}

	public TextView getTitle() {
		return title;
	}

	public TextView getLeftText() {
		return leftText;
	}

	public TextView getRightText() {
		return rightText;
	}

}

/*
 * Draws a bottom tab item: an icon above a single line of text whose colour blends between two
 * resource colours according to setIconAlpha. The constructor reads the text and its size from
 * layout attributes, defaulting to 12sp, and measures the text bounds once. onMeasure and onDraw
 * both reserve twice the text height below the icon, so layout and drawing agree.
 */
package com.valmetec.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.valmetec.R;

/**
 * 底部导航的一项：图标在上、文字在下。文字颜色随setIconAlpha在普通色和选中色之间渐变，图标由setIcon设置。
 * 文字和字号取布局中的android:text、android:textSize。
 */
public class ChangeColorIconWithTextView extends View {
	private Drawable mIcon;
	private String mText = "";
	private float mAlpha = 0f;
	private Paint mTextPaint;
	private Rect mTextBound = new Rect();

	public ChangeColorIconWithTextView(Context context) {
		this(context, null);
	}

	public ChangeColorIconWithTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics());
		if (attrs != null) {
			// The attribute ids must be in ascending order: textSize comes before text.
			TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
					android.R.attr.textSize, android.R.attr.text });
			textSize = a.getDimension(0, textSize);
			CharSequence text = a.getText(1);
			if (text != null) {
				mText = text.toString();
			}
			a.recycle();
		}
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextSize(textSize);
		// mText never changes after construction, so measuring it once here is enough for both
		// onMeasure and onDraw.
		mTextPaint.getTextBounds(mText, 0, mText.length(), mTextBound);
		setClickable(true);
	}

	/**
	 * 设置图标
	 */
	public void setIcon(int resId) {
		mIcon = getResources().getDrawable(resId);
		// requestLayout is needed because the icon's intrinsic size feeds into onMeasure.
		requestLayout();
		invalidate();
	}

	/**
	 * 选中程度，0为普通色，1为选中色
	 */
	public void setIconAlpha(float alpha) {
		// Clamped to 0..1 so blend never extrapolates; 1.3, for example, becomes 1.
		mAlpha = Math.max(0f, Math.min(1f, alpha));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int iconWidth = mIcon == null ? 0 : mIcon.getIntrinsicWidth();
		int iconHeight = mIcon == null ? 0 : mIcon.getIntrinsicHeight();
		int width = Math.max(iconWidth, mTextBound.width()) + getPaddingLeft() + getPaddingRight();
		// The text area is twice the text height, leaving room above and below the glyphs.
		int height = iconHeight + mTextBound.height() * 2 + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		int top = getPaddingTop();
		int textTop = getHeight() - getPaddingBottom() - mTextBound.height() * 2;
		if (mIcon != null) {
			// 图标按原比例缩放到文字上方的区域内，水平居中
			int maxWidth = right - left;
			int maxHeight = textTop - top;
			// A drawable without an intrinsic size fills the whole area.
			int iconWidth = mIcon.getIntrinsicWidth() > 0 ? mIcon.getIntrinsicWidth() : maxWidth;
			int iconHeight = mIcon.getIntrinsicHeight() > 0 ? mIcon.getIntrinsicHeight() : maxHeight;
			// The icon is never scaled up. For example, a 96x96 icon in a 48x40 area scales by
			// 40/96 and is drawn at 40x40.
			float scale = Math.min(1f, Math.min((float) maxWidth / iconWidth,
					(float) maxHeight / iconHeight));
			int w = (int) (iconWidth * scale);
			int h = (int) (iconHeight * scale);
			int iconLeft = left + (maxWidth - w) / 2;
			int iconTop = top + (maxHeight - h) / 2;
			mIcon.setBounds(iconLeft, iconTop, iconLeft + w, iconTop + h);
			mIcon.draw(canvas);
		}
		mTextPaint.setColor(blend(getResources().getColor(R.color.tab_text_color),
				getResources().getColor(R.color.tab_text_pressed_color), mAlpha));
		float x = left + (right - left - mTextBound.width()) / 2f;
		// The baseline sits three quarters of the way down the doubled text area.
		float y = textTop + mTextBound.height() * 1.5f;
		canvas.drawText(mText, x, y, mTextPaint);
	}

	/**
	 * 两种颜色按比例混合
	 */
	private static int blend(int from, int to, float ratio) {
		// Each 8-bit channel is interpolated on its own. With ratio 0.5 between 0xFF000000 and
		// 0xFFFFFFFF, alpha stays 255 and each colour channel becomes (int)127.5, which is 127.
		int a = (int) (((from >>> 24) & 0xff) * (1 - ratio) + ((to >>> 24) & 0xff) * ratio);
		int r = (int) (((from >> 16) & 0xff) * (1 - ratio) + ((to >> 16) & 0xff) * ratio);
		int g = (int) (((from >> 8) & 0xff) * (1 - ratio) + ((to >> 8) & 0xff) * ratio);
		int b = (int) ((from & 0xff) * (1 - ratio) + (to & 0xff) * ratio);
		return (a << 24) | (r << 16) | (g << 8) | b;
	}
}

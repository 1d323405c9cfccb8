/*
 * Holder subclass carrying one text view and one image view for a simple list row.
 */
package com.valmetec.listsuite;

import android.widget.ImageView;
import android.widget.TextView;

import com.valmetec.view.Holder;

/**
 * 默认列表holder
 * 
 *
 */
public class SimpleText1ListHolder extends Holder {
    public TextView mText;

    public ImageView mImg;
}

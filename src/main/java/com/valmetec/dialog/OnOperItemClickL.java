/*
 * Item-click callback for an operation dialog with several buttons; it carries the standard
 * AdapterView click arguments.
 */
package com.valmetec.dialog;

import android.view.View;
import android.widget.AdapterView;

/**
 * 操作（多个按钮）Dialog的事件
 */
public interface OnOperItemClickL {
    public void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}

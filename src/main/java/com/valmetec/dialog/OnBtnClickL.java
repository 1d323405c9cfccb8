/*
 * Callback with no arguments for a single-button dialog's click.
 */
package com.valmetec.dialog;

/**
 * 单按钮Dialog的事件
 */
public interface OnBtnClickL {
    public void onBtnClick();
}

package com.valmetec.avchat.widgets;

/**
 * 开关按钮状态
 * 
 */
public enum ToggleState {
	/**
	 * DISABLE is declared first, so its ordinal is 0, OFF is 1 and ON is 2.
	 */
	DISABLE, // 禁用
	OFF, // 关闭
	ON // 打开
}

/*
 * Exception for a server reply that is not JSON; whichever constructor built it, the overridden
 * getMessage always returns the same fixed non-JSON error text, not the stored message.
 */
package com.valmetec.http.exception;

import com.ab.global.AbAppException;

/**
 * 服务器返回数据错误
 *
 */
public class JsonFormatException extends AbAppException {
	private static final long serialVersionUID = 1L;

	/**
	 * 构造函数
	 * 
	 * @param message
	 */
	public JsonFormatException(String message) {
		super(message);
	}
	
	/**
	 * 默认构造函数设置错误信息：服务器返回数据错误（非Json）！
	 */
	public JsonFormatException() {
		super("服务器返回数据错误（非Json）！");
	}

	@Override
	public String getMessage() {
		return "服务器返回数据错误（非Json）！";
	}

}

/*
 * Exception for data that could not be parsed; both constructors pass a message up to
 * AbAppException, but the overridden getMessage always returns the same fixed parse-error text.
 */
package com.valmetec.http.exception;

import com.ab.global.AbAppException;

/**
 * 客户端解析错误
 *
 */
public class ClientParseException extends AbAppException {
	private static final long serialVersionUID = 1L;

	/**
	 * 构造函数
	 * 
	 * @param message
	 */
	public ClientParseException(String message) {
		super(message);
	}
	
	/**
	 * 默认构造函数设置错误信息：数据解析异常！
	 */
	public ClientParseException() {
		super("数据解析异常！");
	}

	@Override
	public String getMessage() {
		return "数据解析异常！";
	}

}

/*
 * Exception for a denied request, carrying the caller's integer error code alongside the
 * description passed to AbAppException.
 */
package com.valmetec.http.exception;

import com.ab.global.AbAppException;

/**
 * 无权限异常
 * 
 *
 */
public class NoPermissionException extends AbAppException {

  private int mErrorCode = 0;

  public NoPermissionException(int errorCode, String desc) {
    super(desc);
    mErrorCode = errorCode;
  }

  /**
   * 错误码
   */
  public int getErrorCode() {
    return mErrorCode;
  }

}

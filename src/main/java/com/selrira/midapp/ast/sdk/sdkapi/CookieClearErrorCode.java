/*
 * Gives the single cookie-clearing failure its integer code, 1, which is sent as an alert value.
 */
package com.selrira.midapp.ast.sdk.sdkapi;

public enum CookieClearErrorCode {

  UNCHECKED_EXCEPTION_ON_CLEAR_SHARED_COOKIES(1);

  int code;

  CookieClearErrorCode(final int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}

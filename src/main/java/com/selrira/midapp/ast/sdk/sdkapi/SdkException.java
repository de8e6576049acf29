package com.selrira.midapp.ast.sdk.sdkapi;

import app.activation.ErrorSource;

/**
 * Represents error conditions that may occur when interacting with MID SDK Core.
 */
public class SdkException extends Exception {

  /**
   * A fixed value keeps the serialized form compatible when the class changes.
   */
  private static final long serialVersionUID = -5570548479777188081L;

  /**
   * The error code, usually the code of the {@link ErrorSource} associated with this instance.
   */
  public int errorCode;

  /**
   * A sub code further qualifying the error.
   *
   * @see ErrorSource
   */
  public int subCode;

  public SdkException(int errorCode, int subCode) {
    this.errorCode = errorCode;
    this.subCode = subCode;
  }

  /**
   * Stores the ErrorSource's code as errorCode; a null errorSource throws NullPointerException.
   */
  public SdkException(Throwable cause, ErrorSource errorSource, int subCode) {
    super(cause);
    this.errorCode = errorSource.getCode();
    this.subCode = subCode;
  }

  public SdkException(ErrorSource errorSource, int subCode) {
    this.errorCode = errorSource.getCode();
    this.subCode = subCode;
  }

  /**
   * Equality looks only at the two codes, so exceptions with different causes or messages but the
   * same codes are equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof SdkException)) {
      return false;
    }

    return (subCode == ((SdkException) obj).subCode && errorCode == ((SdkException) obj).errorCode);
  }

  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + subCode;
    return 31 * result + errorCode;
  }

  @Override
  public String toString() {
    // Formats as "errorCode,subCode"; for example, codes 3 and 7 give "3,7".
    return errorCode + "," + subCode;
  }
}

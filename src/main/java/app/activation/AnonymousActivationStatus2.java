package app.activation;

/**
 * Status codes reported by anonymous activation. Callers should use getCode(), not the ordinal,
 * because the values have gaps: 0x1 to 0xA, then 0x3E9 (1001) to 0x3F5 (1013), then 0x44C (1100).
 */
public enum AnonymousActivationStatus2 {
  /**
   * Anonymous activation OK
   * 
   */
  ANONYMOUS_ACTIVATION_OK(0),
  /**
   * An unspecified internal error occurred
   * 
   */
  ANONYMOUS_ACTIVATION_UNSPECIFIED_INTERNAL_ERROR(0x00000001),
  /**
   * Anonymous activation not reachable
   * 
   */
  ANONYMOUS_ACTIVATION_NOT_REACHABLE(0x00000005),
  /**
   * SSL error during anonymous activation
   * 
   */
  ANONYMOUS_ACTIVATION_SSL_ERROR(0x00000009),
  /**
   * Basic authentication failed
   * 
   */
  ANONYMOUS_ACTIVATION_BASIC_AUTHENTICATION_FAILED(0x0000000A),
  /**
   * JSON error
   * 
   */
  ANONYMOUS_ACTIVATION_JSON_EXCEPTION(0x000003E9),
  /**
   * JSON error: user Id not found
   * 
   */
  ANONYMOUS_ACTIVATION_JSON_EXCEPTION_USER_ID_NOT_FOUND(0x000003EA),
  /**
   * JSON error: activation code not found
   * 
   */
  ANONYMOUS_ACTIVATION_JSON_EXCEPTION_ACTIVATION_CODE_NOT_FOUND(0x000003EB),
  /**
   * Activation run failed
   * 
   */
  ANONYMOUS_ACTIVATION_RUN_FAILED(0x000003EC),
  /**
   * Activation failed
   * 
   */
  ANONYMOUS_ACTIVATION_FAILED(0x000003ED),
  /**
   * onLoginBegin: invalid input parameters
   * 
   */
  ANONYMOUS_ACTIVATION_ON_LOGIN_BEGIN_INVALID_PARAMETER(0x000003EE),
  /**
   * Login failed
   * 
   */
  ANONYMOUS_ACTIVATION_LOGIN_FAILED(0x000003EF),
  /**
   * Application not registered
   * 
   */
  ANONYMOUS_ACTIVATION_APP_NOT_REGISTERED(0x000003F0),
  /**
   * Update necessary
   * 
   */
  ANONYMOUS_ACTIVATION_UPDATE_NECESSARY(0x000003F1),
  /**
   * SSMS not reachable
   * 
   */
  ANONYMOUS_ACTIVATION_SSMS_NOT_REACHABLE(0x000003F2),
  /**
   * Unknown version detected
   * 
   */
  ANONYMOUS_ACTIVATION_UNKNOWN_VERSION(0x000003F3),
  /**
   * Configuration is null.
   * 
   */
  ANONYMOUS_ACTIVATION_CONFIG_NULL(0x000003F4),
  /**
   * Channel is null.
   * 
   */
  ANONYMOUS_ACTIVATION_CHANNEL_NULL(0x000003F5),
  /**
   * Anonymous activation state of ast channel is not OK.
   * 
   */
  ANONYMOUS_ACTIVATION_AST_CHANNEL_STATE_NOT_OK(0x0000044C);

  /**
   * Numeric code fixed by the constructor for each constant; two constants must not share a value,
   * or a lookup by code would be ambiguous.
   */
  int code;

  private AnonymousActivationStatus2(int code) {
    this.code = code;
  }

  /**
   * Returns the raw numeric code, e.g. 0x3EA (1002) for a missing user Id.
   */
  public int getCode() {
    return code;
  }
}

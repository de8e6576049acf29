/*
 * Maps each anonymous-activation outcome to a text for the user and to the integer code of the
 * matching AnonymousActivationStatus2 constant. A caller holding one constant can therefore both
 * show a message and pass on the code. Each key is read from AnonymousActivationStatus2 when this
 * enum is initialized, so the keys follow whatever codes that type defines rather than numbers
 * fixed here.
 */
package com.selrira.midapp.ast.api.macro.anonymousactivation;

import app.activation.AnonymousActivationStatus2;

public enum AnonymousActivationStatus {

  OK(
      "The anonymous activation was successful.",
      AnonymousActivationStatus2.ANONYMOUS_ACTIVATION_OK.getCode()

  ),
  INTERNAL_ERROR(
      "An unexpected error occurred. Please try again. If the problem persists, please contact Examplesoft with the error code and a corresponding SDK log.",
      AnonymousActivationStatus2.ANONYMOUS_ACTIVATION_UNSPECIFIED_INTERNAL_ERROR.getCode()
  ),
  UPDATE_NECESSARY(
      "The current SDK version is marked for a necessary update in the SSMS. Change the app version accordingly or disable the update in order to continue.",
      AnonymousActivationStatus2.ANONYMOUS_ACTIVATION_UPDATE_NECESSARY.getCode()
  ),
  REGISTER_APP(
      "The current version of the App is not registered in the SSMS. Anonymous activation does not support App registration. Please register the App without anonymous activation in order to continue.",
      AnonymousActivationStatus2.ANONYMOUS_ACTIVATION_APP_NOT_REGISTERED.getCode()
  ),
  SSMS_NOT_REACHABLE(
      "There was a problem connecting to the SSMS servers. Please check your internet connection and try again. If the problem persists, please check the SSMS state and its reachability from another client.",
      AnonymousActivationStatus2.ANONYMOUS_ACTIVATION_SSMS_NOT_REACHABLE.getCode()
  ),
  ANONYMOUS_ACTIVATION_NOT_REACHABLE(
      "There was a problem connecting to the anonymous activation servers. Please check your internet connection and try again. If the problem persists, please check the SSMS state and its reachability from another client.",
      AnonymousActivationStatus2.ANONYMOUS_ACTIVATION_NOT_REACHABLE.getCode()
  ),
  SSL_ERROR(
      "There was a network security (SSL) problem connecting to our servers. Check trusted_certs.pem for valid certificates. Please check certificates for validity.",
      AnonymousActivationStatus2.ANONYMOUS_ACTIVATION_SSL_ERROR.getCode()
  ),
  BASIC_AUTHENTICATION_FAILED(
      "There was a network security (http Basic Authentication) problem connecting to our servers. Check if username/password used for anonymous activation matches the settings in SSMS.",
      AnonymousActivationStatus2.ANONYMOUS_ACTIVATION_BASIC_AUTHENTICATION_FAILED.getCode()
  );

  /**
   * Both fields are package-private and not final, so code in this package can reassign a key or
   * message on the shared constant, and getKey and getMessage return whatever value is current.
   */
  int key;
  String message;

  /**
   * Arguments come message first and key second, the reverse of the field order; every constant
   * above passes them in this order.
   */
  AnonymousActivationStatus(final String message, final int key) {
    this.key = key;
    this.message = message;
  }

  public int getKey() {
    return key;
  }

  public String getMessage() {
    return message;
  }
}

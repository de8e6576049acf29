package com.selrira.midapp.ast.sdk.sdkapi;

/**
 * Represents connection state of the MID SDK Core.
 */
public enum ConnectionState {

  /**
   * Only connected and disconnected states exist, with no intermediate value.
   */
  CONNECTED,
  DISCONNECTED
}

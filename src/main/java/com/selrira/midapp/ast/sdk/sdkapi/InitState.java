package com.selrira.midapp.ast.sdk.sdkapi;

/**
 * Represents initialization state of the MID SDK Core.
 */
public enum InitState {

  INITIALIZED,
  UNINITIALIZED;

  /**
   * Returns false when called with no arguments; a null array throws NullPointerException.
   */
  public boolean isAnyOf(final InitState... states) {

    for (final InitState each : states) {
      if (this == each) {
        return true;
      }
    }
    return false;
  }
}

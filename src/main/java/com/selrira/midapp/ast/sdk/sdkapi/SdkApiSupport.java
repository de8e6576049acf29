package com.selrira.midapp.ast.sdk.sdkapi;

import com.selrira.midapp.ast.api.enums.AstDeviceType;

import java.util.ArrayList;

import app.activation.ErrorSource;
import app.activation.Logger2;
import app.activation.NativeHttpChannel;
import app.activation.ClassEntryFactory;

/**
 * Static helpers for clearing shared cookies and reporting failures to the SDK as alerts.
 */
public class SdkApiSupport {

  private static final String
      logTag =
      Logger2.classTag(SdkApiSupport.class);

  /**
   * Builds one row per listed class from ClassEntryFactory.describeMethods; at present there is a
   * single row, for SharedCookieCleaner.
   */
  public static Object[][] getTestClasses() {
    ArrayList<Object[]> classes = new ArrayList<Object[]>();

    classes.add(ClassEntryFactory.describeMethods(SharedCookieCleaner.class));

    // Copying into a presized array yields the Object[][] shape that callers receive.
    Object[][] array = new Object[classes.size()][];
    classes.toArray(array);
    return array;
  }

  public static class SharedCookieCleaner {

    /**
     * sdkHandle is not read here. Any Throwable from clearing, Errors included, is logged and
     * turned into an alert instead of propagating.
     */
    public static void clearSharedCookies(final int sdkHandle) {
      try {
        NativeHttpChannel.clearCookies();
      } catch (Throwable th) {
        Logger2.LOG.beginEntry(logTag)
            .appendMarkedInt(10139)
            .appendThrowable(th).appendMarkedInt(10140)
            .newLine();
        showAlert(CookieClearErrorCode.UNCHECKED_EXCEPTION_ON_CLEAR_SHARED_COOKIES.getCode());
      }
    }
  }

  /**
   * Every alert is raised for the virtual device, with the JNI Java wrapper as the error source.
   */
  private static void showAlert(int alert) {
    new SdkInterface()
        .doAlert(AstDeviceType.VIRTUALDEVICE.getCode(), ErrorSource.JNI_JAVA_WRAPPER.getCode(),
            alert);
  }

  public static void clearCookiesIfNeeded() {

    SdkInterface sdk = new SdkInterface();

    // Clearing proceeds only when nb_15 returns -1; any other value returns without touching
    // cookies.
    if (sdk.nb_15() != -1) {
      return;
    }

    // The first element of the result is parsed as a decimal int: a non-numeric string throws
    // NumberFormatException.
    Integer sdkHandle = Integer.parseInt(sdk.nb_12(0L)[0]);
    SharedCookieCleaner.clearSharedCookies(sdkHandle);
  }
}

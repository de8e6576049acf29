/*
 * Reads, writes and compares string values in the private "AST_SDK" shared preferences file. Both
 * methods log the key first, then catch every exception and log it instead of throwing. putValue
 * stores one key, and valuesMatch reports whether two keys hold the same text.
 */
package app.activation;

import static app.activation.Logger2.LOG;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPreferences {
  public static final String LOCAL_PUSH_ID_KEY = "LOCAL_PUSH_ID";
  public static final String SSMS_PUSH_ID_KEY  = "SSMS_PUSH_ID";

  private static final String PREFS_NAME       = "AST_SDK";

  private static final String LOG_TAG          = Logger2.classTag(PushPreferences.class);

  public static boolean valuesMatch(Context context, String key, String key2) {

    boolean result = false;
    try {
      LOG.beginEntry(LOG_TAG)
        .appendMarkedInt(10016)
        .appendText(key)
        .appendMarkedInt(10017)
        .newLine();

      SharedPreferences mySharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

      // A missing first key gives false without reading the second key.
      if (mySharedPref.contains(key)) {
        String v1 = mySharedPref.getString(key, "KEY");
        // The two getString defaults differ, so a missing second key reads as "EQUALS_TO_KEY";
        // with the first key holding "abc", the comparison is false.
        String v2 = mySharedPref.getString(key2, "EQUALS_TO_KEY");
        if (v1.equals(v2)) {
          result = true;
          LOG.beginEntry(LOG_TAG)
            .appendMarkedInt(10019)
            .newLine();
        } else {
          result = false;
          LOG.beginEntry(LOG_TAG)
            .appendMarkedInt(10020)
            .newLine();
        }
      } else {
        result = false;
        LOG.beginEntry(LOG_TAG)
          .appendMarkedInt(10018)
          .newLine();
      }
    } catch (Exception e) {
      // Any exception, including one from a null context or key, also yields false.
      result = false;
      LOG.beginEntry(LOG_TAG)
        .appendMarkedInt(10021)
        .appendThrowable(e)
        .appendMarkedInt(10022)
        .newLine();
    }
    return result;
  }

  public static void putValue(Context context, String key, String value) {

    try {
      LOG.beginEntry(LOG_TAG)
        .appendMarkedInt(10010)
        .appendText(key)
        .appendMarkedInt(10011)
        .appendText(value)
        .appendMarkedInt(10012)
        .newLine();

      SharedPreferences mySharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      if (mySharedPref != null) {
        SharedPreferences.Editor edit = mySharedPref.edit();
        edit.putString(key, value);
        // commit writes synchronously; its boolean result is ignored, so the success entry below
        // is logged even if the write fails.
        edit.commit();
      }
      LOG.beginEntry(LOG_TAG)
        .appendMarkedInt(10013)
        .newLine();
    } catch (Exception e) {
      LOG.beginEntry(LOG_TAG)
        .appendMarkedInt(10014)
        .appendThrowable(e)
        .appendMarkedInt(10015)
        .newLine();
    }
  }

}

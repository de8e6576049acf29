package app.resource.ids;

import de.solsavia.meinesbk.R;

/**
 * Texts of the status cells and the web page screen.
 * Each field is the matching app resource; the values are compile-time constants, so they can
 * stand as case labels.
 */
public final class StringIds {
  public static final int chooseMailApp = R.string.chooseMailApp;
  
  public static final int dateFormat = R.string.dateFormat;
  
  public static final int dateLabelPrefix = R.string.dateLabelPrefix;
  
  public static final int noDate = R.string.noDate;
  
  public static final int noMailApp = R.string.noMailApp;

  private StringIds() {
  }
}

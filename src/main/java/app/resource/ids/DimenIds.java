package app.resource.ids;

import de.solsavia.meinesbk.R;

/**
 * Dimensions of the status cells.
 * Each field is the matching app resource; the values are compile-time constants, so they can
 * stand as case labels.
 */
public final class DimenIds {
  public static final int errorInset = R.dimen.errorInset;
  
  public static final int progressHeight = R.dimen.progressHeight;
  
  public static final int progressWidth = R.dimen.progressWidth;
  
  public static final int textSizeError = R.dimen.textSizeError;
  
  public static final int textSizeMain = R.dimen.textSizeMain;

  private DimenIds() {
  }
}

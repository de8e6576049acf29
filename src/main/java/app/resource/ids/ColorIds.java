package app.resource.ids;

import de.solsavia.meinesbk.R;

/**
 * Colours of the status cells.
 * Each field is the matching app resource; the values are compile-time constants, so they can
 * stand as case labels.
 */
public final class ColorIds {
  public static final int active = R.color.active;
  
  public static final int errorIcon = R.color.errorIcon;
  
  public static final int errorText = R.color.errorText;
  
  public static final int inactive = R.color.inactive;

  private ColorIds() {
  }
}

package app.resource.ids;

import de.solsavia.meinesbk.R;

/**
 * Drawables of the status cells.
 * Each field is the matching app resource; the values are compile-time constants, so they can
 * stand as case labels.
 */
public final class DrawableIds {
  public static final int errorIcon = R.drawable.error_icon;

  private DrawableIds() {
  }
}

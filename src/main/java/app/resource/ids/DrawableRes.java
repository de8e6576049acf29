package app.resource.ids;

import de.solsavia.meinesbk.R;

/**
 * Drawables of the document module.
 * Each field is the matching app resource; the values are compile-time constants, so they can
 * stand as case labels.
 */
public final class DrawableRes {
  public static final int badge = R.drawable.badge;
  
  public static final int category_selection_icon = R.drawable.category_selection_icon;
  
  public static final int crop_button_icon = R.drawable.crop_button_icon;
  
  public static final int divider = R.drawable.divider;
  
  public static final int ic_comment = R.drawable.ic_comment;
  
  public static final int ic_ds_button_release = R.drawable.ic_ds_button_release;
  
  public static final int ic_ds_button_release_semi_transparent = R.drawable.ic_ds_button_release_semi_transparent;
  
  public static final int ic_status_error = R.drawable.ic_status_error;
  
  public static final int rotate_button_icon = R.drawable.rotate_button_icon;
  
  public static final int selectionBackground = R.drawable.selection_background;

  private DrawableRes() {
  }
}

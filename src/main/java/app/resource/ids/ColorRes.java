/*
 * Colour resource ids for the document screens, kept in a final class that cannot be instantiated.
 * The values are resource ids, not ARGB colours. They must be resolved through a Context or
 * Resources lookup before going to anything that expects a colour, or an unrelated colour appears.
 */
package app.resource.ids;

import de.solsavia.meinesbk.R;

/**
 * Colours of the document module.
 * Each field is the matching app resource; the values are compile-time constants, so they can
 * stand as case labels.
 */
public final class ColorRes {
  public static final int action_mode_bar_color = R.color.action_mode_bar_color;
  
  public static final int action_mode_icon_color = R.color.action_mode_icon_color;
  
  public static final int action_mode_title_color = R.color.action_mode_title_color;
  
  public static final int buttonBackground = R.color.buttonBackground;
  
  /**
   * This field and switchTrackUnchecked below are two separate resources, so changing one colour
   * leaves the other as it is.
   */
  public static final int control_switch_track_off = R.color.control_switch_track_off;
  
  public static final int documentUploadingBackground = R.color.documentUploadingBackground;
  
  public static final int document_cell_background = R.color.document_cell_background;
  
  /**
   * This is a separate resource from document_cell_background above, so restyling the cells in
   * both states means editing both.
   */
  public static final int document_cell_background_not_editable = R.color.document_cell_background_not_editable;
  
  public static final int document_contract_missing_text = R.color.document_contract_missing_text;
  
  public static final int document_contract_text = R.color.document_contract_text;
  
  /**
   * The error and plain status text colours are independent resources.
   */
  public static final int document_status_error_text = R.color.document_status_error_text;
  
  public static final int document_status_text = R.color.document_status_text;
  
  public static final int edit_mode_text = R.color.edit_mode_text;
  
  public static final int mainColor = R.color.mainColor;
  
  public static final int page_counter_white = R.color.page_counter_white;
  
  public static final int previewFrameBackground = R.color.previewFrameBackground;
  
  public static final int switchTrackUnchecked = R.color.switchTrackUnchecked;
  
  public static final int thumbnailBackground = R.color.thumbnailBackground;

  private ColorRes() {
  }
}

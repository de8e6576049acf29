/*
 * Dimension resource ids for the document module's cards, text, thumbnails and progress bars. Each
 * int identifies a resource, not a size, so code must read it through Resources, for example
 * getDimensionPixelSize for a pixel length, before use. Field names keep the spelling of their
 * resource, which mixes snake case and camel case, and the fields are listed in case-sensitive
 * name order.
 */
package app.resource.ids;

import de.solsavia.meinesbk.R;

/**
 * Dimensions of the document module.
 * Each field is the matching app resource; the values are compile-time constants, so they can
 * stand as case labels.
 */
public final class DimenRes {
  public static final int add_page_card_corner_radius = R.dimen.add_page_card_corner_radius;
  
  public static final int add_page_card_margin = R.dimen.add_page_card_margin;
  
  public static final int buttonPadding = R.dimen.buttonPadding;
  
  public static final int cardMargin = R.dimen.cardMargin;
  
  public static final int cardRadius = R.dimen.cardRadius;
  
  public static final int contractNameTextSize = R.dimen.contractNameTextSize;
  
  public static final int contractSubtitleTextSize = R.dimen.contractSubtitleTextSize;
  
  public static final int document_contract_text_size = R.dimen.document_contract_text_size;
  
  public static final int document_headline_text_size = R.dimen.document_headline_text_size;
  
  public static final int document_status_text_size = R.dimen.document_status_text_size;
  
  public static final int fieldTextSize = R.dimen.fieldTextSize;
  
  public static final int galleryMargin = R.dimen.galleryMargin;
  
  public static final int input_text_size = R.dimen.input_text_size;
  
  public static final int page_counter_text_size = R.dimen.page_counter_text_size;
  
  /**
   * This is a separate resource from page_counter_text_size above, so changing one size does not
   * affect the other.
   */
  public static final int page_counter_text_size_small = R.dimen.page_counter_text_size_small;
  
  public static final int previewFrameMargin = R.dimen.previewFrameMargin;
  
  /**
   * The divider and the step each have their own height and width ids, four resources in all, so
   * resizing a step means changing both of its values.
   */
  public static final int progress_bar_divider_height = R.dimen.progress_bar_divider_height;
  
  public static final int progress_bar_divider_width = R.dimen.progress_bar_divider_width;
  
  public static final int progress_bar_step_height = R.dimen.progress_bar_step_height;
  
  public static final int progress_bar_step_width = R.dimen.progress_bar_step_width;
  
  public static final int selectionPadding = R.dimen.selectionPadding;
  
  /**
   * thumbnailMargin, thumbnailMarginHorizontal and thumbnailMarginVertical are three independent
   * resources; none is derived from another.
   */
  public static final int thumbnailMargin = R.dimen.thumbnailMargin;
  
  public static final int thumbnailMarginHorizontal = R.dimen.thumbnailMarginHorizontal;
  
  public static final int thumbnailMarginVertical = R.dimen.thumbnailMarginVertical;
  
  public static final int thumbnailSize = R.dimen.thumbnailSize;

  private DimenRes() {
  }
}

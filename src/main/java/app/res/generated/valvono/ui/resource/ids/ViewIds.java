/*
 * Ids for the views and menu items of the document info screen: text inputs with their surrounding
 * layouts, the pages list, the tabs, the pager and the send button. Each value is a resource id,
 * used for lookups and comparisons rather than as data.
 */
package app.res.generated.valvono.ui.resource.ids;

import de.solsavia.meinesbk.R;

/**
 * View and menu item ids of the document info screen.
 * Each field is the matching app resource; the values are compile-time constants, so they can
 * stand as case labels.
 */
public final class ViewIds {
  /**
   * Each text input and its ..._layout id name two different views, so the pair must not be
   * swapped.
   */
  public static final int category_text_input = R.id.category_text_input;
  
  public static final int category_text_input_layout = R.id.category_text_input_layout;
  
  public static final int field_group_holder = R.id.field_group_holder;
  
  public static final int iban_area = R.id.iban_area;
  
  public static final int iban_text_input = R.id.iban_text_input;
  
  public static final int iban_text_input_layout = R.id.iban_text_input_layout;
  
  public static final int menu_item_confirm = R.id.menu_item_confirm;
  
  public static final int menu_item_delete = R.id.menu_item_delete;
  
  /**
   * The field name differs from the resource here, which is documentPageImage. The same holds for
   * tab_layout and view_pager below, which hold the same ids as Ids.documentTabLayout and
   * Ids.documentViewPager.
   */
  public static final int page_image = R.id.documentPageImage;
  
  public static final int page_selection_overlay = R.id.page_selection_overlay;
  
  public static final int pages_header = R.id.pages_header;
  
  public static final int pages_recycler_view = R.id.pages_recycler_view;
  
  public static final int receiver_text_input = R.id.receiver_text_input;
  
  public static final int receiver_text_input_layout = R.id.receiver_text_input_layout;
  
  public static final int remark_text_input = R.id.remark_text_input;
  
  public static final int remark_text_input_layout = R.id.remark_text_input_layout;
  
  public static final int send_button = R.id.send_button;
  
  public static final int tab_layout = R.id.documentTabLayout;
  
  public static final int view_pager = R.id.documentViewPager;

  /**
   * This class shares its simple name with app.resource.ids.ViewIds, so a file using both must
   * qualify one of them.
   */
  private ViewIds() {
  }
}

package app.resource.ids;

import de.solsavia.meinesbk.R;

/**
 * Menus of the document module.
 * Each field is the matching app resource; the values are compile-time constants, so they can
 * stand as case labels.
 */
public final class MenuIds {
  public static final int crop = R.menu.crop;
  
  public static final int documentMenu = R.menu.document_menu;
  
  public static final int document_info_menu = R.menu.document_info_menu;
  
  public static final int document_pages_action_mode = R.menu.document_pages_action_mode;
  
  public static final int live_scan_menu = R.menu.live_scan_menu;
  
  public static final int menuMyDocuments = R.menu.menu_my_documents;
  
  public static final int menu_image_edit = R.menu.menu_image_edit;
  
  public static final int website = R.menu.website;

  private MenuIds() {
  }
}

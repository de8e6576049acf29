/*
 * Layout resource ids for inflating the document module's activity, fragments, list items and
 * cards. Three fields use constant-case names, while the rest follow the resource file name or a
 * camel-case form of it. The file behind a field is found by converting its name to lower snake
 * case, for example activityMain to activity_main.
 */
package app.resource.ids;

import de.solsavia.meinesbk.R;

/**
 * Layouts of the document module.
 * Each field is the matching app resource; the values are compile-time constants, so they can
 * stand as case labels.
 */
public final class LayoutIds {
  /**
   * The upper-case names sort before every lower-case one in case-sensitive order, which is why
   * these three head the list.
   */
  public static final int ADD_DOCUMENT_CARD = R.layout.add_document_card;
  
  public static final int DOCUMENT_CARD = R.layout.document_card;
  
  public static final int SECTION_HEADER = R.layout.section_header;
  
  public static final int activityMain = R.layout.activity_main;
  
  public static final int add_page_card = R.layout.add_page_card;
  
  public static final int asyncImageLayout = R.layout.async_image_layout;
  
  public static final int contractItem = R.layout.contract_item;
  
  public static final int documentPageItem = R.layout.document_page_item;
  
  public static final int documentStatusFragment = R.layout.document_status_fragment;
  
  public static final int documentStatusItem = R.layout.document_status_item;
  
  public static final int fieldGroup = R.layout.field_group;
  
  public static final int fieldItem = R.layout.field_item;
  
  public static final int fragmentCrop = R.layout.fragment_crop;
  
  public static final int fragmentDocument = R.layout.fragment_document;
  
  public static final int fragmentDocumentMessages = R.layout.fragment_document_messages;
  
  public static final int fragmentMyDocuments = R.layout.fragment_my_documents;
  
  public static final int fragment_contracts = R.layout.fragment_contracts;
  
  public static final int fragment_document_info = R.layout.fragment_document_info;
  
  public static final int fragment_image_edit = R.layout.fragment_image_edit;
  
  public static final int fragment_live_scan = R.layout.fragment_live_scan;
  
  public static final int galleryItem = R.layout.gallery_item;
  
  public static final int galleryLayout = R.layout.gallery_layout;
  
  public static final int hint_fragment = R.layout.hint_fragment;
  
  public static final int hint_view = R.layout.hint_view;
  
  public static final int imageFragment = R.layout.image_fragment;
  
  public static final int statusCell = R.layout.status_cell;
  
  /**
   * website shares its name with MenuIds.website in this package, but one is a layout and the
   * other a menu, so the two values are not interchangeable.
   */
  public static final int website = R.layout.website;

  private LayoutIds() {
  }
}

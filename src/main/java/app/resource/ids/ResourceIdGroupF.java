package app.resource.ids;

import de.solsavia.meinesbk.R;

/**
 * View ids of the document cards and their section headers.
 * Each field is the matching app resource; the values are compile-time constants, so they can
 * stand as case labels.
 */
public final class ResourceIdGroupF {
  public static final int divided_progress_bar = R.id.divided_progress_bar;
  
  public static final int document_badge_label = R.id.document_badge_label;
  
  public static final int document_button_delete = R.id.document_button_delete;
  
  public static final int document_button_send = R.id.document_button_send;
  
  public static final int document_comments_label = R.id.document_comments_label;
  
  public static final int document_contract_label = R.id.document_contract_label;
  
  public static final int document_headline_date_label = R.id.document_headline_date_label;
  
  public static final int document_image_view = R.id.document_image_view;
  
  public static final int document_page_label_colored = R.id.document_page_label_colored;
  
  public static final int document_page_label_white = R.id.document_page_label_white;
  
  public static final int document_status_label = R.id.document_status_label;
  
  public static final int documents_list_item_layout = R.id.documents_list_item_layout;
  
  public static final int documents_section_header = R.id.documents_section_header;
  
  public static final int progress_bar_layout = R.id.progress_bar_layout;
  
  public static final int upload_progress_bar = R.id.upload_progress_bar;

  private ResourceIdGroupF() {
  }
}

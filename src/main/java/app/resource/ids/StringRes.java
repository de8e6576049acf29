/*
 * String resource ids for the document module's dialogs, titles, labels, sort options and error
 * messages. Each int is an id that must be turned into text through a Context or Resources lookup
 * such as getString. Used directly where text is expected, it would show a number or call the
 * wrong overload. Fields are in case-sensitive name order, so NO_CONTRACT and the upper-case sort
 * keys come before all lower-case names.
 */
package app.resource.ids;

import de.solsavia.meinesbk.R;

/**
 * Texts of the document module.
 * Each field is the matching app resource; the values are compile-time constants, so they can
 * stand as case labels.
 */
public final class StringRes {
  public static final int NO_CONTRACT = R.string.NO_CONTRACT;
  
  public static final int SORTING_BASE_TITLE = R.string.SORTING_BASE_TITLE;
  
  public static final int SORT_BY_DATE_ASC = R.string.SORT_BY_DATE_ASC;
  
  public static final int SORT_BY_DATE_DESC = R.string.SORT_BY_DATE_DESC;
  
  public static final int SORT_BY_STATUS = R.string.SORT_BY_STATUS;
  
  public static final int camera_permission_message = R.string.camera_permission_message;
  
  public static final int cancelButton = R.string.cancelButton;
  
  /**
   * The cancel-document alert has separate resources for its title, message, no-pages message and
   * two buttons, so a wording change may touch all five.
   */
  public static final int cancel_document_alert_confirm_button = R.string.cancel_document_alert_confirm_button;
  
  public static final int cancel_document_alert_dismiss_button = R.string.cancel_document_alert_dismiss_button;
  
  public static final int cancel_document_alert_message = R.string.cancel_document_alert_message;
  
  public static final int cancel_document_alert_message_no_pages = R.string.cancel_document_alert_message_no_pages;
  
  public static final int cancel_document_alert_title = R.string.cancel_document_alert_title;
  
  /**
   * capture_spinner, save_page_spinner and cropProgress each have their own title and message ids;
   * none reuses another's text.
   */
  public static final int capture_spinner_message = R.string.capture_spinner_message;
  
  public static final int capture_spinner_title = R.string.capture_spinner_title;
  
  /**
   * The unsharp-capture texts are split into title, message, continue and retake resources, each
   * looked up on its own.
   */
  public static final int capture_unsharp_continue = R.string.capture_unsharp_continue;
  
  public static final int capture_unsharp_message = R.string.capture_unsharp_message;
  
  public static final int capture_unsharp_retake = R.string.capture_unsharp_retake;
  
  public static final int capture_unsharp_title = R.string.capture_unsharp_title;
  
  public static final int category_placeholder = R.string.category_placeholder;
  
  public static final int category_placeholder_sent = R.string.category_placeholder_sent;
  
  public static final int contract_none_sent = R.string.contract_none_sent;
  
  public static final int contract_not_selected = R.string.contract_not_selected;
  
  /**
   * This is held as a string resource, so its value can vary with the device locale; the actual
   * pattern lives in the resource file.
   */
  public static final int creationDateFormat = R.string.creationDateFormat;
  
  public static final int cropProgressMessage = R.string.cropProgressMessage;
  
  public static final int cropProgressTitle = R.string.cropProgressTitle;
  
  public static final int cropToolbarTitle = R.string.cropToolbarTitle;
  
  public static final int crop_button_content_description = R.string.crop_button_content_description;
  
  public static final int crop_button_title = R.string.crop_button_title;
  
  /**
   * Two independent sets of delete-document texts follow, deleteDocumentAlert... and
   * deleteDocument..., each with its own title, message and buttons. Edits to one set do not carry
   * over to the other.
   */
  public static final int deleteDocumentAlertCancel = R.string.deleteDocumentAlertCancel;
  
  public static final int deleteDocumentAlertConfirm = R.string.deleteDocumentAlertConfirm;
  
  public static final int deleteDocumentAlertMessage = R.string.deleteDocumentAlertMessage;
  
  public static final int deleteDocumentAlertTitle = R.string.deleteDocumentAlertTitle;
  
  public static final int deleteDocumentMessage = R.string.deleteDocumentMessage;
  
  public static final int deleteDocumentNegativeButton = R.string.deleteDocumentNegativeButton;
  
  public static final int deleteDocumentPositiveButton = R.string.deleteDocumentPositiveButton;
  
  public static final int deleteDocumentTitle = R.string.deleteDocumentTitle;
  
  /**
   * Only one title id, delete_pages_alert_title, appears among the page-deletion texts, while the
   * all-pages and selected-pages cases each have their own message, confirm and cancel ids.
   */
  public static final int delete_all_pages_alert_cancel = R.string.delete_all_pages_alert_cancel;
  
  public static final int delete_all_pages_alert_confirm = R.string.delete_all_pages_alert_confirm;
  
  public static final int delete_all_pages_alert_message = R.string.delete_all_pages_alert_message;
  
  public static final int delete_pages_alert_title = R.string.delete_pages_alert_title;
  
  public static final int delete_selected_pages_alert_cancel = R.string.delete_selected_pages_alert_cancel;
  
  public static final int delete_selected_pages_alert_confirm = R.string.delete_selected_pages_alert_confirm;
  
  public static final int delete_selected_pages_alert_message = R.string.delete_selected_pages_alert_message;
  
  public static final int depositor_invalid_error = R.string.depositor_invalid_error;
  
  public static final int documentStatusTabTitle = R.string.documentStatusTabTitle;
  
  public static final int documentToolbarTitleFormat = R.string.documentToolbarTitleFormat;
  
  public static final int document_headline_date = R.string.document_headline_date;
  
  public static final int document_info_tab_title = R.string.document_info_tab_title;
  
  public static final int document_status_description = R.string.document_status_description;
  
  /**
   * iban_invalid_error and iban_not_valid_message are separate resources, so changing one text
   * leaves the other unchanged.
   */
  public static final int iban_invalid_error = R.string.iban_invalid_error;
  
  public static final int iban_not_valid_message = R.string.iban_not_valid_message;
  
  public static final int image_edit_title = R.string.image_edit_title;
  
  public static final int live_scan_title = R.string.live_scan_title;
  
  public static final int loading_contracts_caption = R.string.loading_contracts_caption;
  
  public static final int loading_contracts_message = R.string.loading_contracts_message;
  
  public static final int messagesTabTitle = R.string.messagesTabTitle;
  
  public static final int myDocumentsTitle = R.string.myDocumentsTitle;
  
  /**
   * ofPages, pageLabel and pages_label are three distinct resources despite their similar names.
   */
  public static final int ofPages = R.string.ofPages;
  
  public static final int pageLabel = R.string.pageLabel;
  
  public static final int pages_label = R.string.pages_label;
  
  public static final int redo_alert_confirm_button = R.string.redo_alert_confirm_button;
  
  public static final int redo_alert_dismiss_button = R.string.redo_alert_dismiss_button;
  
  public static final int redo_alert_message = R.string.redo_alert_message;
  
  public static final int redo_alert_title = R.string.redo_alert_title;
  
  public static final int redo_button_content_description = R.string.redo_button_content_description;
  
  public static final int rotate_button_content_description = R.string.rotate_button_content_description;
  
  public static final int rotate_button_title = R.string.rotate_button_title;
  
  public static final int save_page_button_content_description = R.string.save_page_button_content_description;
  
  public static final int save_page_spinner_message = R.string.save_page_spinner_message;
  
  public static final int save_page_spinner_title = R.string.save_page_spinner_title;
  
  public static final int selectedCount = R.string.selectedCount;
  
  /**
   * The send-document message comes in start, middle and end pieces, listed alphabetically as end,
   * middle, start. The send_dialog_message set below has its own three resources.
   */
  public static final int sendDocumentMessageEnd = R.string.sendDocumentMessageEnd;
  
  public static final int sendDocumentMessageMiddle = R.string.sendDocumentMessageMiddle;
  
  public static final int sendDocumentMessageStart = R.string.sendDocumentMessageStart;
  
  public static final int sendDocumentPositiveButton = R.string.sendDocumentPositiveButton;
  
  public static final int sendDocumentTitle = R.string.sendDocumentTitle;
  
  public static final int send_button_description = R.string.send_button_description;
  
  public static final int send_dialog_cancel = R.string.send_dialog_cancel;
  
  public static final int send_dialog_message_end = R.string.send_dialog_message_end;
  
  public static final int send_dialog_message_middle = R.string.send_dialog_message_middle;
  
  public static final int send_dialog_message_start = R.string.send_dialog_message_start;
  
  public static final int send_dialog_send = R.string.send_dialog_send;
  
  public static final int send_dialog_title = R.string.send_dialog_title;
  
  public static final int sortDocumentsPositiveButton = R.string.sortDocumentsPositiveButton;
  
  public static final int sortDocumentsTitle = R.string.sortDocumentsTitle;
  
  /**
   * The sort options are listed by name, so Fourth sits between First and Second; this order says
   * nothing about their order on screen.
   */
  public static final int sortOptionFirst = R.string.sortOptionFirst;
  
  public static final int sortOptionFourth = R.string.sortOptionFourth;
  
  public static final int sortOptionSecond = R.string.sortOptionSecond;
  
  public static final int sortOptionThird = R.string.sortOptionThird;
  
  public static final int unavailableCameraMessage = R.string.unavailableCameraMessage;

  /**
   * The private constructor leaves no way to create an instance from outside, so the fields are
   * reached only through the class name.
   */
  private StringRes() {
  }
}

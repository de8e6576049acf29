/*
 * View and menu item ids of the document module's camera, crop, gallery, hint, tutorial, status,
 * contract and web screens. The class shares its simple name with
 * app.res.generated.valvono.ui.resource.ids.ViewIds, so a file needing both must import one and
 * qualify the other. Fields are in case-sensitive name order, and all but thumbnailImage carry the
 * same name as their resource.
 */
package app.resource.ids;

import de.solsavia.meinesbk.R;

/**
 * View and menu item ids of the document module.
 * Each field is the matching app resource; the values are compile-time constants, so they can
 * stand as case labels.
 */
public final class ViewIds {
  public static final int action_cancel_document_creation = R.id.action_cancel_document_creation;
  
  public static final int action_delete_pages = R.id.action_delete_pages;
  
  /**
   * The Auto, Off and On flashlight actions each have a distinct id, so a switch on the selected
   * item needs a case for each of the three.
   */
  public static final int action_flashlightAuto = R.id.action_flashlightAuto;
  
  public static final int action_flashlightOff = R.id.action_flashlightOff;
  
  public static final int action_flashlightOn = R.id.action_flashlightOn;
  
  public static final int animatedRectangle = R.id.animatedRectangle;
  
  /**
   * This id and frameLayout_cameraPreviewFrame below are two different ids despite both naming a
   * preview frame; swapping them finds a different view or none.
   */
  public static final int cameraPreviewFrame_previewFrame = R.id.cameraPreviewFrame_previewFrame;
  
  public static final int captured_image_gallery_view = R.id.captured_image_gallery_view;
  
  public static final int contract_info_button = R.id.contract_info_button;
  
  public static final int contract_request_timeout_warning_label = R.id.contract_request_timeout_warning_label;
  
  public static final int contract_selection_info_label = R.id.contract_selection_info_label;
  
  public static final int contracts_recycler_view = R.id.contracts_recycler_view;
  
  public static final int deleteDocument = R.id.deleteDocument;
  
  public static final int descriptionLabel = R.id.descriptionLabel;
  
  public static final int documentRecyclerView = R.id.documentRecyclerView;
  
  /**
   * documentStatusCreationDate and statusDateLabel are separate ids, each naming its own view.
   */
  public static final int documentStatusCreationDate = R.id.documentStatusCreationDate;
  
  public static final int documentStatusList = R.id.documentStatusList;
  
  public static final int error_message_label = R.id.error_message_label;
  
  public static final int fieldGroupLayout = R.id.fieldGroupLayout;
  
  public static final int fieldInput = R.id.fieldInput;
  
  public static final int fieldInputLayout = R.id.fieldInputLayout;
  
  public static final int footer_layout = R.id.footer_layout;
  
  public static final int frameLayout_cameraPreviewFrame = R.id.frameLayout_cameraPreviewFrame;
  
  public static final int galleryContainer = R.id.galleryContainer;
  
  public static final int galleryViewPager = R.id.galleryViewPager;
  
  /**
   * hintView_hint is distinct from the hint_* ids that follow, and hint_web_view is distinct from
   * webView further down.
   */
  public static final int hintView_hint = R.id.hintView_hint;
  
  public static final int hint_button = R.id.hint_button;
  
  public static final int hint_drag_bar = R.id.hint_drag_bar;
  
  public static final int hint_image_view = R.id.hint_image_view;
  
  public static final int hint_text = R.id.hint_text;
  
  public static final int hint_title = R.id.hint_title;
  
  public static final int hint_web_view = R.id.hint_web_view;
  
  public static final int imageLayout = R.id.imageLayout;
  
  public static final int imageView = R.id.imageView;
  
  public static final int image_edit_tutorial_view = R.id.image_edit_tutorial_view;
  
  public static final int largeImage = R.id.largeImage;
  
  public static final int liveScanTutorialView = R.id.liveScanTutorialView;
  
  /**
   * The four menu ids sit together here only because of name order, not because they belong to one
   * menu.
   */
  public static final int menuCancel = R.id.menuCancel;
  
  public static final int menuInfo = R.id.menuInfo;
  
  public static final int menuRefresh = R.id.menuRefresh;
  
  public static final int menuSortDocuments = R.id.menuSortDocuments;
  
  public static final int no_contracts_warning_label = R.id.no_contracts_warning_label;
  
  public static final int pdf_import_button = R.id.pdf_import_button;
  
  public static final int processMultiPageDocument = R.id.processMultiPageDocument;
  
  public static final int progressBar = R.id.progressBar;
  
  public static final int redo_button = R.id.redo_button;
  
  public static final int releaserImageButton = R.id.releaserImageButton;
  
  public static final int save_page_button = R.id.save_page_button;
  
  public static final int statusDateLabel = R.id.statusDateLabel;
  
  public static final int statusErrorImageView = R.id.statusErrorImageView;
  
  public static final int statusProgressView = R.id.statusProgressView;
  
  public static final int statusTextLabel = R.id.statusTextLabel;
  
  public static final int swipeRefreshLayout = R.id.swipeRefreshLayout;
  
  /**
   * This is the one field whose name differs from its resource; layout files refer to this view as
   * galleryImage, not thumbnailImage.
   */
  public static final int thumbnailImage = R.id.galleryImage;
  
  public static final int thumbnailLayout = R.id.thumbnailLayout;
  
  public static final int thumbnailScrollView = R.id.thumbnailScrollView;
  
  public static final int topShadow = R.id.topShadow;
  
  /**
   * tutorialPageIndicator, tutorialPageIndicatorHolder, tutorial_page_indicator and
   * tutorial_page_indicator_layout are four distinct ids. The camel-case and snake-case spellings
   * do not name the same view.
   */
  public static final int tutorialHolder = R.id.tutorialHolder;
  
  public static final int tutorialPageIndicator = R.id.tutorialPageIndicator;
  
  public static final int tutorialPageIndicatorHolder = R.id.tutorialPageIndicatorHolder;
  
  public static final int tutorialViewPager = R.id.tutorialViewPager;
  
  public static final int tutorial_page_indicator = R.id.tutorial_page_indicator;
  
  public static final int tutorial_page_indicator_layout = R.id.tutorial_page_indicator_layout;
  
  public static final int tutorial_web_view_pager = R.id.tutorial_web_view_pager;
  
  /**
   * webViewPager and tutorial_web_view_pager are separate ids, as are webViewPageIndicator and the
   * tutorial indicators above.
   */
  public static final int webView = R.id.webView;
  
  public static final int webViewPageIndicator = R.id.webViewPageIndicator;
  
  public static final int webViewPager = R.id.webViewPager;

  private ViewIds() {
  }
}

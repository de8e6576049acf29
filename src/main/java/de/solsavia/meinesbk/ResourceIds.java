/*
 * Holds int id constants in two groups: a lettered series of literal values (resourceIdA,
 * resourceIdA0, resourceIdLowerA2 and so on) and named fields that copy their values from R.id,
 * plus a few aliases that reuse the formFinish ids. The class has no methods and no instance
 * state; other code reads the static fields directly. The literal group is fixed in this source.
 * Each R.id field takes whatever value R.id holds at build time, so only that second group follows
 * changes to the layout ids.
 */
package de.solsavia.meinesbk;

public final class ResourceIds {
  /**
   * Each literal here is a compile-time constant, so the compiler copies the number into every
   * class that reads it; after a value changes, callers must be recompiled or they keep the old
   * number.
   */
  public static final int resourceIdA = 2131296476;
  
  /**
   * Uppercase fields form three series: bare letter, letter plus 0 and letter plus 1. Within each
   * letter the values rise in that order, e.g. resourceIdA 2131296476 < resourceIdA0 2131296814 <
   * resourceIdA1 2131297053.
   */
  public static final int resourceIdA0 = 2131296814;
  
  public static final int resourceIdA1 = 2131297053;
  
  public static final int resourceIdB = 2131296477;
  
  public static final int resourceIdB0 = 2131296815;
  
  public static final int resourceIdB1 = 2131297054;
  
  public static final int resourceIdC = 2131296478;
  
  public static final int resourceIdC0 = 2131296816;
  
  public static final int resourceIdC1 = 2131297055;
  
  public static final int resourceIdD = 2131296480;
  
  public static final int resourceIdD0 = 2131296817;
  
  public static final int resourceIdD1 = 2131297056;
  
  public static final int resourceIdE = 2131296481;
  
  public static final int resourceIdE0 = 2131296818;
  
  public static final int resourceIdE1 = 2131297057;
  
  public static final int resourceIdF = 2131296482;
  
  public static final int resourceIdF0 = 2131296819;
  
  public static final int resourceIdF1 = 2131297058;
  
  public static final int resourceIdG = 2131296485;
  
  public static final int resourceIdG0 = 2131296820;
  
  public static final int resourceIdG1 = 2131297059;
  
  public static final int resourceIdH = 2131296487;
  
  public static final int resourceIdH0 = 2131296821;
  
  public static final int resourceIdH1 = 2131297060;
  
  public static final int resourceIdI = 2131296488;
  
  public static final int resourceIdI0 = 2131296822;
  
  public static final int resourceIdI1 = 2131297061;
  
  public static final int resourceIdJ = 2131296489;
  
  public static final int resourceIdJ0 = 2131296823;
  
  public static final int resourceIdJ1 = 2131297062;
  
  public static final int resourceIdK = 2131296490;
  
  public static final int resourceIdK0 = 2131296824;
  
  public static final int resourceIdK1 = 2131297063;
  
  public static final int resourceIdL = 2131296492;
  
  public static final int resourceIdL0 = 2131296825;
  
  public static final int resourceIdL1 = 2131297064;
  
  public static final int resourceIdM = 2131296493;
  
  public static final int resourceIdM0 = 2131296827;
  
  public static final int resourceIdM1 = 2131297065;
  
  public static final int resourceIdN = 2131296494;
  
  public static final int resourceIdN0 = 2131296828;
  
  public static final int resourceIdN1 = 2131297077;
  
  public static final int resourceIdO = 2131296495;
  
  public static final int resourceIdO0 = 2131296830;
  
  public static final int resourceIdO1 = 2131297124;
  
  public static final int resourceIdP = 2131296496;
  
  public static final int resourceIdP0 = 2131296903;
  
  public static final int resourceIdP1 = 2131297170;
  
  public static final int resourceIdQ = 2131296497;
  
  public static final int resourceIdQ0 = 2131296904;
  
  public static final int resourceIdQ1 = 2131297171;
  
  public static final int resourceIdR = 2131296498;
  
  public static final int resourceIdR0 = 2131296905;
  
  public static final int resourceIdR1 = 2131297172;
  
  public static final int resourceIdS = 2131296500;
  
  public static final int resourceIdS0 = 2131296906;
  
  public static final int resourceIdS1 = 2131297173;
  
  public static final int resourceIdT = 2131296501;
  
  public static final int resourceIdT0 = 2131296921;
  
  public static final int resourceIdT1 = 2131297188;
  
  public static final int resourceIdU = 2131296502;
  
  public static final int resourceIdU0 = 2131296923;
  
  public static final int resourceIdU1 = 2131297193;
  
  public static final int resourceIdV = 2131296503;
  
  public static final int resourceIdV0 = 2131296931;
  
  public static final int resourceIdV1 = 2131297223;
  
  /**
   * Gaps between neighbours vary: resourceIdV is 2131296503 but resourceIdW is 2131296510. No
   * offset formula maps a letter to its value, so each one must be looked up by name.
   */
  public static final int resourceIdW = 2131296510;
  
  public static final int resourceIdW0 = 2131296935;
  
  public static final int resourceIdW1 = 2131297227;
  
  public static final int resourceIdX = 2131296513;
  
  public static final int resourceIdX0 = 2131296936;
  
  public static final int resourceIdX1 = 2131297228;
  
  public static final int resourceIdY = 2131296521;
  
  public static final int resourceIdY0 = 2131296937;
  
  public static final int resourceIdY1 = 2131297229;
  
  /**
   * The literals can be taken in this order: lowercase bare, uppercase bare, lowercase 0,
   * uppercase 0, lowercase 1, uppercase 1, lowercase 2. In that order each value is larger than
   * the one before it, so no two fields in this group share a value; for example, resourceIdZ
   * 2131296558 is one less than resourceIdLowerA0.
   */
  public static final int resourceIdZ = 2131296558;
  
  public static final int resourceIdZ0 = 2131296938;
  
  public static final int resourceIdZ1 = 2131297234;
  
  /**
   * The lowercase bare series sits entirely below the uppercase one: resourceIdLowerZ 2131296475
   * is one less than resourceIdA 2131296476, so no integer lies between the two series.
   */
  public static final int resourceIdLowerA = 2131296310;
  
  public static final int resourceIdLowerA0 = 2131296559;
  
  public static final int resourceIdLowerA1 = 2131296939;
  
  /**
   * Only the letters A, B and C have a lowercase field with suffix 2, and these three (2131297235
   * to 2131297237) are the largest literals in the class.
   */
  public static final int resourceIdLowerA2 = 2131297235;
  
  public static final int resourceIdLowerB = 2131296339;
  
  public static final int resourceIdLowerB0 = 2131296589;
  
  public static final int resourceIdLowerB1 = 2131296942;
  
  public static final int resourceIdLowerB2 = 2131297236;
  
  public static final int resourceIdLowerC = 2131296340;
  
  public static final int resourceIdLowerC0 = 2131296590;
  
  public static final int resourceIdLowerC1 = 2131296943;
  
  public static final int resourceIdLowerC2 = 2131297237;
  
  /**
   * From D onward each lowercase letter has only the bare, 0 and 1 fields, so code that loops over
   * suffix 2 must stop after C.
   */
  public static final int resourceIdLowerD = 2131296343;
  
  public static final int resourceIdLowerD0 = 2131296591;
  
  public static final int resourceIdLowerD1 = 2131296944;
  
  public static final int resourceIdLowerE = 2131296344;
  
  public static final int resourceIdLowerE0 = 2131296594;
  
  public static final int resourceIdLowerE1 = 2131296945;
  
  public static final int resourceIdLowerF = 2131296345;
  
  public static final int resourceIdLowerF0 = 2131296618;
  
  public static final int resourceIdLowerF1 = 2131296946;
  
  public static final int resourceIdLowerG = 2131296346;
  
  public static final int resourceIdLowerG0 = 2131296625;
  
  public static final int resourceIdLowerG1 = 2131296949;
  
  public static final int resourceIdLowerH = 2131296347;
  
  public static final int resourceIdLowerH0 = 2131296626;
  
  public static final int resourceIdLowerH1 = 2131296954;
  
  public static final int resourceIdLowerI = 2131296349;
  
  public static final int resourceIdLowerI0 = 2131296627;
  
  public static final int resourceIdLowerI1 = 2131296955;
  
  public static final int resourceIdLowerJ = 2131296355;
  
  public static final int resourceIdLowerJ0 = 2131296628;
  
  public static final int resourceIdLowerJ1 = 2131296956;
  
  public static final int resourceIdLowerK = 2131296356;
  
  public static final int resourceIdLowerK0 = 2131296630;
  
  public static final int resourceIdLowerK1 = 2131296979;
  
  public static final int resourceIdLowerL = 2131296357;
  
  public static final int resourceIdLowerL0 = 2131296631;
  
  public static final int resourceIdLowerL1 = 2131296980;
  
  public static final int resourceIdLowerM = 2131296360;
  
  public static final int resourceIdLowerM0 = 2131296633;
  
  public static final int resourceIdLowerM1 = 2131296988;
  
  public static final int resourceIdLowerN = 2131296361;
  
  public static final int resourceIdLowerN0 = 2131296637;
  
  public static final int resourceIdLowerN1 = 2131296989;
  
  public static final int resourceIdLowerO = 2131296423;
  
  public static final int resourceIdLowerO0 = 2131296638;
  
  public static final int resourceIdLowerO1 = 2131296991;
  
  public static final int resourceIdLowerP = 2131296430;
  
  public static final int resourceIdLowerP0 = 2131296639;
  
  public static final int resourceIdLowerP1 = 2131296998;
  
  public static final int resourceIdLowerQ = 2131296434;
  
  public static final int resourceIdLowerQ0 = 2131296640;
  
  public static final int resourceIdLowerQ1 = 2131297004;
  
  public static final int resourceIdLowerR = 2131296435;
  
  public static final int resourceIdLowerR0 = 2131296641;
  
  public static final int resourceIdLowerR1 = 2131297007;
  
  public static final int resourceIdLowerS = 2131296436;
  
  public static final int resourceIdLowerS0 = 2131296664;
  
  public static final int resourceIdLowerS1 = 2131297025;
  
  public static final int resourceIdLowerT = 2131296449;
  
  public static final int resourceIdLowerT0 = 2131296665;
  
  public static final int resourceIdLowerT1 = 2131297026;
  
  public static final int resourceIdLowerU = 2131296450;
  
  public static final int resourceIdLowerU0 = 2131296666;
  
  public static final int resourceIdLowerU1 = 2131297027;
  
  public static final int resourceIdLowerV = 2131296458;
  
  public static final int resourceIdLowerV0 = 2131296720;
  
  public static final int resourceIdLowerV1 = 2131297028;
  
  public static final int resourceIdLowerW = 2131296459;
  
  public static final int resourceIdLowerW0 = 2131296721;
  
  public static final int resourceIdLowerW1 = 2131297031;
  
  public static final int resourceIdLowerX = 2131296461;
  
  public static final int resourceIdLowerX0 = 2131296737;
  
  public static final int resourceIdLowerX1 = 2131297034;
  
  public static final int resourceIdLowerY = 2131296474;
  
  public static final int resourceIdLowerY0 = 2131296796;
  
  public static final int resourceIdLowerY1 = 2131297035;
  
  public static final int resourceIdLowerZ = 2131296475;
  
  public static final int resourceIdLowerZ0 = 2131296813;
  
  /**
   * Because these literals are distinct constants, they can all be used as case labels in one
   * switch. Two equal values there would be a compile error.
   */
  public static final int resourceIdLowerZ1 = 2131297036;

  // Named view ids of the app layouts.
  public static final int closeButton = R.id.closeButton;
  
  /**
   * Fields ending in _search read R.id entries that are named apart from their unsuffixed
   * counterparts, e.g. logoutOverlay_search versus logoutOverlay and toolbar_search versus
   * toolbar. Code must pick the suffixed name to get the _search value.
   */
  public static final int contentLayout_search = R.id.contentLayout_search;
  
  public static final int dialog_fragment_parent_close_button = R.id.dialog_fragment_parent_close_button;
  
  public static final int dialog_fragment_parent_content = R.id.dialog_fragment_parent_content;
  
  public static final int dialog_fragment_parent_transparent = R.id.dialog_fragment_parent_transparent;
  
  public static final int formFinishButtonPrimary = R.id.formFinishButtonPrimary;
  
  public static final int formFinishButtonSecondary = R.id.formFinishButtonSecondary;
  
  public static final int formFinishButtonSurvey = R.id.formFinishButtonSurvey;
  
  public static final int formFinishHeadline = R.id.formFinishHeadline;
  
  public static final int formFinishImage = R.id.formFinishImage;
  
  public static final int formFinishMessage = R.id.formFinishMessage;
  
  public static final int formFinishSurveyContainer = R.id.formFinishSurveyContainer;
  
  public static final int login_button_help = R.id.login_button_help;
  
  public static final int login_button_login = R.id.login_button_login;
  
  public static final int login_edit_insurance = R.id.login_edit_insurance;
  
  public static final int login_edit_password = R.id.login_edit_password;
  
  public static final int login_input_layout_insurance_number = R.id.login_input_layout_insurance_number;
  
  public static final int login_input_layout_password = R.id.login_input_layout_password;
  
  public static final int login_insurance_info_button = R.id.login_insurance_info_button;
  
  public static final int login_layout_container = R.id.login_layout_container;
  
  public static final int login_layout_welcome = R.id.login_layout_welcome;
  
  public static final int login_password_forget = R.id.login_password_forget;
  
  public static final int login_password_info_button = R.id.login_password_info_button;
  
  public static final int login_register = R.id.login_register;
  
  public static final int login_register_text = R.id.login_register_text;
  
  public static final int login_switch_save_data = R.id.login_switch_save_data;
  
  public static final int login_text_show_password = R.id.login_text_show_password;
  
  public static final int logoutOverlay = R.id.logoutOverlay;
  
  public static final int logoutOverlay_search = R.id.logoutOverlay_search;
  
  public static final int noResultsLayout_search = R.id.noResultsLayout_search;
  
  public static final int noResultsTitleText_search = R.id.noResultsTitleText_search;
  
  /**
   * The field names mirror their R.id names letter for letter, including officeDeatilsCity and
   * officeDeatilsStreet beside the officeDetails fields. The two are tied only by the right-hand
   * side, so a field can be renamed without touching R.id, but every caller must follow the
   * rename.
   */
  public static final int officeDeatilsCity = R.id.officeDeatilsCity;
  
  public static final int officeDeatilsStreet = R.id.officeDeatilsStreet;
  
  public static final int officeDetailsBusinessHours = R.id.officeDetailsBusinessHours;
  
  public static final int officeDetailsCall = R.id.officeDetailsCall;
  
  public static final int officeDetailsHint = R.id.officeDetailsHint;
  
  public static final int officeDetailsOffice = R.id.officeDetailsOffice;
  
  public static final int officeDetailsRoute = R.id.officeDetailsRoute;
  
  public static final int pdfView = R.id.pdfView;
  
  public static final int privacy_content_hint = R.id.privacy_content_hint;
  
  public static final int privacy_content_web_view = R.id.privacy_content_web_view;
  
  public static final int progressView_search = R.id.progressView_search;
  
  public static final int push_notification_dialog_button_next = R.id.push_notification_dialog_button_next;
  
  public static final int push_notification_dialog_rv = R.id.push_notification_dialog_rv;
  
  public static final int push_notification_dialog_toolbar = R.id.push_notification_dialog_toolbar;
  
  public static final int receiptPreviewLayout = R.id.receiptPreviewLayout;
  
  public static final int resultsRecyclerView_search = R.id.resultsRecyclerView_search;
  
  public static final int startPageErrorLayout = R.id.startPageErrorLayout;
  
  public static final int startPageErrorMessage = R.id.startPageErrorMessage;
  
  public static final int startPageErrorTitle = R.id.startPageErrorTitle;
  
  public static final int startPageRecyclerView = R.id.startPageRecyclerView;
  
  public static final int startPageRetryButton = R.id.startPageRetryButton;
  
  public static final int toolbar = R.id.toolbar;
  
  public static final int toolbar_search = R.id.toolbar_search;
  
  public static final int uploadCancelButton = R.id.uploadCancelButton;
  
  public static final int uploadProgressBar = R.id.uploadProgressBar;
  
  public static final int webCacheContentView = R.id.webCacheContentView;
  
  /**
   * Among the fields above, this is the only one whose name differs from its source: webView reads
   * R.id.webview_sbk, so a search for R.id.webView finds nothing.
   */
  public static final int webView = R.id.webview_sbk;
  
  // The upload result screen has one set of views: the failure screen reads them under these
  // names, the success screen under the formFinish* names, so these share their values.
  public static final int finishContentLayout = R.id.formFinishSurveyContainer;
  
  /**
   * finishHeadline and formFinishHeadline hold the same id, so findViewById with either one
   * returns the same view. Whatever the success or failure code sets on it last is what that view
   * holds.
   */
  public static final int finishHeadline = R.id.formFinishHeadline;
  
  public static final int finishMessage = R.id.formFinishMessage;
  
  /**
   * The button pairs alias too: finishPrimaryButton equals formFinishButtonPrimary and
   * finishSecondaryButton equals formFinishButtonSecondary. formFinishButtonSurvey is the only
   * formFinish field without an alias.
   */
  public static final int finishPrimaryButton = R.id.formFinishButtonPrimary;
  
  public static final int finishSecondaryButton = R.id.formFinishButtonSecondary;
  
  /**
   * finishStageImage reuses formFinishImage, and finishContentLayout reuses
   * formFinishSurveyContainer, so the failure content area is the survey container. Changing what
   * that container holds affects both outcomes.
   */
  public static final int finishStageImage = R.id.formFinishImage;
}

package app.sdk.core.resource.generated.values.ids;

import de.solsavia.meinesbk.R;

/**
 * View ids of the contract list and the document page cells.
 * Each field is the matching app resource; the values are compile-time constants, so they can
 * stand as case labels.
 */
public final class ViewIds {
  public static final int contractDivider = R.id.contractDivider;
  
  public static final int contractImage = R.id.contractImage;
  
  public static final int contractInfoButton = R.id.contractInfoButton;
  
  public static final int contractName = R.id.contractName;
  
  public static final int contractNextButton = R.id.contractNextButton;
  
  public static final int contractSubtitle = R.id.contractSubtitle;
  
  public static final int documentPageImage = R.id.documentPageImage;
  
  public static final int documentPageSelectionIcon = R.id.documentPageSelectionIcon;
  
  public static final int documentPageSelectionIconBackground = R.id.documentPageSelectionIconBackground;

  private ViewIds() {
  }
}

package de.solsavia.meinesbk;

/**
 * Attribute sets of the custom views in ui.custom. Each array lists its attributes in the index
 * order the view reads them with TypedArray.
 */
public final class StyleableIds {
  public static final int[] CheckBox = R.styleable.CheckBox;
  
  public static final int[] ImageButton = R.styleable.ImageButton;
  
  public static final int[] styleableSet106 = R.styleable.ListItem;
  
  public static final int[] styleableSet107 = R.styleable.ProgressBarLayout;
  
  public static final int[] styleableSet110 = R.styleable.RadioButton;
  
  public static final int[] styleableSet114 = R.styleable.SBKWebView;
  
  public static final int[] styleableSet131 = R.styleable.Switch;
  
  public static final int[] styleableSet141 = R.styleable.TextView;

  private StyleableIds() {
  }
}

package de.solsavia.meinesbk.ui.introduction;

import de.solsavia.meinesbk.helper.common.DialogResult;

/**
 * POSITIVE, NEGATIVE and CANCELED get cases 1 to 3. Any other DialogResult reads 0 and reaches the
 * default branch.
 */
public final class IntroductionDialogResultSwitchMap
{
  public static final int[] $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult = new int[DialogResult.values().length];

  static {
    $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult[DialogResult.POSITIVE.ordinal()] = 1;

    $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult[DialogResult.NEGATIVE.ordinal()] = 2;

    $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult[DialogResult.CANCELED.ordinal()] = 3;
  }
}

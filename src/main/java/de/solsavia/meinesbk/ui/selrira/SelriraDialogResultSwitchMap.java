package de.solsavia.meinesbk.ui.selrira;

import de.solsavia.meinesbk.helper.common.DialogResult;

public final class SelriraDialogResultSwitchMap
{
  public static final int[] $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult = new int[DialogResult.values().length];

  public static final int[] $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult$ = new int[DialogResult.values().length];

  public static final int[] $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult$$ = new int[DialogResult.values().length];

  static {
    $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult[DialogResult.CANCELED.ordinal()] = 1;

    // Here CANCELED reads 2 and NEGATIVE 3, the reverse of IntroductionDialogResultSwitchMap,
    // where NEGATIVE is 2 and CANCELED 3.
    $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult$[DialogResult.POSITIVE.ordinal()] = 1;

    $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult$[DialogResult.CANCELED.ordinal()] = 2;

    $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult$[DialogResult.NEGATIVE.ordinal()] = 3;

    $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult$$[DialogResult.POSITIVE.ordinal()] = 1;
  }
}

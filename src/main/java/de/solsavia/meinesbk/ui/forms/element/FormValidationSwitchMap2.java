/*
 * Builds two lookup tables, one for SCFormOfflineValidationFailureCause and one for
 * SCFormOnlineValidationResult, each sized to its enum and indexed by ordinal. Only EMPTY and
 * CODE_EMPTY are marked, with 1; every other constant reads 0, Java's default for a new int array.
 */
package de.solsavia.meinesbk.ui.forms.element;

import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause;
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOnlineValidationResult;

public final class FormValidationSwitchMap2
{
  public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause = new int[SCFormOfflineValidationFailureCause.values().length];

  public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult = new int[SCFormOnlineValidationResult.values().length];

  static {
    $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.EMPTY.ordinal()] = 1;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult[SCFormOnlineValidationResult.CODE_EMPTY.ordinal()] = 1;
  }
}

/*
 * Holds two public int tables indexed by enum ordinal: offline cause EMPTY maps to 1, online
 * result CODE_EMPTY maps to 1, and every other constant reads 0.
 */
package de.solsavia.meinesbk.ui.forms.element;

import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause;
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOnlineValidationResult;

public final class EmptyCauseSwitchMap {
    public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause = new int[SCFormOfflineValidationFailureCause.values().length];
    public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult;

    static {
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.EMPTY.ordinal()] = 1;
        // Created inside the static block, before its single entry is written; sized by
        // values().length so any ordinal is a valid index.
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult = new int[SCFormOnlineValidationResult.values().length];
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult[SCFormOnlineValidationResult.CODE_EMPTY.ordinal()] = 1;
    }
}

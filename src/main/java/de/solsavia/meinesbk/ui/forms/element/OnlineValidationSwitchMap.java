/*
 * Holds two public int tables indexed by enum ordinal: offline cause EMPTY and online result
 * CODE_EMPTY each map to 1, and every other constant reads 0.
 */
package de.solsavia.meinesbk.ui.forms.element;

import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause;
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOnlineValidationResult;

public final class OnlineValidationSwitchMap {
    /**
     * Allocated at declaration, while the online table is allocated in the static block just
     * before its entry is written; both are sized by values().length.
     */
    public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause = new int[SCFormOfflineValidationFailureCause.values().length];
    public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult;

    static {
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.EMPTY.ordinal()] = 1;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult = new int[SCFormOnlineValidationResult.values().length];
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult[SCFormOnlineValidationResult.CODE_EMPTY.ordinal()] = 1;
    }
}

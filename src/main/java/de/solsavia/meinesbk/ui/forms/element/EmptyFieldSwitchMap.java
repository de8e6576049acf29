/*
 * Holds one public int table indexed by SCFormOfflineValidationFailureCause ordinal, where only
 * EMPTY is set, to 1; every other cause reads 0 from the zeroed array.
 */
package de.solsavia.meinesbk.ui.forms.element;

import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause;

public final class EmptyFieldSwitchMap {
    public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause = new int[SCFormOfflineValidationFailureCause.values().length];

    static {
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.EMPTY.ordinal()] = 1;
    }
}

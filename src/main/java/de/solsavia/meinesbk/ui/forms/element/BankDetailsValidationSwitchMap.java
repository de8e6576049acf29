/*
 * Holds three public int tables, each indexed by an enum's ordinal(), that give chosen validation
 * constants small case numbers; constants not listed read 0 because a new int array starts zeroed.
 * All entries are written once by the static block when the class is first initialized.
 */
package de.solsavia.meinesbk.ui.forms.element;

import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause;
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOnlineValidationResult;

public final class BankDetailsValidationSwitchMap {
    /**
     * Bank-detail offline causes: IBAN empty 1, IBAN format 2, invalid IBAN 3, first name empty 4,
     * name empty 5.
     */
    public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause = new int[SCFormOfflineValidationFailureCause.values().length];
    public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause$;
    public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult;

    static {
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.BANK_DETAILS_IBAN_EMPTY.ordinal()] = 1;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.FORMAT_IBAN.ordinal()] = 2;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.INVALID_IBAN.ordinal()] = 3;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.BANK_DETAILS_FIRSTNAME_EMPTY.ordinal()] = 4;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause[SCFormOfflineValidationFailureCause.BANK_DETAILS_NAME_EMPTY.ordinal()] = 5;
        // This array and the online one are created inside the static block, so each must be
        // allocated before its entry is written; sizing by values().length makes every ordinal a
        // valid index.
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause$ = new int[SCFormOfflineValidationFailureCause.values().length];
        // Only EMPTY is set here, to 1, whereas 1 in the first table means
        // BANK_DETAILS_IBAN_EMPTY, so each table needs its own numbering.
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOfflineValidationFailureCause$[SCFormOfflineValidationFailureCause.EMPTY.ordinal()] = 1;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult = new int[SCFormOnlineValidationResult.values().length];
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$validation$SCFormOnlineValidationResult[SCFormOnlineValidationResult.CODE_EMPTY.ordinal()] = 1;
    }
}

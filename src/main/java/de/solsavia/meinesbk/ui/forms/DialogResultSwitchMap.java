/*
 * Holds a public int table, indexed by DialogResult ordinal, giving POSITIVE, NEGATIVE and
 * CANCELED the case numbers 1, 2 and 3; any other constant reads 0.
 */
package de.solsavia.meinesbk.ui.forms;

import de.solsavia.meinesbk.helper.common.DialogResult;

public final class DialogResultSwitchMap {
    public static final int[] $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult = new int[DialogResult.values().length];

    static {
        $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult[DialogResult.POSITIVE.ordinal()] = 1;
        $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult[DialogResult.NEGATIVE.ordinal()] = 2;
        $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult[DialogResult.CANCELED.ordinal()] = 3;
    }
}

/*
 * Holds one public int table indexed by SCFormViewPageConfigurationButtonText ordinal: NONE 1,
 * PREVIOUS 2, NEXT 3, SEND 4, and 0 for any constant not listed.
 */
package de.solsavia.meinesbk.ui.forms.element;

import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormViewPageConfigurationButtonText;

public final class ButtonTextSwitchMap {
    /**
     * Filling by ordinal() at class initialization keeps the numbers right even if the constants
     * are reordered; for example, if NEXT has ordinal 2, index 2 holds 3.
     */
    public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$view$SCFormViewPageConfigurationButtonText = new int[SCFormViewPageConfigurationButtonText.values().length];

    static {
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$view$SCFormViewPageConfigurationButtonText[SCFormViewPageConfigurationButtonText.NONE.ordinal()] = 1;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$view$SCFormViewPageConfigurationButtonText[SCFormViewPageConfigurationButtonText.PREVIOUS.ordinal()] = 2;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$view$SCFormViewPageConfigurationButtonText[SCFormViewPageConfigurationButtonText.NEXT.ordinal()] = 3;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$forms$view$SCFormViewPageConfigurationButtonText[SCFormViewPageConfigurationButtonText.SEND.ordinal()] = 4;
    }
}

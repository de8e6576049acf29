/*
 * Lookup table from SCEnvironment ordinal to a case number: LIVE gives 1, LIVE_DEBUG gives 2, and
 * any other constant keeps the array default 0.
 */
package de.solsavia.meinesbk.helper.common;

import de.solsavia.meinesbk.shared.datamodel.common.SCEnvironment;

/**
 * SwitchMap für {@link SCEnvironment}.
 */
public final class EnvironmentSwitchMap {

    public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$common$SCEnvironment = new int[SCEnvironment.values().length];

    static {
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$common$SCEnvironment[SCEnvironment.LIVE.ordinal()] = 1;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$common$SCEnvironment[SCEnvironment.LIVE_DEBUG.ordinal()] = 2;
    }

}

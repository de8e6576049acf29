/*
 * Ordinal-indexed table for SCLoginResponseCode: Ok gives 1, ChangePassword gives 2, and every
 * other code keeps 0.
 */
package de.solsavia.meinesbk.logic.authentication;

import de.solsavia.meinesbk.shared.datamodel.authentication.SCLoginResponseCode;

/**
 * SwitchMap für Authentication.
 */
public final class LoginSwitchMap {

    /**
     * Sized from values().length when the class is initialised, so the ordinal of any constant is
     * in range.
     */
    public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$authentication$SCLoginResponseCode = new int[SCLoginResponseCode.values().length];

    static {
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$authentication$SCLoginResponseCode[SCLoginResponseCode.Ok.ordinal()] = 1;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$authentication$SCLoginResponseCode[SCLoginResponseCode.ChangePassword.ordinal()] = 2;
    }
}

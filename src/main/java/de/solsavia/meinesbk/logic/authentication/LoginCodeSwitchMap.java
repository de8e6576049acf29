/*
 * Two SCLoginResponseCode lookup tables indexed by ordinal: the first separates Ok (1) from
 * ChangePassword (2), the second numbers six other codes from 1 to 6; any code absent from a table
 * reads 0 there.
 */
package de.solsavia.meinesbk.logic.authentication;

import de.solsavia.meinesbk.shared.datamodel.authentication.SCLoginResponseCode;

/**
 * SwitchMap für Server-Codes beim Login.
 */
public final class LoginCodeSwitchMap {

    public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$authentication$SCLoginResponseCode = new int[SCLoginResponseCode.values().length];
    /**
     * The trailing $ is part of the name and tells this second table apart from the first.
     */
    public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$authentication$SCLoginResponseCode$;

    static {
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$authentication$SCLoginResponseCode[SCLoginResponseCode.Ok.ordinal()] = 1;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$authentication$SCLoginResponseCode[SCLoginResponseCode.ChangePassword.ordinal()] = 2;
        // Same length as the first table, so any ordinal is in range; Ok and ChangePassword read 0
        // here.
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$authentication$SCLoginResponseCode$ = new int[SCLoginResponseCode.values().length];
        // For example WrongCredentialsFingerprint reads 1 and SSLError reads 6 here, while both
        // read 0 in the first table.
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$authentication$SCLoginResponseCode$[SCLoginResponseCode.WrongCredentialsFingerprint.ordinal()] = 1;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$authentication$SCLoginResponseCode$[SCLoginResponseCode.Network.ordinal()] = 2;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$authentication$SCLoginResponseCode$[SCLoginResponseCode.NotConnected.ordinal()] = 3;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$authentication$SCLoginResponseCode$[SCLoginResponseCode.NoResponse.ordinal()] = 4;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$authentication$SCLoginResponseCode$[SCLoginResponseCode.MissingSessionToken.ordinal()] = 5;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$authentication$SCLoginResponseCode$[SCLoginResponseCode.SSLError.ordinal()] = 6;
    }
}

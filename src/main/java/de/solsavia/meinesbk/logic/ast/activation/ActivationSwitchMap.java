/*
 * Holds two ordinal-indexed tables: one marks AstStatus.OK as case 1, the other maps
 * SCLoginResponseCode Ok to 1 and ChangePassword to 2.
 */
package de.solsavia.meinesbk.logic.ast.activation;

import com.selrira.midapp.ast.api.enums.AstStatus;

import de.solsavia.meinesbk.shared.datamodel.authentication.SCLoginResponseCode;

/**
 * SwitchMap für {@link AstStatus} und {@link SCLoginResponseCode}.
 */
public final class ActivationSwitchMap {

    public static final int[] $SwitchMap$com$selrira$midapp$ast$api$enums$AstStatus = new int[AstStatus.values().length];
    /**
     * Declared final without an initializer, so it is assigned exactly once in the static block;
     * every unlisted code reads 0.
     */
    public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$authentication$SCLoginResponseCode;

    static {
        $SwitchMap$com$selrira$midapp$ast$api$enums$AstStatus[AstStatus.OK.ordinal()] = 1;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$authentication$SCLoginResponseCode = new int[SCLoginResponseCode.values().length];
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$authentication$SCLoginResponseCode[SCLoginResponseCode.Ok.ordinal()] = 1;
        $SwitchMap$de$sbk$meinesbk$shared$datamodel$authentication$SCLoginResponseCode[SCLoginResponseCode.ChangePassword.ordinal()] = 2;
    }
}

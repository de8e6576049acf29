/*
 * Two AstStatus lookup tables indexed by ordinal: the first maps NOT_REACHABLE to 1 and
 * UNKNOWN_CERTIFICATE to 2, the second maps OK to 1 and NOT_REACHABLE to 2.
 */
package de.solsavia.meinesbk.logic.ast.otp;

import com.selrira.midapp.ast.api.enums.AstStatus;

/**
 * SwitchMap für {@link AstStatus}.
 */
public final class StatusSwitchMap {

    public static final int[] $SwitchMap$com$selrira$midapp$ast$api$enums$AstStatus = new int[AstStatus.values().length];
    public static final int[] $SwitchMap$com$selrira$midapp$ast$api$enums$AstStatus$;

    static {
        // NOT_REACHABLE is kept in a local and used in both tables, with case 1 in the first and
        // case 2 in the second.
        AstStatus status = AstStatus.NOT_REACHABLE;
        $SwitchMap$com$selrira$midapp$ast$api$enums$AstStatus[status.ordinal()] = 1;
        $SwitchMap$com$selrira$midapp$ast$api$enums$AstStatus[AstStatus.UNKNOWN_CERTIFICATE.ordinal()] = 2;
        $SwitchMap$com$selrira$midapp$ast$api$enums$AstStatus$ = new int[AstStatus.values().length];
        $SwitchMap$com$selrira$midapp$ast$api$enums$AstStatus$[AstStatus.OK.ordinal()] = 1;
        $SwitchMap$com$selrira$midapp$ast$api$enums$AstStatus$[status.ordinal()] = 2;
    }

}

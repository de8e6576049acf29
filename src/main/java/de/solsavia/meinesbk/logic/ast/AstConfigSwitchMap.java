/*
 * Lookup table that turns an AstConfigParameter into a case number from 1 to 10 by indexing with
 * its ordinal, so a branch can pick the handling for each listed parameter.
 */
package de.solsavia.meinesbk.logic.ast;

import com.selrira.midapp.ast.api.enums.AstConfigParameter;

/**
 * SwitchMap für {@link AstConfigParameter}.
 */
public final class AstConfigSwitchMap {

    /**
     * One slot per constant, sized from values() when the class is initialised; any parameter not
     * assigned below reads as 0, which matches none of the cases 1 to 10.
     */
    public static final int[] $SwitchMap$com$selrira$midapp$ast$api$enums$AstConfigParameter = new int[AstConfigParameter.values().length];

    static {
        // Numbers follow assignment order, not ordinal order: ALLOWED_HOST_DEVICES reads 1 and
        // WHITELIST reads 10 wherever their ordinals lie.
        $SwitchMap$com$selrira$midapp$ast$api$enums$AstConfigParameter[AstConfigParameter.ALLOWED_HOST_DEVICES.ordinal()] = 1;
        $SwitchMap$com$selrira$midapp$ast$api$enums$AstConfigParameter[AstConfigParameter.ALLOW_OFFLINE_PIN_VERIFICATION.ordinal()] = 2;
        $SwitchMap$com$selrira$midapp$ast$api$enums$AstConfigParameter[AstConfigParameter.CERTIFICATE_POLICY.ordinal()] = 3;
        $SwitchMap$com$selrira$midapp$ast$api$enums$AstConfigParameter[AstConfigParameter.CONFIG_BUNDLE.ordinal()] = 4;
        $SwitchMap$com$selrira$midapp$ast$api$enums$AstConfigParameter[AstConfigParameter.CONNECTION_RETRY_COUNTER.ordinal()] = 5;
        $SwitchMap$com$selrira$midapp$ast$api$enums$AstConfigParameter[AstConfigParameter.CONNECTION_RETRY_INTERVAL.ordinal()] = 6;
        $SwitchMap$com$selrira$midapp$ast$api$enums$AstConfigParameter[AstConfigParameter.USE_DEVICE_NAME_SOFTWARE.ordinal()] = 7;
        $SwitchMap$com$selrira$midapp$ast$api$enums$AstConfigParameter[AstConfigParameter.USE_DEVICE_NAME_HARDWARE.ordinal()] = 8;
        $SwitchMap$com$selrira$midapp$ast$api$enums$AstConfigParameter[AstConfigParameter.SERVER_BUSY_TIMEOUT.ordinal()] = 9;
        $SwitchMap$com$selrira$midapp$ast$api$enums$AstConfigParameter[AstConfigParameter.WHITELIST.ordinal()] = 10;
    }
}

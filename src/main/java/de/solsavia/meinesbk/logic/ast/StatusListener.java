package de.solsavia.meinesbk.logic.ast;

import com.selrira.midapp.ast.api.enums.AstStatus;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Statuscode-Callback.
 */
public interface StatusListener {

    /**
     * @param status AST-Statuscode
     * @param messages Meldungen zum Status
     */
    void onStatusChanged(@NotNull AstStatus status, @NotNull List<String> messages);

}

package de.solsavia.meinesbk.logic.ast;

import com.selrira.midapp.ast.api.enums.AstStatus;

import de.solsavia.meinesbk.logic.ast.transaction.TransactionManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Callback-Interface für den AST.
 */
public interface AstCallback {

    /**
     * Eine Status-Änderung muss abgebildet werden.
     *
     * @param status neuer {@link AstStatus}
     */
    void onStatus(@NotNull AstStatus status);

    /**
     * @param messageText Meldung
     * @param handler     Handler für die Bestätigung
     */
    void onResponse(@Nullable String messageText, @NotNull TransactionManager.ConfirmationHandler handler);

}

/*
 * Checks server availability and passes the answer to a Kotlin function.
 */
package de.solsavia.meinesbk.shared.network.privacy;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public interface SCPrivacyRequestManager {
    /**
     * Java callers pass a Function1 taking a Boolean that must return Unit.INSTANCE.
     */
    void isServerAvailable(@NotNull Function1<? super Boolean, Unit> block);
}

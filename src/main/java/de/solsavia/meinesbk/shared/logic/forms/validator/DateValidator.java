/*
 * Gives a yes-or-no check of a date passed as a string.
 */
package de.solsavia.meinesbk.shared.logic.forms.validator;

import org.jetbrains.annotations.NotNull;

public interface DateValidator {

    boolean isDateValid(@NotNull String date);
}

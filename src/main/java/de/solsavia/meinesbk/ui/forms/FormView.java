/*
 * Declares what a form screen must offer the code that drives it: field state setters, error
 * display, advancing a page, and date and file pickers that report back through Kotlin function
 * callbacks.
 */
package de.solsavia.meinesbk.ui.forms;

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormInputElementHint;
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataDateInput;
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFileUpload;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public interface FormView {

    void setHint(@NotNull SCAPIFormInputElementHint hint);

    void setRequired(boolean required);

    void setReadOnly(boolean readOnly);

    void setErrorText(@NotNull String errorText);

    /**
     * The callback takes the same data type as the first argument, or any supertype of it.
     */
    void openDatePicker(@NotNull SCFormViewDataDateInput data, @NotNull Function1<? super SCFormViewDataDateInput, Unit> callback);

    void openFileChooser(@NotNull SCFormViewDataFileUpload data, @NotNull Function1<? super SCFormViewDataFileUpload, Unit> callback);

    void showNextPage();

    void hideError();

    void showError();

}

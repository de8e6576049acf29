/*
 * Declares what a form element's view holder asks of its host; every method takes that
 * FormElementViewHolder first, so one listener can serve many rows and tell them apart. Besides
 * state changes and lifecycle notices, it offers date and file pickers that answer through Kotlin
 * function callbacks.
 */
package de.solsavia.meinesbk.ui.forms.element;

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormInputElementHint;
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewData;
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataDateInput;
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFileUpload;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public interface FormElementListener {

    void setLabel(@NotNull FormElementViewHolder holder, @NotNull String title);

    /**
     * The callback accepts SCFormViewDataDateInput or any supertype of it; when it is called is
     * left to the implementation.
     */
    void pickDate(@NotNull FormElementViewHolder holder, @NotNull SCFormViewDataDateInput data, @NotNull Function1<? super SCFormViewDataDateInput, Unit> callback);

    void onFocus(@NotNull FormElementViewHolder holder);

    void bindData(@NotNull FormElementViewHolder holder, @NotNull SCFormViewData data);

    void onClick(@NotNull FormElementViewHolder holder);

    void showHint(@NotNull FormElementViewHolder holder, @NotNull SCAPIFormInputElementHint hint);

    void onRemove(@NotNull FormElementViewHolder holder);

    void setEnabled(@NotNull FormElementViewHolder holder, boolean value);

    /**
     * Same callback contract as pickDate, for file-upload data.
     */
    void pickFile(@NotNull FormElementViewHolder holder, @NotNull SCFormViewDataFileUpload data, @NotNull Function1<? super SCFormViewDataFileUpload, Unit> callback);

    void onReset(@NotNull FormElementViewHolder holder);

    void setVisible(@NotNull FormElementViewHolder holder, boolean value);

}

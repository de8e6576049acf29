package de.solsavia.meinesbk.shared.logic.forms.handler;

import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormPage;
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormUploadConfiguration;
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormViewPageConfiguration;
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormViewPageProgress;
import de.solsavia.meinesbk.shared.network.forms.upload.SCFormUploadManagerCallback;
import de.solsavia.meinesbk.shared.network.forms.validator.SCFormPageValidationManagerCallback;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads a native form, walks its pages, validates them, uploads it and fetches its receipt.
 */
public interface SCFormHandler {

    /**
     * The id of the form being loaded; null once the load finished.
     */
    @Nullable
    String getRequestedFormId();

    /**
     * The web page of the form, shown when the form cannot be displayed natively.
     */
    @Nullable
    String getRequestedFormUrl();

    void reset();

    void displayFormForId(@NotNull String id, @NotNull String url);

    void reloadForm();

    void downloadReceipt(@NotNull String receiptId);

    void cancelFormUpload();

    void startFormUpload(@NotNull SCFormUploadManagerCallback uploadCallback);

    @NotNull
    SCFormViewPageConfiguration pageConfigurationForIdentifier(@NotNull String identifier);

    @NotNull
    SCFormViewPageProgress pageProgressForIdentifier(@NotNull String identifier);

    @NotNull
    SCFormViewPageProgress pageProgressForUpload();

    @Nullable
    SCFormUploadConfiguration uploadConfigurationForForm();

    @Nullable
    SCFormPage pageForIdentifier(@NotNull String identifier);

    void setCurrentPageForIdentifier(@NotNull String identifier);

    void pageWillContinue(@NotNull SCFormPage processedPage, @NotNull SCFormPageValidationManagerCallback validationManagerCallback);
}

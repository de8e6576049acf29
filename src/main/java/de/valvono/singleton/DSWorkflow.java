/*
 * Singleton that turns user actions into DSActionManager states. Most methods only pass on one
 * state. Cancelling a document's creation and deleting the current document first change the store
 * through a document provider tied to the session's document id. Upload errors and the upgrade
 * prompt show an OK alert whose texts come from app strings, with built-in fallbacks.
 */
package de.valvono.singleton;

import android.content.DialogInterface;

import de.valvono.DSContext;
import de.valvono.actionhandler.DSActionManager;
import de.valvono.actionhandler.DSActionState;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSPage;
import de.valvono.provider.document.DSDocumentProvider;
import de.valvono.provider.document.DSDocumentProviderBuilder;
import de.valvono.services.DSUserService;
import de.valvono.utils.DSAlertHelper;
import de.valvono.utils.DSAssetHelper;
import de.valvono.utils.DSLogUtils;

import org.slf4j.Logger;

/**
 * Turns what the user did into the next action state, after bringing the document store up to
 * date where the step changes data.
 */
public class DSWorkflow {
    private static final Logger LOG = DSLogUtils.getLogger(DSWorkflow.class);
    private static DSWorkflow sInstance;

    /**
     * Set while the SDK wipes its data; logout outcomes are not reported meanwhile.
     */
    public boolean mIsResettingApp = false;

    /**
     * Created lazily under the class lock, so all callers share one instance.
     */
    public static synchronized DSWorkflow getInstance() {
        if (sInstance == null) {
            sInstance = new DSWorkflow();
        }
        return sInstance;
    }

    /**
     * Builds a new provider on each call; the builder flag makes it take its document id from the
     * session.
     */
    private DSDocumentProvider sessionDocumentProvider() {
        return new DSDocumentProviderBuilder().withUseDocumentIdFromSession(true).createProvider();
    }

    // capture

    public void showLiveScan() {
        // Each capture step only passes one state to DSActionManager, which creates the action for
        // it.
        DSActionManager.createActionForState(DSActionState.ACTION_STATE_IMAGE_SCAN_PRECONDITION_FULFILLED);
    }

    public void onImageCaptured() {
        DSActionManager.createActionForState(DSActionState.ACTION_STATE_IMAGE_SCANNED);
    }

    public void onCropImage() {
        DSActionManager.createActionForState(DSActionState.ACTION_STATE_IMAGE_PREPARED_FOR_CROPPING);
    }

    public void onSaveCroppedImage() {
        DSActionManager.createActionForState(DSActionState.ACTION_STATE_IMAGE_CROPPED);
    }

    public void onPageSavedSuccessfully() {
        DSActionManager.createActionForState(DSActionState.ACTION_STATE_IMAGE_SAVED);
    }

    public void onAddPage() {
        DSActionManager.createActionForState(DSActionState.ACTION_STATE_PAGE_ADDED);
    }

    /**
     * The user gave up the document being created: its pages and the document itself are
     * removed before the list is shown.
     */
    public void onDocumentCreationCanceled(DSDocument document) {
        DSDocumentProvider provider = sessionDocumentProvider();
        // With no document given, only the session's pending creation is cancelled and the list is
        // shown.
        if (document != null) {
            // Pages are looked up by the document's id while the document still exists, and they
            // are deleted before it.
            DSPage[] pages = provider.pageListForDocumentWithId(document.getId());
            provider.deletePageList(pages);
            provider.deleteDocument(document);
        }
        // Runs whether or not a document was given.
        provider.cancelCurrentDocumentCreation();
        DSActionManager.createActionForState(DSActionState.ACTION_STATE_DOCUMENTS_LISTED);
    }

    // documents

    public void showMyDocuments() {
        DSActionManager.createActionForState(DSActionState.ACTION_STATE_DOCUMENTS_LISTED);
    }

    public void onDocumentSelected() {
        DSActionManager.createActionForState(DSActionState.ACTION_STATE_DOCUMENT_SELECTED);
    }

    public void onSaveDocument() {
        // Leads to the same list state as showMyDocuments; nothing is written here.
        DSActionManager.createActionForState(DSActionState.ACTION_STATE_DOCUMENTS_LISTED);
    }

    /**
     * Removes the document of the session (if still there) and goes back to the list.
     */
    public void deleteCurrentDocument() {
        DSDocumentProvider provider = sessionDocumentProvider();
        DSDocument document = provider.currentDocument();
        // When the session has no current document there is nothing to delete, but the list is
        // still shown.
        if (document != null) {
            provider.deleteDocument(document);
        }
        DSActionManager.createActionForState(DSActionState.ACTION_STATE_DOCUMENTS_LISTED);
    }

    public void onSendDocumentToCompany() {
        DSActionManager.createActionForState(DSActionState.ACTION_STATE_DOCUMENT_CREATION_COMPLETED);
    }

    /**
     * The selection screen was left without a choice; a handler taken in for the selection only
     * gives the flow back.
     */
    public void onContractSelectionCanceled() {
        // No state is created; only the temporary handler is removed.
        DSActionManager.unregisterTemporaryActionHandler();
    }

    public void showLatestFragment() {
        DSActionState latestState = DSActionManager.getLatestLaunchedState();
        // Falls back to the document list when no state has been launched yet.
        DSActionManager.createActionForState(latestState != null ? latestState : DSActionState.ACTION_STATE_DOCUMENTS_LISTED);
    }

    /**
     * Without a logged in user the SDK screens are not shown: the SDK activity is closed and the
     * host app's login takes over.
     */
    public void showLockScreen() {
        LOG.info("no user logged in, closing the document screens");
        // The log line above is written either way; the activity is finished only when one exists
        // and no user is logged in.
        if (DSContext.getCurrentActivity() != null && !DSUserService.isUserLoggedIn()) {
            DSContext.getCurrentActivity().finish();
        }
    }

    public void showUpgradeAppView() {
        // The title and message resource names are tried first, with built-in German text as the
        // fallback.
        showInfo("upgrade_app_alert_title", "Aktualisierung erforderlich",
                "upgrade_app_alert_message", "Bitte aktualisieren Sie die App, um fortzufahren.");
    }

    // upload errors

    public void onDocumentUploadBlocked() {
        // Goes through the same alert path as the other upload errors; only the names and fallback
        // texts differ.
        showInfo("upload_blocked_alert_title", "Senden nicht möglich",
                "upload_blocked_alert_message", "Das Senden von Dokumenten ist für Ihr Konto derzeit gesperrt.");
    }

    public void onDocumentUploadTooLarge() {
        showInfo("upload_too_large_alert_title", "Dokument zu groß",
                "upload_too_large_alert_message", "Das Dokument ist zu groß. Bitte entfernen Sie Seiten und senden Sie es erneut.");
    }

    public void onDocumentUploadErrorOffline() {
        showInfo("upload_error_alert_title", "Senden fehlgeschlagen",
                "upload_error_alert_message", "Das Dokument konnte nicht gesendet werden. Bitte versuchen Sie es später erneut.");
    }

    public void onDocumentUploadErrorCellular() {
        showInfo("upload_cellular_alert_title", "Kein WLAN",
                "upload_cellular_alert_message", "Dokumente werden nur über WLAN gesendet.");
    }

    public void onDocumentUploadErrorDeviceOffline() {
        showInfo("upload_offline_alert_title", "Keine Verbindung",
                "upload_offline_alert_message", "Ihr Gerät ist offline. Bitte prüfen Sie Ihre Internetverbindung.");
    }

    public void onDocumentUploadErrorConflict() {
        showInfo("upload_conflict_alert_title", "Bereits gesendet",
                "upload_conflict_alert_message", "Dieses Dokument wurde bereits eingereicht.");
    }

    private void showInfo(String titleName, String titleFallback, String messageName, String messageFallback) {
        // Without an activity there is nowhere to show the dialog, so only a warning is logged.
        if (DSContext.getCurrentActivity() == null) {
            LOG.warn("no activity for alert " + titleName);
            return;
        }
        // The button label is looked up the same way, with OK as the fallback; pressing the button
        // only dismisses the dialog.
        DSAlertHelper.showAlert(text(titleName, titleFallback), text(messageName, messageFallback),
                text("alert_ok", "OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * The app's string of that name, else the built-in text.
     */
    static String text(String resourceName, String fallback) {
        String value = DSAssetHelper.getStringByResourceName(resourceName);
        // A lookup that returns null, or returns the name itself, counts as missing. For example,
        // text("alert_ok", "OK") gives "OK" when the lookup returns null or returns "alert_ok".
        return value == null || value.equals(resourceName) ? fallback : value;
    }
}

/*
 * Maps the status of a history entry to a fixed series of listener calls that set the text,
 * layout, send and delete buttons, cell click, italic style and progress indicator. enteredScreen
 * is the only public entry point, and it does nothing when there is no listener. The not-sent and
 * processed states use the main layout. Sent, received and in-process share one sub-state path,
 * and the error state has its own layout.
 */
package de.valvono.provider.documentstateprovider;

import de.valvono.domain.DSDocument;
import de.valvono.domain.DSDocumentHistory;
import de.valvono.utils.DSAssetHelper;

/**
 * Tells a document view how to look for the state a history entry stands for: text, emphasis
 * and which actions are open.
 */
public class DSDocumentStateProvider {
    /**
     * May be null; the document is then shown as not sent.
     */
    private final DSDocumentHistory mHistory;
    /**
     * May be null; enteredScreen then returns before doing anything.
     */
    private final DSDocumentStateProviderListener mListener;

    public DSDocumentStateProvider(DSDocumentHistory history, DSDocumentStateProviderListener listener) {
        mHistory = history;
        mListener = listener;
    }

    public void enteredScreen() {
        if (mListener == null) {
            return;
        }
        // A missing history counts as not sent, and a null result from the status lookup falls
        // back to the same state just below.
        DSDocument.DSDocumentStatus status = mHistory == null ? DSDocument.DSDocumentStatus.DSDocumentStatusCreatedNotSend
                : DSDocument.DSDocumentStatus.valueOf(mHistory.getStatus());
        if (status == null) {
            status = DSDocument.DSDocumentStatus.DSDocumentStatusCreatedNotSend;
        }
        switch (status) {
            // Only an unsent document can be sent and opened, and only it is shown in italics.
            case DSDocumentStatusCreatedNotSend:
                mListener.showText(text("document_status_created_not_send", "Noch nicht gesendet"));
                mListener.layoutAsMainState();
                mListener.enableSendButton();
                mListener.enableDeleteButton();
                mListener.enableCellClick();
                mListener.enableItalicTextStyle();
                mListener.hideProgressIndicator();
                break;
            case DSDocumentStatusSent:
                showSubState(text("document_status_sent", "Gesendet"));
                break;
            case DSDocumentStatusReceived:
                showSubState(text("document_status_received", "Eingegangen"));
                break;
            case DSDocumentStatusInProcess:
                showSubState(text("document_status_in_process", "In Bearbeitung"));
                break;
            // Processed and error documents can only be deleted; they differ just in their text
            // and layout.
            case DSDocumentStatusProcessed:
                mListener.showText(text("document_status_processed", "Bearbeitet"));
                mListener.layoutAsMainState();
                mListener.disableSendButton();
                mListener.enableDeleteButton();
                mListener.disableCellClick();
                mListener.disableItalicTextStyle();
                mListener.hideProgressIndicator();
                break;
            case DSDocumentStatusError:
                mListener.showText(text("document_status_error", "Fehler bei der Verarbeitung"));
                mListener.layoutAsErrorState();
                mListener.disableSendButton();
                mListener.enableDeleteButton();
                mListener.disableCellClick();
                mListener.disableItalicTextStyle();
                mListener.hideProgressIndicator();
                break;
        }
    }

    /**
     * The document is locked while the progress indicator runs, so neither send nor delete is
     * offered.
     */
    private void showSubState(String text) {
        mListener.showText(text);
        mListener.layoutAsSubState();
        mListener.disableSendButton();
        mListener.disableDeleteButton();
        mListener.disableCellClick();
        mListener.disableItalicTextStyle();
        mListener.showProgressIndicator();
    }

    /**
     * Resolves a string by resource name and uses the fallback when the lookup returns null or the
     * name itself; e.g. if the lookup returns "document_status_sent", the result is "Gesendet".
     */
    private static String text(String resourceName, String fallback) {
        String value = DSAssetHelper.getStringByResourceName(resourceName);
        return value == null || value.equals(resourceName) ? fallback : value;
    }
}

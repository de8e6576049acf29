package de.valvono.domain;

/**
 * Tells the documents list which edit buttons it offers: send and delete show only when at least
 * one document allows them.
 */
public class DSDocumentEditHelper {
    private final boolean mShowSendButton;
    private final boolean mShowDeleteButton;

    public DSDocumentEditHelper(boolean showSendButton, boolean showDeleteButton) {
        mShowSendButton = showSendButton;
        mShowDeleteButton = showDeleteButton;
    }

    public boolean shouldShowSendButton() {
        return mShowSendButton;
    }

    public boolean shouldShowDeleteButton() {
        return mShowDeleteButton;
    }
}

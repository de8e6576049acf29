package de.valvono.domain;

/**
 * Extra information for a contract or category: an HTML hint behind the info button and an
 * optional HTML confirmation page shown before the selection is taken.
 */
public class DSHint {
    private final String mHintHtml;
    private final String mSelectionConfirmationHintHtml;
    private final String mNativeSelectionConfirmationButtonText;

    public DSHint(String hintHtml, String selectionConfirmationHintHtml, String nativeSelectionConfirmationButtonText) {
        mHintHtml = hintHtml;
        mSelectionConfirmationHintHtml = selectionConfirmationHintHtml;
        mNativeSelectionConfirmationButtonText = nativeSelectionConfirmationButtonText;
    }

    public String getHintHtml() {
        return mHintHtml;
    }

    public String getSelectionConfirmationHintHtml() {
        return mSelectionConfirmationHintHtml;
    }

    public boolean hasNativeSelectionConfirmationButton() {
        return mNativeSelectionConfirmationButtonText != null && !mNativeSelectionConfirmationButtonText.isEmpty();
    }

    public String getNativeSelectionConfirmationButtonText() {
        return mNativeSelectionConfirmationButtonText;
    }
}

package de.valvono.provider.documentstateprovider;

/**
 * How a document (or one step of its timeline) is to be shown in its current state.
 */
public interface DSDocumentStateProviderListener {

    void showText(String text);

    void layoutAsMainState();

    void layoutAsSubState();

    void layoutAsErrorState();

    void enableSendButton();

    void disableSendButton();

    void enableDeleteButton();

    void disableDeleteButton();

    void enableCellClick();

    void disableCellClick();

    void enableItalicTextStyle();

    void disableItalicTextStyle();

    void showProgressIndicator();

    void hideProgressIndicator();

    /**
     * An error of the document has been dealt with; nothing to change by default.
     */
    default void resolveErrorStatus() {
    }
}

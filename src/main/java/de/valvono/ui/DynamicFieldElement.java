/*
 * Holds one DSField together with the edit text and text input layout built for it. Form code can
 * then reach the field and both of its views through a single object.
 */
package de.valvono.ui;

import com.google.android.material.textfield.TextInputLayout;

import de.valvono.domain.DSField;
import de.valvono.ui.components.DSTextInputEditText;

/**
 * A document field together with the input views showing it.
 */
class DynamicFieldElement {
    private final DSField mField;
    private final DSTextInputEditText mInputEditText;
    private final TextInputLayout mTextInputLayout;

    /**
     * All three references are stored as given and never change. None of them is checked for null.
     */
    DynamicFieldElement(DSField field, DSTextInputEditText inputEditText, TextInputLayout textInputLayout) {
        mField = field;
        mInputEditText = inputEditText;
        mTextInputLayout = textInputLayout;
    }

    DSField getField() {
        return mField;
    }

    DSTextInputEditText getInputEditText() {
        return mInputEditText;
    }

    TextInputLayout getTextInputLayout() {
        return mTextInputLayout;
    }
}

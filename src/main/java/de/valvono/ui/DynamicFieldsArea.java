/*
 * Builds editable input rows from the document's field configuration. create inflates one group
 * view per field group into the holder, and inside it one row per field. Each row is recorded as
 * an element linking the field to its input views. setupDynamicFields then sets the hint, length
 * limit, counter and a change listener that writes typed text back into the field. All later
 * methods loop over the recorded elements, so they only have an effect after create has run.
 */
package de.valvono.ui;

import android.graphics.Color;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;

import de.valvono.DSConfigurationUtils;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSField;
import de.valvono.domain.DSFieldConfiguration;
import de.valvono.domain.DSFieldGroup;
import de.valvono.services.DSDocumentService;
import de.valvono.ui.components.DSTextInputEditText;
import de.valvono.utils.DSAssetHelper;

import app.resource.ids.DimenRes;
import app.resource.ids.LayoutIds;
import app.resource.ids.ViewIds;

import java.util.LinkedList;
import java.util.List;

class DynamicFieldsArea {

    private DSFieldConfiguration mFieldConfiguration;
    /**
     * Filled by addField in group and field order; it is the only link from the views back to
     * their fields.
     */
    private List<DynamicFieldElement> mDynamicFields = new LinkedList<>();
    private LayoutInflater mLayoutInflater;
    private LinearLayout mFieldGroupHolder;

    /**
     * Only reads the field configuration; no views exist until create is called.
     */
    DynamicFieldsArea(DSDocument document) {
        mFieldConfiguration = document.getFieldConfiguration();
        // remove fields list
        mDynamicFields.clear();
    }

    private void addField(final DSField field, final LinearLayout fieldGroupView, final LayoutInflater inflater) {
        // The row is inflated against the group layout for its layout params but is not attached;
        // addView below attaches it.
        final View view = inflater.inflate(LayoutIds.fieldItem, fieldGroupView, false);
        final DSTextInputEditText textInputEditText = view.findViewById(ViewIds.fieldInput);
        final TextInputLayout textInputLayout = view.findViewById(ViewIds.fieldInputLayout);
        final DynamicFieldElement element = new DynamicFieldElement(field, textInputEditText, textInputLayout);
        mDynamicFields.add(element);
        fieldGroupView.addView(view);
    }

    private void addFieldGroup(final LayoutInflater inflater, final DSFieldGroup fieldGroup) {
        // The group view is filled with all its field rows before it is added to the holder.
        final View view = inflater.inflate(LayoutIds.fieldGroup, null);
        final LinearLayout fieldGroupLayout = view.findViewById(ViewIds.fieldGroupLayout);
        for (final DSField field : fieldGroup.getFields()) {
            addField(field, fieldGroupLayout, inflater);
        }
        mFieldGroupHolder.addView(view);
    }

    /**
     * Must run after every group has been added, because it only configures the elements collected
     * in mDynamicFields.
     */
    private void setupDynamicFields() {
        for (final DynamicFieldElement element : mDynamicFields) {
            final TextInputLayout textInputLayout = element.getTextInputLayout();
            final DSTextInputEditText inputEditText = element.getInputEditText();
            final DSField field = element.getField();

            textInputLayout.setHint(field.getTitle());
            textInputLayout.setHintAnimationEnabled(true);

            inputEditText.setTextColor(DSConfigurationUtils.commonViewTextColor());
            inputEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DSAssetHelper.getDimen(DimenRes.fieldTextSize));

            // Every field is limited to 100 characters except the "Anmerkung" field, whose limit
            // comes from the configuration.
            int maxLength = 100;
            if (field.getName().equals("Anmerkung")) {
                maxLength = DSConfigurationUtils.getCommentLength();
            }
            // The length filter also applies to text set in code, so a stored value longer than
            // the limit is cut when it is filled in below.
            inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

            // The counter uses the same limit as the filter, so the shown maximum matches what can
            // be entered.
            textInputLayout.setCounterEnabled(true);
            textInputLayout.setCounterMaxLength(maxLength);

            // Each change updates the field's value; changes to the "Anmerkung" field are also
            // stored as the current document's remark.
            inputEditText.onTextChanged(value -> {
                if (field.getName().equals("Anmerkung")) {
                    DSDocumentService.setRemark1ForCurrentDocument(value);
                }
                field.setValue(value);
            });

            // Fills the row with the field's stored value.
            inputEditText.setText(field.getValue());
        }
    }

    public void create(LayoutInflater layoutInflater, LinearLayout fieldGroupsHolder) {
        mLayoutInflater = layoutInflater;
        mFieldGroupHolder = fieldGroupsHolder;

        // With no field groups the holder's visibility is not changed here.
        if (mFieldConfiguration.getFieldGroups().length > 0) {
            mFieldGroupHolder.setVisibility(View.VISIBLE);
        }

        for (DSFieldGroup fieldGroup : mFieldConfiguration.getFieldGroups()) {
            addFieldGroup(mLayoutInflater, fieldGroup);
        }

        setupDynamicFields();
    }

    public void disableInputFields() {
        for (DynamicFieldElement element : mDynamicFields) {
            element.getTextInputLayout().setEnabled(false);
        }
    }

    /**
     * Undoes setupElementsForActionMode: rows are enabled again and the configured text color
     * comes back.
     */
    public void resetElementsAfterActionMode() {
        for (DynamicFieldElement element : mDynamicFields) {
            element.getTextInputLayout().setEnabled(true);
            element.getInputEditText().setTextColor(DSConfigurationUtils.commonViewTextColor());
        }
    }

    /**
     * Clearing focus stops further typing into the field while action mode runs, and the gray text
     * marks the row as inactive.
     */
    public void setupElementsForActionMode() {
        for (DynamicFieldElement element : mDynamicFields) {
            element.getTextInputLayout().setEnabled(false);
            EditText editText = element.getInputEditText();
            editText.clearFocus();
            editText.setTextColor(Color.GRAY);
        }
    }

    /**
     * Returns true without checking any field.
     */
    public boolean hasValidConstraints() {
        return true;
    }
}

/*
 * A titled group of fields. A null field array becomes an empty one, so fieldWithName can iterate
 * over it without a null check.
 */
package de.valvono.domain;

public class DSFieldGroup {
    private final String mTitle;
    private final DSField[] mFields;

    public DSFieldGroup(String title, DSField[] fields) {
        mTitle = title;
        mFields = fields == null ? new DSField[0] : fields;
    }

    public String getTitle() {
        return mTitle;
    }

    public DSField[] getFields() {
        return mFields;
    }
}

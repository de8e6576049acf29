/*
 * A named form field with a display title and a text value that is never null, because both the
 * constructor and setValue turn null into an empty string. DSFieldConfiguration looks fields up by
 * name.
 */
package de.valvono.domain;

public class DSField {
    /**
     * The field that mirrors a document's first remark.
     */
    public static final String REMARK_FIELD_TITLE = "Anmerkung";

    private final String mName;
    private final String mTitle;
    private String mValue;

    public DSField(String name, String title, String value) {
        mName = name;
        mTitle = title;
        mValue = value == null ? "" : value;
    }

    public String getName() {
        return mName;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value == null ? "" : value;
    }
}

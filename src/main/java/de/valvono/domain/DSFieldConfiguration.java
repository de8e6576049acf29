package de.valvono.domain;

public class DSFieldConfiguration {
    private final DSFieldGroup[] mFieldGroups;

    public DSFieldConfiguration(DSFieldGroup[] fieldGroups) {
        mFieldGroups = fieldGroups == null ? new DSFieldGroup[0] : fieldGroups;
    }

    public DSFieldGroup[] getFieldGroups() {
        return mFieldGroups;
    }

    /**
     * Looks a field up by its name over all groups; null if there is none.
     */
    public DSField fieldWithName(String name) {
        for (DSFieldGroup group : mFieldGroups) {
            for (DSField field : group.getFields()) {
                if (field.getName() != null && field.getName().equals(name)) {
                    return field;
                }
            }
        }
        return null;
    }
}

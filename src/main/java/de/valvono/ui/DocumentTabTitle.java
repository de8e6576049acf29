package de.valvono.ui;

import java.util.Locale;

/**
 * A plain tab title, shown in capitals.
 */
public class DocumentTabTitle implements DocumentTabTitleInterface {

    private String mTitle;

    public DocumentTabTitle(String title) {
        mTitle = title.toUpperCase(Locale.getDefault());
    }

    @Override
    public CharSequence getTitle() {
        return mTitle;
    }
}

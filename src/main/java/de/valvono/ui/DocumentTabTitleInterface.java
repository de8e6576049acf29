/*
 * Supplies the text that a document tab shows as its title.
 */
package de.valvono.ui;

public interface DocumentTabTitleInterface {

    CharSequence getTitle();
}

/*
 * Callbacks telling whether an image was added to a page, with that page.
 */
package de.valvono.provider.document;

import de.valvono.domain.DSPage;

public interface DSDocumentProviderListener {

    void documentProviderDidAddImageToPage(DSPage newPage);

    void documentProviderDidAddImageToPageWithError(DSPage pageAttemptedToAdd);
}

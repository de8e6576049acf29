/*
 * Static entry point for document tasks. It loads the first page's thumbnail of a document into an
 * image view and sends the remaining calls straight to ValvonoDocumentCore.
 */
package de.valvono.services;

import android.widget.ImageView;

import de.valvono.core.ValvonoDocumentCore;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSDocumentEditHelper;
import de.valvono.domain.DSPage;
import de.valvono.provider.document.DSDocumentProviderBuilder;
import de.valvono.utils.DSUiUtils;

public class DSDocumentService {

    /**
     * Recycles the view's current bitmap first, then builds a provider for this document id. It
     * takes index 0 of that document's page list and lets the page load its thumbnail
     * asynchronously into the view. An empty page list makes the index access throw.
     */
    public static void loadTitleImageAsyncForImageViewWithSize(final DSPage.PageImageSize size, DSDocument document, ImageView titleImage) {
        DSUiUtils.recycleImageViewBitmap(titleImage);
        DSPage page = new DSDocumentProviderBuilder().withCurrentDocumentId(document.getId()).createProvider()
                .pageListForDocumentWithId(document.getId())[0];
        page.loadThumbnailAsyncForImageView(titleImage);
    }

    public static DSDocumentEditHelper checkShowMyDocumentsEditButtons() { return ValvonoDocumentCore.checkShowMyDocumentsEditButtons(); }

    public static int getMaxProcessStep() { return ValvonoDocumentCore.getMaxProcessStep(); }

    public static void setRemark1ForCurrentDocument(String s) { ValvonoDocumentCore.setRemark1ForCurrentDocument(s); }
}

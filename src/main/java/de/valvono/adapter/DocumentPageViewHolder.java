/*
 * Holds one document page card and handles its taps and drag feedback for DocumentPageAdapter. It
 * reads and calls package-visible adapter state directly, including the page list, the provider
 * and the action mode. Outside action mode, a tap sets the current page in the provider. It then
 * opens the page as a PDF action or shows all pages in the image gallery at that index. Inside
 * action mode, a tap toggles selection. Drag callbacks pad the image while the card is held.
 * Picking up a card can start action mode, and dropping it at a different position stops it.
 */
package de.valvono.adapter;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import de.valvono.DSConfigurationUtils;
import de.valvono.actionhandler.DSActionManager;
import de.valvono.actionhandler.DSActionState;
import de.valvono.domain.IDocumentPage;
import de.valvono.recyclerview.ItemTouchHelperViewHolder;
import de.valvono.singleton.DSLogic;
import de.valvono.ui.imagegallery.service.ImageGalleryService;

import app.resource.ids.DimenRes;
import app.sdk.core.resource.generated.values.ids.ViewIds;

import java.util.ArrayList;
import java.util.List;

class DocumentPageViewHolder extends RecyclerView.ViewHolder
        implements ItemTouchHelperViewHolder, View.OnClickListener {
    ImageView mDocumentPageImageView;
    ImageView mDocumentPageSelectionIcon;
    ImageView mDocumentPageSelectionIconBackground;
    /**
     * The position recorded when the drag started. onItemClear compares it with the drop position
     * to tell a move from a plain long press.
     */
    private int itemPosition;
    private DocumentPageAdapter mDocumentPageAdapter;

    DocumentPageViewHolder(DocumentPageAdapter documentPageAdapter, View documentPageItem) {
        super(documentPageItem);
        mDocumentPageAdapter = documentPageAdapter;
        mDocumentPageImageView = (ImageView) documentPageItem.findViewById(ViewIds.documentPageImage);
        mDocumentPageSelectionIcon = (ImageView) documentPageItem.findViewById(ViewIds.documentPageSelectionIcon);
        mDocumentPageSelectionIconBackground = (ImageView) documentPageItem.findViewById(ViewIds.documentPageSelectionIconBackground);
        // Both the tag and the click listener are set on the card root, so a tap anywhere on the
        // card reaches onClick.
        documentPageItem.setTag(this);
        documentPageItem.setOnClickListener(this);

    }

    private int getAddPageCardFromPageList() {
        // The add-page card is always the last entry in mPages.
        return mDocumentPageAdapter.mPages.size() - 1;
    }

    private void initializeAndStartImageGallery(int position) {
        List<IDocumentPage> pageDatasource = new ArrayList<IDocumentPage>(mDocumentPageAdapter.getPages());
        // Removing the last entry of the copy drops the add-page card. Because it was last, every
        // page keeps its adapter position as its gallery index.
        pageDatasource.remove(getAddPageCardFromPageList());
        ImageGalleryService.getInstance().initImageGalleryWithProvider(pageDatasource);
        Resources res = DSLogic.getInstance().getCurrentContext().getResources();

        ImageGalleryService.getInstance().setThumbnailWidth(
                res.getDimensionPixelOffset(DimenRes.thumbnailSize));
        ImageGalleryService.getInstance().setThumbnailHeight(
                res.getDimensionPixelOffset(DimenRes.thumbnailSize));
        ImageGalleryService.getInstance().setAlignThumbnailBottom(true);
        ImageGalleryService.getInstance().setThumbnailBackgroundColor(DSConfigurationUtils.infoOverlayBackgroundColor());
        ImageGalleryService.getInstance().showImageGallery(position);
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition(); // gets item position
        // With no action mode active, a tap opens the page. Otherwise it only changes selection.
        if (mDocumentPageAdapter.mActionMode == null) {
            List<IDocumentPage> pagesList = new ArrayList<>(mDocumentPageAdapter.getPages());
            if (pagesList.size() > 0 && position < pagesList.size()) {

                IDocumentPage selectedPage = pagesList.get(position);
                mDocumentPageAdapter.mDocumentProvider.setCurrentPageId(selectedPage.getId());
                // The current page id is set first, so both the PDF action and the gallery start
                // from the tapped page.
                if (selectedPage.isPdfFile()) {
                    DSActionManager.createActionForState(
                            DSActionState.ACTION_STATE_DOCUMENT_PAGE_PDF_SELECTED);
                } else {
                    initializeAndStartImageGallery(position);
                }
            }
        } else {
            mDocumentPageAdapter.toggleSelection(position);
        }
    }

    @Override
    public void onItemClear() {
        mDocumentPageImageView.setPadding(0, 0, 0, 0);
        // If the card was dropped somewhere else, action mode is stopped. For example, picked up
        // at 2 and dropped at 4 ends selection, while a drop back at 2 keeps it.
        if (itemPosition != getAdapterPosition()) {
            mDocumentPageAdapter.stopActionMode();
        }
    }

    @Override
    public void onItemSelected() {
        // The 10 px padding shrinks the image inside its card while it is held. onItemClear sets
        // the padding back to zero.
        mDocumentPageImageView.setPadding(10, 10, 10, 10);
        itemPosition = getAdapterPosition();

        // Action mode starts only once, and not for documents in the sent or error state, so those
        // documents can only be viewed.
        if (mDocumentPageAdapter.mActionMode == null &&
                !mDocumentPageAdapter.mDocumentProvider.currentDocument().isInSentState() &&
                !mDocumentPageAdapter.mDocumentProvider.currentDocument().isInErrorState()) {
            mDocumentPageAdapter.startEditActionMode(itemPosition);
        }
    }
}

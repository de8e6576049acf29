/*
 * Shows the current document's pages as cards, followed by an add-page card, and supports
 * selection, deletion and drag reordering. Pages come from the DSDocumentProvider taken from the
 * shared DocumentInfoViewModel. The add-page card is appended as the last list entry and gets its
 * own view type. A long-press drag in DocumentPageViewHolder calls startEditActionMode, after
 * which taps call toggleSelection. Selection flags are kept by adapter position, swapped during
 * moves and cleared when onFinishActionMode runs. Moves go through willMoveItemFromDatasource,
 * which updates the provider and returns mPages for in-place swapping. After that,
 * didMoveItemFromDatasource is called. Both are methods of this adapter, because it registers
 * itself as the edit listener.
 */
package de.valvono.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.view.ActionMode;

import com.google.android.material.card.MaterialCardView;

import de.valvono.DSConfigurationUtils;
import de.valvono.domain.DSPage;
import de.valvono.domain.IDocumentPage;
import de.valvono.provider.document.DSDocumentProvider;
import de.valvono.recyclerview.RecyclerViewBaseAdapter;
import de.valvono.recyclerview.RecyclerViewEditListener;
import de.valvono.singleton.DSLogic;
import de.valvono.ui.ActionModeCallback;
import de.valvono.ui.AddPageCard;
import de.valvono.ui.DocumentInfoFragment;
import de.valvono.ui.recyclerview.AddPageCardViewHolder;
import de.valvono.utils.DSAssetHelper;
import de.valvono.utils.DSLogUtils;
import de.valvono.viewmodel.DocumentInfoViewModel;

import app.resource.ids.DimenRes;
import app.resource.ids.LayoutIds;
import app.resource.ids.StringRes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;

public class DocumentPageAdapter extends RecyclerViewBaseAdapter
        implements RecyclerViewEditListener {

    private static final Logger LOG = DSLogUtils.getLogger(DocumentPageAdapter.class);
    /**
     * This view type marks the add-page card. All other entries use the base adapter's default
     * view type.
     */
    private static final int ADDPAGECARD = 1;
    DocumentInfoFragment mInfoFragment;
    /**
     * Holds the pages in display order, with the add-page card always at the last index. The page
     * count is therefore size() - 1.
     */
    final List<IDocumentPage> mPages = new ArrayList<>();
    final DSDocumentProvider mDocumentProvider;
    /**
     * Non-null only while the edit action mode is active. Holders check it to decide between
     * opening a page and toggling its selection.
     */
    ActionMode mActionMode;
    private final DocumentInfoViewModel mViewModel;
    /**
     * Maps adapter position to selected. Only true entries are stored, because unselecting deletes
     * the key, so size() equals the number of selected pages.
     */
    private final SparseBooleanArray mSelectedItems;

    public DocumentPageAdapter(DocumentInfoFragment infoFragment) {
        // The view model is scoped to the fragment's activity, so this adapter shares the document
        // model instance with other users of that activity.
        mViewModel = new ViewModelProvider(infoFragment.requireActivity()).get(DocumentInfoViewModel.class);
        // Registering itself means onItemMove's will/did callbacks always reach this adapter's own
        // methods.
        mRecyclerViewEditListener = this;
        mDocumentProvider = mViewModel.documentFragmentModel.getDocumentProvider();
        mInfoFragment = infoFragment;
        initializeDocumentPages();
        mSelectedItems = new SparseBooleanArray();

    }

    /**
     * Wraps a page cell in a clickable card with the same cardMargin on all four sides and a
     * cardRadius corner. The view passed in is used only for its context.
     */
    private MaterialCardView createCardView(View cellLayout) {
        MaterialCardView cardView = new MaterialCardView(cellLayout.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int cardMarginDimensionPixelOffset = DSAssetHelper.getDimen(DimenRes.cardMargin);
        params.setMargins(cardMarginDimensionPixelOffset, cardMarginDimensionPixelOffset, cardMarginDimensionPixelOffset, cardMarginDimensionPixelOffset);
        cardView.setLayoutParams(params);
        cardView.setRadius(DSAssetHelper.getDimen(DimenRes.cardRadius));
        cardView.setClickable(true);
        cardView.setFocusable(true);
        return cardView;
    }

    /**
     * Initialize the document pages
     */
    private void initializeDocumentPages() {
        // Clearing first lets refreshDataset call this again without leaving duplicate pages
        // behind.
        mPages.clear();
        DSPage[] docs = mDocumentProvider.pageListForDocumentWithId(
                mDocumentProvider.currentDocument().getId());
        mPages.addAll(Arrays.asList(docs));
        // The add-page card is appended after the provider's pages, so it stays the last entry.
        mPages.add(mInfoFragment.getAddPageCard());
    }

    private void resetActionMode() {
        mActionMode = null;
    }

    /**
     * Sets the pages selection indicator for the {@link DocumentPageViewHolder}.
     *
     * @param pageViewHolder the {@link DocumentPageViewHolder} viewholder for the document page
     * @param position       position in the datasource. See {@link #mPages}
     */
    private void setPageSelectionIndicator(DocumentPageViewHolder pageViewHolder, int position) {
        // Selected pages get a darkening overlay with alpha 100 of 255 and a fully opaque
        // selection icon tinted with the main colour.
        if (mSelectedItems.get(position, false)) {
            int color = Color.argb(100, 0, 0, 0);
            pageViewHolder.mDocumentPageImageView.setColorFilter(color, PorterDuff.Mode.DARKEN);
            int mainColor = DSConfigurationUtils.mainColor();
            pageViewHolder.mDocumentPageSelectionIconBackground.setVisibility(View.VISIBLE);
            pageViewHolder.mDocumentPageSelectionIcon.setVisibility(View.VISIBLE);
            pageViewHolder.mDocumentPageSelectionIcon.bringToFront();
            pageViewHolder.mDocumentPageSelectionIcon.setAlpha(1f);
            pageViewHolder.mDocumentPageSelectionIcon.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
        } else {
            // During action mode, an unselected page keeps its current colour filter. The filter
            // is cleared only once action mode has ended.
            if (mActionMode == null) {
                pageViewHolder.mDocumentPageImageView.clearColorFilter();
            }
            pageViewHolder.mDocumentPageSelectionIcon.setAlpha(0.5f);
            pageViewHolder.mDocumentPageSelectionIcon.setColorFilter(null);
            pageViewHolder.mDocumentPageSelectionIconBackground.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Swaps the selection flags of two positions, deleting keys instead of storing false. For
     * example, if 2 is selected and 3 is not, swapping 2 and 3 leaves only key 3 set.
     */
    private void swapSelectionOnMove(int fromPosition, int toPosition) {
        boolean moveItemSelectionInfo = mSelectedItems.get(fromPosition, false);
        boolean swapItemSelectionInfo = mSelectedItems.get(toPosition, false);
        if (moveItemSelectionInfo) {
            mSelectedItems.put(toPosition, moveItemSelectionInfo);
        } else {
            mSelectedItems.delete(toPosition);
        }
        if (swapItemSelectionInfo) {
            mSelectedItems.put(fromPosition, swapItemSelectionInfo);
        } else {
            mSelectedItems.delete(fromPosition);
        }
    }

    public void clearSelections() {
        mSelectedItems.clear();
        // Rebinds every row so setPageSelectionIndicator can remove the selection visuals.
        notifyItemRangeChanged(0, getItemCount());
    }

    public void deleteCurrentDocument() {
        mDocumentProvider.deleteDocument(mDocumentProvider.currentDocument());
    }

    @Override
    public void didDismissItemFromDatasource(int position) {
        LOG.debug("didDismissItemFromDatasource from position: " + position);
        // Removes the entry only from the local list. Unlike removeData, it does not call the
        // provider or notify the RecyclerView.
        mPages.remove(position);
    }

    @Override
    public void didMoveItemFromDatasource(int fromPosition, int toPosition) {
        LOG.debug("didMoveItemFromDatasource from " + fromPosition + "to" + toPosition);
    }

    @Override
    public int getItemCount() {
        return mPages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checks the entry's type, not its index, so the add-page card keeps its view type even if
        // it is not last.
        if (mPages.get(position) instanceof AddPageCard) {
            return ADDPAGECARD;
        }
        return super.getItemViewType(position);
    }

    public List<IDocumentPage> getPages() {
        return mPages;
    }

    public int getSelectedItemCount() {
        return mSelectedItems.size();
    }

    public List<Integer> getSelectedItems() {
        // SparseBooleanArray keeps its keys sorted, so the positions are returned in ascending
        // order.
        List<Integer> items = new ArrayList<>(mSelectedItems.size());
        for (int i = 0; i < mSelectedItems.size(); i++) {
            items.add(mSelectedItems.keyAt(i));
        }
        return items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The add-page card view is complete when created, so only page holders are bound, and the
        // cast to DSPage relies on this.
        if (holder.getItemViewType() != ADDPAGECARD) {
            DocumentPageViewHolder pageViewHolder = (DocumentPageViewHolder) holder;
            ((DSPage) mPages.get(position)).loadThumbnailAsyncForImageView(pageViewHolder.mDocumentPageImageView);

            // The total is size() - 1 so the add-page card is not counted. For example, with 3
            // pages plus the card, position 0 reads as page 1 of 3.
            pageViewHolder.mDocumentPageImageView.setContentDescription(
                    DSAssetHelper.getString(StringRes.pageLabel) + (position + 1) +
                            DSAssetHelper.getString(StringRes.ofPages)
                            + (mPages.size() - 1));
            setPageSelectionIndicator(pageViewHolder, position);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;

        // Each page cell is inflated without attaching and placed inside a new card. The card
        // becomes the holder's root view.
        if (viewType != ADDPAGECARD) {
            // Inflate the layout according to the view type
            View cell = inflater.inflate(LayoutIds.documentPageItem, parent, false);
            MaterialCardView card = createCardView(parent);
            card.addView(cell);
            holder = new DocumentPageViewHolder(this, card);
        } else {
            // The fragment's add-page card view is used as the holder's view, not inflated anew.
            // The holder also gets the shared document model and the fragment.
            AddPageCard addPageCard =  mInfoFragment.getAddPageCard();
            AddPageCardViewHolder mAddPageCardViewHolder = new AddPageCardViewHolder(addPageCard);
            mAddPageCardViewHolder.setModel(mViewModel.documentFragmentModel);
            mAddPageCardViewHolder.setInfoFragment(mInfoFragment);
            holder = mAddPageCardViewHolder;
        }

        return holder;
    }

    public void onFinishActionMode() {
        // mActionMode is reset before clearSelections queues the rebinds, so
        // setPageSelectionIndicator sees no action mode and clears the image overlays.
        resetActionMode();
        mInfoFragment.recalculateDragEnabling();
        clearSelections();
        mInfoFragment.resetElementsAfterActionMode();
        mInfoFragment.removeSelectionOverlayFromItems();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Starts as an empty list so the swaps below still have a target when no edit listener is
        // set. Here the listener is this adapter, so data is mPages.
        List<? extends Object> data = new ArrayList<>();
        if (mRecyclerViewEditListener != null) {
            data = mRecyclerViewEditListener.willMoveItemFromDatasource(fromPosition, toPosition);
        }
        // Each step swaps neighbours, which moves the item one slot at a time. For example, moving
        // 1 to 3 swaps (1,2) and then (2,3), so the others shift down by one and their selection
        // flags follow.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(data, i, i + 1);
                swapSelectionOnMove(i, i + 1);

            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(data, i, i - 1);
                swapSelectionOnMove(i, i - 1);
            }
        }
        // A single move notification covers the whole chain of swaps, because the net effect is
        // one item moving from fromPosition to toPosition.
        notifyItemMoved(fromPosition, toPosition);
        if (mRecyclerViewEditListener != null) {
            mRecyclerViewEditListener.didMoveItemFromDatasource(fromPosition, toPosition);
        }
        return true;
    }

    public void prepareActionMode() {
        mInfoFragment.addSelectionOverlayToItems();
        mInfoFragment.setupElementsForActionMode();
    }

    public void refreshDataset() {
        // Rebuilds from the provider and rebinds everything. Selection flags are left as they are.
        initializeDocumentPages();
        notifyDataSetChanged();
    }

    public void removeData(int position) {
        // The page is taken out of the local list before the provider deletes it. The provider's
        // API takes an array, so a one-element array is built.
        DSPage[] selectedPages = new DSPage[1];
        selectedPages[0] = (DSPage) mPages.get(position);
        mPages.remove(position);
        mDocumentProvider.deletePageList(selectedPages);
        notifyItemRemoved(position);
    }

    void startEditActionMode(int position) {
        AppCompatActivity lastActivity = DSLogic.getInstance().getCurrentActivity();
        // Starts the action mode on the current activity, then selects the pressed page so the
        // mode opens with one item selected.
        mActionMode = lastActivity.startSupportActionMode(new ActionModeCallback(this));
        toggleSelection(position);
    }

    public void stopActionMode() {
        if (mActionMode != null) mActionMode.finish();
    }

    @SuppressLint("StringFormatInvalid")
    void toggleSelection(int position) {
        // Requires an active action mode, because both branches below use mActionMode.
        if (mSelectedItems.get(position, false)) {
            mSelectedItems.delete(position);
        } else {
            mSelectedItems.put(position, true);
        }
        notifyItemChanged(position);

        int selectedItemCount = getSelectedItemCount();
        // The title shows the selection count. Unselecting the last page finishes the mode, which
        // ends selection editing.
        if (selectedItemCount > 0) {
            final String contentDescription = DSLogic.getInstance().getCurrentActivity().getString(
                    StringRes.selectedCount, selectedItemCount);
            mActionMode.setTitle(contentDescription);
        } else {
            mActionMode.finish();
        }
    }

    @Override
    public void willDismissItemFromDatasource(int position) {
        LOG.debug("willDismissItemFromDatasource from position: " + position);
    }

    @Override
    public List<? extends Object> willMoveItemFromDatasource(int fromPosition, int toPosition) {
        LOG.debug("willMoveItemFromDatasource from " + fromPosition + "to" + toPosition);
        // The provider is told before mPages is reordered, so fromPosition still points to the
        // page being moved. Out-of-range indexes skip the provider update but still return the
        // list.
        if (mPages.size() > toPosition && mPages.size() > fromPosition)
            mDocumentProvider.movePageWithIdToTargetIndex(mPages.get(fromPosition).getId(), toPosition);
        return mPages;

    }
}

/*
 * Lists a document's history entries, showing each as a StatusCellLayout in either the reached or
 * the unreached style. The entries are copied from the document once, in the constructor, and each
 * row binds one entry by position. Every position gets its own view type, so rows are never
 * recycled between positions.
 */
package de.valvono.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.valvono.domain.DSDocument;
import de.valvono.domain.DSDocumentHistory;
import de.valvono.singleton.DSLogic;
import de.valvono.ui.StatusCellLayout;
import de.valvono.utils.DSLogUtils;

import app.resource.ids.LayoutIds;

import java.util.ArrayList;
import java.util.Collections;

import org.slf4j.Logger;

public class DocumentStatusAdapter extends RecyclerView.Adapter<DocumentStatusAdapter.DocumentStatusViewHolder> {

    protected Logger LOG = DSLogUtils.getLogger(DocumentStatusAdapter.class);
    private DSDocument mCurrentDocument;
    private ArrayList<DSDocumentHistory> mDocumentHistories = new ArrayList<DSDocumentHistory>();

    public DocumentStatusAdapter(DSDocument currentDocument) {
        this.mCurrentDocument = currentDocument;
        initializeDocumentHistories();
    }

    private void initializeDocumentHistories() {
        // The document's history array is copied into the list, in array order, once at
        // construction, so later changes to the document are not shown until a new adapter is
        // created.
        DSDocumentHistory[] documentHistories = mCurrentDocument.documentHistories();
        mDocumentHistories.clear();
        Collections.addAll(mDocumentHistories, documentHistories);
        LOG.debug("document histories list size is = " + mDocumentHistories.size());
    }


    @Override
    public int getItemCount() {
        return mDocumentHistories == null ? 0 : mDocumentHistories.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type gives each row its own pool in the RecyclerView,
        // so a holder is only rebound at its own position.
        return position;
    }

    @Override
    public void onBindViewHolder(final DocumentStatusViewHolder cellLayout, final int position) {
        DSDocumentHistory history = mDocumentHistories.get(position);
        cellLayout.mStatusCellLayout.bindLayout(history);
        // A creation date above zero marks a step as reached. Zero or less shows it as not yet
        // reached.
        if (history.getDateCreated() > 0) {
            cellLayout.mStatusCellLayout.updateElementsForReachedState(history);
        } else {
            cellLayout.mStatusCellLayout.updateElementsForUnreachedState();
        }
        cellLayout.mStatusCellLayout.setAccessibility();

    }

    @Override
    public DocumentStatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Because the cell layout is passed as the root, inflate attaches the row layout to it and
        // returns the StatusCellLayout itself. That lets the holder cast below succeed. The cell
        // uses the current context from DSLogic, not the parent's.
        StatusCellLayout cellLayout = new StatusCellLayout(DSLogic.getInstance().getCurrentContext());
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutIds.documentStatusItem, cellLayout);

        DocumentStatusViewHolder vh = new DocumentStatusViewHolder(view);
        return vh;

    }

    public class DocumentStatusViewHolder extends RecyclerView.ViewHolder {
        StatusCellLayout mStatusCellLayout;

        public DocumentStatusViewHolder(View v) {
            super(v);
            // mStatusCellLayout is set only when the root view is a StatusCellLayout.
            // onCreateViewHolder always passes one.
            if (v instanceof StatusCellLayout) {
                mStatusCellLayout = (StatusCellLayout) v;
            }

        }
    }

}

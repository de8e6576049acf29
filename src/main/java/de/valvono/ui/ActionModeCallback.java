/*
 * Drives the selection action mode over the document pages adapter: creating the mode inflates the
 * delete menu, and the delete item opens one of two confirmation alerts. When every real page is
 * selected, the alert offers deleting the whole document through both the adapter and the workflow
 * singleton; otherwise only the selected pages are removed. Each confirming path ends the mode,
 * and onDestroyActionMode lets the adapter leave selection state.
 */
package de.valvono.ui;

import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import de.valvono.adapter.DocumentPageAdapter;
import de.valvono.singleton.DSWorkflow;
import de.valvono.utils.DSAlertHelper;
import de.valvono.utils.DSAssetHelper;

import app.resource.ids.ViewIds;
import app.resource.ids.MenuIds;
import app.resource.ids.StringRes;

import java.util.List;


public class ActionModeCallback implements ActionMode.Callback {

    private DocumentPageAdapter mAdapter;

    public ActionModeCallback(DocumentPageAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * The adapter's page list carries the add-page card as one extra entry, so it is subtracted;
     * for example, 5 entries mean 4 real pages.
     */
    private int getAmountOfDocumentPagesWithoutAddPageCard() {
        return mAdapter.getPages().size() - 1;
    }

    private void showDeleteAllPagesAlert(final ActionMode mode) {
        DSAlertHelper.showAlert(DSAssetHelper.getString(StringRes.delete_pages_alert_title),
                DSAssetHelper.getString(StringRes.delete_all_pages_alert_message),
                null,
                null,
                DSAssetHelper.getString(StringRes.delete_all_pages_alert_cancel),
                (DialogInterface.OnClickListener) (dialog, which) -> {
                    // Cancelling here reloads the data and drops all selections before closing the
                    // mode, instead of keeping the selection open.
                    mAdapter.refreshDataset();
                    mAdapter.clearSelections();
                    mode.finish();
                },
                DSAssetHelper.getString(StringRes.delete_all_pages_alert_confirm),
                (DialogInterface.OnClickListener) (dialog, which) -> {
                    mAdapter.deleteCurrentDocument();
                    DSWorkflow.getInstance().deleteCurrentDocument();
                    mAdapter.clearSelections();
                    mode.finish();
                });
    }

    private void showDeleteSelectedPagesAlert(final ActionMode mode) {
        String message = DSAssetHelper.getString(StringRes.delete_selected_pages_alert_message);
        DSAlertHelper.showAlert(DSAssetHelper.getString(StringRes.delete_pages_alert_title),
                message,
                null,
                null,
                DSAssetHelper.getString(StringRes.delete_selected_pages_alert_cancel),
                (dialog, which) -> {
                },
                DSAssetHelper.getString(StringRes.delete_selected_pages_alert_confirm),
                (dialog, which) -> {
                    List<Integer> selectedItems = mAdapter.getSelectedItems();

                    // Walks the selection from its end; when it holds ascending positions,
                    // removing the later ones first keeps the earlier positions pointing at the
                    // same pages.
                    for (int i = selectedItems.size() - 1; i >= 0; i--) {
                        mAdapter.removeData(selectedItems.get(i));
                    }
                    mode.finish();
                });
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean result = false;
        int i = item.getItemId();

        if (i == ViewIds.action_delete_pages) {
            result = true;

            // Example: with 4 real pages and 4 selected, the delete-all alert opens; with 3
            // selected, the selected-pages alert opens.
            if (getAmountOfDocumentPagesWithoutAddPageCard() == mAdapter.getSelectedItemCount()) {
                showDeleteAllPagesAlert(mode);
            } else {
                showDeleteSelectedPagesAlert(mode);
            }
        }
        return result;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mAdapter.prepareActionMode();
        mode.getMenuInflater().inflate(MenuIds.document_pages_action_mode, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mAdapter.onFinishActionMode();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed when the mode is refreshed.
        return false;
    }
}

/*
 * Shows the status of the session's current document in a tab: a divider-separated list of status
 * entries built by an adapter over that document, and a line with the document's creation date.
 * The constructor gets the document from a provider that takes its id from the session, then tells
 * a state provider that the screen was entered; that provider reports back through this class's
 * listener methods. Most of those callbacks are empty here, and only the delete-button ones change
 * the toolbar menu. Menu actions and back presses are passed on to the parent fragment.
 */
package de.valvono.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.valvono.DSConfigurationUtils;
import de.valvono.adapter.DocumentStatusAdapter;
import de.valvono.app.DSTabbarFragment;
import de.valvono.domain.DSDocument;
import de.valvono.provider.document.DSDocumentProvider;
import de.valvono.provider.document.DSDocumentProviderBuilder;
import de.valvono.provider.documentstateprovider.DSDocumentStateProvider;
import de.valvono.provider.documentstateprovider.DSDocumentStateProviderListener;
import de.valvono.utils.DSAssetHelper;
import de.valvono.utils.DSToolbarHelper;

import app.resource.ids.DrawableRes;
import app.resource.ids.LayoutIds;
import app.resource.ids.MenuIds;
import app.resource.ids.StringRes;
import app.resource.ids.ViewIds;

import java.text.DateFormat;
import java.util.Date;

/**
 * Layout composer for the "Document status screen".
 */
public class DocumentStatusFragment extends DSTabbarFragment implements DSDocumentStateProviderListener {

    /**
     * The document whose history, status list, creation date and error badge this screen shows;
     * set once in the constructor.
     */
    public DSDocument mCurrentDocument;
    public DSDocumentProvider mDocumentProvider;

    /**
     * Stays null until onCreateOptionsMenu runs; the delete-button callbacks show or hide whatever
     * it holds at that moment.
     */
    private MenuItem mMenuItemDeleteDocument;
    public TextView mDocumentStatusCreationDateTextView;
    public RecyclerView mDocumentStatusListView;
    public DocumentStatusAdapter mDocumentStatusAdapter;

    /**
     * Constructor to setup the document provider and its listener.
     */
    public DocumentStatusFragment() {

        // The provider reads the document id from the session, so the document shown is whichever
        // one the session currently points to.
        final DSDocumentProviderBuilder builder = new DSDocumentProviderBuilder();
        builder.withUseDocumentIdFromSession(true);

        mDocumentProvider = builder.createProvider();
        mCurrentDocument = mDocumentProvider.currentDocument();

        // The state provider gets the document's history and this fragment as listener; entering
        // the screen lets it call back into the enable/disable methods below.
        new DSDocumentStateProvider(mCurrentDocument.getCurrentDocumentHistory(), this).enteredScreen();
    }

    @Override
    public void showProgressIndicator() {
        // nothing
    }

    @Override
    public void hideProgressIndicator() {
        // nothing
    }

    @Override
    public boolean shouldShowMyDocumentsOnBackPressed() {
        // The back action here leads to the user's document list.
        return true;
    }

    @Override
    public void enableCellClick() {
        // nothing
    }

    @Override
    public void disableCellClick() {
        // nothing
    }

    @Override
    public void enableSendButton() {
        // nothing
    }

    @Override
    public void disableSendButton() {
        // nothing
    }

    @Override
    public void enableItalicTextStyle() {
        // nothing
    }

    @Override
    public void disableItalicTextStyle() {
        // nothing
    }

    @Override
    public void layoutAsMainState() {
        // nothing
    }

    @Override
    public void layoutAsErrorState() {
        // nothing
    }

    @Override
    public void layoutAsSubState() {
        // nothing
    }

    @Override
    public void disableDeleteButton() {
        // Hides the delete entry of the toolbar menu; enableDeleteButton below shows it again.
        hideMenuItem(mMenuItemDeleteDocument);
    }

    @Override
    public void enableDeleteButton() {
        showMenuItem(mMenuItemDeleteDocument);
    }

    @Override
    public void resolveErrorStatus() {
        // nothing
    }

    @Override
    public void showText(final String text) {
        // nothing
    }

    @Override
    public DocumentTabTitleInterface getTabTitle() {
        // A document in error state gets the same title plus a badge drawable, so the error shows
        // on the tab before the screen is opened.
        if (mCurrentDocument.isInErrorState()) {
            return new DocumentTabTitleWithBadge(DSAssetHelper.getString(StringRes.documentStatusTabTitle), DrawableRes.badge);
        }
        return new DocumentTabTitle(DSAssetHelper.getString(StringRes.documentStatusTabTitle));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // This cast expects the parent fragment to be a DocumentFragment. Delete and unknown items
        // fall through to the menu refresh and return true; home returns false early, so it skips
        // the refresh.
        switch (item.getItemId()) {
            case ViewIds.deleteDocument:
                ((DocumentFragment) getParentFragment()).onDeleteDocument();
                break;
            case android.R.id.home:
                LOG.debug("Go back");
                ((DocumentFragment) getParentFragment()).onBackPressed();
                return false;
            default:
                LOG.debug("default");
                break;
        }
        // Rebuilds the options menu so onCreateOptionsMenu runs again and re-fetches the delete
        // item.
        getActivity().invalidateOptionsMenu();
        return true;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.documentMenu, menu);
        // Keeps the delete item so the state callbacks can later hide or show it.
        mMenuItemDeleteDocument = menu.findItem(ViewIds.deleteDocument);
        DSToolbarHelper.getInstance().setTintColorForMenuItemText(mMenuItemDeleteDocument);
        // Each menu rebuild shows the delete item first; a later disableDeleteButton call hides it
        // again.
        showMenuItem(mMenuItemDeleteDocument);
        // The shared document menu also has a multi-page entry, which does not apply to this
        // screen.
        hideIrrelevantMenuItems(menu);
    }

    private void hideIrrelevantMenuItems(final Menu menu) {
        if (menu == null) {
            return;
        }
        // If the menu has no such item, findItem returns null and that null is passed on.
        final MenuItem processMultiPageDocument = menu.findItem(ViewIds.processMultiPageDocument);
        hideMenuItem(processMultiPageDocument);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(LayoutIds.documentStatusFragment, container, false);
        view.setBackgroundColor(DSConfigurationUtils.commonViewBackgroundColor());

        // Without this the host never calls onCreateOptionsMenu, so the delete item would never be
        // assigned.
        setHasOptionsMenu(true);

        mDocumentStatusAdapter = new DocumentStatusAdapter(mCurrentDocument);

        mDocumentStatusListView = view.findViewById(ViewIds.documentStatusList);
        // Vertical dividers between status rows use the app's divider drawable instead of the
        // theme default.
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        Drawable customDrawable = ContextCompat.getDrawable(getContext(), DrawableRes.divider);
        dividerItemDecoration.setDrawable(customDrawable);
        mDocumentStatusListView.addItemDecoration(dividerItemDecoration);

        mDocumentStatusListView.setAdapter(mDocumentStatusAdapter);
        mDocumentStatusListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Rows are display-only; the cell-click callbacks above do nothing either.
        mDocumentStatusListView.setClickable(false);

        mDocumentStatusCreationDateTextView = view.findViewById(ViewIds.documentStatusCreationDate);
        mDocumentStatusCreationDateTextView.setTextColor(DSConfigurationUtils.documentStatusPageHintColor());

        // The creation time is taken as seconds and multiplied by 1000L, in long arithmetic, to
        // get milliseconds. For example, 1,700,000,000 seconds becomes 1,700,000,000,000 ms, which
        // int multiplication would overflow. Date and time are formatted in the default locale.
        final String creationDate = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(mCurrentDocument.getDateCreated() * 1000L));

        // The localized pattern from the string resources wraps the formatted date.
        mDocumentStatusCreationDateTextView.setText(String.format(DSAssetHelper.getString(StringRes.creationDateFormat), creationDate));

        return view;
    }

    /**
     * The device back button takes the same path as the toolbar home button.
     */
    @Override
    public void onHardwareBackPressed() {
        ((DocumentFragment) getParentFragment()).onBackPressed();
    }
}

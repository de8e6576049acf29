/*
 * Shows the user's documents as a grid of cards with pull-to-refresh, an optional start tutorial
 * in a web-view pager, and dialogs to delete, send and sort documents. The view model holds the
 * providers and the documents adapter that every method works through. onCreate builds them,
 * onCreateView wires up the views and the tutorial, and onResume attaches the grid layout manager
 * and adapter. Refresh and upload results come back through the provider listener methods, which
 * stop the spinner, redraw the list, or pass upload errors on to DSWorkflow. A running scroll
 * offset decides whether swipe-to-refresh is enabled.
 */
package de.valvono.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import de.valvono.DSConfigurationUtils;
import de.valvono.DSContext;
import de.valvono.app.DSBaseFragment;
import de.valvono.listener.RecyclerViewAdapterListener;
import de.valvono.listener.RecyclerViewButtonClickListener;
import de.valvono.provider.contracts.DSContractsProviderBuilder;
import de.valvono.provider.document.DSDocumentProviderBuilder;
import de.valvono.provider.document.DSDocumentProviderImpl;
import de.valvono.provider.document.server.DSDocumentServerProviderBuilder;
import de.valvono.provider.document.server.DSDocumentServerProviderDownloadListener;
import de.valvono.provider.document.server.DSDocumentServerProviderUploadListener;
import de.valvono.provider.tutorial.DSTutorialProvider;
import de.valvono.singleton.DSLogic;
import de.valvono.singleton.DSWorkflow;
import de.valvono.ui.components.DocumentRecyclerView;
import de.valvono.ui.recyclerview.ItemDecoration;
import de.valvono.ui.webview.CustomWebViewUrlListener;
import de.valvono.ui.webview.WebViewPagerAdapter;
import de.valvono.utils.DSAlertHelper;
import de.valvono.utils.DSAssetHelper;
import de.valvono.utils.DSSharedPreferencesUtil;
import de.valvono.utils.DSToolbarHelper;
import de.valvono.viewmodel.MyDocumentsViewModel;

import app.resource.ids.ColorRes;
import app.resource.ids.ViewIds;
import app.resource.ids.LayoutIds;
import app.resource.ids.MenuIds;
import app.resource.ids.StringRes;

import org.jetbrains.annotations.NotNull;

public class MyDocumentsFragment extends DSBaseFragment implements RecyclerViewAdapterListener, RecyclerViewButtonClickListener, DSDocumentServerProviderDownloadListener, DSDocumentServerProviderUploadListener, CustomWebViewUrlListener {

    /**
     * Minimum card width in dip, passed to AdaptiveGridLayoutManager each time a grid manager is
     * built (on view creation and after a configuration change).
     */
    private static final int CARD_MIN_WITH_IN_DIP = 360;
    /**
     * Pull distance passed to SwipeRefreshLayout.setDistanceToTriggerSync, which takes pixels.
     */
    private static final int TRIGGER_DISTANCE_SYNC = 300;
    /**
     * Delay in milliseconds for the layout-manager swap posted from onConfigurationChanged.
     */
    private static final int UPDATE_DELAY_ON_ORIENTATION_CHANGE = 5;
    /**
     * Obtained through ViewModelProvider in onCreate; holds the document, server and contracts
     * providers and the documents adapter that the rest of the fragment uses.
     */
    public MyDocumentsViewModel viewModel;
    /**
     * Built in onCreateView and rebuilt after configuration changes; updateLayout attaches it on
     * each resume, and it is null only before the first onCreateView.
     */
    private LinearLayoutManager mCardViewLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private DocumentRecyclerView mDocumentRecyclerView;
    /**
     * Running sum of vertical scroll deltas since the last layout-manager reset; 0 or less means
     * the list is treated as being at the top.
     */
    private int mCurrentScrollIndex;
    private View mMyDocumentsFragment;
    private LinearLayout mTutorialHolder;
    private ViewPager mWebViewPager;
    /**
     * Stays true until the first onCreateView finishes, so the start tutorial can only appear on
     * the first view this fragment instance creates.
     */
    private boolean mIsFirstStart = true;
    private WebViewPagerAdapter mTutorialWebViewAdapter;

    /**
     * Adds item spacing and a scroll listener that keeps swipe-to-refresh enabled only while the
     * accumulated offset is at or above the top.
     */
    private void configureDocumentRecyclerView() {
        mDocumentRecyclerView.addItemDecoration(new ItemDecoration(20));
        mDocumentRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NotNull final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mCurrentScrollIndex += dy;
                // For example, scrolling down 120 and then up 120 brings the sum back to 0, which
                // re-enables pull-to-refresh; any net downward offset disables it, so pulling only
                // refreshes at the top.
                mSwipeRefreshLayout.setEnabled(mCurrentScrollIndex <= 0);
            }

            @Override
            public void onScrollStateChanged(@NotNull final RecyclerView recyclerView, final int newState) {
            }
        });
    }

    private void configureFragment() {
        mMyDocumentsFragment.setBackgroundColor(DSConfigurationUtils.commonViewBackgroundColor());
    }

    private void configureSwipeRefreshLayout() {
        mSwipeRefreshLayout.setDistanceToTriggerSync(TRIGGER_DISTANCE_SYNC);
        mSwipeRefreshLayout.setColorSchemeColors(DSConfigurationUtils.mainColor());
        // A pull first refreshes the local document statuses and then asks the server for the
        // status list; the spinner keeps turning until a download callback calls endRefreshing.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            viewModel.documentProvider.refreshAndValidateDocumentsStatus();
            viewModel.documentServerProvider.doFetchDocumentsStatusList();
        });
    }

    private void createDocumentsAdapter() {
        viewModel.createDocumentsAdapter();
        viewModel.documentsAdapter.setAdapterListener(this);
        viewModel.documentsAdapter.setCardViewButtonClickListener(this);
    }

    private void createTutorialsAdapter() {
        // Passing this as the URL listener sends the tutorial pages' link clicks to
        // handleUrlLoading.
        mTutorialWebViewAdapter = new DSTutorialProvider().getStartTutorialAdapter(this);
        mWebViewPager.setAdapter(mTutorialWebViewAdapter);
        // ViewPager keeps up to five pages alive on each side of the current one, so neighbouring
        // tutorial web views are not torn down while paging.
        mWebViewPager.setOffscreenPageLimit(5);
        // The indicator follows mWebViewPager; its current page and outline share one configured
        // color, and inactive pages use another.
        CirclePageIndicator titleIndicator = mMyDocumentsFragment.findViewById(ViewIds.tutorialPageIndicator);
        titleIndicator.setViewPager(mWebViewPager);
        titleIndicator.setCentered(true);
        titleIndicator.setRadius(13);
        titleIndicator.setSnap(true);
        titleIndicator.setFillColor(DSConfigurationUtils.tutorialPageIndicatorCurrentPageColor());
        titleIndicator.setStrokeColor(DSConfigurationUtils.tutorialPageIndicatorCurrentPageColor());
        titleIndicator.setPageColor(DSConfigurationUtils.tutorialPageIndicatorInactivePageColor());
        View startView = mMyDocumentsFragment.findViewById(ViewIds.tutorialPageIndicatorHolder);
        startView.setBackgroundColor(Color.TRANSPARENT);

        // hide page indicators if to few page items are to show
        if (mTutorialWebViewAdapter.getCount() == 1) {
            // The whole indicator holder is removed from layout, not just made invisible.
            startView.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the download callbacks; the null and isRefreshing checks mean it only stops a
     * spinner that is actually turning, while the list is redrawn in every case.
     */
    private void endRefreshing() {
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        refreshRecyclerViewData();
    }

    /**
     * Must run right after inflation, because every configure method and the tutorial code read
     * these fields.
     */
    private void getViewsById() {
        mSwipeRefreshLayout = mMyDocumentsFragment.findViewById(ViewIds.swipeRefreshLayout);
        mDocumentRecyclerView = mMyDocumentsFragment.findViewById(ViewIds.documentRecyclerView);
        mTutorialHolder = mMyDocumentsFragment.findViewById(ViewIds.tutorialHolder);
        mWebViewPager = mMyDocumentsFragment.findViewById(ViewIds.tutorialViewPager);
    }

    /**
     * Reverses the showing path: restores the toolbar, hides the holder and clears any fullscreen
     * window flag, then calls the visibility hook.
     */
    private void hideTutorial() {
        DSLogic.getInstance().getCurrentActivity().showToolbar();
        mTutorialHolder.setVisibility(View.GONE);
        DSLogic.getInstance().getCurrentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        tutorialVisibilityChanged();
    }

    /**
     * True once the accumulated offset is below the top; updateLayout uses it to decide whether to
     * re-enable refresh.
     */
    private boolean isListInScrolledState() {
        return mCurrentScrollIndex > 0;
    }

    /**
     * Logs the error and redraws the list, then picks one workflow reaction. A blocked upload is
     * checked before a too-large one, so a document that is both is reported as blocked, and
     * anything else is reported as an offline error.
     */
    private void onDocumentUploadError(final int documentId) {
        LOG.error("could not upload document, document id = " + documentId);
        refreshRecyclerViewData();

        if (DSDocumentProviderImpl.isDocumentUploadBlockedForDocument(documentId)) {
            DSWorkflow.getInstance().onDocumentUploadBlocked();
        } else if (DSDocumentProviderImpl.isDocumentUploadTooLargeForDocument(documentId)) {
            DSWorkflow.getInstance().onDocumentUploadTooLarge();
        } else {
            DSWorkflow.getInstance().onDocumentUploadErrorOffline();
        }
    }

    /**
     * Like the other specific upload-error handlers, it redraws the list so the card no longer
     * shows uploading, and then hands the user-facing reaction to DSWorkflow.
     */
    private void onDocumentUploadErrorCauseCellularConnection(final int documentId) {
        LOG.error("could not upload document, because cellular connection, document id = " + documentId);
        refreshRecyclerViewData();
        DSWorkflow.getInstance().onDocumentUploadErrorCellular();
    }

    private void onDocumentUploadErrorCauseOfflineConnection(final int documentId) {
        LOG.error("could not upload document, because device is offline, document id = " + documentId);
        refreshRecyclerViewData();
        DSWorkflow.getInstance().onDocumentUploadErrorDeviceOffline();
    }

    private void onDocumentUploadErrorConflict(final int documentId) {
        LOG.error("could not upload document, because document was already submitted, document id = " + documentId);
        refreshRecyclerViewData();
        DSWorkflow.getInstance().onDocumentUploadErrorConflict();
    }

    /**
     * Does nothing while no adapter exists, so callers need not check whether onCreate has created
     * it.
     */
    private void refreshRecyclerViewData() {
        if (viewModel.documentsAdapter != null) {
            viewModel.documentsAdapter.refreshDataset();
        }
    }

    /**
     * The server provider gets this fragment as both download and upload delegate and is also
     * registered as an upload listener; onDestroy removes that registration. All three providers
     * are rebuilt on every onCreate, even when the view model itself survives.
     */
    private void setupProviders() {
        final DSDocumentServerProviderBuilder serverProviderBuilder = new DSDocumentServerProviderBuilder();
        serverProviderBuilder.withServerProviderDownloadDelegate(this);
        serverProviderBuilder.withServerProviderUploadDelegate(this);
        viewModel.documentServerProvider = serverProviderBuilder.createProvider();

        final DSDocumentProviderBuilder documentProviderBuilder = new DSDocumentProviderBuilder();
        viewModel.documentProvider = documentProviderBuilder.createProvider();

        final DSContractsProviderBuilder contractsProviderBuilder = new DSContractsProviderBuilder();
        viewModel.contractsProvider = contractsProviderBuilder.createProvider();

        viewModel.documentServerProvider.registerUploadListener(this);
    }

    private void setupToolbar() {
        DSToolbarHelper.getInstance().setCurrentToolbarTitle(DSAssetHelper.getString(StringRes.myDocumentsTitle));
    }

    /**
     * All four conditions must hold; mIsFirstStart turns false after the first onCreateView, so
     * recreating the view within the same fragment never brings the tutorial back.
     */
    private boolean shouldShowStartTutorial() {
        return DSConfigurationUtils.isStartTutorialEnabled() &&
                DSSharedPreferencesUtil.shouldShowStartTutorial.get() &&
                DSSharedPreferencesUtil.shouldShowStartTutorialView() &&
                mIsFirstStart;
    }

    private void showDeleteDocumentDialog(final int documentId) {
        final String currentPosition = DSAssetHelper.getString(StringRes.deleteDocumentTitle);
        final String mdStatusInfoPageSubTitle = DSAssetHelper.getString(StringRes.deleteDocumentMessage);
        final String lblBack = DSAssetHelper.getString(StringRes.deleteDocumentNegativeButton);
        final String lblDelete = DSAssetHelper.getString(StringRes.deleteDocumentPositiveButton);

        // The negative button only redraws the list; the positive one deletes through the view
        // model.
        DSAlertHelper.showAlert(
                currentPosition
                , mdStatusInfoPageSubTitle
                , null
                , null
                , lblBack
                , (dialogInterface, i) -> viewModel.documentsAdapter.refreshDataset()
                , lblDelete
                , (dialogInterface, i) -> {
                    viewModel.deleteDocument(documentId);

                    // When the last document is gone, the adapter is set again on the list and the
                    // options menu is invalidated so onCreateOptionsMenu rebuilds it; getActivity
                    // may be null if the fragment is detached when the button is tapped.
                    if (viewModel.documentProvider.documentList().length == 0) {
                        mDocumentRecyclerView.setAdapter(viewModel.documentsAdapter);

                        final Activity activity = getActivity();
                        if (activity != null) {
                            activity.invalidateOptionsMenu();
                        }
                    }
                });
    }

    private void showSendDocumentDialog(final int documentId) {
        final String lblTitle = DSAssetHelper.getString(StringRes.sendDocumentTitle);
        // The dialog message is the three message strings concatenated in order with no separator.
        final String lblSendText = DSAssetHelper.getString(StringRes.sendDocumentMessageStart) +
                DSAssetHelper.getString(StringRes.sendDocumentMessageMiddle) +
                DSAssetHelper.getString(StringRes.sendDocumentMessageEnd);
        final String lblBack = DSAssetHelper.getString(StringRes.cancelButton);
        final String lblSend = DSAssetHelper.getString(StringRes.sendDocumentPositiveButton);

        DSAlertHelper.showAlert(
                lblTitle
                , lblSendText
                , null
                , null
                , lblBack
                , (dialogInterface, i) -> {
                }
                , lblSend
                , (dialogInterface, i) -> {
                    // Tints the matching card before the upload starts. The child index is
                    // documentId minus the first visible position, e.g. document 7 with position 5
                    // first visible gives child 2; if no child exists at that index, nothing is
                    // tinted and the upload still runs.
                    final GridLayoutManager layoutManager = (GridLayoutManager) mDocumentRecyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        final int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                        final int childPosition = documentId - firstVisiblePosition;
                        final View progressView = mDocumentRecyclerView.getChildAt(childPosition);
                        if (progressView != null) {
                            progressView.setBackgroundColor(DSAssetHelper.getColor(ColorRes.documentUploadingBackground));
                        }
                    }
                    viewModel.uploadDocument(documentId);
                });
    }

    private void showSortDocumentDialog() {
        // The index of each entry (0 to 3) is the sorting mode passed to the adapter, so the order
        // of these strings must match the adapter's modes.
        final CharSequence[] sortingItemsIds = new CharSequence[]{DSAssetHelper.getString(StringRes.sortOptionFirst),
                DSAssetHelper.getString(StringRes.sortOptionSecond),
                DSAssetHelper.getString(StringRes.sortOptionThird),
                DSAssetHelper.getString(StringRes.sortOptionFourth)};
        // Captured before the dialog opens so Cancel can restore it; tapping an entry applies its
        // mode at once but only redraws the list when a button is pressed.
        final int currentMode = viewModel.documentsAdapter.getDocumentSortingMode();
        new AlertDialog.Builder(requireContext())
                .setTitle(DSAssetHelper.getString(StringRes.sortDocumentsTitle))
                .setSingleChoiceItems(sortingItemsIds, currentMode, (dialogInterface, which) -> viewModel.documentsAdapter.setDocumentSortingMode(which))
                .setPositiveButton(DSAssetHelper.getString(StringRes.sortDocumentsPositiveButton), (dialogInterface, i) -> viewModel.documentsAdapter.refreshDataset())
                .setNegativeButton(DSAssetHelper.getString(StringRes.cancelButton), (dialogInterface, i) -> {
                    // For example, with mode 1 active, tapping entry 3 and then Cancel sets mode 1
                    // again and redraws, leaving the list as it was.
                    viewModel.documentsAdapter.setDocumentSortingMode(currentMode);
                    viewModel.documentsAdapter.refreshDataset();
                }).show();
    }

    /**
     * Builds a fresh grid manager for the new configuration and attaches it right away. Scroll
     * tracking restarts at 0, but swipe-to-refresh is not re-enabled here; that happens on the
     * next scroll event or in updateLayout.
     */
    private void updateCardViewLayoutManager() {
        mCardViewLayoutManager = new AdaptiveGridLayoutManager(DSContext.getApplicationContext(), CARD_MIN_WITH_IN_DIP);
        mDocumentRecyclerView.setLayoutManager(mCardViewLayoutManager);

        // reset scroll tracking
        mCurrentScrollIndex = 0;
    }

    /**
     * Runs on every resume. It brackets the layout-manager swap with the adapter's remove and add
     * notifications and then sets the adapter again; if no manager exists yet, it only logs.
     */
    private void updateLayout() {
        if (mCardViewLayoutManager != null) {
            viewModel.documentsAdapter.notifyRemoveItems();
            mDocumentRecyclerView.setLayoutManager(mCardViewLayoutManager);
            viewModel.documentsAdapter.notifyAddItems();
            mDocumentRecyclerView.setAdapter(viewModel.documentsAdapter);
        } else {
            LOG.debug("layoutManager is null");
        }
        // Refresh may have been disabled by a scroll; it is turned back on only if the list is not
        // scrolled down.
        if (!isListInScrolledState()) mSwipeRefreshLayout.setEnabled(true);
        // Keeps up to 20 off-screen card views ready for reuse.
        mDocumentRecyclerView.setItemViewCacheSize(20);
    }

    /**
     * The showing branch hides the toolbar and shows the holder; the hiding branch also clears the
     * fullscreen flag. Both paths end in tutorialVisibilityChanged.
     */
    private void updateTutorialVisibility() {
        if (shouldShowStartTutorial()) {
            DSLogic.getInstance().getCurrentActivity().hideToolbar();

            mTutorialHolder.setVisibility(View.VISIBLE);
            tutorialVisibilityChanged();
        } else {
            hideTutorial();
        }
    }

    @Override
    public void didPressDeleteButton(final int documentId) {
        showDeleteDocumentDialog(documentId);
    }

    @Override
    public void didPressSendButton(final int documentId) {
        showSendDocumentDialog(documentId);
    }

    @Override
    public void didSelectItem(final int documentId) {
        viewModel.didSelectItem(documentId);
    }

    /**
     * A successful status download stops the spinner and redraws the list.
     */
    @Override
    public void documentProviderDidFinishDownloadingDocumentStatusListSuccessfully() {
        endRefreshing();
    }

    @Override
    public void documentProviderDidFinishDownloadingDocumentStatusListWithError(DocumentProviderDownloadError error) {
        // Only the common and offline errors stop the spinner and redraw; for any other download
        // error, both are left as they are.
        if (error.equals(DocumentProviderDownloadError.DOCUMENT_PROVIDER_DOWNLOAD_ERROR_COMMON) || error.equals(DocumentProviderDownloadError.DOCUMENT_PROVIDER_DOWNLOAD_ERROR_OFFLINE)) {
            endRefreshing();
        }
    }

    @Override
    public void documentProviderDidStartUploadDocument(final int documentId) {
        // do nothing
    }

    @Override
    public void documentProviderDidUploadDocumentSuccessfully(final int documentId) {
        // The view model handles the success; the card is not redrawn here.
        viewModel.onDocumentUploadSuccess(documentId);
    }

    @Override
    public void documentProviderDidUploadDocumentWithIdAndError(final int documentId, final DocumentProviderUploadError error) {

        // Each known upload error goes to its own handler; any value not listed here is ignored.
        switch (error) {
            case DOCUMENT_PROVIDER_UPLOAD_ERROR_COMMON:
                onDocumentUploadError(documentId);
                break;
            case DOCUMENT_PROVIDER_UPLOAD_ERROR_CELLULAR:
                onDocumentUploadErrorCauseCellularConnection(documentId);
                break;
            case DOCUMENT_PROVIDER_UPLOAD_ERROR_OFFLINE:
                onDocumentUploadErrorCauseOfflineConnection(documentId);
                break;
            case DOCUMENT_PROVIDER_UPLOAD_ERROR_CONFLICT:
                onDocumentUploadErrorConflict(documentId);
                break;
        }
    }

    /**
     * Page-level upload progress is ignored; only start, success and error callbacks are used.
     */
    @Override
    public void documentProviderDidUploadPageWithId(final int documentId, final int pageId, final int numberOfUploadedPages, final int numberOfPagesToUpload) {
    }

    /**
     * Handles links from the tutorial pages. The next-page link advances the pager and keeps the
     * tutorial open, and every other link hides it. The method returns true for every URL.
     */
    @Override
    public boolean handleUrlLoading(final String url) {
        if (url.startsWith("sc://tutorial-start-hide") && url.contains("?hideforever=1")) {
            DSSharedPreferencesUtil.showStartTutorialTimer.start();
            DSSharedPreferencesUtil.shouldShowStartTutorial.set(false);
        }

        // The null checks cover links that arrive before onCreateView has created the adapter and
        // the pager.
        if (url.startsWith("sc://tutorial-nextpage") && mTutorialWebViewAdapter != null && mWebViewPager != null) {
            mTutorialWebViewAdapter.showNextItem(mWebViewPager);
        }

        if (!url.startsWith("sc://tutorial-nextpage")) {
            hideTutorial();
        }
        return true;
    }

    /**
     * Fixed answers: this screen does not allow going back, and back presses close the application
     * (see shouldCloseApplicationOnBackPressed).
     */
    @Override
    public boolean isAllowedToGoBack() {
        return false;
    }

    /**
     * False before the view exists, since mTutorialHolder is still null then.
     */
    protected boolean isTutorialVisible() {
        return mTutorialHolder != null && mTutorialHolder.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onConfigurationChanged(@NotNull final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new layout manager is built in a main-thread message posted after the configuration
        // callback returns, not inside it.
        new Handler(Looper.getMainLooper()).postDelayed(this::updateCardViewLayoutManager, UPDATE_DELAY_ON_ORIENTATION_CHANGE);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model must exist before setupProviders and createDocumentsAdapter, which both
        // write into it; setHasOptionsMenu makes the host call onCreateOptionsMenu.
        viewModel = new ViewModelProvider(this).get(MyDocumentsViewModel.class);
        setupProviders();
        createDocumentsAdapter();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates the sort item, tints it to match the toolbar and passes it to showMenuItem.
        inflater.inflate(MenuIds.menuMyDocuments, menu);
        final MenuItem item = menu.findItem(ViewIds.menuSortDocuments);
        DSToolbarHelper.getInstance().setTintColorForMenuItem(item);
        showMenuItem(item);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Order matters here: views are looked up before they are configured, and the tutorial
        // adapter is created before visibility is decided, because showing the tutorial needs the
        // holder.
        mMyDocumentsFragment = inflater.inflate(LayoutIds.fragmentMyDocuments, container, false);
        getViewsById();
        configureFragment();
        configureSwipeRefreshLayout();
        configureDocumentRecyclerView();
        createTutorialsAdapter();
        updateTutorialVisibility();

        // initial layout manager, applied in updateLayout()
        mCardViewLayoutManager = new AdaptiveGridLayoutManager(DSContext.getApplicationContext(), CARD_MIN_WITH_IN_DIP);
        // Cleared after updateTutorialVisibility has read it, so only this first call can show the
        // tutorial.
        mIsFirstStart = false;

        return mMyDocumentsFragment;
    }

    @Override
    public void onDestroy() {
        // Removes the upload-listener registration made in setupProviders before the base class
        // finishes destroying the fragment.
        viewModel.documentServerProvider.unRegisterUploadListener(this);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Opens the sort dialog and invalidates the menu; returning true marks the item as
        // handled, and other items go to the base class.
        if (item.getItemId() == ViewIds.menuSortDocuments) {
            showSortDocumentDialog();
            requireActivity().invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells the view model the screen is no longer visible; viewLoaded in onViewCreated is the
        // matching start signal.
        viewModel.viewDisappeared();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume sets the title, reattaches the layout manager and adapter, and then redraws
        // the data, so sort or delete changes made while away are shown.
        setupToolbar();

        updateLayout();
        refreshRecyclerViewData();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has returned the inflated layout.
        viewModel.viewLoaded();
    }

    /**
     * Signals that a back press on this screen should close the application rather than navigate.
     */
    @Override
    public boolean shouldCloseApplicationOnBackPressed() {
        return true;
    }

    /**
     * Called whenever the tutorial is shown or hidden; it does nothing here and can be overridden
     * by a subclass that needs to react.
     */
    protected void tutorialVisibilityChanged() {

    }
}

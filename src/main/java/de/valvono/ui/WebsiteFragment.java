package de.valvono.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import de.valvono.DSConfigurationUtils;
import de.valvono.DSContext;
import de.valvono.DSInstanceManager;
import de.valvono.app.DSBaseFragment;
import de.valvono.listener.WebViewClientListener;
import de.valvono.listener.WebViewListener;
import de.valvono.services.DSUserService;
import de.valvono.singleton.DSLogic;
import de.valvono.singleton.DSWorkflow;
import de.valvono.ui.components.WebClient;
import de.valvono.utils.DSAssetHelper;
import de.valvono.utils.DSConstants;
import de.valvono.utils.DSToolbarHelper;

import app.resource.ids.ViewIds;
import app.resource.ids.LayoutIds;
import app.resource.ids.MenuIds;
import app.resource.ids.StringIds;

import java.util.HashMap;
import java.util.Map;

public class WebsiteFragment extends DSBaseFragment implements WebViewClientListener {

    /**
     * Prepended to the base URL of HTML-string content so that its relative resources resolve
     * against local files.
     */
    public static final String FILE_PATH_PREFIX = "file://";
    private static final String CONTENT_TYPE_TEXT_HTML = "text/html";
    private static final String ENCODING_UTF_8 = "utf-8";

    private WebView mWebView;
    private WebClient mWebClient;
    private ProgressBar mProgressBar;
    private Menu mWebViewMenu;
    private WebViewClientListener mWebViewClientListener;
    private String mUrl;
    private String mHtmlString;
    private String mBaseUrl;
    private String mToolbarTitle;
    private Map<String, String> mAdditionalHttpHeaders;

    /**
     * Custom-scheme URL treated as the password-reset success signal; it is handled in
     * shouldOverrideUrlLoading and never loaded.
     */
    private static final String PASSWORD_RESET_SUCCESS_URL = "sc://change-password-success";
    private static final String MAILTO = "mailto:";
    private static final String TEL = "tel:";
    private static final String MESSAGE_TEXT = "message/text";

    /**
     * HTTP 426 Upgrade Required.
     */
    static final int STATUSCODE_UPDATE_REQUIRED = 426;
    /**
     * Makes sure one load shows the upgrade view only once; loadUrl resets it before each load it
     * starts.
     */
    boolean mReceivedErrorResponse = false;
    /**
     * Returned by isAllowedToGoBack and cleared once a 426 response arrives.
     */
    boolean mIsAllowedToGoBack = true;
    /**
     * True for HTML-string content; showLoadingIndicator then never shows the spinner.
     */
    private boolean mIsLocalWebsite = false;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    // ======
    // Public Methods
    // ======

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutIds.website, container, false);
        mWebView = view.findViewById(ViewIds.webView);
        mProgressBar = view.findViewById(ViewIds.progressBar);
        mProgressBar.getIndeterminateDrawable().setColorFilter(DSConfigurationUtils.mainColor(), PorterDuff.Mode.MULTIPLY);
        // Has to follow the view lookups, because it configures mWebView and may start loading
        // straight away.
        initializeViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        DSLogic.getInstance().getCurrentActivity().showToolbar();

        // Only the main activity gets the home button and the drawer; any other activity has its
        // home button hidden.
        if (DSLogic.getInstance().getCurrentActivityType() == DSLogic.ActivityType.MAIN_ACTIVITY) {
            DSLogic.getInstance().getCurrentActivity().showHomeButton();
            DSLogic.getInstance().getCurrentActivity().toggleDrawerLayoutVisibility(true);
        } else {
            DSLogic.getInstance().getCurrentActivity().hideHomeButton();
        }

        // Keeps the menu in line with the setUp methods: hidden for HTML-string content, shown for
        // URLs.
        if (mHtmlString != null) {
            showOptionsMenu(false);
        } else {
            showOptionsMenu(true);
        }

        setToolbarTitle();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.website, menu);
        mWebViewMenu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false for unknown items so that other handlers can still process them; menu
        // visibility is recomputed after any selection.
        boolean executedAValidAction = true;
        if (item.getItemId() == ViewIds.menuInfo) {
            showRegistrationInfoPage();
        } else if (item.getItemId() == ViewIds.menuCancel) {
            cancelRequest();
        } else if (item.getItemId() == ViewIds.menuRefresh) {
            refresh();
        } else {
            executedAValidAction = false;
        }
        manipulateMenuItems();
        return executedAValidAction;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem infoItem = menu.findItem(ViewIds.menuInfo);
        MenuItem cancelItem = menu.findItem(ViewIds.menuCancel);
        MenuItem refreshItem = menu.findItem(ViewIds.menuRefresh);

        DSToolbarHelper.getInstance().setTintColorForMenuItem(infoItem);
        DSToolbarHelper.getInstance().setTintColorForMenuItem(cancelItem);
        DSToolbarHelper.getInstance().setTintColorForMenuItem(refreshItem);

        // The tint is applied before super, and the visibility is set afterwards by
        // manipulateMenuItems.
        super.onPrepareOptionsMenu(menu);
        manipulateMenuItems();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeViews() {
        // Load start and finish switch the spinner and recompute which menu items are visible.
        mWebClient = new WebClient(new WebViewListener() {
            @Override
            public void didFinishedLoadingURL(String url) {
                hideLoadingIndicator();
                manipulateMenuItems();
            }

            @Override
            public void didStartLoadingURL(String url) {
                showLoadingIndicator();
                manipulateMenuItems();
            }
        });
        mWebView.setPadding(0, 0, 0, 0);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setWebViewClient(mWebClient);
        mWebView.setWebChromeClient(new WebChromeClient());

        // Tests the FLAG_DEBUGGABLE bit, so remote WebView debugging is turned on only in
        // debuggable builds.
        final boolean isDebuggable = 0 != (DSContext.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        if (isDebuggable) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        WebSettings webSettings = mWebView.getSettings();
        if (webSettings != null) {
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(false);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setAllowFileAccess(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setAppCachePath(DSContext.getApplicationContext().getCacheDir().getAbsolutePath());
        } else {
            LOG.warn("web settings was null, could not set settings");
        }

        // Must come before setupWebViewClientListener, which reads this field; otherwise WebClient
        // receives no listener and only a debug line is logged.
        setWebViewClientListener(this);

        setupWebViewClientListener();
        loadCurrentPage();
    }

    private void cancelRequest() {
        if (mWebView != null) {
            mWebView.stopLoading();
        }
    }

    private void refresh() {

        if (mWebView != null) {
            // Reloads through the WebView directly rather than loadUrl, so the extra header is not
            // passed and mReceivedErrorResponse is not reset.
            mWebView.loadUrl(mWebView.getUrl());
        }
    }

    private void showOptionsMenu(boolean showMenu) {
        // invalidateOptionsMenu makes the menu be created and prepared again; it is skipped while
        // the fragment has no activity.
        setHasOptionsMenu(showMenu);
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    public void setUpWithUrl(String url, String title) {
        mIsLocalWebsite = false;
        showOptionsMenu(true);
        this.mUrl = url;
        // Each setUp method clears the other source so that loadCurrentPage picks the right
        // branch; mUrl is checked first.
        this.mHtmlString = null;
        setupWebsiteFragment(title);
    }

    public void setUpWithHtmlString(String htmlString, String title, String baseUrl) {
        mIsLocalWebsite = true;
        showOptionsMenu(false);
        this.mHtmlString = htmlString;
        this.mUrl = null;
        this.mBaseUrl = FILE_PATH_PREFIX + baseUrl;
        setupWebsiteFragment(title);
    }

    private void setupWebsiteFragment(String title) {
        this.mToolbarTitle = title;
        setToolbarTitle();
        loadCurrentPage();
    }

    private void loadCurrentPage() {
        if (mWebView != null) {
            // With false, only the in-memory cache is cleared, and loading about:blank first
            // replaces whatever page was showing before the new content loads.
            mWebView.clearCache(false);
            loadUrl("about:blank");
            if (mUrl != null) {
                // -1 is WebSettings.LOAD_DEFAULT, so online loads use normal caching and offline
                // loads are served only from the cache.
                int mCacheMode = -1;
                if (!DSConstants.hasInternetConnection()) {
                    mCacheMode = WebSettings.LOAD_CACHE_ONLY;
                }
                mWebView.getSettings().setCacheMode(mCacheMode);
                loadUrl(mUrl);
            } else if (mHtmlString != null) {
                mWebView.loadDataWithBaseURL(mBaseUrl, mHtmlString, CONTENT_TYPE_TEXT_HTML, ENCODING_UTF_8, "");
            }
        } else {
            LOG.warn("could not load current page, because web view was not yet initialized");
        }
    }

    private void loadUrl(String url) {
        // The header map is built once and reused, so From keeps the user name from the first
        // load.
        if (null == mAdditionalHttpHeaders) {
            mAdditionalHttpHeaders = new HashMap<>();
            mAdditionalHttpHeaders.put("From", DSUserService.getLatestUserName());
        }

        if (mWebView != null) {
            final String userAgent = mWebView.getSettings().getUserAgentString();
            final String appAgent = " " + DSUserService.getUserAgent();
            // The endsWith check appends the app agent only once. For example, "Mozilla/5.0 ..."
            // becomes "Mozilla/5.0 ... App", and later calls leave it unchanged.
            if (userAgent == null || !userAgent.endsWith(appAgent)) {
                mWebView.getSettings().setUserAgentString(userAgent + appAgent);
            }
            // Allows a 426 on this new load to show the upgrade view again.
            mReceivedErrorResponse = false;
            // Notifying before the load starts shows the spinner and updates the menu immediately.
            mWebClient.notifyStartLoading();
            mWebView.loadUrl(url, mAdditionalHttpHeaders);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(TEL)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                LOG.warn("no activity found to dial phone number");
            }
            return true;
        } else if (url.startsWith(MAILTO)) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(url));
            try {
                // A chooser lists the mail apps; if none can handle the mail intent, a short toast
                // appears instead.
                startActivity(Intent.createChooser(intent, DSAssetHelper.getString(StringIds.chooseMailApp)));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(DSLogic.getInstance().getCurrentActivity(), DSAssetHelper.getString(StringIds.noMailApp), Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (url.equals(PASSWORD_RESET_SUCCESS_URL)) {
            // On password-reset success the user is logged out locally, and fingerprint login and
            // remembered login data are reset.
            DSUserService.localLogout();
            DSInstanceManager.getDsManager().resetFingerPrintAuthenticationEnabled();
            DSInstanceManager.getDsManager().resetRememberUserLoginData();
            return true;
        }
        return false;
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (errorResponse == null) {
            return;
        }
        // Only the first 426 of a load acts, because the flag stays set until loadUrl clears it.
        if (errorResponse.getStatusCode() == STATUSCODE_UPDATE_REQUIRED && !mReceivedErrorResponse) {
            DSWorkflow.getInstance().showUpgradeAppView();

            mReceivedErrorResponse = true;
            mIsAllowedToGoBack = false;
        }
    }

    @Override
    public boolean isAllowedToGoBack() {
        return mIsAllowedToGoBack;
    }

    public void setIsAllowedToGoBack(boolean isAllowedToGoBack) {
        this.mIsAllowedToGoBack = isAllowedToGoBack;
    }

    private void manipulateMenuItems() {
        if (mWebView == null || mWebViewMenu == null) {
            return;
        }
        MenuItem infoItem = mWebViewMenu.findItem(ViewIds.menuInfo);
        // The info item appears only when the info site is enabled and configured, and the current
        // URL exactly equals the registration URL.
        if (DSConfigurationUtils.isRegistrationWebViewInfoSiteEnabled()
                && DSConfigurationUtils.getRegistrationWebViewInfoSiteUrl() != null && mWebView.getUrl() != null
                && mWebView.getUrl().equals(DSConfigurationUtils.getRegistrationWebViewUrl())) {
            showMenuItem(infoItem);
        } else {
            hideMenuItem(infoItem);
        }

        MenuItem cancelItem = mWebViewMenu.findItem(ViewIds.menuCancel);
        // The cancel item is visible only while WebClient reports loading, and the refresh item
        // only while it does not.
        showMenuItem(cancelItem);
        if (!mWebClient.isLoading()) {
            hideMenuItem(cancelItem);
        }

        MenuItem refreshItem = mWebViewMenu.findItem(ViewIds.menuRefresh);
        showMenuItem(refreshItem);
        if (mWebClient.isLoading()) {
            hideMenuItem(refreshItem);
        }
    }

    private void setToolbarTitle() {
        DSToolbarHelper.getInstance().setCurrentToolbarTitle(mToolbarTitle);
    }

    private void showRegistrationInfoPage() {
        if (mWebView != null) {
            loadUrl(DSConfigurationUtils.getRegistrationWebViewInfoSiteUrl());
        }
    }

    private void setupWebViewClientListener() {
        if (mWebClient != null && mWebViewClientListener != null) {
            mWebClient.setWebViewClientListener(mWebViewClientListener);
        } else {
            LOG.debug("mWebViewClientListener is null or webclient was null");
        }
    }

    public void setWebViewClientListener(WebViewClientListener webViewClientListener) {
        this.mWebViewClientListener = webViewClientListener;
    }

    public void showLoadingIndicator() {
        // Local content never hides the WebView; for remote pages the WebView is made invisible
        // while the spinner shows.
        if (mIsLocalWebsite) {
            hideLoadingIndicator();
        } else {
            mWebView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingIndicator() {
        mProgressBar.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }
}

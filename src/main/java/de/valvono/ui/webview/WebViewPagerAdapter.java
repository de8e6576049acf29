/*
 * Builds one JavaScript-enabled WebView for a page when the pager asks for it, loads that page's
 * URL, and destroys the view when the page is removed. Links with the SDK scheme go to the
 * listener. All other links load in place.
 */
package de.valvono.ui.webview;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * One web view per tutorial page. Links with the SDK scheme (sc://) go to the listener.
 */
public class WebViewPagerAdapter extends PagerAdapter {
    private static final String SDK_SCHEME = "sc://";

    private final List<String> mPageUrls;
    private final CustomWebViewUrlListener mListener;

    public WebViewPagerAdapter(List<String> pageUrls, CustomWebViewUrlListener listener) {
        // The copy keeps later changes to the caller's list from altering the count. A null list
        // gives an empty pager.
        mPageUrls = pageUrls == null ? new ArrayList<String>() : new ArrayList<>(pageUrls);
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mPageUrls.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page's key object is its WebView, because instantiateItem returns the view itself.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        WebView webView = new WebView(container.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith(SDK_SCHEME) && mListener != null) {
                    return mListener.handleUrlLoading(url);
                }
                return false;
            }
        });
        webView.loadUrl(mPageUrls.get(position));
        container.addView(webView);
        return webView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        ((WebView) object).destroy();
    }

    /**
     * Moves the pager on by one page, if there is one.
     */
    public void showNextItem(ViewPager viewPager) {
        int next = viewPager.getCurrentItem() + 1;
        // On the last page nothing happens; with 3 pages, item 2 stays current.
        if (next < getCount()) {
            viewPager.setCurrentItem(next, true);
        }
    }
}

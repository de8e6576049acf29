/*
 * Builds pager adapters for three tutorials. Each adapter lists the extern html directory, keeps
 * the HTML files whose names start with that tutorial's prefix, sorts them by name and passes them
 * on as file URLs.
 */
package de.valvono.provider.tutorial;

import de.valvono.ui.webview.CustomWebViewUrlListener;
import de.valvono.ui.webview.WebViewPagerAdapter;
import de.valvono.utils.DSAssetHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tutorial pages, HTML files in the SDK's html folder named after the tutorial
 * (tutorial_start_1.html, tutorial_capture_1.html, tutorial_scanned_1.html, ...), shown in name
 * order.
 */
public class DSTutorialProvider {

    public WebViewPagerAdapter getStartTutorialAdapter(CustomWebViewUrlListener listener) {
        return new WebViewPagerAdapter(pageUrls("tutorial_start_"), listener);
    }

    public WebViewPagerAdapter getCaptureTutorialAdapter(CustomWebViewUrlListener listener) {
        return new WebViewPagerAdapter(pageUrls("tutorial_capture_"), listener);
    }

    public WebViewPagerAdapter getScannedImageTutorialAdapter(CustomWebViewUrlListener listener) {
        return new WebViewPagerAdapter(pageUrls("tutorial_scanned_"), listener);
    }

    private static List<String> pageUrls(String prefix) {
        List<String> urls = new ArrayList<>();
        // listFiles returns null when the path is missing or not a readable directory, so the
        // tutorial then gets an empty page list instead of failing.
        File[] files = new File(DSAssetHelper.getExternAssetsHtmlDirectoryPath()).listFiles();
        if (files == null) {
            return urls;
        }
        // Files compare by their path strings, so tutorial_start_10.html sorts before
        // tutorial_start_2.html.
        Arrays.sort(files);
        for (File file : files) {
            if (file.getName().startsWith(prefix) && file.getName().endsWith(".html")) {
                urls.add("file://" + file.getAbsolutePath());
            }
        }
        return urls;
    }
}

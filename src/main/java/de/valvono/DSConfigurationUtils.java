/*
 * Resolves the SDK's colours, feature switches, sizes, web addresses and fonts. Each public getter
 * reads one key from a JSON object that configuration() loads from the asset once and caches. It
 * returns the given default when the key is absent or its value unusable. Several defaults are
 * themselves resolved: many colours default to mainColor(), which falls back to the app's
 * colorPrimary resource and then to DEFAULT_MAIN_COLOR, and getServerUrl falls back to a string
 * resource. No single value is cached, so every getter call does a fresh lookup in the cached
 * object.
 */
package de.valvono;

import android.content.Context;
import android.graphics.Color;

import de.valvono.ui.objects.Font;
import de.valvono.utils.DSFileUtils;
import de.valvono.utils.DSLogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * Branding and feature settings of the SDK. Each value has a default here; the app may override
 * any of them by key in the asset "valvono/config.json" (colours as "#AARRGGBB" or "#RRGGBB").
 */
public class DSConfigurationUtils {
    private static final Logger LOG = DSLogUtils.getLogger(DSConfigurationUtils.class);
    private static final String CONFIGURATION_ASSET = "valvono/config.json";
    /**
     * Last fallback of mainColor(); the 0xFF top byte makes it opaque, as Color ints are ARGB.
     */
    private static final int DEFAULT_MAIN_COLOR = 0xFF0066B3;

    /**
     * Null until a context exists; afterwards the parsed asset, or an empty object when reading
     * failed. Guarded by the lock of configuration().
     */
    private static JSONObject sConfiguration;

    /**
     * Synchronized so that concurrent first calls neither read the asset twice nor see the empty
     * placeholder while another thread is still parsing.
     */
    private static synchronized JSONObject configuration() {
        if (sConfiguration == null) {
            Context context = DSContext.getApplicationContext();
            if (context == null) {
                // Not cached: each getter called before the context is set gets its default, and a
                // later call tries the asset again.
                return new JSONObject();
            }
            // The placeholder stays cached when opening or parsing fails, so a missing or
            // malformed asset is tried only once and all values keep their defaults.
            sConfiguration = new JSONObject();
            try (InputStream in = context.getAssets().open(CONFIGURATION_ASSET)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DSFileUtils.copyFile(in, out);
                sConfiguration = new JSONObject(out.toString("UTF-8"));
            } catch (Exception e) {
                LOG.debug("No SDK configuration asset, using the defaults");
            }
        }
        return sConfiguration;
    }

    private static int color(String key, int defaultColor) {
        // A null fallback tells an absent key apart: it returns the default at once, while a
        // present value that Color.parseColor rejects, such as "#12345", is logged below and falls
        // back too.
        String value = configuration().optString(key, null);
        if (value != null) {
            try {
                return Color.parseColor(value);
            } catch (IllegalArgumentException e) {
                LOG.warn("Invalid colour for " + key + ": " + value);
            }
        }
        return defaultColor;
    }

    private static boolean flag(String key, boolean defaultValue) {
        // Booleans or the text true or false, in any case, are read; any other value gives the
        // default.
        return configuration().optBoolean(key, defaultValue);
    }

    private static int number(String key, int defaultValue) {
        // optInt also takes numbers and numeric text and truncates them, so 2.9 or "2.9" both give
        // 2; other values give the default.
        return configuration().optInt(key, defaultValue);
    }

    private static String text(String key, String defaultValue) {
        return configuration().optString(key, defaultValue);
    }

    /**
     * The app's primary colour when it has one, else the SDK blue.
     */
    private static int appPrimaryColor() {
        Context context = DSContext.getApplicationContext();
        if (context != null) {
            // getIdentifier returns 0 when the app declares no colour named colorPrimary, which
            // skips to the SDK blue.
            int id = context.getResources().getIdentifier("colorPrimary", "color", context.getPackageName());
            if (id != 0) {
                return context.getResources().getColor(id, null);
            }
        }
        return DEFAULT_MAIN_COLOR;
    }

    // colours

    public static int mainColor() {
        // Cascade of three: the asset's mainColor, else the app's colorPrimary, else
        // DEFAULT_MAIN_COLOR. Getters that default to mainColor() check their own key first, then
        // this cascade.
        return color("mainColor", appPrimaryColor());
    }

    public static int badgeBackgroundColor() {
        return color("badgeBackgroundColor", 0xFFD32F2F);
    }

    public static int badgeTextColor() {
        return color("badgeTextColor", Color.WHITE);
    }

    public static int commonButtonBackground() {
        return color("commonButtonBackground", mainColor());
    }

    public static int commonButtonBorder() {
        return color("commonButtonBorder", mainColor());
    }

    public static int commonButtonText() {
        return color("commonButtonText", Color.WHITE);
    }

    public static int commonViewBackgroundColor() {
        return color("commonViewBackgroundColor", 0xFFF5F5F5);
    }

    public static int commonViewTextColor() {
        return color("commonViewTextColor", 0xFF212121);
    }

    public static int contractListHorizontalLine() {
        return color("contractListHorizontalLine", 0xFFDDDDDD);
    }

    public static int contractListNextButton() {
        return color("contractListNextButton", mainColor());
    }

    public static int contractSelectionInfoButtonColor() {
        return color("contractSelectionInfoButtonColor", mainColor());
    }

    public static int controlToggleTintColor() {
        return color("controlToggleTintColor", mainColor());
    }

    public static int cropOverlayFillColor() {
        // Alpha byte 0x80 makes this white overlay about half transparent.
        return color("cropOverlayFillColor", 0x80FFFFFF);
    }

    public static int cropOverlayLineColor() {
        return color("cropOverlayLineColor", mainColor());
    }

    public static int documentStatusPageHintColor() {
        return color("documentStatusPageHintColor", 0xFF757575);
    }

    public static int documentTabbarIndicatorColor() {
        return color("documentTabbarIndicatorColor", Color.WHITE);
    }

    public static int infoOverlayBackgroundColor() {
        return color("infoOverlayBackgroundColor", 0xCC000000);
    }

    public static int liveEdgeDetectionLineColor() {
        return color("liveEdgeDetectionLineColor", mainColor());
    }

    public static int navigationBarBackgroundColor() {
        return color("navigationBarBackgroundColor", mainColor());
    }

    public static int navigationBarTitleTintColor() {
        return color("navigationBarTitleTintColor", Color.WHITE);
    }

    public static int progressBarBackgroundColor() {
        return color("progressBarBackgroundColor", 0xFFE0E0E0);
    }

    /**
     * 0 means no own colour: the dividers take the step colour.
     */
    public static int progressBarDividerColor() {
        // Fully transparent black, "#00000000", parses to the int 0 and so selects the step
        // colour.
        return color("progressBarDividerColor", Color.WHITE);
    }

    public static int progressBarStepColor() {
        return color("progressBarStepColor", mainColor());
    }

    public static int settingsEntryHintLabelTextColor() {
        return color("settingsEntryHintLabelTextColor", 0xFF757575);
    }

    public static int sideMenuListBackgroundColor() {
        return color("sideMenuListBackgroundColor", Color.WHITE);
    }

    public static int sideMenuTextColor() {
        return color("sideMenuTextColor", 0xFF212121);
    }

    public static int tutorialPageIndicatorCurrentPageColor() {
        return color("tutorialPageIndicatorCurrentPageColor", mainColor());
    }

    public static int tutorialPageIndicatorInactivePageColor() {
        return color("tutorialPageIndicatorInactivePageColor", 0xFFBDBDBD);
    }

    // features

    public static boolean isCaptureTutorialEnabled() {
        return flag("isCaptureTutorialEnabled", true);
    }

    public static boolean isContractDefaultDataListEnabled() {
        return flag("isContractDefaultDataListEnabled", false);
    }

    public static boolean isContractSelectionEnabled() {
        return flag("isContractSelectionEnabled", true);
    }

    public static boolean isDocumentRemarkEnabled() {
        return flag("isDocumentRemarkEnabled", true);
    }

    public static boolean isManualCapturingEnabled() {
        return flag("isManualCapturingEnabled", true);
    }

    public static boolean isPdfImportEnabled() {
        return flag("isPdfImportEnabled", false);
    }

    public static boolean isRegistrationWebViewInfoSiteEnabled() {
        return flag("isRegistrationWebViewInfoSiteEnabled", false);
    }

    public static boolean isServerCommunicationEnabled() {
        return flag("isServerCommunicationEnabled", true);
    }

    public static boolean isStartTutorialEnabled() {
        return flag("isStartTutorialEnabled", true);
    }

    // numbers

    public static int documentPagesLimit() {
        return number("documentPagesLimit", 50);
    }

    public static int getCommentLength() {
        return number("commentLength", 250);
    }

    public static int documentDetailPageListNumberOfColumnsPhone() {
        return number("documentDetailPageListNumberOfColumnsPhone", 3);
    }

    public static int documentDetailPageListNumberOfColumnsTablet() {
        return number("documentDetailPageListNumberOfColumnsTablet", 5);
    }

    public static float liveEdgeLineWidth() {
        // optDouble takes numbers or numeric text; anything else, such as "wide", gives 3.0, which
        // is then narrowed to float.
        return (float) configuration().optDouble("liveEdgeLineWidth", 3.0);
    }

    /**
     * Seconds a live scan hint stays on screen.
     */
    public static float getEdgeDetectionDurationHintDisplay() {
        return (float) configuration().optDouble("edgeDetectionDurationHintDisplay", 3.0);
    }

    // web pages

    public static String getRegistrationWebViewUrl() {
        // Both registration addresses are plain text keys with no resource fallback, unlike
        // getServerUrl.
        return text("registrationWebViewUrl", "");
    }

    public static String getRegistrationWebViewInfoSiteUrl() {
        return text("registrationWebViewInfoSiteUrl", "");
    }

    /**
     * Base address of the document server: the configuration's, else the app's string
     * "valvono_server_url", else the local address.
     */
    public static String getServerUrl() {
        Context context = DSContext.getApplicationContext();
        // The resource is looked up on every call, even when the asset sets serverUrl, because its
        // result only serves as the fallback of text().
        String fromResources = null;
        if (context != null) {
            int id = context.getResources().getIdentifier("valvono_server_url", "string", context.getPackageName());
            fromResources = id != 0 ? context.getString(id) : null;
        }
        // With no serverUrl key and no resource, the local address on port 8443 is returned.
        return text("serverUrl", fromResources != null ? fromResources : "https://localhost:8443");
    }

    /**
     * Folder address for uploads of type WebDAV; empty when there is none.
     */
    public static String getWebdavUrl() {
        return text("webdavUrl", "");
    }

    // fonts: empty names keep the system font

    public static Font appFontMainWithBigSize() {
        // Sizes are fixed here; only the font names come from the asset.
        return new Font(text("appFontMain", ""), 20f);
    }

    public static Font appFontSecondaryWithNormalSize() {
        return new Font(text("appFontSecondary", ""), 16f);
    }

    /**
     * Shares the appFontSecondary key with the normal size and differs only in size, 13 against
     * 16.
     */
    public static Font appFontSecondaryWithSmallSize() {
        return new Font(text("appFontSecondary", ""), 13f);
    }
}

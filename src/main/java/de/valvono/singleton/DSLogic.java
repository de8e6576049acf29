/*
 * Process-wide holder of what the SDK is currently showing, created lazily by getInstance. Other
 * code sets and reads the activity, context, fragments, activity type, flash mode and PDF service.
 * The only link between fields is that setCurrentActivity also updates the context. Light and
 * contract-selection answers are not stored here but taken from utilities on each call.
 */
package de.valvono.singleton;

import android.content.Context;

import de.valvono.DSConfigurationUtils;
import de.valvono.app.DSBaseActivity;
import de.valvono.app.DSBaseFragment;
import de.valvono.provider.liveScan.DSLiveScanProvider;
import de.valvono.services.DSNoPdfService;
import de.valvono.services.DSPdfService;
import de.valvono.ui.ImageEditFragment;
import de.valvono.utils.DSUtils;

/**
 * What the SDK is showing right now: activity, fragment, context and camera light.
 */
public class DSLogic {
    private static DSLogic sInstance;

    public enum ActivityType {
        MAIN_ACTIVITY, SCAN_ACTIVITY, GALLERY_ACTIVITY
    }

    private DSBaseActivity mCurrentActivity;
    private Context mCurrentContext;
    private DSBaseFragment mCurrentFragment;
    private ImageEditFragment mImageEditFragment;
    private ActivityType mCurrentActivityType;
    /**
     * Starts at FLASH_AUTO, and the setter ignores null, so this field is never null.
     */
    private DSLiveScanProvider.FlashMode mCurrentFlashMode = DSLiveScanProvider.FlashMode.FLASH_AUTO;
    /**
     * Starts as the no-PDF service, and the setter replaces null with a new one, so getPdfService
     * never returns null.
     */
    private DSPdfService mPdfService = new DSNoPdfService();

    /**
     * Synchronized so that two threads racing on the first call still end up sharing one instance.
     */
    public static synchronized DSLogic getInstance() {
        if (sInstance == null) {
            sInstance = new DSLogic();
        }
        return sInstance;
    }

    public DSBaseActivity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(DSBaseActivity currentActivity) {
        mCurrentActivity = currentActivity;
        // A null activity leaves the last context in place, so getCurrentContext can still answer
        // after the activity is cleared.
        if (currentActivity != null) {
            mCurrentContext = currentActivity;
        }
    }

    public Context getCurrentContext() {
        return mCurrentContext;
    }

    public void setCurrentContext(Context currentContext) {
        // Overrides only the context and leaves the stored activity unchanged.
        mCurrentContext = currentContext;
    }

    public DSBaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public void setCurrentFragment(DSBaseFragment currentFragment) {
        mCurrentFragment = currentFragment;
    }

    public ImageEditFragment getImageEditFragment() {
        return mImageEditFragment;
    }

    public void setImageEditFragment(ImageEditFragment imageEditFragment) {
        mImageEditFragment = imageEditFragment;
    }

    public ActivityType getCurrentActivityType() {
        return mCurrentActivityType;
    }

    public void setCurrentActivityType(ActivityType currentActivityType) {
        mCurrentActivityType = currentActivityType;
    }

    public DSLiveScanProvider.FlashMode getCurrentFlashMode() {
        return mCurrentFlashMode;
    }

    public void setCurrentFlashMode(DSLiveScanProvider.FlashMode currentFlashMode) {
        // A null mode is ignored and the previous mode stays.
        if (currentFlashMode != null) {
            mCurrentFlashMode = currentFlashMode;
        }
    }

    public DSPdfService getPdfService() {
        return mPdfService;
    }

    public void setPdfService(DSPdfService pdfService) {
        mPdfService = pdfService == null ? new DSNoPdfService() : pdfService;
    }

    /**
     * The torch may be used when the device has one.
     */
    public boolean hasLightsEnabled() {
        // Answered by DSUtils from the device on each call, not from any field here.
        return DSUtils.deviceHasFlash();
    }

    public boolean isContractSelectionVisible() {
        return DSConfigurationUtils.isContractSelectionEnabled();
    }

    /**
     * Forgets the SDK screens, e.g. before the host app takes over.
     */
    public void resetFragments() {
        // Only the two fragment references are dropped; the activity, context, type, flash mode
        // and PDF service stay as they were.
        mCurrentFragment = null;
        mImageEditFragment = null;
    }
}

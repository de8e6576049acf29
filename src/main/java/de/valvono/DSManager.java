package de.valvono;

import android.app.Activity;
import android.content.Context;

import de.valvono.actionhandler.DSActionManager;
import de.valvono.actionhandler.DSActionState;
import de.valvono.app.DSBaseApplication;
import de.valvono.provider.document.DSDocumentProviderImpl;
import de.valvono.services.DSUserService;
import de.valvono.utils.DSAssetHelper;
import de.valvono.utils.DSLogUtils;

import java.io.File;

import org.slf4j.Logger;

/**
 * The SDK as the hosting app sees it: it follows the app's lifecycle, prepares the SDK folder
 * with its assets and document store, and starts the SDK flow after a login.
 */
public class DSManager extends DSBaseApplication {
    private static final Logger LOG = DSLogUtils.getLogger(DSManager.class);
    private static final String SDK_DIRECTORY = "valvono";
    private static final String ASSETS_SOURCE = "valvono";

    private boolean mInitialized = false;
    private boolean mStarted = false;
    private String mSdkPath;
    private String mLicenseKey;
    private String mCurrentAppVersion;

    @Override
    public void onCreate(Context applicationContext) {
        super.onCreate(applicationContext);
        DSContext.setApplicationContext(applicationContext);
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public void setLicenseValvono(String licenseKey) {
        mLicenseKey = licenseKey;
    }

    public String getLicenseValvono() {
        return mLicenseKey;
    }

    public void setCurrentAppVersion(String currentAppVersion) {
        mCurrentAppVersion = currentAppVersion;
    }

    public String getCurrentAppVersion() {
        return mCurrentAppVersion;
    }

    /**
     * Creates the SDK folder below basePath, copies the SDK assets (tutorial pages, fonts) into
     * it and opens the document store there.
     */
    public synchronized void initialize(String basePath) {
        if (mInitialized) {
            return;
        }
        File sdkDirectory = new File(basePath, SDK_DIRECTORY);
        if (!sdkDirectory.exists() && !sdkDirectory.mkdirs()) {
            LOG.error("could not create the SDK folder " + sdkDirectory);
            return;
        }
        mSdkPath = sdkDirectory.getAbsolutePath();
        try {
            DSAssetHelper.copyAssets(ASSETS_SOURCE).to(DSAssetHelper.getExternAssetsDirectoryPath());
        } catch (RuntimeException e) {
            LOG.warn("could not copy the SDK assets: " + e.getMessage());
        }
        DSDocumentProviderImpl.openStore(new File(sdkDirectory, "documents"));
        mInitialized = true;
    }

    public String getSdkPath() {
        return mSdkPath;
    }

    /**
     * Called after the user service reported a login: the flow goes on with the main screen.
     */
    public void startFromActivity(Activity activity) {
        mStarted = true;
        DSActionManager.createActionForState(DSActionState.ACTION_STATE_START_MAIN_ACTIVITY);
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * Ends the SDK session. Screens that are open stay as they are; the host app decides about
     * them.
     */
    public void stop() {
        mStarted = false;
    }

    /**
     * This SDK always runs inside a host app.
     */
    public boolean isRunningInSDKMode() {
        return true;
    }

    public void resetFingerPrintAuthenticationEnabled() {
        Context context = DSContext.getApplicationContext();
        if (context != null) {
            context.getSharedPreferences("de.valvono.preferences", Context.MODE_PRIVATE).edit()
                    .remove("fingerPrintAuthenticationEnabled").apply();
        }
    }

    public void resetRememberUserLoginData() {
        DSUserService.setRememberUserLoginDataEnabled(false);
    }
}

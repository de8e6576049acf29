/*
 * Base activity for the app's screens. It registers itself with DSLogic as the current activity on
 * create and resume, and locks portrait orientation. It manages the toolbar and home button, and
 * swaps fragments into the container mContentId, tagging back stack entries with the fragment
 * class name. On back press it asks DSLogic for the current fragment to decide whether to pop the
 * back stack or close. Subclasses assign mToolbar, mToolbarTextView and mContentId before calling
 * setupToolbar or loadContentFragment.
 */
package de.valvono.app;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.common.base.Preconditions;

import de.valvono.DSInstanceManager;
import de.valvono.permission.manager.PermissionManager;
import de.valvono.permission.manager.PermissionManagerListener;
import de.valvono.singleton.DSLogic;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.DSToolbarHelper;

import org.slf4j.Logger;

public class DSBaseActivity extends AppCompatActivity {

    protected Toolbar mToolbar;
    protected TextView mToolbarTextView;
    protected Logger LOG = DSLogUtils.getLogger(DSBaseActivity.class);
    /**
     * The container view id used by loadContentFragment; 0 until a subclass sets it, and it must
     * be set before any content fragment is loaded.
     */
    protected int mContentId = 0;

    private boolean mBackButtonPressed = false;

    protected PermissionManagerListener listener;


    private void closeApplication() {
        LOG.error("close application called");
        // In SDK mode the DS manager is stopped. Otherwise moveTaskToBack(true) sends the whole
        // task to the background instead of finishing the activity.
        if (DSInstanceManager.getDsManager().isRunningInSDKMode()) {
            DSInstanceManager.getDsManager().stop();
        } else {
            moveTaskToBack(true);
        }
    }

    private void setHomeButtonVisibility(boolean visible) {
        // The support action bar exists only after setSupportActionBar, as in setupToolbar, so
        // both calls are skipped before that.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(visible);
            getSupportActionBar().setHomeButtonEnabled(visible);
        }
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public void hideHomeButton() {
        setHomeButtonVisibility(false);
    }

    public void hideToolbar() {
        if (mToolbar != null) {
            mToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Wrapper method for replaceFragment() using the content container
     */
    public void loadContentFragment(Fragment fragment, boolean removeAllPreviousFragments,
                                    boolean addToBackStack) {
        replaceFragment(mContentId, fragment, removeAllPreviousFragments, addToBackStack);
    }

    @Override
    public void onBackPressed() {
        mBackButtonPressed = true;
        // show the toolbar again if it was hidden
        if (mToolbar != null && mToolbar.getVisibility() == View.GONE) {
            showToolbar();
        }

        // check top fragment
        // - check if it should not react on back pressed
        // - check if it should react on back pressed
        DSBaseFragment baseFragment = DSLogic.getInstance().getCurrentFragment();
        // No fragment has registered itself with DSLogic, so there is nothing to navigate back to.
        if (baseFragment == null) {
            closeApplication();
        } else {

            // check if fragment listens to hardware back button
            baseFragment.onHardwareBackPressed();

            // check on configuration if it is allowed to go back at all
            boolean allowedToGoBack = baseFragment.isAllowedToGoBack();
            // The fragment's onHardwareBackPressed hook always runs first, even when going back is
            // then refused.
            if (allowedToGoBack) { // default yes
                if (baseFragment.shouldShowMyDocumentsOnBackPressed()) {
                    // Pops the top entry synchronously and stops there, skipping the close check
                    // below.
                    getSupportFragmentManager().popBackStackImmediate();
                    return;
                }
                // When this is false and going back is allowed, control reaches the close check
                // with zero entries, so the app closes.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                    return;
                }
            }

            // check for close itself
            if (baseFragment.shouldCloseApplicationOnBackPressed() || getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                closeApplication();
            } else {
                LOG.error("fragment says not to close");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // layout behind the system bars
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // set the current activity
        DSLogic.getInstance().setCurrentActivity(this);

        // set orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go only to the PermissionManager singleton; super is not called.
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // set the current activity
        DSLogic.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void popFragment(Fragment f) {
        // The tag matches the class name that replaceFragment uses with addToBackStack;
        // POP_BACK_STACK_INCLUSIVE also removes that entry along with everything above it.
        getSupportFragmentManager().popBackStack(f.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void replaceFragment(int container, Fragment fragment, boolean removePreviousFragments,
                                boolean addToBackStack) {
        // check if fragment is null
        Preconditions.checkNotNull(fragment, "Please set 'fragment' first");

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (removePreviousFragments) {
            // Clears the whole back stack synchronously, before the new transaction is committed.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        if (addToBackStack) {
            // Tagging by class name lets popFragment find this entry later.
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
        }

        // load fragment
        fragmentTransaction.replace(container, fragment);

        // Commit the transaction
        fragmentTransaction.commit();
    }

    /**
     * Requires mToolbar to have been assigned by the subclass. Toolbar and title view are handed
     * to DSToolbarHelper so other code can reach them.
     */
    protected void setupToolbar() {
        // remember original toolbar instance
        setSupportActionBar(mToolbar);
        DSToolbarHelper.getInstance().setCurrentToolbar(mToolbar);
        DSToolbarHelper.getInstance().setCurrentToolbarTitleTextView(mToolbarTextView);
        if (getSupportActionBar() != null) {
            showHomeButton();
            // The built-in action bar title is switched off; the title text view registered above
            // is passed to DSToolbarHelper instead.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Empty hook that subclasses with a drawer can override.
     */
    public void toggleDrawerLayoutVisibility(boolean visible) {
    }

    public void showDialogFragment(DialogFragment dialog) {
        if (dialog != null) {
            // Tagged with the dialog's simple class name; a null dialog is ignored.
            dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
        }
    }

    public void showHomeButton() {
        setHomeButtonVisibility(true);
    }

    public void showToolbar() {
        if (mToolbar != null) {
            mToolbar.setVisibility(View.VISIBLE);
        }
    }
}

package de.valvono.app;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import de.valvono.singleton.DSLogic;
import de.valvono.utils.DSUiUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DSBaseFragment extends Fragment {

    protected Logger LOG = LoggerFactory.getLogger(DSBaseFragment.class);

    public void hideMenuItem(MenuItem menuItem) {
        if (menuItem != null) {
            menuItem.setEnabled(false).setVisible(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // do nothing here
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each fragment registers as current on create and again on resume, and
        // DSBaseActivity.onBackPressed asks this fragment how to handle back.
        DSLogic.getInstance().setCurrentFragment(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        DSUiUtils.hideSoftKeyboard(getView(), getActivity());
        DSLogic.getInstance().setCurrentFragment(this);
        // This assumes DSLogic already holds an activity. DSBaseActivity registers itself in
        // onCreate and onResume.
        DSLogic.getInstance().getCurrentActivity().showHomeButton();
    }

    /**
     * Returning false skips the back navigation in DSBaseActivity.onBackPressed and goes straight
     * to its close check.
     */
    public boolean isAllowedToGoBack(){
        return true;
    }

    public void onHardwareBackPressed(){
        // called before the activity decides how to handle the back press
    }

    public void showMenuItem(MenuItem menuItem) {
        if (menuItem != null) {
            menuItem.setEnabled(true).setVisible(true);
        }
    }

    /**
     * If one of your fragments overrides this method by returning true,
     * the app will shut down on back press unless it could move back in the back stack.
     */
    public boolean shouldCloseApplicationOnBackPressed() {
        return false;
    }
    public boolean shouldShowLiveScanOnBackPressed(){
        return false;
    }
    /**
     * Returning true makes DSBaseActivity.onBackPressed return after one fragment manager call,
     * before any close check, but only while isAllowedToGoBack is true.
     */
    public boolean shouldShowMyDocumentsOnBackPressed(){
        return false;
    }
}

/*
 * Shows the upload tab as a web page at the environment's base URL plus the upload path, keeping
 * looked-up child views in a lazily created map that is cleared on view teardown.
 */
package de.solsavia.meinesbk.ui.online.webview;

import android.view.View;

import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationTab;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public final class UploadWebViewFragment extends OGSWebViewFragment
{
    @NotNull
    @Override
    public String getHomeUrl()
    {
        return getBackendConfiguration().meineSbkUrlForEnvironment() + getUrlManager().getUploadUrl();
    }

    @NotNull
    @Override
    protected SCNavigationTab getStartTab()
    {
        return this.navigationTab;
    }

    @NotNull private SCNavigationTab navigationTab = SCNavigationTab.UPLOAD;

    /**
     * Created on the first lookup and emptied, not discarded, in onDestroyView.
     */
    private HashMap viewCache10;

    @Override
    public void _$_clearFindViewByIdCache() {
        if(this.viewCache10 != null) {
            HashMap map = this.viewCache10;
            map.clear();
        }

    }

    @Override
    public View _$_findCachedViewById(int id) {
        if(this.viewCache10 == null) {
            this.viewCache10 = new HashMap();
        }

        View view = (View)this.viewCache10.get(Integer.valueOf(id));
        if(view == null) {
            // Without a root view nothing can be searched, so null is returned without caching
            // anything.
            View rootView = this.getView();
            if(rootView == null) {
                return null;
            }

            view = rootView.findViewById(id);
            // Only lookups made while a view exists land here, and each entry stays until
            // onDestroyView clears the map.
            this.viewCache10.put(Integer.valueOf(id), view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }
}

/*
 * Shows the profile tab as a web page whose address is the environment's base URL followed by the
 * profile path, with an id-to-view cache tied to the view's lifetime.
 */
package de.solsavia.meinesbk.ui.online.webview;

import android.view.View;

import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationTab;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public final class ProfileWebViewFragment extends OGSWebViewFragment
{
    @NotNull
    @Override
    public String getHomeUrl()
    {
        return getBackendConfiguration().meineSbkUrlForEnvironment() + getUrlManager().getProfileUrl();
    }

    @NotNull
    @Override
    protected SCNavigationTab getStartTab()
    {
        return this.navigationTab;
    }

    /**
     * Returned by getStartTab, so this screen always reports the profile tab.
     */
    @NotNull private SCNavigationTab navigationTab = SCNavigationTab.PROFILE;

    private HashMap viewCache9;

    @Override
    public void _$_clearFindViewByIdCache() {
        if(this.viewCache9 != null) {
            HashMap map = this.viewCache9;
            map.clear();
        }

    }

    @Override
    public View _$_findCachedViewById(int id) {
        if(this.viewCache9 == null) {
            this.viewCache9 = new HashMap();
        }

        // A missing entry and a cached null both fall through to a fresh findViewById, so ids
        // absent from the layout are looked up again each call.
        View view = (View)this.viewCache9.get(Integer.valueOf(id));
        if(view == null) {
            View rootView = this.getView();
            if(rootView == null) {
                return null;
            }

            view = rootView.findViewById(id);
            this.viewCache9.put(Integer.valueOf(id), view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the superclass teardown and drops every cached view of the old hierarchy.
        _$_clearFindViewByIdCache();
    }
}

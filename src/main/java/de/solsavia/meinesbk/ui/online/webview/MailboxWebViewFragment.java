/*
 * Shows the mailbox tab as a web page at the environment's base URL plus the mailbox path, and
 * caches child views looked up by id until the view is destroyed.
 */
package de.solsavia.meinesbk.ui.online.webview;

import android.view.View;

import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationTab;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public final class MailboxWebViewFragment extends OGSWebViewFragment
{
    @NotNull
    @Override
    public String getHomeUrl()
    {
        // Plain string joining adds no separator, so the base URL or the path must carry the
        // slash.
        return getBackendConfiguration().meineSbkUrlForEnvironment() + getUrlManager().getMailboxUrl();
    }

    @NotNull
    @Override
    protected SCNavigationTab getStartTab()
    {
        return this.navigationTab;
    }

    @NotNull private SCNavigationTab navigationTab = SCNavigationTab.MAILBOX;

    private HashMap viewCache8;

    @Override
    public void _$_clearFindViewByIdCache() {
        if(this.viewCache8 != null) {
            HashMap map = this.viewCache8;
            map.clear();
        }

    }

    @Override
    public View _$_findCachedViewById(int id) {
        if(this.viewCache8 == null) {
            this.viewCache8 = new HashMap();
        }

        View view = (View)this.viewCache8.get(Integer.valueOf(id));
        if(view == null) {
            View rootView = this.getView();
            // Before the view exists or after it is gone there is no hierarchy, so null is
            // returned and nothing is cached.
            if(rootView == null) {
                return null;
            }

            view = rootView.findViewById(id);
            this.viewCache8.put(Integer.valueOf(id), view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache here stops later lookups from handing back views of the torn-down
        // hierarchy.
        _$_clearFindViewByIdCache();
    }
}

package de.valvono.app;

import de.valvono.ui.DocumentTabTitleInterface;

/**
 * A fragment shown as a tab of the document screen.
 */
public abstract class DSTabbarFragment extends DSBaseFragment {

    public abstract DocumentTabTitleInterface getTabTitle();
}

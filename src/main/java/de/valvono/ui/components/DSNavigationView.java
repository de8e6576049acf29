/*
 * A NavigationView styled from the app configuration: the side-menu background color, plus one
 * side-menu text color shared by item labels and item icons. Each constructor calls init, so the
 * colors are applied however the view is created.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.google.android.material.navigation.NavigationView;

import de.valvono.DSConfigurationUtils;

public class DSNavigationView extends NavigationView {
    public DSNavigationView(Context context) {
        super(context);
        init();
    }

    public DSNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DSNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Builds a list with a single entry that maps the enabled state to the given color.
     */
    private ColorStateList getColorStateListForFixedColor(int fixedColor) {
        return new ColorStateList(new int[][]{new int[]{android.R.attr.state_enabled}},
                                  new int[]{ fixedColor});
    }

    /**
     * Icons use the same configured color as the item text.
     */
    private ColorStateList getColorStatesForMenuIcons() {
        return getColorStateListForFixedColor(DSConfigurationUtils.sideMenuTextColor());
    }

    private ColorStateList getColorStatesForMenuItem() {
        return getColorStateListForFixedColor(DSConfigurationUtils.sideMenuTextColor());
    }

    private void init() {
        setBackgroundColor(DSConfigurationUtils.sideMenuListBackgroundColor());
        setItemTextColor(getColorStatesForMenuItem());
        setItemIconTintList(getColorStatesForMenuIcons());
    }
}

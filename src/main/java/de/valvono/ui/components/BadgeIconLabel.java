package de.valvono.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import de.valvono.DSConfigurationUtils;

/**
 * Label for badge icons
 */
public class BadgeIconLabel extends Label {

    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public BadgeIconLabel(Context context) {
        super(context);
    }

    public BadgeIconLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeIconLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets up this {@link BadgeIconLabel}
     */
    @Override
    protected void setupLabel() {
        // The layout editor preview skips the configured font. White centered text is applied in
        // both cases.
        if (!isInEditMode()) {
            setUpFont(DSConfigurationUtils.appFontSecondaryWithSmallSize());
        }
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }
}

/*
 * A horizontal LinearLayout used as a button bar. Every constructor runs the same setup. Buttons
 * added through addFooterButton split the width evenly, because each FooterButton has zero width
 * and weight 1.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import de.valvono.DSConfigurationUtils;

/**
 * A bar of equally wide buttons along the bottom of a screen.
 */
public class Footer extends LinearLayout {

    public Footer(Context context) {
        super(context);
        setup();
    }

    public Footer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public Footer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        setOrientation(HORIZONTAL);
        // In layout preview (edit mode) the configuration is not read, and the default background
        // stays.
        if (!isInEditMode()) {
            setBackgroundColor(DSConfigurationUtils.commonButtonBackground());
        }
    }

    public void addFooterButton(FooterButton button) {
        addView(button);
    }
}

/*
 * A SwitchCompat that takes its colors from the app configuration. The highlight uses the main
 * color. When a toggle tint color is configured, the thumb is tinted with it and the track changes
 * color with the checked state. Every constructor ends in setupSwitch, and every setChecked call
 * recolors the track.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import de.valvono.DSConfigurationUtils;
import de.valvono.utils.DSAssetHelper;

import app.resource.ids.ColorRes;

public class ControlSwitch extends SwitchCompat {
    public ControlSwitch(Context context) {
        super(context);
        setupSwitch();
    }

    public ControlSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupSwitch();
    }

    public ControlSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupSwitch();
    }

    /**
     * Multiplies the track with the configured tint when checked and with the off-track resource
     * color when unchecked. A tint of 0 counts as not configured and leaves the track untouched,
     * as does a missing track drawable.
     */
    private void adjustTrackDrawableColor() {
        Drawable trackDrawable = getTrackDrawable();

        int controlToggleTintColor = DSConfigurationUtils.controlToggleTintColor();
        if (controlToggleTintColor == 0 || trackDrawable == null) {
            return;
        }

        if (isChecked()) {
            trackDrawable.setColorFilter(controlToggleTintColor, PorterDuff.Mode.MULTIPLY);
        } else {
            trackDrawable.setColorFilter(DSAssetHelper.getColor(ColorRes.control_switch_track_off),
                                         PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Runs after super, so isChecked already reports the new state when the track is
        // recolored.
        adjustTrackDrawableColor();
    }

    protected void setupSwitch() {
        setHighlightColor(DSConfigurationUtils.mainColor());

        int controlToggleTintColor = DSConfigurationUtils.controlToggleTintColor();
        // A value of 0 means no tint is configured, so the thumb and track keep their default
        // look.
        if (controlToggleTintColor != 0) {
            Drawable thumbDrawable = getThumbDrawable();
            thumbDrawable.setColorFilter(controlToggleTintColor,
                                         PorterDuff.Mode.MULTIPLY);
            adjustTrackDrawableColor();
        }
    }
}

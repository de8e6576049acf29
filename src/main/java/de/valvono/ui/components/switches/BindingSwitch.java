/*
 * Provides a SwitchCompat that mirrors a BiState in both directions and tints itself from the
 * global configuration colors. bind pushes the state's value into the switch and installs a
 * listener that writes user toggles back. The track tint is recomputed on every setChecked, so it
 * always follows the checked state. Instance-state restore temporarily detaches the listener, then
 * binds again.
 */
package de.valvono.ui.components.switches;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import de.valvono.DSConfigurationUtils;
import de.valvono.ui.state.BiState;
import de.valvono.utils.DSAssetHelper;

import app.resource.ids.ColorRes;

public class BindingSwitch extends SwitchCompat {

    /**
     * The bound state; it stays null until bind is called.
     */
    protected BiState mBiState;

    public BindingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupSwitch();
    }

    public BindingSwitch(Context context) {
        super(context);
        setupSwitch();
    }

    public BindingSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupSwitch();
    }

    /**
     * Runs from every constructor and again in bind. A toggle tint of 0 means no tint, and the
     * drawables are left as they are.
     */
    protected void setupSwitch() {
        setHighlightColor(DSConfigurationUtils.mainColor());
        int toggleColor = DSConfigurationUtils.controlToggleTintColor();
        if (toggleColor != 0) {
            getThumbDrawable().setColorFilter(toggleColor, PorterDuff.Mode.MULTIPLY);
            adjustTrackDrawableColor();
        }
    }

    /**
     * The switch shows the state's current value first, and only then is the write-back listener
     * attached. Returns this so calls can be chained.
     */
    public BindingSwitch bind(BiState biState) {

        mBiState = biState;
        setupSwitch();
        setChecked(mBiState.get());

        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mBiState.set(b);
            }
        });

        return this;
    }

    /**
     * Clears the listener so that programmatic check changes stop reaching the BiState.
     */
    private void unbind() {
        setOnCheckedChangeListener(null);
    }

    /**
     * Restoring calls setChecked with the saved value; unbinding first keeps that value out of
     * mBiState. The final bind then resets the switch from mBiState, so the bound state wins over
     * the saved one.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        unbind();
        super.onRestoreInstanceState(state);
        bind(mBiState);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        adjustTrackDrawableColor();
    }

    /**
     * Checked uses the configured toggle color and unchecked uses the switchTrackUnchecked
     * resource. Both are multiplied onto the track, and nothing changes when the toggle color is 0
     * or there is no track drawable.
     */
    protected void adjustTrackDrawableColor() {
        Drawable trackDrawable = getTrackDrawable();
        int toggleColor = DSConfigurationUtils.controlToggleTintColor();
        if (toggleColor != 0 && trackDrawable != null) {
            if (isChecked()) {
                trackDrawable.setColorFilter(toggleColor, PorterDuff.Mode.MULTIPLY);
            } else {
                trackDrawable.setColorFilter(DSAssetHelper.getColor(ColorRes.switchTrackUnchecked),
                        PorterDuff.Mode.MULTIPLY);
            }
        }
    }

}

/*
 * A checkbox that takes its label color and box tint from the configured main color. Outside the
 * layout editor, it also takes its typeface from the configured secondary font.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import de.valvono.DSConfigurationUtils;
import de.valvono.utils.DSAssetHelper;

public class CustomCheckbox extends AppCompatCheckBox {
    public CustomCheckbox(Context context) {
        super(context);
        setupCheckbox();
    }

    public CustomCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupCheckbox();
    }

    public CustomCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupCheckbox();
    }

    private void setupCheckbox() {
        int mainColor = DSConfigurationUtils.mainColor();
        setTextColor(mainColor);
        CompoundButtonCompat.setButtonTintList(this, ColorStateList.valueOf(mainColor));
        // Skipped in edit mode, so the layout preview renders with the default typeface and does
        // not read the configured font.
        if(!isInEditMode()) {
            setTypeface(DSAssetHelper.getTypefaceForFontName(DSConfigurationUtils.appFontSecondaryWithNormalSize().getName()));
        }
    }
}

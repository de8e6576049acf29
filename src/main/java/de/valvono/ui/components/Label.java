/*
 * A text view whose constructors all apply the configured secondary font through setupLabel.
 * Subclasses override setupLabel to add their own settings after calling super. Note that this
 * override runs inside the Label constructor.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import de.valvono.DSConfigurationUtils;
import de.valvono.ui.objects.Font;
import de.valvono.utils.DSAssetHelper;

/**
 * A text view in the SDK's font.
 */
public class Label extends AppCompatTextView {

    public Label(Context context) {
        super(context);
        setupLabel();
    }

    public Label(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLabel();
    }

    public Label(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupLabel();
    }

    protected void setupLabel() {
        // In layout preview the configuration is not read, so the view keeps its default font.
        if (!isInEditMode()) {
            setUpFont(DSConfigurationUtils.appFontSecondaryWithNormalSize());
        }
    }

    /**
     * Applies the font's face (when it names one) and size.
     */
    protected void setUpFont(Font font) {
        if (font == null) {
            return;
        }
        // When the helper returns no typeface for the name, the current face stays in place.
        Typeface typeface = DSAssetHelper.getTypefaceForFontName(font.getName());
        if (typeface != null) {
            setTypeface(typeface);
        }
        // A size of 0 or less keeps the current text size. A positive value is applied in sp, so
        // 14 means 14 sp.
        if (font.getSize() > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getSize());
        }
    }
}

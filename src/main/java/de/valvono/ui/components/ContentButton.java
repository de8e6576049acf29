/*
 * Styles an AppCompatButton from app configuration: text, background and border colors, padding, a
 * rounded bordered background and the secondary font. Every constructor calls setupButton, which
 * resolves the three colors, replaces any configured value of 0 with a fallback, and hands them to
 * setupColorForButton. In edit mode, the main color comes from resources, and the font and
 * drawable background are skipped.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import de.valvono.DSConfigurationUtils;
import de.valvono.ui.objects.Font;
import de.valvono.utils.DSAssetHelper;

import app.resource.ids.ColorRes;
import app.resource.ids.DimenRes;

/**
 * Button which applies the common button text and colors
 */
public class ContentButton extends AppCompatButton {

    /**
     * Constructor used by the framework.
     * See documentation of AppCompatButton
     */
    public ContentButton(Context context) {
        super(context);
        setupButton();
    }

    public ContentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupButton();
    }

    public ContentButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupButton();
    }

    /**
     * Resolves colors and font and applies them. Runs once from each constructor.
     */
    private void setupButton() {
        int textColor;
        if (isInEditMode()) {
            textColor = DSAssetHelper.getColor(ColorRes.mainColor);
        } else {
            textColor = DSConfigurationUtils.mainColor();
        }
        int defaultColor = DSAssetHelper.getColor(ColorRes.buttonBackground);
        int backgroundButtonColor = DSConfigurationUtils.commonButtonBackground();
        int borderColor = DSConfigurationUtils.commonButtonBorder();
        int buttonTextColor = DSConfigurationUtils.commonButtonText();

        // A temporary background, replaced by setupColorForButton further down.
        setBackgroundColor(defaultColor);

        // set padding
        int padding = DSAssetHelper.getDimen(DimenRes.buttonPadding);
        setPadding(padding, padding, padding, padding);
        // A configured 0 counts as unset. Text and border fall back to the main color and the
        // background to the resource color. A configured fully transparent black is also 0 and
        // gets replaced the same way.
        if (buttonTextColor == 0) {
            buttonTextColor = textColor;
        }
        if (backgroundButtonColor == 0) {
            backgroundButtonColor = DSAssetHelper.getColor(ColorRes.buttonBackground);
        }
        if (borderColor == 0) {
            borderColor = textColor;
        }
        setupColorForButton(buttonTextColor, backgroundButtonColor, borderColor);
        if (!isInEditMode()) {
            Font fontSecondary = DSConfigurationUtils.appFontSecondaryWithNormalSize();
            // The font size is applied in dip units.
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSecondary.getSize());
            Typeface typeface = DSAssetHelper.getTypefaceForFontName(fontSecondary.getName());
            setTypeface(typeface);
        }
    }

    /**
     * Apply button text color, background color and border color
     *
     * @param buttonTextColor  button text color
     * @param backgroundButton background button color
     * @param borderColor      button border color
     */
    public void setupColorForButton(int buttonTextColor,
                                    int backgroundButton,
                                    int borderColor) {
        setTextColor(buttonTextColor);

        // The flat color is what shows in edit mode. Otherwise, the drawable below replaces it.
        setBackgroundColor(backgroundButton);

        // set bg rectangle with border
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backgroundButton);
        // GradientDrawable takes pixels, so the radius is 5 px and the border 1 px regardless of
        // screen density.
        drawable.setCornerRadius(5);
        drawable.setStroke(1, borderColor);

        if (!isInEditMode()) {
            DSAssetHelper.setDrawableAsBackgroundForView(this, drawable);
        }
    }
}

/*
 * A transparent, centered button whose text and optional top icon both take the configured button
 * text color. Both constructors share one setup, and the second also sets a title from a string
 * resource.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import de.valvono.DSConfigurationUtils;

/**
 * A button of the footer bar: an icon, optionally with a title below it.
 */
public class FooterButton extends AppCompatButton {

    public FooterButton(Context context, int drawableResourceId) {
        super(context);
        setup(drawableResourceId);
    }

    public FooterButton(Context context, int stringResourceId, int drawableResourceId) {
        super(context);
        setText(stringResourceId);
        setup(drawableResourceId);
    }

    private void setup(int drawableResourceId) {
        // Zero width with weight 1 gives every button in a horizontal Footer an equal share of the
        // bar; four buttons get a quarter each.
        setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        setBackgroundColor(android.graphics.Color.TRANSPARENT);
        setGravity(Gravity.CENTER);
        setAllCaps(false);
        setTextColor(DSConfigurationUtils.commonButtonText());
        // A resource id of 0 means no icon. The resulting null clears the top compound drawable.
        Drawable icon = drawableResourceId == 0 ? null : ContextCompat.getDrawable(getContext(), drawableResourceId);
        if (icon != null) {
            icon.setTint(DSConfigurationUtils.commonButtonText());
        }
        setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    }
}

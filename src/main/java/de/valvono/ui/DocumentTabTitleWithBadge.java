/*
 * Builds a tab title with a badge image after the title text. The title is uppercased once in the
 * constructor. Each getTitle call loads the badge drawable, pads the title with five spaces and
 * puts an image span over one of them.
 */
package de.valvono.ui;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;

import de.valvono.DSContext;

import java.util.Locale;

public class DocumentTabTitleWithBadge implements DocumentTabTitleInterface {

    private String mTitle;
    private int mBadgeDrawableResourceId;

    public DocumentTabTitleWithBadge(String title, int badgeDrawableResourceId) {
        // Uppercasing uses the device's default locale.
        mTitle = title.toUpperCase(Locale.getDefault());
        mBadgeDrawableResourceId = badgeDrawableResourceId;
    }

    @Override
    public CharSequence getTitle() {
        // The drawable is loaded again from the application context on every call.
        Drawable iconDrawable = ContextCompat.getDrawable(DSContext.getApplicationContext(), mBadgeDrawableResourceId);
        // ImageSpan draws the drawable inside its bounds, which start at zero size, so without
        // this the badge would not appear.
        iconDrawable.setBounds(0,
                0,
                iconDrawable.getIntrinsicWidth(),
                iconDrawable.getIntrinsicHeight());

        // The trailing spaces keep a gap between the title and the badge and leave room for the
        // span.
        SpannableString spannableString = new SpannableString(mTitle + "     ");
        ImageSpan imageSpan = new ImageSpan(iconDrawable, ImageSpan.ALIGN_BOTTOM);

        // For "STATUS" the string has length 11, so the span covers index 9 only, the fourth of
        // the five spaces: three spaces stay before the badge and one after it.
        int start = spannableString.length();
        spannableString.setSpan(imageSpan, start - 2, start - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}

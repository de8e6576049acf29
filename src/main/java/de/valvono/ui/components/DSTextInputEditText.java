/*
 * A TextInputEditText that applies the configured text color and font, and offers text-change
 * callbacks and reformatting filters. onTextChanged registers a watcher that passes the full text
 * to a listener after each edit. addTextFormatFilter builds on that watcher to replace the text
 * with the filter's output. The shared mIgnoreTextChangedEvents flag keeps this replacement from
 * setting off the watchers again.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.google.android.material.textfield.TextInputEditText;

import de.valvono.DSConfigurationUtils;
import de.valvono.ui.objects.Font;
import de.valvono.utils.DSAssetHelper;

import app.resource.ids.ColorRes;

public class DSTextInputEditText extends TextInputEditText {

    public interface TextFormatFilter {
        String format(String text);
    }

    public interface TextChangedListener {
        void onTextChanged(String text);
    }

    /**
     * True while a filter writes its output. While it is set, every watcher added through
     * onTextChanged skips its listener.
     */
    private boolean mIgnoreTextChangedEvents = false;

    public DSTextInputEditText(Context context) {
        super(context);
        setupTextInputEditText();
    }

    public DSTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTextInputEditText();
    }

    public DSTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTextInputEditText();
    }

    public void addTextFormatFilter(TextFormatFilter textFormatFilter) {
        onTextChanged(new TextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // setText fires afterTextChanged again, and the flag makes that nested call skip,
                // so the filter runs once per edit. For example, an uppercasing filter turns "ab"
                // into "AB" without recursing. finally clears the flag even if format throws.
                try {
                    mIgnoreTextChangedEvents = true;
                    setText(textFormatFilter.format(text));
                } finally {
                    mIgnoreTextChangedEvents = false;
                }
                // Replacing the text can move the cursor, so it is put back at the end of the new
                // text.
                setSelection(getText().length());
            }
        });
    }

    public String getString() {
        return getText().toString();
    }

    public void onTextChanged(final TextChangedListener textChangedListener) {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                if(!mIgnoreTextChangedEvents) {
                    textChangedListener.onTextChanged(text.toString());
                }
            }
        });
    }

    protected void setupTextInputEditText() {
        setTextColor(isInEditMode() ?
                             DSAssetHelper.getColor(ColorRes.edit_mode_text) :
                             DSConfigurationUtils.commonViewTextColor());

        // Edit mode uses a resource color and does not read the configured font. Font size is
        // applied in dip.
        if(!isInEditMode()) {
            Font appFontSte = DSConfigurationUtils.appFontMainWithBigSize();
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, appFontSte.getSize());
            setTypeface(DSAssetHelper.getTypefaceForFontName(appFontSte.getName()));
        }
    }
}

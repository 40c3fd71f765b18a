package com.midador.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.veldebex.immigration.uscis.casestatus.R;
import com.midador.helper.FontCache;

/**
 * A custom {@link CheckedTextView} that applies a font from assets, chosen by the font name given in the
 * {@code CustomFontTextView} styleable attribute and by {@code android:textStyle}.
 */
public class USCISCustomFontCheckedTextView extends CheckedTextView {

    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public USCISCustomFontCheckedTextView(Context context) {
        super(context);
        // Without an AttributeSet, textStyle is always taken as Typeface.NORMAL.
        applyCustomFont(context, null);
    }

    public USCISCustomFontCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyCustomFont(context, attrs);
    }

    public USCISCustomFontCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView); // attribute defined in style, but is referenced in the layout.XML
        // Position 0 of the CustomFontTextView styleable. If the styleable gains attributes ahead
        // of the font name, this reads the wrong one.
        String fontName = a.getString(R.styleable.CustomFontTextView_fontName);  // font name
        // Only the attribute written on the layout element counts here, not one inherited from a
        // style. Flags combine, so "bold|italic" yields 3, which is Typeface.BOLD_ITALIC.
        int textStyle = attrs != null
                ? attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL)  // bold or italic, as defined in layout.XML
                : Typeface.NORMAL;
        Typeface customFont = selectTypeface(context, fontName, textStyle);  // according to above details, we get font file
        setTypeface(customFont);  // set the font
        // Recycled last, since reading from the array after recycle() is not allowed.
        a.recycle();
    }

    private Typeface selectTypeface(Context context, String fontName, int textStyle) {
        // A missing font attribute leads to setTypeface being called with null.
        if (fontName == null) {
            return null; // no font attribute given
        }
        // The font name must equal the localized string resource exactly, including case.
        if (fontName.contentEquals(context.getString(R.string.klavika_regular_font))) {
            return FontCache.getTypeface("klavika_regular.otf", context);
        }
        else if (fontName.contentEquals(context.getString(R.string.klavika_medium_font))) {
            // the medium font is used for every text style
            switch (textStyle) {
                case Typeface.BOLD: {
                    return FontCache.getTypeface("klavika_medium.otf", context);
                }
                case Typeface.BOLD_ITALIC: {
                    return FontCache.getTypeface("klavika_medium.otf", context);
                }
                case Typeface.ITALIC: {
                    return FontCache.getTypeface("klavika_medium.otf", context);
                }
                case Typeface.NORMAL: {
                    return FontCache.getTypeface("klavika_medium.otf", context);
                }
                default: {
                    return FontCache.getTypeface("klavika_medium.otf", context);
                }
            }

        }
        else {
            return null; // no matching font found
        }
    }
}

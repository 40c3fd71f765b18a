package com.midador.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.veldebex.immigration.uscis.casestatus.R;
import com.midador.helper.FontCache;

/**
 * A custom {@link TextView} that applies a font from assets, chosen by the font name given in the
 * {@code CustomFontTextView} styleable attribute and by {@code android:textStyle}.
 */
public class USCISCustomFontTextView extends TextView {
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public USCISCustomFontTextView(Context context) {
        super(context);

        applyCustomFont(context, null);
    }

    public USCISCustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyCustomFont(context, attrs);
    }

    public USCISCustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Applied after super(), so the chosen font overrides the typeface the superclass set from
        // XML.
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView); // attribute defined in style, but is referenced in the layout.XML
        // Entry 0 is whichever attribute is declared first in the CustomFontTextView styleable, so
        // its order matters.
        String fontName = a.getString(R.styleable.CustomFontTextView_fontName);  // font name
        // Only the textStyle written on this element is read, not one inherited from a style.
        // "bold|italic" is stored as 3, which is Typeface.BOLD_ITALIC.
        int textStyle = attrs != null
                ? attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL)  // bold or italic, as defined in layout.XML
                : Typeface.NORMAL;
        Typeface customFont = selectTypeface(context, fontName, textStyle);  // according to above details, we get font file
        setTypeface(customFont);  // set the font
        // Recycle after every read, since the array is unusable afterwards.
        a.recycle();
    }

    private Typeface selectTypeface(Context context, String fontName, int textStyle) {
        if (fontName == null) {
            return null; // no font attribute given
        }
        // Compared exactly, including case, with the string resource value.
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

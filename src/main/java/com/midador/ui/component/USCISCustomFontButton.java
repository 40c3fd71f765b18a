package com.midador.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.veldebex.immigration.uscis.casestatus.R;
import com.midador.helper.FontCache;

/**
 * A custom {@link Button} that applies a font from assets, chosen by the font name given in the
 * {@code CustomFontTextView} styleable attribute and by {@code android:textStyle}.
 */
public class USCISCustomFontButton extends Button {
    /**
     * Namespace URI used to find android:textStyle in the raw attribute set. It must match
     * exactly, or the NORMAL default is used.
     */
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public USCISCustomFontButton(Context context) {
        super(context);
        applyCustomFont(context, null);
    }

    public USCISCustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyCustomFont(context, attrs);
    }

    public USCISCustomFontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView); // attribute defined in style, but is referenced in the layout.XML
        // Position 0 is the first attribute declared in the CustomFontTextView styleable. Adding
        // an attribute ahead of the font name would make this read the wrong one.
        String fontName = a.getString(R.styleable.CustomFontTextView_fontName);  // font name
        // Only a value written on the layout element itself is found, not one inherited from a
        // style. The flags combine, so "bold|italic" gives 3, which is Typeface.BOLD_ITALIC.
        int textStyle = attrs != null
                ? attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL)  // bold or italic, as defined in layout.XML
                : Typeface.NORMAL;
        Typeface customFont = selectTypeface(context, fontName, textStyle);  // according to above details, we get font file
        // This runs after the superclass constructor, so it replaces whatever typeface the button
        // took from its XML. The value is null when no font name matched.
        setTypeface(customFont);  // set the font
        a.recycle();
    }

    private Typeface selectTypeface(Context context, String fontName, int textStyle) {
        if (fontName == null) {
            return null; // no font attribute given
        }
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

package com.midador.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.veldebex.immigration.uscis.casestatus.R;
import com.midador.helper.FontCache;

/**
 * A custom {@link EditText} that applies a font from assets, chosen by the font name given in the
 * {@code CustomFontTextView} styleable attribute and by {@code android:textStyle}.
 */
public class USCISCustomFontEditText extends EditText {
    /**
     * Namespace URI for looking up android:textStyle directly in the attribute set. A mismatch
     * silently falls back to Typeface.NORMAL.
     */
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public USCISCustomFontEditText(Context context) {
        super(context);

        applyCustomFont(context, null);
    }

    public USCISCustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyCustomFont(context, attrs);
    }

    public USCISCustomFontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView); // attribute defined in style, but is referenced in the layout.XML
        // Reads the first entry of the CustomFontTextView styleable, so the font-name attribute
        // must stay first in that declaration.
        String fontName = a.getString(R.styleable.CustomFontTextView_fontName);  // font name
        // Styles and themes are not resolved here, only the element's own android:textStyle. A
        // value of "italic" reads as 2 and "bold|italic" as 3.
        int textStyle = attrs != null
                ? attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL)  // bold or italic, as defined in layout.XML
                : Typeface.NORMAL;
        Typeface customFont = selectTypeface(context, fontName, textStyle);  // according to above details, we get font file
        setTypeface(customFont);  // set the font
        // Must stay after getString, because the array cannot be used once recycled.
        a.recycle();
    }

    private Typeface selectTypeface(Context context, String fontName, int textStyle) {
        if (fontName == null) {
            return null; // no font attribute given
        }
        // A case-sensitive, exact comparison with the resource string, so any other spelling falls
        // through to null.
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

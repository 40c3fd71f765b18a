/*
 * Gives an AppCompat edit text an asset font chosen in its layout. Each constructor lets the
 * superclass finish its setup, then calls applyCustomFont. That method reads the fontName
 * styleable and the android textStyle attribute, asks selectTypeface for a Typeface, and passes
 * the result, which may be null, to setTypeface.
 */
package com.midador.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.veldebex.immigration.uscis.casestatus.R;
import com.midador.helper.FontCache;

public class USCISCustomFontAppCompatEditText extends AppCompatEditText {
    /**
     * Namespace used to read android:textStyle straight from the raw attribute set, because the
     * CustomFontTextView styleable only supplies fontName.
     */
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public USCISCustomFontAppCompatEditText(Context context) {
        super(context);

        // Instances built in code have no attributes, so no fontName is found and selectTypeface
        // returns null.
        applyCustomFont(context, null);
    }

    public USCISCustomFontAppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyCustomFont(context, attrs);
    }

    public USCISCustomFontAppCompatEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView); // attribute defined in style, but is referenced in the layout.XML
        String fontName = a.getString(R.styleable.CustomFontTextView_fontName);  // font name
        // The null check guards the getAttributeIntValue call. Only a textStyle written on the
        // element itself is seen here, not one that comes from a style.
        int textStyle = attrs != null
                ? attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL)  // bold or italic, as defined in layout.XML
                : Typeface.NORMAL;
        Typeface customFont = selectTypeface(context, fontName, textStyle);  // according to above details, we get font file
        setTypeface(customFont);  // set the font
        // Recycled only after fontName has been read; the TypedArray must not be used past this
        // point.
        a.recycle();
    }

    private Typeface selectTypeface(Context context, String fontName, int textStyle) {
        if (fontName == null) {
            return null; // no font attribute given
        }
        // The names are matched case-sensitively against string resources. For example, the medium
        // name with textStyle BOLD or ITALIC both load klavika_medium.otf, and the regular name
        // ignores textStyle.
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
            // Any other fontName yields null, which applyCustomFont passes on to setTypeface.
            return null; // no matching font found
        }
    }
}

/*
 * Loads typefaces from app assets by file name and keeps each loaded one in a static map shared
 * across all callers.
 */
package com.midador.helper;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Holds the font loaded into it.
 *
 */
public class FontCache 
{
    private static HashMap<String, Typeface> fontCache = new HashMap<>();

    public static Typeface getTypeface(String fontName, Context context) 
    {
    	Typeface typeface = fontCache.get(fontName);

        if (typeface == null) 
        {
            try 
            {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            }
            catch (Exception e) 
            {
                // A font that fails to load is not put in the map, so each later call for that
                // name tries the load again.
                return null;
            }

            fontCache.put(fontName, typeface);
        }

        return typeface;
    }
}

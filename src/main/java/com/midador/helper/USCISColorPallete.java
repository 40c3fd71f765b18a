/*
 * Holds named color palettes as public static int arrays; Color.rgb packs each red, green and blue
 * triple into one opaque color int.
 */
package com.midador.helper;

import android.graphics.Color;

public class USCISColorPallete {


    public static final int[] LIBERTY_COLORS = {
            Color.rgb(69, 123, 208)
    };

    public static final int[] JOYFUL_COLORS = {
            Color.rgb(213, 0, 0)
    };

    public static final int[] PASTEL_COLORS = {
            Color.rgb(69, 123, 208)
    };


    public static final int[] COLORFUL_COLORS = {
            Color.rgb(220, 221, 222)
    };

    /**
     * The only palette with several entries, eight in all; LIBERTY_COLORS and PASTEL_COLORS hold
     * the same single color.
     */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(30, 112, 207),
            Color.rgb(213, 0, 0),
            Color.rgb(3, 73, 142),
            Color.rgb(80, 161, 241),
            Color.rgb(224, 224, 224),
            Color.rgb(162, 0, 0),
            Color.rgb(70, 145, 218),
            Color.rgb(80, 118, 241),
    };
}

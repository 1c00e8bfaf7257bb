package com.norvitra.nayakiasacademy.utilities;

import android.content.Context;
import android.graphics.Typeface;

/** The app's two typefaces, loaded from assets once. */
public class FontStyle {
    private static Typeface fontLight, fontRegular;

    public static void FontStyle(Context context) {
        if (fontLight == null) {
            fontLight = Typeface.createFromAsset(context.getAssets(), "fonts/light.ttf");
            fontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/regular.ttf");
        }
    }

    public static Typeface getFontLight() {
        return fontLight;
    }

    public static Typeface getFontRegular() {
        return fontRegular;
    }
}

// Stand-in for MPAndroidChart's Legend (not served): keeps colour and typeface.
package com.github.mikephil.charting.utils;

import android.graphics.Typeface;

public class Legend {
    private int textColor;
    private Typeface typeface;

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}

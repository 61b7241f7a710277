// Stand-in for MPAndroidChart's YLabels (not served): keeps the colour.
package com.github.mikephil.charting.utils;

public class YLabels {
    private int textColor;

    public void setTextColor(int color) {
        textColor = color;
    }
}

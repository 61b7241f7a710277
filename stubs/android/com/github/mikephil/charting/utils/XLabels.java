// Stand-in for MPAndroidChart's XLabels (not served): keeps colour and position.
package com.github.mikephil.charting.utils;

public class XLabels {
    public enum XLabelPosition {
        BOTTOM_INSIDE
    }

    private int textColor;
    private XLabelPosition position;

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setPosition(XLabelPosition position) {
        this.position = position;
    }
}

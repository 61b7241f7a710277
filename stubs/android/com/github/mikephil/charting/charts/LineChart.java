// Stand-in for MPAndroidChart's LineChart (not served): a plain view drawing its data's lines scaled to the view.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

public class LineChart extends View {
    private final XLabels xLabels = new XLabels();
    private final YLabels yLabels = new YLabels();
    private final Legend legend = new Legend();
    private LineData data;
    private boolean touchEnabled = true;
    private boolean drawBorder;
    private boolean drawGridBackground;
    private boolean drawLegend;
    private boolean drawUnitsInChart;
    private boolean startAtZero = true;
    private boolean drawYValues;
    private boolean drawHorizontalGrid = true;
    private boolean drawXLabels;
    private int gridColor;
    private Typeface descriptionTypeface;
    private Typeface valueTypeface;
    private String description;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public XLabels getXLabels() {
        return xLabels;
    }

    public YLabels getYLabels() {
        return yLabels;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * In this stub the flag is kept but no touch handling exists, while MPAndroidChart uses it to
     * turn dragging, zooming and highlighting on or off.
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDrawBorder(boolean enabled) {
        drawBorder = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawLegend(boolean enabled) {
        drawLegend = enabled;
    }

    public void setDrawUnitsInChart(boolean enabled) {
        drawUnitsInChart = enabled;
    }

    public void setStartAtZero(boolean enabled) {
        startAtZero = enabled;
    }

    public void setDrawYValues(boolean enabled) {
        drawYValues = enabled;
    }

    public void setDrawHorizontalGrid(boolean enabled) {
        drawHorizontalGrid = enabled;
    }

    public void setDrawXLabels(boolean enabled) {
        drawXLabels = enabled;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setDescriptionTypeface(Typeface typeface) {
        descriptionTypeface = typeface;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Only the horizontal grid, fills and lines are drawn here; the border, grid background,
     * legend, labels, description, y values and circles that MPAndroidChart draws when enabled
     * never appear.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null)
            return;
        float min = startAtZero ? 0 : Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets())
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        float w = getWidth(), h = getHeight(), range = max > min ? max - min : 1;
        int xCount = Math.max(1, data.getXVals().size());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (drawHorizontalGrid) {
            paint.setColor(gridColor);
            // Five evenly spaced lines are drawn whatever the values, where MPAndroidChart places
            // grid lines at its y-axis label values.
            for (int i = 0; i <= 4; i++)
                canvas.drawLine(0, h * i / 4, w, h * i / 4, paint);
        }
        for (LineDataSet set : data.getDataSets()) {
            if (set.getYVals().isEmpty())
                continue;
            Path line = new Path();
            float firstX = -1, x = 0;
            for (Entry e : set.getYVals()) {
                x = w * e.getXIndex() / xCount;
                float y = h - h * (e.getVal() - min) / range;
                if (firstX < 0) {
                    firstX = x;
                    line.moveTo(x, y);
                } else
                    line.lineTo(x, y);
            }
            if (set.isDrawFilled()) {
                Path fill = new Path(line);
                fill.lineTo(x, h);
                fill.lineTo(firstX, h);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
            canvas.drawPath(line, paint);
        }
    }
}

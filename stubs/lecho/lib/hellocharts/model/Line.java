// Replacement of hellocharts 1.5.8's own lecho.lib.hellocharts.model.Line: it comes before the library
// on the class path and keeps every member the library's renderer and LineChartData use, plus
// setIsRange/setRangeValue that the app's charts call for their normal-range bands, which the
// LineChartView beside it fills.
package lecho.lib.hellocharts.model;

import android.graphics.PathEffect;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.formatter.LineChartValueFormatter;
import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.util.ChartUtils;

public class Line
{
    private int color = ChartUtils.DEFAULT_COLOR;
    private int darkenColor = ChartUtils.DEFAULT_DARKEN_COLOR;
    private int areaTransparency = 64;
    private int strokeWidth = 3;
    private int pointRadius = 6;
    private boolean hasPoints = true;
    private boolean hasLines = true;
    private boolean hasLabels = false;
    private boolean hasLabelsOnlyForSelected = false;
    /**
     * This stub has no setters for cubic, square, lines, shape, path effect, point radius, area
     * transparency or labels only for selected, so those keep the defaults given here; the library
     * Line lets each of them be set.
     */
    private boolean isCubic = false;
    private boolean isSquare = false;
    private boolean isFilled = false;
    private ValueShape shape = ValueShape.CIRCLE;
    private PathEffect pathEffect;
    private LineChartValueFormatter formatter = new SimpleLineChartValueFormatter();
    private List<PointValue> values;
    // pasmo normalnych hodnot
    private boolean isRange = false;
    /**
     * Neither isRange nor rangeValue exists in the library's Line; the copy constructor carries
     * both over, so copies keep their band.
     */
    private float rangeValue;

    public Line(List<PointValue> values)
    {
        this.values = values == null ? new ArrayList<PointValue>() : values;
    }

    public Line(Line line)
    {
        color = line.color;
        darkenColor = line.darkenColor;
        areaTransparency = line.areaTransparency;
        strokeWidth = line.strokeWidth;
        pointRadius = line.pointRadius;
        hasPoints = line.hasPoints;
        hasLines = line.hasLines;
        hasLabels = line.hasLabels;
        hasLabelsOnlyForSelected = line.hasLabelsOnlyForSelected;
        isCubic = line.isCubic;
        isSquare = line.isSquare;
        isFilled = line.isFilled;
        shape = line.shape;
        pathEffect = line.pathEffect;
        formatter = line.formatter;
        isRange = line.isRange;
        rangeValue = line.rangeValue;
        values = new ArrayList<PointValue>();
        for (PointValue value : line.values)
            values.add(new PointValue(value));
    }

    // krok animacie
    public void update(float scale)
    {
        for (PointValue value : values)
            value.update(scale);
    }

    public void finish()
    {
        for (PointValue value : values)
            value.finish();
    }

    public List<PointValue> getValues()
    {
        return values;
    }

    public int getColor()
    {
        return color;
    }

    public Line setColor(int color)
    {
        this.color = color;
        darkenColor = ChartUtils.darkenColor(color);
        return this;
    }

    // body maju farbu ciary
    public int getPointColor()
    {
        return color;
    }

    public int getDarkenColor()
    {
        return darkenColor;
    }

    public int getAreaTransparency()
    {
        return areaTransparency;
    }

    public int getStrokeWidth()
    {
        return strokeWidth;
    }

    public Line setStrokeWidth(int strokeWidth)
    {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public boolean hasPoints()
    {
        return hasPoints;
    }

    public Line setHasPoints(boolean hasPoints)
    {
        this.hasPoints = hasPoints;
        return this;
    }

    public boolean hasLines()
    {
        return hasLines;
    }

    public boolean hasLabels()
    {
        return hasLabels;
    }

    public Line setHasLabels(boolean hasLabels)
    {
        this.hasLabels = hasLabels;
        return this;
    }

    public boolean hasLabelsOnlyForSelected()
    {
        return hasLabelsOnlyForSelected;
    }

    public int getPointRadius()
    {
        return pointRadius;
    }

    public boolean isCubic()
    {
        return isCubic;
    }

    public boolean isSquare()
    {
        return isSquare;
    }

    public boolean isFilled()
    {
        return isFilled;
    }

    public Line setFilled(boolean isFilled)
    {
        this.isFilled = isFilled;
        return this;
    }

    public ValueShape getShape()
    {
        return shape;
    }

    public PathEffect getPathEffect()
    {
        return pathEffect;
    }

    public LineChartValueFormatter getFormatter()
    {
        return formatter;
    }

    public Line setFormatter(LineChartValueFormatter formatter)
    {
        if (formatter != null)
            this.formatter = formatter;
        return this;
    }

    public boolean isRange()
    {
        return isRange;
    }

    public Line setIsRange(boolean isRange)
    {
        this.isRange = isRange;
        return this;
    }

    public float getRangeValue()
    {
        return rangeValue;
    }

    public Line setRangeValue(float rangeValue)
    {
        this.rangeValue = rangeValue;
        return this;
    }
}

// Replacement of hellocharts 1.5.8's own lecho.lib.hellocharts.view.LineChartView: it comes before the
// library on the class path and draws with the library's LineChartRenderer, which first fills the
// band of every range line (Line.setIsRange) between its values and its range value.
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import java.util.List;

import lecho.lib.hellocharts.computator.ChartComputator;
import lecho.lib.hellocharts.model.ChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.provider.LineChartDataProvider;
import lecho.lib.hellocharts.renderer.LineChartRenderer;

public class LineChartView extends AbstractChartView implements LineChartDataProvider
{
    private LineChartData data;
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartView(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
        setChartRenderer(new LineChartRenderer(context, this, this)
        {
            @Override
            public void draw(Canvas canvas)
            {
                drawRanges(canvas);
                super.draw(canvas);
            }
        });
        setLineChartData(null);
    }

    public LineChartData getLineChartData()
    {
        return data;
    }

    public void setLineChartData(LineChartData data)
    {
        this.data = data == null ? LineChartData.generateDummyData() : data;
        onChartDataChange();
    }

    public ChartData getChartData()
    {
        return data;
    }

    // the app listens to no value touches
    public void callTouchListener()
    {
    }

    // pasmo od hodnot ciary po jej rangeValue, v jej farbe
    private void drawRanges(Canvas canvas)
    {
        ChartComputator computator = getChartComputator();
        for (Line line : data.getLines())
        {
            List<PointValue> values = line.getValues();
            if (!line.isRange() || values.isEmpty())
                continue;
            Path path = new Path();
            path.moveTo(computator.computeRawX(values.get(0).getX()), computator.computeRawY(values.get(0).getY()));
            for (PointValue value : values)
                path.lineTo(computator.computeRawX(value.getX()), computator.computeRawY(value.getY()));
            float rangeY = computator.computeRawY(line.getRangeValue());
            path.lineTo(computator.computeRawX(values.get(values.size() - 1).getX()), rangeY);
            path.lineTo(computator.computeRawX(values.get(0).getX()), rangeY);
            path.close();
            rangePaint.setColor(line.getColor());
            canvas.drawPath(path, rangePaint);
        }
    }
}

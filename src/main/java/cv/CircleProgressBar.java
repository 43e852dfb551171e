/*
 * Custom view that draws a faint full ring and, on top of it, an arc whose sweep in degrees comes
 * from setProgress. The circle is fitted to the view's shorter side and centred on both axes.
 */
package cv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.beldabex.dennikzdravia.R;

/**
 * Ring that shows the measurement progress as an arc drawn clockwise from the top.
 */
public class CircleProgressBar extends View {
    private Paint paintPozadie;
    private Paint paintProgres;
    private RectF rect = new RectF();
    // uhol 0 az 360
    private int progress = 0;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 6 dp stroke converted to pixels; at density 2 this is 12 px.
        float sirka = 6 * getResources().getDisplayMetrics().density;

        paintPozadie = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintPozadie.setStyle(Paint.Style.STROKE);
        paintPozadie.setStrokeWidth(sirka);
        paintPozadie.setColor(getResources().getColor(R.color.orangeTrans));

        // The copy keeps the anti-aliasing, stroke style and width. Only the colour and the
        // rounded ends differ.
        paintProgres = new Paint(paintPozadie);
        paintProgres.setColor(getResources().getColor(R.color.orange));
        paintProgres.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Takes the angle of the arc, from 0 to 360.
     */
    public void setProgress(int progress) {
        // invalidate schedules onDraw, so the new angle appears on the next frame.
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // kruh v strede stvorca, odsadeny o polovicu hrubky ciary
        float polovica = paintPozadie.getStrokeWidth() / 2;
        float priemer = Math.min(getWidth(), getHeight());
        float left = (getWidth() - priemer) / 2 + polovica;
        float top = (getHeight() - priemer) / 2 + polovica;
        // Example for a 200×100 view with a 12 px stroke: the diameter is 100, left is 56, top is
        // 6, and the rect is 56,6 to 144,94. This gives an 88 px circle whose stroke fits exactly
        // inside the view.
        rect.set(left, top, left + priemer - 2 * polovica, top + priemer - 2 * polovica);

        canvas.drawOval(rect, paintPozadie);
        // A start angle of -90 is twelve o'clock, and a positive sweep runs clockwise; progress 90
        // draws the top-right quarter.
        canvas.drawArc(rect, -90, progress, false, paintProgres);
    }
}

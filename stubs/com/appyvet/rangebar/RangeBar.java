// Small replacement of com.appyvet.rangebar.RangeBar (materialrangebar), which is not served here:
// a bar with ticks and two pins that the user drags; written from the callers in the fragments.
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View
{
    public interface OnRangeBarChangeListener
    {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float hustota; // px na dp
    private float tickStart = 0;
    private float tickEnd = 5;
    private float tickInterval = 1;
    private int leftIndex;
    private int rightIndex;
    private int tahany = 0; // 0 ziadny, 1 lavy, 2 pravy bezec
    private float tahX;
    private OnRangeBarChangeListener listener;

    public RangeBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        hustota = context.getResources().getDisplayMetrics().density;
        resetPins();
    }

    public void setTickStart(float tickStart)
    {
        this.tickStart = tickStart;
        resetPins();
    }

    public void setTickEnd(float tickEnd)
    {
        this.tickEnd = tickEnd;
        resetPins();
    }

    public void setTickInterval(float tickInterval)
    {
        this.tickInterval = tickInterval;
        resetPins();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener)
    {
        this.listener = listener;
    }

    public void setRangePinsByIndices(int leftPinIndex, int rightPinIndex)
    {
        // Indices beyond the ticks are clamped here, and the right pin is held at or after the
        // left one; materialrangebar's RangeBar throws IllegalArgumentException for indices
        // outside its ticks instead. With the default 6 ticks (0 to 5, step 1), (4, 9) sets pins 4
        // and 5, and (3, 1) sets 3 and 3.
        leftIndex = Math.max(0, Math.min(leftPinIndex, getTickCount() - 1));
        rightIndex = Math.max(leftIndex, Math.min(rightPinIndex, getTickCount() - 1));
        invalidate();
        report();
    }

    private int getTickCount()
    {
        return Math.max(1, Math.round((tickEnd - tickStart) / tickInterval) + 1);
    }

    private void resetPins()
    {
        leftIndex = 0;
        rightIndex = getTickCount() - 1;
        invalidate();
    }

    private void report()
    {
        if (listener != null)
            listener.onRangeChangeListener(this, leftIndex, rightIndex, getValue(leftIndex), getValue(rightIndex));
    }

    // hodnota ticku ako text, cele cisla bez desatinnej casti
    private String getValue(int index)
    {
        float value = tickStart + index * tickInterval;
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    private float getBarLeft()
    {
        return getPaddingLeft() + 12 * hustota;
    }

    private float getBarRight()
    {
        return getWidth() - getPaddingRight() - 12 * hustota;
    }

    private float getTickX(int index)
    {
        int count = getTickCount();
        return count < 2 ? getBarLeft() : getBarLeft() + index * (getBarRight() - getBarLeft()) / (count - 1);
    }

    private int getNearestIndex(float x)
    {
        int index = Math.round((x - getBarLeft()) / (getBarRight() - getBarLeft()) * (getTickCount() - 1));
        return Math.max(0, Math.min(index, getTickCount() - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (40 * hustota) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float leftX = tahany == 1 ? tahX : getTickX(leftIndex);
        float rightX = tahany == 2 ? tahX : getTickX(rightIndex);
        int farba = isEnabled() ? Color.rgb(255, 152, 0) : Color.GRAY;

        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(2 * hustota);
        canvas.drawLine(getBarLeft(), y, getBarRight(), y, paint);
        for (int i = 0; i < getTickCount(); i++)
            canvas.drawCircle(getTickX(i), y, 2 * hustota, paint);

        paint.setColor(farba);
        paint.setStrokeWidth(4 * hustota);
        canvas.drawLine(leftX, y, rightX, y, paint);
        canvas.drawCircle(leftX, y, 8 * hustota, paint);
        canvas.drawCircle(rightX, y, 8 * hustota, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled())
            return false;

        float x = event.getX();
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // chyti blizsi bezec, pri zhode ten, ktorym sa da pohnut smerom k dotyku
                float dLeft = Math.abs(x - getTickX(leftIndex));
                float dRight = Math.abs(x - getTickX(rightIndex));
                tahany = dLeft < dRight || (dLeft == dRight && x < getTickX(leftIndex)) ? 1 : 2;
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (tahany == 1)
                    tahX = Math.max(getBarLeft(), Math.min(x, getTickX(rightIndex)));
                else if (tahany == 2)
                    tahX = Math.min(getBarRight(), Math.max(x, getTickX(leftIndex)));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (tahany == 1)
                    leftIndex = Math.min(getNearestIndex(tahX), rightIndex);
                else if (tahany == 2)
                    rightIndex = Math.max(getNearestIndex(tahX), leftIndex);
                tahany = 0;
                invalidate();
                report();
                return true;
            case MotionEvent.ACTION_CANCEL:
                tahany = 0;
                invalidate();
                return true;
        }
        return false;
    }
}

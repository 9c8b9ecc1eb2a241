/*
 * SeekBar that draws three round markers on the track: a gray one in the middle, and one at each
 * end that is blue on the left and red on the right while enabled and gray while disabled. All
 * three are drawn from drawTickMarks, so they follow the bar's own drawing pass. The Paint objects
 * are created only by the two-argument constructor, the one used for XML inflation.
 */
package com.ralsalia.iris.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class PointSeekBar extends SeekBar {
    private Paint leftPaint;
    private Paint rightPaint;
    private Paint disabledPaint;
    private int halfHeight;

    public PointSeekBar(Context context) {
        super(context);
    }

    public PointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        leftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        leftPaint.setColor(Color.BLUE);
        rightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rightPaint.setColor(Color.RED);
        disabledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        disabledPaint.setColor(Color.GRAY);
    }

    public PointSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void drawCenterDot(Canvas canvas) {
        // Integer division happens before the value becomes a float, so a width of 301 gives 150.
        float cx = getWidth() /2;
        Rect bound = getThumb().getBounds();
        int cy = getPaddingTop() + bound.centerY();
        // Radius is a fifth of the thumb's height, for example 8 for a 40-pixel thumb; the same
        // formula is used for all three dots, so they are the same size.
        int r = (bound.bottom - bound.top)/5;
        canvas.drawCircle(cx, cy, r, disabledPaint);
    }

    private void drawLeftDot(Canvas canvas) {
        // The left dot sits where the start padding ends, which is where the track begins.
        float cx = getPaddingStart();
        Rect bound = getThumb().getBounds();
        int cy = getPaddingTop() + bound.centerY();
        int r = (bound.bottom - bound.top)/5;

        canvas.drawCircle(cx, cy, r, isEnabled() ? leftPaint : disabledPaint);
    }

    private void drawRightDot(Canvas canvas) {
        // The right dot sits at the width minus the end padding, for example 1000 - 32 = 968.
        float cx = getWidth() - (getPaddingEnd());
        Rect bound = getThumb().getBounds();
        int cy = getPaddingTop() + bound.centerY();
        int r = (bound.bottom - bound.top)/5;

        canvas.drawCircle(cx, cy, r, isEnabled() ? rightPaint : disabledPaint);
    }

    /**
     * The dots are drawn before super so that any tick marks paint over them. They are drawn on the
     * view's own canvas, so the thumb's bounds, which are inside the padding, are moved down by it.
     */
    @Override
    protected void drawTickMarks(Canvas canvas) {
        drawCenterDot(canvas);
        drawLeftDot(canvas);
        drawRightDot(canvas);
        super.drawTickMarks(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Half of getHeight(), stored after every measure pass.
        halfHeight = getHeight() / 2;
    }
}

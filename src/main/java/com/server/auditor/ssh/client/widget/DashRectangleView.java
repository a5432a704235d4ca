/*
 * Draws a rounded outline inside the view's bounds, either with a fixed dash pattern or as one
 * solid stroke covering part of the perimeter. The setters only store state and invalidate, and
 * onDraw builds the dash effect from that state on every draw. setProgress also leaves
 * indeterminate mode.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rounded frame around a card: dashed while the work is indeterminate, otherwise drawn solid
 * along the given share (0..1) of its length.
 */
public class DashRectangleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean indeterminate;
    private float progress;

    public DashRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is three density-independent pixels wide, which is 6 px on a density-2
        // screen.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF9E9E9E);
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        indeterminate = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Every side is inset by half the stroke width, because the stroke is centred on the path
        // and would otherwise be clipped at the view's edges.
        float inset = paint.getStrokeWidth() / 2;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // This is the perimeter without rounding the corners. For example, 100 x 50 gives 300, so
        // progress 0.5 draws a 150 dash followed by a 300 gap, leaving the rest of the outline
        // empty.
        float length = 2 * (rect.width() + rect.height());
        paint.setPathEffect(indeterminate ? new DashPathEffect(new float[]{20, 12}, 0)
                : new DashPathEffect(new float[]{length * progress, length}, 0));
        canvas.drawRoundRect(rect, 12, 12, paint);
    }
}

/*
 * Builds the drag shadow for a row. It draws the row itself, with the number of dragged items
 * painted in red near the top-right corner. The shadow is anchored at the point where the row was
 * touched instead of its centre. The text size scales with screen density.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

/**
 * Drag shadows for list rows.
 */
public final class ItemDragShadow {

    private ItemDragShadow() {
    }

    /**
     * The dragged row with the number of dragged items in its corner, held where it was touched.
     */
    public static class CounterShadowBuilder extends View.DragShadowBuilder {

        private final int count;
        private final Point touchPoint;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public CounterShadowBuilder(View view, int count, Point touchPoint) {
            super(view);
            this.count = count;
            this.touchPoint = touchPoint;
            // 16 times the density gives roughly 16 dp text, for example 32 px at density 2.
            paint.setTextSize(view.getResources().getDisplayMetrics().density * 16);
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
            // The base class first sizes the shadow to the view, and then the anchor is moved to
            // the touch point. As a result, the row stays under the finger where it was grabbed.
            outShadowTouchPoint.set(touchPoint.x, touchPoint.y);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            super.onDrawShadow(canvas);
            paint.setColor(Color.RED);
            // The count is drawn two text heights in from the right edge, with its baseline one
            // text height down. At 32 px text on a 600 px wide shadow, that is x = 536 and y = 32.
            canvas.drawText(String.valueOf(count), canvas.getWidth() - paint.getTextSize() * 2,
                    paint.getTextSize(), paint);
        }
    }
}

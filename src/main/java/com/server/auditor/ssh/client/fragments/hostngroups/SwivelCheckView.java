/*
 * Draws a circle whose fill style and colour depend on the checked state, and can play a half turn
 * around the vertical axis when the state changes. setChecked stores the state and asks for a
 * redraw. onDraw reads the state on every pass to pick the colour resource and fill or stroke
 * style. Setting the same state again does nothing, so there is no animation and no redraw.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;

/**
 * The round check of a selectable row: a ring when unchecked, a filled disc when checked. An
 * animated change swivels the view around its vertical axis.
 */
public class SwivelCheckView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public SwivelCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is two density-independent pixels, for example 6 px on a screen with density
        // 3.
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }

    public void setChecked(boolean checked, boolean animate) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        if (animate) {
            setRotationY(0f);
            // Each change starts at 0°, turns to 180° over 200 ms and then snaps back to 0, so the
            // view always comes to rest unrotated.
            animate().rotationY(180f).setDuration(200).withEndAction(() -> setRotationY(0f)).start();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke width is taken off the radius so the ring stays inside the bounds. For
        // example, a 48×40 px view with a 6 px stroke gives 40/2 − 6 = 14 px.
        float radius = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
        paint.setColor(ContextCompat.getColor(getContext(),
                checked ? R.color.swivel_check_checked : R.color.swivel_check_unchecked));
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}

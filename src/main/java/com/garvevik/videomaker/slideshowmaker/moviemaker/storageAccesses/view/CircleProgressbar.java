/*
 * Draws a single arc clockwise from the top, its sweep proportional to the progress; setProgress
 * stores the value and requests a redraw.
 */
package com.garvevik.videomaker.slideshowmaker.moviemaker.storageAccesses.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring whose arc shows a progress of 0 to 100. */
public class CircleProgressbar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress = 0f;

    public CircleProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF3949AB);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twentieth of the smaller side: a 200 px view gets a 10 px stroke.
        float stroke = Math.min(getWidth(), getHeight()) / 20f;
        paint.setStrokeWidth(stroke);
        // Insetting by the stroke keeps the ring, drawn centred on the oval's edge, inside the
        // view.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // -90 degrees is twelve o'clock; progress 25 sweeps 90 degrees.
        canvas.drawArc(oval, -90f, 360f * progress / 100f, false, paint);
    }
}

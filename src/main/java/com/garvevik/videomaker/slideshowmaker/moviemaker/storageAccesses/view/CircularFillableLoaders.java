/*
 * Clips drawing to a circle and fills a rectangle from the bottom up to the progress level;
 * setProgress and setWaveColor store their value and request a redraw.
 */
package com.garvevik.videomaker.slideshowmaker.moviemaker.storageAccesses.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** A circle filled from the bottom up to the progress level (0 to 100) in the wave colour. */
public class CircularFillableLoaders extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circle = new Path();
    private float progress = 0f;

    public CircularFillableLoaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default colour until setWaveColor changes it.
        paint.setColor(0xFFE53935);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setWaveColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        circle.reset();
        // The circle is centred with a radius of half the smaller side.
        circle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // save and restore keep the clip from affecting later drawing on this canvas.
        canvas.save();
        canvas.clipPath(circle);
        // The top edge is h times (1 - progress/100): with h 200 and progress 25 it sits at 150,
        // filling the bottom quarter.
        canvas.drawRect(0, h * (1f - progress / 100f), w, h, paint);
        canvas.restore();
    }
}

// Stand-in for the AnimatedCircleLoadingView library: draws a ring and the percent reached.
package com.github.jlmd.animatedcircleloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class AnimatedCircleLoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean started = false;
    private int percent = 0;

    public AnimatedCircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Only lets onDraw start drawing, whereas the library begins its animated loading sequence
     * here.
     */
    public void startDeterminate() {
        started = true;
        invalidate();
    }

    public void setPercent(int percent) {
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started) {
            return;
        }
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        paint.setColor(0xFF00E676);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, size - stroke, size - stroke);
        canvas.drawArc(oval, -90f, 360f * percent / 100f, false, paint);
        paint.setColor(0xFF212121);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 4f);
        canvas.drawText(percent + "%", size / 2f, size / 2f + size / 12f, paint);
    }
}

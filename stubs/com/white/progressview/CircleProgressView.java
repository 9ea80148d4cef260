// Stand-in for the progressview library's CircleProgressView: a track ring with the reached arc over it.
package com.white.progressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int reachBarColor = 0xFF3949AB;
    private int normalBarColor = 0xFFCFD8DC;
    private int progress = 0;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public int getReachBarColor() {
        return reachBarColor;
    }

    public void setReachBarColor(int color) {
        reachBarColor = color;
        invalidate();
    }

    public int getNormalBarColor() {
        return normalBarColor;
    }

    public void setNormalBarColor(int color) {
        normalBarColor = color;
        invalidate();
    }

    /**
     * Progress is drawn as a share of a fixed 100 here, unlike the library's view, a ProgressBar
     * whose maximum can be set.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, size - stroke, size - stroke);
        paint.setColor(normalBarColor);
        canvas.drawArc(oval, 0f, 360f, false, paint);
        paint.setColor(reachBarColor);
        canvas.drawArc(oval, -90f, 360f * progress / 100f, false, paint);
    }
}

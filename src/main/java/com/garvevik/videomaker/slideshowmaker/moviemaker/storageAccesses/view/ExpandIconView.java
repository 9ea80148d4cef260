package com.garvevik.videomaker.slideshowmaker.moviemaker.storageAccesses.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A chevron that points up at fraction 0 and down at fraction 1. */
public class ExpandIconView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float fraction = 0f;

    public ExpandIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setFraction(float fraction, boolean animate) {
        this.fraction = fraction;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        paint.setStrokeWidth(w / 8f);
        // The tip moves from the top (up) to the bottom (down) as the fraction grows.
        float tipY = h * (0.3f + 0.4f * fraction);
        float sideY = h * (0.7f - 0.4f * fraction);
        canvas.drawLine(w * 0.2f, sideY, w * 0.5f, tipY, paint);
        canvas.drawLine(w * 0.5f, tipY, w * 0.8f, sideY, paint);
    }
}

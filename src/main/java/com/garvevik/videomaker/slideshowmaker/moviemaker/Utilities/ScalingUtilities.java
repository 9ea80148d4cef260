package com.garvevik.videomaker.slideshowmaker.moviemaker.Utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class ScalingUtilities {
    /** Decodes a picture file. */
    public static Bitmap checkBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Scales the picture to fill width x height, cropping what overflows on either side. */
    public static Bitmap scaleCenterCrop(Bitmap source, int width, int height) {
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        return drawCentred(null, source, width, height, scale);
    }

    /** A width x height frame: the cropped copy as background, the whole picture fitted and centred on it. */
    public static Bitmap ConvetrSameSizeNew(Bitmap source, Bitmap background, int width, int height) {
        float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
        return drawCentred(background, source, width, height, scale);
    }

    private static Bitmap drawCentred(Bitmap background, Bitmap source, int width, int height, float scale) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (background != null) {
            canvas.drawBitmap(background, null, new RectF(0, 0, width, height), paint);
        }
        float w = source.getWidth() * scale;
        float h = source.getHeight() * scale;
        float left = (width - w) / 2f;
        float top = (height - h) / 2f;
        canvas.drawBitmap(source, null, new RectF(left, top, left + w, top + h), paint);
        return frame;
    }
}

package com.garvevik.videomaker.slideshowmaker.moviemaker.Utilities;

/** The render service's progress callbacks; image and video progress run from 0 to 100. */
public interface OnProgressReceiver {
    void onImageProgressFrameUpdate(float progress);

    void onVideoProgressFrameUpdate(float progress);

    void onProgressFinish(String videoPath);
}

package com.garvevik.videomaker.slideshowmaker.moviemaker.mediaadapters;

import android.view.View;

/** Click callback that the screens hand to the adapters. */
public interface OnItemClickListner<T> {
    void onItemClick(View v, T object);
}

package com.garvevik.videomaker.slideshowmaker.moviemaker.mediaadapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvevik.videomaker.slideshowmaker.moviemaker.R;

/** The picture item that the picture adapters share. */
class PictureHolder extends RecyclerView.ViewHolder {
    final ImageView thumb;
    final TextView selectedCount;

    PictureHolder(View view) {
        super(view);
        thumb = view.findViewById(R.id.ivThumb);
        selectedCount = view.findViewById(R.id.tvSelectedCount);
    }
}

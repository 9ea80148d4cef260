/*
 * Base for the picture lists: it inflates the shared picture item and holds the application
 * instance, while each subclass supplies the binding and the item count from the application's
 * lists.
 */
package com.garvevik.videomaker.slideshowmaker.moviemaker.mediaadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvevik.videomaker.slideshowmaker.moviemaker.R;
import com.garvevik.videomaker.slideshowmaker.moviemaker.application.VideoMakerApplication;

/** What the picture adapters share: the application's state and the picture item. */
abstract class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.Holder> {
    /**
     * Package-visible so subclasses read and change the shared lists directly.
     */
    final VideoMakerApplication application = VideoMakerApplication.getInstance();
    private final LayoutInflater inflater;

    PictureAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_picture, parent, false));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        /**
         * Only the album picture adapter fills and shows this count.
         */
        final TextView selectedCount;

        Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.ivThumb);
            selectedCount = view.findViewById(R.id.tvSelectedCount);
        }
    }
}

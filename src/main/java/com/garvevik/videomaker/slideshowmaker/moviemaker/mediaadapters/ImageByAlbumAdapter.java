/*
 * Grid of the current album's pictures with a badge counting how often each is already selected; a
 * tap appends a copy to the selection, refreshes that cell and hands the picture to the listener.
 */
package com.garvevik.videomaker.slideshowmaker.moviemaker.mediaadapters;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.garvevik.videomaker.slideshowmaker.moviemaker.objectmodels.ImageData;

/** The selected album's pictures; a tap adds the picture to the selection. */
public class ImageByAlbumAdapter extends PictureAdapter {
    private OnItemClickListner<Object> clickListner;

    public ImageByAlbumAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListner(OnItemClickListner<Object> clickListner) {
        this.clickListner = clickListner;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Looks up the current album on every bind, so a newly chosen album shows once the adapter
        // is refreshed.
        ImageData data = application.getImageByAlbum(application.getSelectedFolderId()).get(position);
        Glide.with(holder.thumb).load(data.getImagePath()).into(holder.thumb);
        // Counts selection entries with the same path; a picture tapped twice shows 2.
        int count = 0;
        for (ImageData selected : application.getSelectedImages()) {
            if (selected.getImagePath().equals(data.getImagePath())) {
                count++;
            }
        }
        holder.selectedCount.setText(String.valueOf(count));
        // The badge is hidden at zero.
        holder.selectedCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            application.addSelectedImage(data);
            // getAdapterPosition gives the cell's current place, which can differ from the
            // position it was bound at.
            notifyItemChanged(holder.getAdapterPosition());
            if (clickListner != null) {
                clickListner.onItemClick(v, data);
            }
        });
    }

    @Override
    public int getItemCount() {
        return application.getImageByAlbum(application.getSelectedFolderId()).size();
    }
}

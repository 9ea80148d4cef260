/*
 * Shows the application's selection; rows are 100 dp wide as a strip or full width when expanded,
 * and a tap removes that entry, rebinds all rows and passes the removed picture to the listener.
 */
package com.garvevik.videomaker.slideshowmaker.moviemaker.mediaadapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.garvevik.videomaker.slideshowmaker.moviemaker.objectmodels.ImageData;

/** The selected pictures, as a strip or, expanded, as a grid; a tap removes the picture. */
public class SelectedImageAdapter extends PictureAdapter {
    private final int stripItemWidth;
    private OnItemClickListner<Object> clickListner;
    /**
     * Read in onBindViewHolder, so a change shows only after the rows are rebound.
     */
    public boolean isExpanded = false;

    public SelectedImageAdapter(Context context) {
        super(context);
        // 100 dp in pixels, e.g. 200 at a density of 2.0.
        stripItemWidth = Math.round(100 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnItemClickListner(OnItemClickListner<Object> clickListner) {
        this.clickListner = clickListner;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ImageData data = application.getSelectedImages().get(position);
        holder.itemView.getLayoutParams().width = isExpanded ? ViewGroup.LayoutParams.MATCH_PARENT : stripItemWidth;
        Glide.with(holder.thumb).load(data.getImagePath()).into(holder.thumb);
        holder.itemView.setOnClickListener(v -> {
            // Removes by the current position, which may have shifted since binding.
            application.removeSelectedImage(holder.getAdapterPosition());
            // Full rebind because every later position moves up by one.
            notifyDataSetChanged();
            if (clickListner != null) {
                clickListner.onItemClick(v, data);
            }
        });
    }

    @Override
    public int getItemCount() {
        return application.getSelectedImages().size();
    }
}

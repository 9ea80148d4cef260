/*
 * Lists the selected pictures in order; a tap passes the picture's current position and path to
 * the activity, and swap reorders the application's selection itself, so every screen and the
 * render see the new order.
 */
package com.garvevik.videomaker.slideshowmaker.moviemaker.mediaadapters;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.garvevik.videomaker.slideshowmaker.moviemaker.activities.ImageEditActivity;

import java.util.Collections;

/** The selected pictures to arrange; a tap hands the picture to the listener to edit. */
public class ImageEditAdapter extends PictureAdapter {
    private final EditImageListener listener;

    public interface EditImageListener {
        void editImageListener(int pos, String imagePath);
    }

    public ImageEditAdapter(ImageEditActivity activity) {
        super(activity);
        // The activity serves as the listener, so it must implement EditImageListener.
        listener = activity;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Glide.with(holder.thumb).load(application.getSelectedImages().get(position).getImagePath()).into(holder.thumb);
        holder.itemView.setOnClickListener(v -> {
            // Read at click time, since moves shift items without rebinding them.
            int pos = holder.getAdapterPosition();
            listener.editImageListener(pos, application.getSelectedImages().get(pos).getImagePath());
        });
    }

    @Override
    public int getItemCount() {
        return application.getSelectedImages().size();
    }

    /** Swaps the two pictures in the selection. */
    public void swap(int from, int to) {
        Collections.swap(application.getSelectedImages(), from, to);
        // Animates the row to its new place without a full rebind.
        notifyItemMoved(from, to);
    }
}

package com.garvevik.videomaker.slideshowmaker.moviemaker.mediaadapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvevik.videomaker.slideshowmaker.moviemaker.R;
import com.garvevik.videomaker.slideshowmaker.moviemaker.activities.ImageEditActivity;
import com.garvevik.videomaker.slideshowmaker.moviemaker.application.VideoMakerApplication;

import java.util.Collections;

/** The selected pictures to arrange; a tap hands the picture to the listener to edit. */
public class ImageEditAdapter extends RecyclerView.Adapter<PictureHolder> {
    private final VideoMakerApplication application = VideoMakerApplication.getInstance();
    private final LayoutInflater inflater;
    private final EditImageListener listener;

    public interface EditImageListener {
        void editImageListener(int pos, String imagePath);
    }

    public ImageEditAdapter(ImageEditActivity activity) {
        inflater = LayoutInflater.from(activity);
        listener = activity;
    }

    @NonNull
    @Override
    public PictureHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PictureHolder(inflater.inflate(R.layout.item_picture, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PictureHolder holder, int position) {
        Glide.with(holder.thumb).load(application.getSelectedImages().get(position).getImagePath()).into(holder.thumb);
        holder.itemView.setOnClickListener(v -> {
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
        notifyItemMoved(from, to);
    }
}

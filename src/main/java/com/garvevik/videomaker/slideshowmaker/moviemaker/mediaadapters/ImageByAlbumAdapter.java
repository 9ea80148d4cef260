package com.garvevik.videomaker.slideshowmaker.moviemaker.mediaadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvevik.videomaker.slideshowmaker.moviemaker.R;
import com.garvevik.videomaker.slideshowmaker.moviemaker.application.VideoMakerApplication;
import com.garvevik.videomaker.slideshowmaker.moviemaker.objectmodels.ImageData;

/** The selected album's pictures; a tap adds the picture to the selection. */
public class ImageByAlbumAdapter extends RecyclerView.Adapter<PictureHolder> {
    private final VideoMakerApplication application = VideoMakerApplication.getInstance();
    private final LayoutInflater inflater;
    private OnItemClickListner<Object> clickListner;

    public ImageByAlbumAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListner(OnItemClickListner<Object> clickListner) {
        this.clickListner = clickListner;
    }

    @NonNull
    @Override
    public PictureHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PictureHolder(inflater.inflate(R.layout.item_picture, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PictureHolder holder, int position) {
        ImageData data = application.getImageByAlbum(application.getSelectedFolderId()).get(position);
        Glide.with(holder.thumb).load(data.getImagePath()).into(holder.thumb);
        int count = 0;
        for (ImageData selected : application.getSelectedImages()) {
            if (selected.getImagePath().equals(data.getImagePath())) {
                count++;
            }
        }
        holder.selectedCount.setText(String.valueOf(count));
        holder.selectedCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            application.addSelectedImage(data);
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

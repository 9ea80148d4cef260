package com.garvevik.videomaker.slideshowmaker.moviemaker.mediaadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvevik.videomaker.slideshowmaker.moviemaker.R;
import com.garvevik.videomaker.slideshowmaker.moviemaker.application.VideoMakerApplication;
import com.garvevik.videomaker.slideshowmaker.moviemaker.objectmodels.ImageData;

/** The selected pictures, as a strip or, expanded, as a grid; a tap removes the picture. */
public class SelectedImageAdapter extends RecyclerView.Adapter<PictureHolder> {
    private final VideoMakerApplication application = VideoMakerApplication.getInstance();
    private final LayoutInflater inflater;
    private final int stripItemWidth;
    private OnItemClickListner<Object> clickListner;
    public boolean isExpanded = false;

    public SelectedImageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        stripItemWidth = Math.round(100 * context.getResources().getDisplayMetrics().density);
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
        ImageData data = application.getSelectedImages().get(position);
        holder.itemView.getLayoutParams().width = isExpanded ? ViewGroup.LayoutParams.MATCH_PARENT : stripItemWidth;
        Glide.with(holder.thumb).load(data.getImagePath()).into(holder.thumb);
        holder.itemView.setOnClickListener(v -> {
            application.removeSelectedImage(holder.getAdapterPosition());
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

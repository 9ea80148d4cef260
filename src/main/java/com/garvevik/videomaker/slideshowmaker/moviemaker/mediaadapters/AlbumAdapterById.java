/*
 * Shows one row per album from the application's album list, highlighting the current album; a tap
 * makes that album current, redraws every row and passes the bucket id to the listener. Rows read
 * the application's state at bind time, so getFolderList must have run before the adapter is
 * shown.
 */
package com.garvevik.videomaker.slideshowmaker.moviemaker.mediaadapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvevik.videomaker.slideshowmaker.moviemaker.R;
import com.garvevik.videomaker.slideshowmaker.moviemaker.application.VideoMakerApplication;
import com.garvevik.videomaker.slideshowmaker.moviemaker.objectmodels.ImageData;

import java.util.ArrayList;

/** The albums, each with its name and count; a tap selects that album. */
public class AlbumAdapterById extends RecyclerView.Adapter<AlbumAdapterById.Holder> {
    /**
     * Taken once at construction from the application instance.
     */
    private final VideoMakerApplication application = VideoMakerApplication.getInstance();
    private final LayoutInflater inflater;
    private OnItemClickListner<Object> clickListner;

    public AlbumAdapterById(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListner(OnItemClickListner<Object> clickListner) {
        this.clickListner = clickListner;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Row positions follow the order of the bucket-id list.
        String folderId = application.getAllAlbum().get(position);
        ArrayList<ImageData> images = application.getImageByAlbum(folderId);
        // getFolderList never makes an empty album, so index 0 exists; its bucket name is the
        // title.
        holder.title.setText(images.get(0).getFolderName());
        holder.count.setText(String.valueOf(images.size()));
        // A light blue fill marks the current album; the rest are transparent.
        holder.itemView.setBackgroundColor(folderId.equals(application.getSelectedFolderId()) ? 0xFFC5CAE9 : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(v -> {
            application.setSelectedFolderId(folderId);
            // A full refresh moves the highlight from the old row to the new one.
            notifyDataSetChanged();
            if (clickListner != null) {
                clickListner.onItemClick(v, folderId);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Each album yields one row.
        return application.getAllAlbum().size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView count;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tvAlbumTitle);
            count = view.findViewById(R.id.tvAlbumCount);
        }
    }
}

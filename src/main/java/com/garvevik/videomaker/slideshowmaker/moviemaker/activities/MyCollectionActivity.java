/*
 * Lists the .mp4 files in the app directory by name, newest first, and opens the tapped one in
 * ShowVideoActivity by its absolute path.
 */
package com.garvevik.videomaker.slideshowmaker.moviemaker.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.garvevik.videomaker.slideshowmaker.moviemaker.R;
import com.garvevik.videomaker.slideshowmaker.moviemaker.videolib.libffmpeg.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The videos made so far, newest first; a tap opens one. */
public class MyCollectionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        // listFiles returns null when the directory is missing or unreadable; the suffix test is
        // case-sensitive, so ".MP4" files are left out.
        File[] found = FileUtils.APP_DIRECTORY.listFiles((dir, name) -> name.endsWith(".mp4"));
        File[] videos = found == null ? new File[0] : found;
        // Comparing b before a sorts by modification time descending, newest on top.
        Arrays.sort(videos, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        ArrayList<String> names = new ArrayList<>();
        for (File video : videos) {
            names.add(video.getName());
        }
        ListView list = findViewById(R.id.lvVideos);
        // With no videos the adapter is empty and the list shows the no-video view instead.
        list.setEmptyView(findViewById(R.id.tvNoVideo));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // The row position indexes the same sorted array the names were built from, so position 0
        // opens the newest file.
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(this, ShowVideoActivity.class).putExtra("path", videos[position].getAbsolutePath())));
    }
}

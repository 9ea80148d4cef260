/*
 * Shows one finished video, given by file path, with its thumbnail, duration and name, and wires
 * play, share, rename, detail and delete actions to it. videoPath and fileName are state shared by
 * every listener; after onCreate only the rename handler changes them, so later play, share or
 * delete actions follow the new name. Each share button builds an ACTION_SEND intent for a content
 * URI from the app's FileProvider, and builds it only inside the onAdClose callback handed to
 * loadADS.showAds. Back and the toolbar delete open MyCollectionActivity and finish this screen;
 * the long-press delete only finishes it.
 */
package com.garvevik.videomaker.slideshowmaker.moviemaker.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.MenuRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.garvevik.videomaker.slideshowmaker.moviemaker.R;
import com.garvevik.videomaker.slideshowmaker.moviemaker.Utilities.ActivityAnimUtil;
import com.garvevik.videomaker.slideshowmaker.moviemaker.videolib.libffmpeg.FileUtils;
import com.utility.CommonUtility.LoadIntrestialAd;

import java.io.File;
import java.io.IOException;

/**
 * All views and listeners are wired once in onCreate; the inner listener classes read the outer
 * fields at the moment they fire, not copies taken when they were created.
 */
public class ShowVideoActivity extends AppCompatActivity {

     /**
      * Absolute path from the "path" extra. It stays null when the intent carries no extras, and
      * then the metadata and preview block in onCreate is skipped.
      */
     private String videoPath = null;

     /**
      * Duration in milliseconds parsed from the file's metadata. The detail dialog formats it
      * again later. It stays 0 if the metadata read failed.
      */
     private long timeInMillisec;

     private View clickable;
     private ImageView ivPreview;
     private TextView tvDuration;
     private TextView tvFileName;
     private TextView tvVideoDate;
     private Toolbar toolbarmenu;
     private CheckBox selectedItems;
     /**
      * Base name with the directory and the last extension removed. For
      * "/storage/emulated/0/Movies/trip.mp4", lastIndexOf("/") + 1 points at 't' and
      * lastIndexOf(".") at the dot, giving "trip". It is used as the share subject and title and
      * in the dialogs.
      */
     private String fileName;

    TextView toolbarTitle,toolBarNext;
    ImageView toolbarBack;
    ImageView whatsapp,fb,insta,hike,more;

    /**
     * Built at the start of onCreate, before any touch listener can fire; each share button routes
     * its share through showAds on this builder.
     */
    LoadIntrestialAd.Builder loadADS;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadADS = LoadIntrestialAd.Builder.build(R.string.interstitial_ad,this);
        // The fullscreen window flags are set before setContentView so the layout is laid out
        // without the status bar from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_show_video);
        // The extra is read only when extras exist; otherwise videoPath keeps its null default.
        if (getIntent().getExtras() != null) {
            videoPath = getIntent().getStringExtra("path");
        }

        clickable = findViewById(R.id.list_item_video_clicker);
        ivPreview = findViewById(R.id.list_item_video_thumb);
        tvDuration = findViewById(R.id.list_item_video_duration);
        tvFileName = findViewById(R.id.list_item_video_title);

        toolbarmenu =  findViewById(R.id.list_item_video_toolbar);

        whatsapp = findViewById(R.id.whatsapp);
        fb = findViewById(R.id.fb);
        insta = findViewById(R.id.insta);
        hike = findViewById(R.id.hike);
        more = findViewById(R.id.more);

        toolbarTitle = findViewById(R.id.toolabr_title);
        toolbarBack = findViewById(R.id.toolbar_back);
        toolBarNext = findViewById(R.id.toolbar_next);

        toolBarNext.setVisibility(View.GONE);
        toolbarTitle.setText(getResources().getString(R.string.cretedVideo));
        // The toolbar back arrow goes through onBackPressed, so it also opens the collection
        // screen instead of only finishing.
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The item views are filled and made clickable only when a path arrived; without one the
        // item stays empty and inert, while the menu and share buttons below are still wired.
        if (videoPath != null ) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                // The retriever reads the file through a content URI from the same provider
                // authority that every share, play and open action uses. getUriForFile throws
                // IllegalArgumentException for a path outside the provider's configured roots,
                // which lands in the catch below.
                mmr.setDataSource(this, FileProvider.getUriForFile(ShowVideoActivity.this,"com.garvevik.videomaker.slideshowmaker.moviemaker.provider", new File(videoPath )));
                // extractMetadata returns the duration as a decimal string of milliseconds, for
                // example "12500". Long.parseLong throws on null or non-numeric text, and that is
                // caught below as well.
                timeInMillisec = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                mmr.release();
                // file name without directory and extension
                fileName = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.lastIndexOf("."));
                tvDuration.setText(FileUtils.getDuration(timeInMillisec));
                // Glide loads the thumbnail straight from the file path rather than from the
                // content URI used above.
                Glide.with(this).load(videoPath).into(ivPreview);
                tvFileName.setText(fileName);
                // Click and long-click are attached only after every step above succeeded, so a
                // failed read leaves the item without them.
                clickable.setOnClickListener(new OnClickListener());
                clickable.setOnLongClickListener(new OnLongClickListener());
            }catch (Exception e){
                // Releases the retriever on the failure path, because the release in the try block
                // may not have been reached; the IOException it can declare is ignored here.
                try { mmr.release(); } catch (IOException ignored) { }
                // The error dialog is only dismissable; the screen stays open with the item left
                // empty.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Error While Creating Video");
                builder.setMessage("Your phone dose not support this application.");
                builder.setNegativeButton("Ok", (dialog, which) -> dialog.dismiss());
                builder.setCancelable(true);
                builder.show();
                e.printStackTrace();
            }
        }
        // The overflow menu is attached whether or not the metadata read succeeded.
        menu(toolbarmenu, R.menu.home_item_exported_video_local_menu, new MenuItemClickListener());
        // Acts only on ACTION_UP. Returning true for every event consumes the whole gesture, so
        // the view's own click handling never sees it. The share itself waits for the onAdClose
        // callback.
        whatsapp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        ShowVideoActivity.this.loadADS.showAds(new LoadIntrestialAd() {
                            @Override
                            public void onAdClose() {
                                File videoFile = new File(videoPath);
                                Uri uri = FileProvider.getUriForFile(ShowVideoActivity.this, "com.garvevik.videomaker.slideshowmaker.moviemaker.provider",videoFile);
                                Intent videoIntent = new Intent(Intent.ACTION_SEND);
                                videoIntent.setType("video/*");
                                videoIntent.putExtra(Intent.EXTRA_SUBJECT,fileName);
                                videoIntent.putExtra(Intent.EXTRA_TITLE,fileName);
                                videoIntent.putExtra(Intent.EXTRA_STREAM,uri);
                                // setPackage limits the intent to that one package. Without this
                                // check startActivity would throw ActivityNotFoundException when
                                // the package is absent, so a toast is shown instead.
                                if(checkAppInstall("com.whatsapp")){
                                    videoIntent.setPackage("com.whatsapp");
                                    startActivity(videoIntent);
                                }else {
                                    Toast.makeText(getApplicationContext(), "Installed application first", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        break;
                }
                return true;
            }
        });

        // Same ad-gated flow as the button above; only the target package differs.
        fb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        ShowVideoActivity.this.loadADS.showAds(new LoadIntrestialAd() {
                            @Override
                            public void onAdClose() {
                                File videoFile = new File(videoPath);
                                Uri uri = FileProvider.getUriForFile(ShowVideoActivity.this, "com.garvevik.videomaker.slideshowmaker.moviemaker.provider",videoFile);
                                Intent videoIntent = new Intent(Intent.ACTION_SEND);
                                videoIntent.setType("video/*");
                                videoIntent.putExtra(Intent.EXTRA_SUBJECT,fileName);
                                videoIntent.putExtra(Intent.EXTRA_TITLE,fileName);
                                videoIntent.putExtra(Intent.EXTRA_STREAM,uri);
                                if(checkAppInstall("com.facebook.katana")){
                                    videoIntent.setPackage("com.facebook.katana");
                                    startActivity(videoIntent);
                                }else {
                                    Toast.makeText(getApplicationContext(), "Installed application first", Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                        break;
                }
                return true;
            }
        });

        // Same ad-gated flow again, for another target package.
        insta.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        ShowVideoActivity.this.loadADS.showAds(new LoadIntrestialAd() {
                            @Override
                            public void onAdClose() {
                                File videoFile = new File(videoPath);
                                Uri uri = FileProvider.getUriForFile(ShowVideoActivity.this, "com.garvevik.videomaker.slideshowmaker.moviemaker.provider",videoFile);
                                Intent videoIntent = new Intent(Intent.ACTION_SEND);
                                videoIntent.setType("video/*");
                                videoIntent.putExtra(Intent.EXTRA_SUBJECT,fileName);
                                videoIntent.putExtra(Intent.EXTRA_TITLE,fileName);
                                videoIntent.putExtra(Intent.EXTRA_STREAM,uri);
                                if(checkAppInstall("com.instagram.android")){
                                    videoIntent.setPackage("com.instagram.android");
                                    startActivity(videoIntent);
                                }else {
                                    Toast.makeText(getApplicationContext(), "Installed application first", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        break;
                }
                return true;
            }
        });

        // Same ad-gated flow, except that the button's image is reset before the intent is built.
        hike.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        ShowVideoActivity.this.loadADS.showAds(new LoadIntrestialAd() {
                            @Override
                            public void onAdClose() {
                                hike.setImageResource(R.drawable.hike);
                                File videoFile = new File(videoPath);
                                Uri uri = FileProvider.getUriForFile(ShowVideoActivity.this, "com.garvevik.videomaker.slideshowmaker.moviemaker.provider", videoFile);
                                Intent videoIntent = new Intent(Intent.ACTION_SEND);
                                videoIntent.setType("video/*");
                                videoIntent.putExtra(Intent.EXTRA_SUBJECT,fileName);
                                videoIntent.putExtra(Intent.EXTRA_TITLE,fileName);
                                videoIntent.putExtra(Intent.EXTRA_STREAM,uri);
                                if(checkAppInstall("com.bsb.hike")){
                                    videoIntent.setPackage("com.bsb.hike");
                                    startActivity(videoIntent);
                                }else {
                                    Toast.makeText(getApplicationContext(), "Installed application first", Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                        break;
                }
                return true;
            }
        });

        // The generic share button: it also resets its image, but has no target package, so it
        // skips the install check and opens a chooser.
        more.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        ShowVideoActivity.this.loadADS.showAds(new LoadIntrestialAd() {
                            @Override
                            public void onAdClose() {
                                more.setImageResource(R.drawable.more);
                                File videoFile = new File(videoPath);
                                Uri uri = FileProvider.getUriForFile(ShowVideoActivity.this, "com.garvevik.videomaker.slideshowmaker.moviemaker.provider",videoFile);
                                Intent videoIntent = new Intent(Intent.ACTION_SEND);
                                videoIntent.setType("video/*");
                                videoIntent.putExtra(Intent.EXTRA_SUBJECT,fileName);
                                videoIntent.putExtra(Intent.EXTRA_TITLE,fileName);
                                videoIntent.putExtra(Intent.EXTRA_STREAM,uri);
                                startActivity(Intent.createChooser(videoIntent, "Share Video"));
                            }
                        });

                        break;
                }
                return true;
            }
        });

    }

    /**
     * Clears the menu before inflating, so calling this again on the same toolbar replaces the
     * items rather than adding duplicates. It is static and takes the toolbar and listener as
     * arguments.
     */
    public static void menu(Toolbar toolbar, @MenuRes int menuRes, Toolbar.OnMenuItemClickListener menuItemClickListener) {
        toolbar.getMenu().clear();
        toolbar.inflateMenu(menuRes);
        toolbar.setOnMenuItemClickListener(menuItemClickListener);
    }

    /**
     * Plays the video by opening PlayerActivity. The content URI goes in EXTRA_TEXT as a string,
     * not as the intent's data.
     */
    class OnClickListener implements View.OnClickListener {
        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View v) {
            Uri videoUri = FileProvider.getUriForFile(getApplicationContext(), "com.garvevik.videomaker.slideshowmaker.moviemaker.provider",new File(videoPath));
            Intent playIntent = new Intent(ShowVideoActivity.this, PlayerActivity.class);
            // setFlags replaces any existing flags and addFlags then adds CLEAR_TOP, so the intent
            // carries NEW_TASK and CLEAR_TOP together. CLEAR_TOP reuses an existing PlayerActivity
            // in the task and drops any activities above it.
            playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            playIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            playIntent.putExtra(Intent.EXTRA_TEXT, videoUri.toString());
            ActivityAnimUtil.startActivitySafely(v, playIntent);
            // The fade transition is applied right after the launch, replacing the default
            // animation for this switch.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Replaces the default back behavior: it opens the collection screen explicitly and finishes,
     * so this screen does not stay in the back stack.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(ShowVideoActivity.this, MyCollectionActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * Handles the toolbar menu for the shown video. Every branch works on videoPath and fileName
     * as they were set in onCreate or by the last rename.
     */
    private class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {
        @SuppressLint("WrongConstant")
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                // The same send intent the share buttons build, but with no ad gate and always
                // through a chooser.
                case R.id.action_share_native: {
                    File videoFile = new File(videoPath);
                    Uri uri = FileProvider.getUriForFile(ShowVideoActivity.this,"com.garvevik.videomaker.slideshowmaker.moviemaker.provider",videoFile);

                    Intent videoIntent = new Intent(Intent.ACTION_SEND);
                    videoIntent.setType("video/*");
                    videoIntent.putExtra(Intent.EXTRA_SUBJECT,fileName);
                    videoIntent.putExtra(Intent.EXTRA_TITLE,fileName);
                    videoIntent.putExtra(Intent.EXTRA_STREAM,uri);
                    startActivity(Intent.createChooser(videoIntent, "Share Video"));
                }
                break;
                case R.id.action_delete: {
                    // The Delete button hands off to OnDilogCLickedListener; Cancel has a null
                    // listener, so it only closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ShowVideoActivity.this,R.style.Theme_MovieMaker_AlertDialog);
                    builder.setTitle("Delete Video !");
                    builder.setMessage("Are you sure to delete " + fileName + " ?");
                    builder.setPositiveButton("Delete", new ShowVideoActivity.MenuItemClickListener.OnDilogCLickedListener());
                    builder.setNegativeButton("Cancel", null);
                    builder.show();
                }
                break;
                case R.id.action_open_with: {
                    // Opens the file in any video viewer. FLAG_GRANT_READ_URI_PERMISSION lets the
                    // receiving app read this content URI. setFlags replaces any flags already
                    // set.
                    Uri uri = FileProvider.getUriForFile(getApplicationContext(),"com.garvevik.videomaker.slideshowmaker.moviemaker.provider",new File(videoPath));
                    Intent openIn = new Intent(Intent.ACTION_VIEW);
                    openIn.setDataAndType(uri, "video/*");
                    openIn.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(openIn);
                }
                break;
                case R.id.action_rename: {
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(ShowVideoActivity.this);
                    final View mView = LayoutInflater.from(ShowVideoActivity.this).inflate(R.layout.custom_rename_dialog,null);
                    final EditText newData = mView.findViewById(R.id.new_file_name);
                    final TextView cancelButton = mView.findViewById(R.id.cancel_button);
                    final TextView okButton = mView.findViewById(R.id.ok_button);
                    mBuilder.setView(mView);

                    // The field starts with the current base name, so an unchanged OK targets the
                    // same name.
                    newData.setText(fileName);

                    // The dialog is created and shown before the buttons get listeners; both
                    // listeners capture this dialog instance to dismiss it.
                    final AlertDialog dialog = mBuilder.create();
                    dialog.show();

                    cancelButton.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    okButton.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The typed text is used as given, and ".mp4" is always appended.
                            // Typing "holiday" for "/dir/trip.mp4" gives "/dir/holiday.mp4",
                            // whatever the old extension was.
                            String data = newData.getText().toString();
                            File from = new File(videoPath);
                            File to = new File(from.getParent(),data + ".mp4" );
                            // renameTo returns false when the move fails; then the fields, the
                            // label and the media index stay unchanged and no message is shown.
                            if (from.renameTo(to)) {
                                // Removes the media index row keyed by the old absolute path, then
                                // asks the scanner to index the new file, so galleries list the
                                // new name and not both.
                                getContentResolver().delete( MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + "=?"     , new String[] { from.getAbsolutePath() } );
                                Intent intent =  new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(Uri.fromFile(to));
                                sendBroadcast(intent);
                                // The shared fields are updated only after a successful rename, so
                                // later play, share, detail and delete actions target the new
                                // file.
                                videoPath = to.getAbsolutePath();
                                fileName = data;
                                tvFileName.setText(fileName);
                            }
                        }
                    });
                }
                break;
                case R.id.action_detail: {
                    // The detail dialog shows the current name, path and duration. timeInMillisec
                    // is not re-read after a rename, but renaming does not change the file's
                    // contents, so the duration still holds.
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(ShowVideoActivity.this);
                    final View mView = LayoutInflater.from(ShowVideoActivity.this).inflate(R.layout.custom_video_option_dialog,null);
                    final TextView title = mView.findViewById(R.id.video_title);
                    final TextView path = mView.findViewById(R.id.video_path);
                    final TextView duration = mView.findViewById(R.id.videol_duration);
                    final TextView  okButton = mView.findViewById(R.id.ok_button);
                    mBuilder.setView(mView);

                    title.setText("Title: " + fileName);
                    path.setText("Path: " + videoPath);
                    duration.setText("Duration: " + FileUtils.getDuration(timeInMillisec));

                    final AlertDialog dialog = mBuilder.create();
                    dialog.show();

                    // The OK button only closes the dialog; nothing in it can be edited.
                    okButton.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
                break;
            }
            return false;
        }
        /**
         * Runs when delete is confirmed from the toolbar menu. It deletes through FileUtils, hides
         * the view with id rv, then returns to the collection screen and finishes, the same way
         * back does.
         */
        class OnDilogCLickedListener implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                FileUtils.deleteFile(new File(videoPath));
                findViewById(R.id.rv).setVisibility(View.GONE);
                startActivity(new Intent(ShowVideoActivity.this, MyCollectionActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        }
    }

    /**
     * Deletes on long press after confirmation. Returning true consumes the long press, so lifting
     * the finger does not also play the video.
     */
    class OnLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // Uses the same confirmation wording and dialog style as the toolbar delete, but a
            // different delete path.
            AlertDialog.Builder builder = new AlertDialog.Builder(ShowVideoActivity.this,R.style.Theme_MovieMaker_AlertDialog);
            builder.setTitle("Delete Video !");
            builder.setMessage("Are you sure to delete " + fileName + " ?");
            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    File file=new File(videoPath);
                    // The delete runs only when the file still exists. If it is already gone, the
                    // dialog closes and the screen stays open.
                    if (file.exists()) {
                        file.delete();
                        findViewById(R.id.rv).setVisibility(View.GONE);
                        // Unlike the toolbar delete, this only finishes; it does not open
                        // MyCollectionActivity first.
                        finish();
                    }
                }
            });
            builder.setNegativeButton("Cancel", null);
            builder.show();
            return true;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when no package has that name, and that case is
     * the "not installed" result.
     */
    private boolean checkAppInstall(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            // The GET_ACTIVITIES flag only widens the returned info, which is discarded; only
            // whether the call throws decides the result.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}

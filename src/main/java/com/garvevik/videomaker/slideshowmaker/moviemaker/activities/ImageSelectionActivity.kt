/*
 * Lets the user pick images from device albums for a video and keeps the picks in the shared
 * VideoMakerApplication's selectedImages list. onCreate reads the extras, checks storage
 * permission where needed, and then always runs the same order: bindviewAllId, initiate,
 * addClickListener. Three lists share that selection: an album list, a 3-column grid of album
 * images, and a selected-images strip. Each click handler refreshes the count labels and the other
 * lists from the shared list. A sliding panel switches the strip between a horizontal row and a
 * 6-column grid, and Next opens ImageEditActivity after two interstitial ads.
 */
package com.garvevik.videomaker.slideshowmaker.moviemaker.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.garvevik.videomaker.slideshowmaker.moviemaker.R
import com.garvevik.videomaker.slideshowmaker.moviemaker.application.VideoMakerApplication
import com.garvevik.videomaker.slideshowmaker.moviemaker.mediaadapters.AlbumAdapterById
import com.garvevik.videomaker.slideshowmaker.moviemaker.mediaadapters.ImageByAlbumAdapter
import com.garvevik.videomaker.slideshowmaker.moviemaker.mediaadapters.OnItemClickListner
import com.garvevik.videomaker.slideshowmaker.moviemaker.mediaadapters.SelectedImageAdapter
import com.garvevik.videomaker.slideshowmaker.moviemaker.storageAccesses.view.ExpandIconView
import com.garvevik.videomaker.slideshowmaker.moviemaker.storageAccesses.view.VerticalSlidingPanel
import com.utility.CommonUtility.LoadIntrestialAd
import kotlin.jvm.JvmField

class ImageSelectionActivity : AppCompatActivity(), VerticalSlidingPanel.PanelSlideListener {
    /**
     * Shared application instance that owns selectedImages and videoImages; every count and
     * visibility update here reads it.
     */
    var application: VideoMakerApplication? = null
    var loadAd: LoadIntrestialAd.Builder? = null
    private var id = 0

    /**
     * True whenever the EXTRA_FROM_PREVIEW key is present, whatever its value. It changes what
     * Next and Back do.
     */
    @JvmField
    var isFromPreview = false
    override fun onCreateView(
        parent: View?,
        name: String,
        context: Context,
        attrs: AttributeSet
    ): View? {
        return super.onCreateView(parent, name, context, attrs)
    }

    override fun onCreateView(
        name: String,
        context: Context,
        attrs: AttributeSet
    ): View? {
        return super.onCreateView(name, context, attrs)
    }

    /**
     * setContentView runs before any setup so findViewById in bindviewAllId can resolve the views.
     * type is only overwritten when extras exist, so it otherwise keeps the value left in the
     * companion object by an earlier instance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadAd = LoadIntrestialAd.Builder.build(R.string.interstitial_ad, this@ImageSelectionActivity)
        setContentView(R.layout.activity_image_selection)
        if (getIntent().getExtras() != null) {
            type = getIntent().getStringExtra("type")
        }
        application = VideoMakerApplication.getInstance()
        isFromPreview = getIntent().hasExtra(EXTRA_FROM_PREVIEW)
        // On API 23 and above, a missing read or write storage permission triggers a TedPermission
        // request for both, and setup runs only in the granted callback. Otherwise setup runs at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this@ImageSelectionActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
                ||
                ContextCompat.checkSelfPermission(
                    this@ImageSelectionActivity,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                TedPermission.with(this@ImageSelectionActivity)
                    .setPermissionListener(object : PermissionListener {
                        override fun onPermissionGranted() {
                            VideoMakerApplication.getInstance().folderList
                            bindviewAllId()
                            initiate()
                            addClickListener()
                        }

                        override fun onPermissionDenied(deniedPermissions: List<String>) {}
                    })
                    .setPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .check()
            } else {
                bindviewAllId()
                initiate()
                addClickListener()
            }
        } else {
            bindviewAllId()
            initiate()
            addClickListener()
        }
    }

    /**
     * These stay null until bindviewAllId runs. Code that may run before that, such as onResume
     * and the panel callbacks, null-checks them.
     */
    private var tvImageCount: TextView? = null
    private var expandIcon: ExpandIconView? = null
    private var rvAlbum: RecyclerView? = null
    private var rvAlbumImages: RecyclerView? = null
    private var rvSelectedImage: RecyclerView? = null
    private var panel: VerticalSlidingPanel? = null
    private var parent: View? = null
    private var btnClear: Button? = null
    var toolbarTitle: TextView? = null
    var toolbarBack: ImageView? = null
    private var toolBarNext: TextView? = null
    /**
     * Must run before initiate and addClickListener, which dereference these views with !!.
     */
    private fun bindviewAllId() {
        tvImageCount = findViewById<TextView>(R.id.tvImageCount)
        expandIcon = findViewById<ExpandIconView>(R.id.settings_drag_arrow)
        rvAlbum = findViewById<RecyclerView>(R.id.rvAlbum)
        rvAlbumImages = findViewById<RecyclerView>(R.id.rvImageAlbum)
        rvSelectedImage = findViewById<RecyclerView>(R.id.rvSelectedImagesList)
        panel = findViewById<VerticalSlidingPanel>(R.id.overview_panel)
        // The settings header becomes the drag handle, and this activity receives the panel's
        // slide, collapse and expand callbacks.
        panel!!.setEnableDragViewTouchEvents(true)
        panel!!.setDragView(findViewById(R.id.settings_pane_header))
        panel!!.setPanelSlideListener(this)
        parent = findViewById(R.id.default_home_screen_panel)
        btnClear = findViewById<Button>(R.id.btnClear)
        toolbarTitle = findViewById<TextView>(R.id.toolabr_title)
        toolbarBack = findViewById<ImageView>(R.id.toolbar_back)
        toolBarNext = findViewById<TextView>(R.id.toolbar_next)
        toolbarTitle!!.setText(resources.getString(R.string.photos))
        toolbarBack!!.setOnClickListener { v: View? -> onBackPressed() }
    }

    private var albumAdapter: AlbumAdapterById? = null
    private var albumImagesAdapter: ImageByAlbumAdapter? = null
    private var selectedImageAdapter: SelectedImageAdapter? = null
    /**
     * Builds the three adapters and attaches them to their lists: albums in a vertical list, album
     * images in a 3-column grid, and picks in a horizontal row. The adapters read the shared
     * selection, so this code never passes it to them.
     */
    private fun initiate() {
        albumAdapter = AlbumAdapterById(this@ImageSelectionActivity)
        albumImagesAdapter = ImageByAlbumAdapter(this@ImageSelectionActivity)
        selectedImageAdapter = SelectedImageAdapter(this@ImageSelectionActivity)
        rvAlbum!!.layoutManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
        rvAlbum!!.itemAnimator = DefaultItemAnimator()
        rvAlbum!!.adapter = albumAdapter
        rvAlbumImages!!.layoutManager = GridLayoutManager(applicationContext, 3)
        rvAlbumImages!!.itemAnimator = DefaultItemAnimator()
        rvAlbumImages!!.adapter = albumImagesAdapter
        rvSelectedImage!!.layoutManager = LinearLayoutManager(
            applicationContext,
            RecyclerView.HORIZONTAL,
            false
        )
        rvSelectedImage!!.itemAnimator = DefaultItemAnimator()
        rvSelectedImage!!.setHasFixedSize(false)
        rvSelectedImage!!.adapter = selectedImageAdapter
        tvImageCount!!.text = "" + application!!.selectedImages.size
        // Next shows an ad and checks the count only when the ad closes. More than 2 means at
        // least 3, so 2 picks show the toast. From preview, nothing opens here, and Back returns
        // to the caller instead.
        toolBarNext!!.setOnClickListener {
            loadAd!!.showAds(object : LoadIntrestialAd() {
                override fun onAdClose() {
                    if (application!!.selectedImages.size > 2) {
                        if (!isFromPreview) {
                            loadImageEditActivity()
                        }
                    } else {
                        Toast.makeText(
                            this@ImageSelectionActivity,
                            "Please Select more then 2 Images for create video",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            })
        }
    }

    /**
     * Wires the clear button and the three adapters' item clicks. The adapters change the shared
     * selection themselves; these handlers only refresh what shows it.
     */
    private fun addClickListener() {
        btnClear!!.setOnClickListener { clearData() }
        // Choosing an album only refreshes the image grid, which reloads its content.
        albumAdapter!!.setOnItemClickListner(object : OnItemClickListner<Any> {
            override fun onItemClick(v: View, `object`: Any) {
                albumImagesAdapter!!.notifyDataSetChanged()
            }
        })
        // After an image is toggled in the grid, both count labels are rewritten, for example
        // "Next (3)" for three picks. The strip is redrawn and its container hidden when nothing
        // is picked.
        albumImagesAdapter!!.setOnItemClickListner(object : OnItemClickListner<Any> {
            override fun onItemClick(v: View, `object`: Any) {
                tvImageCount!!.text = "" + application!!.selectedImages.size
                toolBarNext!!.text = resources.getString(R.string.next) + " (" + application!!.selectedImages.size + ")"
                selectedImageAdapter!!.notifyDataSetChanged()
                if (application!!.selectedImages.size > 0) {
                    findViewById<View>(R.id.rv_selected).visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.rv_selected).visibility = View.GONE
                }
            }
        })
        // Mirror of the grid handler: a change made in the strip redraws the grid so it matches
        // the shared selection.
        selectedImageAdapter!!.setOnItemClickListner(object : OnItemClickListner<Any> {
            override fun onItemClick(v: View, `object`: Any) {
                tvImageCount!!.text = "" + application!!.selectedImages.size
                toolBarNext!!.text = resources.getString(R.string.next) + " (" + application!!.selectedImages.size + ")"
                albumImagesAdapter!!.notifyDataSetChanged()
                if (application!!.selectedImages.size > 0) {
                    findViewById<View>(R.id.rv_selected).visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.rv_selected).visibility = View.GONE
                }
            }
        })
    }

    /**
     * The refresh runs only after onPause set isPause, not on the first resume. The null checks
     * cover views or adapters not yet created while the permission request is pending, and any
     * exception is printed and ignored.
     */
    override fun onResume() {
        super.onResume()
        if (isPause) {
            try {
                isPause = false
                if (tvImageCount != null) {
                    tvImageCount!!.text = "" + application!!.selectedImages.size
                }
                if (toolBarNext != null) {
                    toolBarNext!!.text =
                        resources.getString(R.string.next) + " (" + application!!.selectedImages.size + ")"
                }
                if (application!!.selectedImages.size > 0) {
                    findViewById<View>(R.id.rv_selected).visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.rv_selected).visibility = View.GONE
                }
                if (albumImagesAdapter != null) {
                    albumImagesAdapter!!.notifyDataSetChanged()
                }
                if (selectedImageAdapter != null) {
                    selectedImageAdapter!!.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // isPause lives in the companion object, so it is shared by every instance of this
        // activity.
        isPause = true
    }

    private var flag = true
    /**
     * Shows a second interstitial. When it closes, ImageEditActivity starts with the same type
     * extra, this activity finishes, and a fade transition replaces the default animation.
     */
    fun loadImageEditActivity() {
        loadAd!!.showAds(object : LoadIntrestialAd() {
            override fun onAdClose() {
                val intent = Intent(this@ImageSelectionActivity, ImageEditActivity::class.java)
                intent.putExtra("type", type)
                flag = true
                startActivity(intent)
                finish()
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            }
        })
    }

    /**
     * The expand icon follows the panel offset. The home panel shows at any offset of 0.005 or
     * more and hides below it, so 0.003 hides it and 0.4 shows it. The visibility checks avoid
     * redundant sets on every slide frame.
     */
    override fun onPanelSlide(panel: View, slideOffset: Float) {
        if (expandIcon != null) expandIcon!!.setFraction(slideOffset, false)
        if (slideOffset >= 0.005f) {
            if (parent != null) {
                if (parent!!.visibility != View.VISIBLE) parent!!.visibility = View.VISIBLE
            }
        } else {
            if (parent != null) {
                if (parent!!.visibility == View.VISIBLE) parent!!.visibility = View.GONE
            }
        }
    }

    /**
     * When collapsed, the strip gets a fresh horizontal LinearLayoutManager with its measurement
     * cache off. isExpanded is cleared and the adapter redrawn so items lay out for a row.
     */
    override fun onPanelCollapsed(panel: View) {
        if (parent != null) parent!!.visibility = View.VISIBLE
        val layoutManager = LinearLayoutManager(applicationContext, RecyclerView.HORIZONTAL, false)
        rvSelectedImage!!.layoutManager = layoutManager
        rvSelectedImage!!.getLayoutManager()!!.setMeasurementCacheEnabled(false)
        selectedImageAdapter!!.isExpanded = false
        selectedImageAdapter!!.notifyDataSetChanged()
    }

    /**
     * The expanded form of the same switch: a 6-column grid with isExpanded set, while the home
     * panel is hidden behind the panel.
     */
    override fun onPanelExpanded(panel: View) {
        if (parent != null) parent!!.visibility = View.GONE
        val layoutManager = GridLayoutManager(applicationContext, 6)
        rvSelectedImage!!.layoutManager = layoutManager
        rvSelectedImage!!.getLayoutManager()!!.setMeasurementCacheEnabled(false)
        selectedImageAdapter!!.isExpanded = true
        selectedImageAdapter!!.notifyDataSetChanged()
    }

    override fun onPanelAnchored(panel: View) {}
    override fun onPanelShown(panel: View) {}
    /**
     * An expanded panel collapses first. Otherwise, from preview it returns RESULT_OK and keeps
     * the selection. From any other caller it clears videoImages and all selection before
     * finishing, and any exception is swallowed.
     */
    override fun onBackPressed() {
        try {
            if (panel?.isExpanded == true) {
                panel!!.collapsePane()
            } else {
                if (isFromPreview) {
                    setResult(RESULT_OK)
                    finish()
                } else {
                    application?.videoImages?.clear()
                    application?.clearAllSelection()
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                    finish()
                }
            }
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Removes by index from the end so earlier indices stay valid as items shift. With 3 picks it
     * removes index 2, then 1, then 0, and the labels, strip and grid are then reset to match an
     * empty selection.
     */
    private fun clearData() {
        (application!!.selectedImages.size - 1 downTo 0).forEach {
            application!!.removeSelectedImage(it)
        }
        tvImageCount!!.text = "0"
        toolBarNext!!.text = resources.getString(R.string.next) + " (0)"
        findViewById<View>(R.id.rv_selected).visibility = View.GONE
        selectedImageAdapter!!.notifyDataSetChanged()
        albumImagesAdapter!!.notifyDataSetChanged()
    }

    /**
     * Static state shared by all instances: the pause marker read in onResume, the extra key, and
     * the type forwarded to ImageEditActivity.
     */
    companion object {
        @JvmField
        var isPause = false
        const val EXTRA_FROM_PREVIEW = "extra_from_preview"
        private var type: String? = null
    }
}

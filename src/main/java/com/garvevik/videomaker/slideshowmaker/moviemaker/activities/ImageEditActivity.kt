/*
 * Shows the user's selected pictures in a three-column grid, where each picture can be opened in
 * an external image editor or dragged to a new place, then renders every picture to a fixed
 * video-size JPEG before moving on. The picture list lives in VideoMakerApplication, and the
 * adapter, the drag callback, the editor result and onResume all change that shared list and then
 * refresh the grid. Editing starts in editImageListener, which remembers the position, and
 * finishes in onActivityResult, which writes the returned path back at that position.
 * goToAnimation converts the pictures on a background task and collects the output paths in
 * filePath. Only after that does it call done, which either returns to the preview screen or shows
 * an interstitial ad and opens ReviewActivity.
 */
package com.garvevik.videomaker.slideshowmaker.moviemaker.activities

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cc.cloudist.acplibrary.ACProgressFlower

import com.garvevik.videomaker.slideshowmaker.moviemaker.R
import com.garvevik.videomaker.slideshowmaker.moviemaker.Utilities.ScalingUtilities
import com.garvevik.videomaker.slideshowmaker.moviemaker.Utilities.Utils
import com.garvevik.videomaker.slideshowmaker.moviemaker.application.VideoMakerApplication
import com.garvevik.videomaker.slideshowmaker.moviemaker.mediaadapters.ImageEditAdapter
import com.garvevik.videomaker.slideshowmaker.moviemaker.objectmodels.ImageData
import com.garvevik.videomaker.slideshowmaker.moviemaker.videolib.libffmpeg.FileUtils
import com.utility.CommonUtility.LoadIntrestialAd

import iamutkarshtiwari.github.io.ananas.editimage.EditImageActivity

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Random

/**
 * Acts as the adapter's edit listener, so tapping a grid cell ends up in editImageListener.
 */
class ImageEditActivity : AppCompatActivity(), ImageEditAdapter.EditImageListener {
	var tvHeaderText: TextView? = null
	var toolbarBack: ImageView? = null
	private var rvSelectedImages: RecyclerView?=null
	private var imageEditAdapter: ImageEditAdapter? = null
	private var application: VideoMakerApplication? = null
	/**
	 * Position of the picture sent to the editor. onActivityResult uses it to know which list
	 * entry the returned file replaces, so it must be set before the editor starts.
	 */
	var updateImagePosition = 0
	private var loadIntrestialAd: LoadIntrestialAd.Builder? = null
	/**
	 * True when the intent carries extra_from_preview. In that case done returns RESULT_OK to the
	 * caller instead of opening ReviewActivity.
	 */
	var isFromPreview = false
	/**
	 * Paths of the rendered JPEGs in list order, filled by goToAnimation and passed to
	 * ReviewActivity as imageData.
	 */
	var filePath: ArrayList<String>? = null
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_image_edit_0)
		loadIntrestialAd = LoadIntrestialAd.Builder.build(R.string.interstitial_ad, this@ImageEditActivity)
		// Built once here and kept hidden. goToAnimation shows it during conversion, and onResume
		// or a failed write hides it.
		dialog = ACProgressFlower.Builder(this@ImageEditActivity).direction(100).themeColor(Color.WHITE).text("Please Wait")
				.petalThickness(6).fadeColor(Color.DKGRAY).build()
		dialog?.dismiss()

        tvHeaderText = findViewById(R.id.tv_header)
		filePath = ArrayList()
		if (intent.extras != null) {
			// Stored in the companion object, so the value is shared by all instances, and done
			// forwards it to ReviewActivity.
			type = intent.getStringExtra("type")
		}
		isFromPreview = intent.hasExtra("extra_from_preview")
		application = VideoMakerApplication.getInstance()
		// Marks the shared application state as being in edit mode; done clears it again.
		if (application != null) application?.isEditModeEnable = true
		bindviewAllId()
		initiate()
	}

	private fun bindviewAllId() {
		rvSelectedImages = findViewById(R.id.rvVideoAlbum)
		toolbarBack = findViewById(R.id.toolbar_back)
		toolbarBack!!.setOnClickListener { onBackPressed() }
	}

	private fun initiate() {
		val manager = GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false)
		imageEditAdapter = ImageEditAdapter(this)
		rvSelectedImages!!.layoutManager = manager
		rvSelectedImages!!.itemAnimator = DefaultItemAnimator()
		rvSelectedImages!!.adapter = imageEditAdapter
		// Attaches the drag-only callback below, so cells can be moved in any direction.
		ItemTouchHelper(_ithCallback).attachToRecyclerView(rvSelectedImages)
	}

	/**
	 * Back goes to ImageSelectionActivity and finishes this screen, rather than returning to
	 * whatever screen came before.
	 */
	override fun onBackPressed() {
		startActivity(Intent(this, ImageSelectionActivity::class.java))
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
		finish()
	}

	override fun onResume() {
		super.onResume()
		dialog?.dismiss()
		if (imageEditAdapter != null) {
			imageEditAdapter!!.notifyDataSetChanged()
		}
		// Utils.ACTIVITY_REFRESH is a one-shot signal. When it is set together with a path and a
		// position other than -1, the picture at that position is replaced. All three values are
		// then reset, so the change is not applied on the next resume.
		if (Utils.ACTIVITY_REFRESH) {
			if (Utils.newImageUrl != null && Utils.newImagePosition != -1) {
				application!!.setNewSelectedImage(Utils.newImageUrl, Utils.newImagePosition)
				imageEditAdapter!!.notifyDataSetChanged()
			}
			Utils.ACTIVITY_REFRESH = false
			Utils.newImageUrl = null
			Utils.newImagePosition = -1
		}
	}

	private fun done() {
		// Edit mode is cleared before the branch, so it is off whichever path runs.
		application!!.isEditModeEnable = false
		if (isFromPreview) {
			setResult(RESULT_OK)
			finish()
			return
		} else loadIntrestialAd!!.showAds(object : LoadIntrestialAd() {
			override fun onAdClose() {
				val i = Intent(this@ImageEditActivity, ReviewActivity::class.java)
				i.putExtra("type", type)
				i.putExtra("imageData", filePath)
				startActivity(i)
				finish()
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
			}
		})
	}

	override fun editImageListener(pos: Int, imagePath: String) {
		updateImagePosition = pos
		val photoMixer = File(FileUtils.TEMP_DIRECTORY.toString() + "/" + ".Photo Mixer")
		if (!photoMixer.exists()) {
			photoMixer.mkdirs()
		}
		// A random number below 10000 names the output, for example .Image-42.png inside the
		// .Photo Mixer folder under the temp directory.
		val r = Random().nextInt(10000)
		val file = ".Image-$r.png"
		val savePath = File(photoMixer, file).absolutePath
		EditImageActivity.start(this@ImageEditActivity, imagePath, savePath, UPDATE_IMAGE_REQUEST_CODE, true)
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// The picture is replaced only when the editor reports image_is_edit; otherwise the
		// original path stays in the list.
		if (requestCode == UPDATE_IMAGE_REQUEST_CODE && data != null) {
			if (data.getBooleanExtra("image_is_edit", false)) {
				val newFilePath = data.getStringExtra("extra_output")
				application!!.setNewSelectedImage(newFilePath, updateImagePosition)
				imageEditAdapter!!.notifyDataSetChanged()
			}
		}
	}

	/**
	 * Allows dragging only, never swiping, and all reordering happens in onMoved.
	 */
	var _ithCallback: ItemTouchHelper.Callback = object : ItemTouchHelper.Callback() {
		override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
			val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END
			return ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, dragFlags)
		}

		override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {

			return true
		}

		override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
		override fun onMoved(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, fromPos: Int, target: RecyclerView.ViewHolder, toPos: Int, x: Int, y: Int) {
			Log.e("from", "from postion " + application!!.getSelectedImages().size + "    " + fromPos)
			// A move is ignored when fromPos or toPos equals the selected image count, for example
			// position 5 with five pictures. Otherwise the adapter swaps the two items, min_pos
			// drops to the smallest position touched so far, and isBreak is set.
			if (application!!.getSelectedImages().size != fromPos && application!!.getSelectedImages().size != toPos) {
				imageEditAdapter!!.swap(viewHolder.adapterPosition, target.adapterPosition)
				application!!.min_pos = Math.min(application!!.min_pos, Math.min(fromPos, toPos))
				VideoMakerApplication.isBreak = true
			}
		}

		override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
			Log.e("action", "actoinState $actionState")
			if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
				// Refresh the grid once the drag has ended
				imageEditAdapter!!.notifyDataSetChanged()
			}
		}
	}
	var dialog: ACProgressFlower? = null

	/**
	 * Clears filePath, shows the progress dialog and converts every selected picture off the main
	 * thread.
	 */
	fun goToAnimation(view: View?) {
		// Cleared on every run so the list is rebuilt from scratch.
		filePath!!.clear()
		dialog!!.show()
		object : AsyncTask<Any?, Any?, Any?>() {
			var failed = false
			override fun doInBackground(vararg params: Any?): Any? {
				val photosList = application!!.selectedImages
				for (i in photosList.indices) {
				// Each picture is loaded, center-cropped to VIDEO_WIDTH by VIDEO_HEIGHT, then
				// combined by ConvetrSameSizeNew into the final frame. The two intermediate
				// bitmaps are recycled once bitmap2 exists.
				val bitmap = ScalingUtilities.checkBitmap(photosList[i].imagePath)
					val bitmap1 = ScalingUtilities.scaleCenterCrop(bitmap, VideoMakerApplication.VIDEO_WIDTH, VideoMakerApplication.VIDEO_HEIGHT)
					val bitmap2 = ScalingUtilities.ConvetrSameSizeNew(bitmap, bitmap1, VideoMakerApplication.VIDEO_WIDTH, VideoMakerApplication.VIDEO_HEIGHT)
					bitmap1.recycle()
					bitmap.recycle()
					val sdCard = Environment.getExternalStorageDirectory()
					val sdCardRoot = sdCard.absolutePath
					val directory = File(sdCardRoot)
					val appDirectory = File(directory, "Pic2Video")
					val tempDirectory = File(appDirectory, ".temp1")
					if (tempDirectory.exists()) {
						tempDirectory.delete()
					}
					if (!tempDirectory.exists()) {
						tempDirectory.mkdirs()
					}
					// The index is padded to two digits, so picture 3 becomes img03.jpg and
					// picture 12 becomes img12.jpg.
					val fileName = String.format("img%02d.jpg", i)
					val photoFile = File(tempDirectory, fileName)
					try {
						if (photoFile.exists()) {
							photoFile.delete()
						}
						val fos = FileOutputStream(photoFile)
						bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, fos)
						// The shared list entry now points at the new JPEG, so later steps read
						// the converted file and not the original.
						application!!.selectedImages[i].setImagePath(photoFile.toString())
						fos.close()
						filePath!!.add(photoFile.toString())
					} catch (e: FileNotFoundException) {
						e.printStackTrace()
						// A failed write sets failed, but the loop still goes on with the next
						// picture.
						failed = true
					} catch (e: IOException) {
						e.printStackTrace()
						failed = true
					}
				}
				return null
			}

			// Runs on the main thread after every image is processed, so done() sees the full
			// filePath. If a frame picture could not be written, the screen stays with a message.
			override fun onPostExecute(o: Any?) {
				if (failed) {
					dialog!!.dismiss()
					Toast.makeText(this@ImageEditActivity, "Could not save the pictures", Toast.LENGTH_LONG).show()
				} else done()
				super.onPostExecute(o)
			}
		}.execute()
	}


	companion object {
		/**
		 * Matched in onActivityResult to recognise the result coming back from the image editor.
		 */
		const val UPDATE_IMAGE_REQUEST_CODE = 201
		private var type: String? = null
	}
}

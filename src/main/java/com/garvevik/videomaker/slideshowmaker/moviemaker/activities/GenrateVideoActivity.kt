/*
 * Shows progress while a slideshow video is rendered, then hands the finished file to the playback
 * screen. While resumed, the activity is the application's OnProgressReceiver. Image and video
 * frame callbacks are mapped onto one 0–100 scale and passed on the UI thread to changeBgColor,
 * which animates the progress views and a wave color from the last shown value to the new one.
 * When onProgressFinish arrives, an interstitial ad is shown, and once it closes ShowVideoActivity
 * starts with the video path and this screen finishes.
 */
package com.garvevik.videomaker.slideshowmaker.moviemaker.activities

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.github.jlmd.animatedcircleloadingview.AnimatedCircleLoadingView
import com.garvevik.videomaker.slideshowmaker.moviemaker.R
import com.garvevik.videomaker.slideshowmaker.moviemaker.Utilities.OnProgressReceiver
import com.garvevik.videomaker.slideshowmaker.moviemaker.Utilities.Utils
import com.garvevik.videomaker.slideshowmaker.moviemaker.application.VideoMakerApplication
import com.garvevik.videomaker.slideshowmaker.moviemaker.services.RenderVideoService
import com.garvevik.videomaker.slideshowmaker.moviemaker.storageAccesses.view.CircleProgressbar
import com.garvevik.videomaker.slideshowmaker.moviemaker.storageAccesses.view.CircularFillableLoaders
import com.utility.CommonUtility.LoadIntrestialAd
import com.white.progressview.CircleProgressView

import java.io.File

class GenrateVideoActivity : AppCompatActivity(), OnProgressReceiver {
    private var loadIntrestialAd: LoadIntrestialAd.Builder? = null
    private var mCircleProgressFillIn: CircleProgressView? = null
    var cancelButton: TextView? = null
    private var application: VideoMakerApplication? = null
    private var id: Int = 0
    /**
     * Gate shared by changeBgColor and its animator listener: true while no progress animation
     * runs. A new animation starts only while it is true, so updates arriving mid-animation are
     * dropped rather than queued.
     */
    var isComplate = true
    private var txt: TextView? = null
    private var circularProgressnew: CircleProgressbar? = null
    private var circularProgress: CircularFillableLoaders? = null
    private var animatedCircleLoadingView: AnimatedCircleLoadingView? = null
    private var startColor: Int = 0
    private var endColor: Int = 0
    /**
     * Percentage the last started animation runs to; the next animation begins here, so the views
     * continue from where they were left.
     */
    var lastProg = 0f
    /**
     * HSV forms of startColor and endColor, filled in by initiate.
     */
    val from = FloatArray(3)
    val to = FloatArray(3)
    val hsv = FloatArray(3)
    private var tvProgress: TextView? = null
    private var zoomAnimation: Animation? = null
    private var newPath: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_progress)

        // Used later by loadVideoPlayActivity; navigating to the result screen waits on this ad's
        // close callback.
        loadIntrestialAd = LoadIntrestialAd.Builder.build(R.string.interstitial_ad, this@GenrateVideoActivity)
        // Keeps the display on so the device does not sleep during a long render.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        application = VideoMakerApplication.getInstance()

        // Must run before the cancel listener below, because it sets cancelButton, which is
        // dereferenced with !!.
        bindviewAllId()

        // Must precede startLoading, which dereferences the animatedCircleLoadingView set here.
        initiate()

        startLoading();
        startPercentMockThread();

        // The "Go Back" listener returns to image editing and finishes this screen; "Stay here"
        // only closes the dialog.
        cancelButton!!.setOnClickListener {
            val builder = AlertDialog.Builder(this@GenrateVideoActivity)
            builder.setMessage("Are you sure want to cancel this process ?")

            builder.setPositiveButton("Go Back", goback())
                .setNegativeButton("Stay here", null)

            val dialog = builder.create()

            dialog.show()
        }
    }

    private fun startLoading() {
        animatedCircleLoadingView!!.startDeterminate()
    }

    private fun startPercentMockThread() {
        Thread(object : Runnable {
            override fun run() {
                try {
                    Thread.sleep(2500)
                } catch (e1: InterruptedException) {
                    e1.printStackTrace()
                    return
                }

                for (i in 0..100) {

                }
            }
        }).start()
    }


    private fun bindviewAllId() {
        zoomAnimation = AnimationUtils.loadAnimation(this@GenrateVideoActivity, R.anim.zoom_in_out_progress)
        findViewById<View>(R.id.ivProgress).startAnimation(zoomAnimation)
        circularProgress = findViewById<CircularFillableLoaders>(R.id.circularProgress)
        circularProgressnew = findViewById<CircleProgressbar>(R.id.circularProgressnew)
        tvProgress = findViewById<TextView>(R.id.tvProgress)
        txt = findViewById<TextView>(R.id.txt)
        mCircleProgressFillIn = findViewById<CircleProgressView>(R.id.circle_progress_fill_in)
        mCircleProgressFillIn!!.reachBarColor = resources.getColor(R.color.colorPrimary)
        // Same color with 30% of its alpha: an opaque alpha of 255 becomes round(76.5) = 77, so
        // the unfilled track is a faint copy of the filled bar.
        mCircleProgressFillIn!!.normalBarColor =
            adjustAlpha(resources.getColor(R.color.colorPrimary), 0.3f)
        cancelButton = findViewById<TextView>(R.id.cancel_action)
    }


    private fun initiate() {
        animatedCircleLoadingView = findViewById<AnimatedCircleLoadingView>(R.id.circle_loading_view)
        startColor = resources.getColor(R.color.red_material)
        endColor = resources.getColor(R.color.m_green_accent)

        Color.colorToHSV(startColor, from)
        Color.colorToHSV(endColor, to)
    }


    override fun onResume() {
        super.onResume()
        // Registers for progress only while the activity is in the foreground; onStop clears the
        // receiver again.
        application!!.setOnProgressReceiver(this)
    }

    override fun onStop() {
        super.onStop()
        application!!.setOnProgressReceiver(null)
        // When the render service is reported running as the activity stops, the screen is
        // finished rather than kept.
        if (VideoMakerApplication.isMyServiceRunning(this, RenderVideoService::class.java)) {
            finish()
        }
    }


    /**
     * Listener for the cancel dialog's positive button.
     */
    inner class goback : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {

            val intent = Intent("action.MAIN").putExtra("some_msg", "I will be sent!")
            sendBroadcast(intent)


            // getFolderList runs on a worker thread, so starting ImageEditActivity does not wait
            // for it.
            val runnable = Runnable {
                VideoMakerApplication.getInstance()
                        .getFolderList()
            }
            Thread(runnable).start()
            startActivity(Intent(this@GenrateVideoActivity, ImageEditActivity::class.java))
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            this@GenrateVideoActivity.finish()
        }
    }


    /**
     * The path is stored in newPath first. The UI work is posted with runOnUiThread so the ad and
     * activity start run on the main thread, whichever thread reports completion.
     */
    override fun onProgressFinish(videoPath: String) {
        this@GenrateVideoActivity.newPath = videoPath

        runOnUiThread {
            loadVideoPlayActivity(newPath)
        }

    }


    @SuppressLint("WrongConstant")
    private fun loadVideoPlayActivity(videoPath: String?) {

        loadIntrestialAd!!.showAds(object : LoadIntrestialAd() {
            override fun onAdClose() {
                // The path goes both into the shared Utils field and into the "path" extra.
                Utils.NEW_VIDEO_PATH = videoPath
                val intent = Intent(this@GenrateVideoActivity, ShowVideoActivity::class.java)
                // NEW_TASK with CLEAR_TOP: if ShowVideoActivity is already in the task, the
                // activities above it are removed.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("path", videoPath)

                startActivity(intent)

                // Empties the application's image selection, then removes the .temp1 entry under
                // Pic2Video on external storage if it exists.
                application!!.getSelectedImages().clear()
                val newFile =
                    File(File(File(Environment.getExternalStorageDirectory().absolutePath), "Pic2Video"), ".temp1")
                if (newFile.exists()) {
                    newFile.delete()
                }
                finish()
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)

            }
        })

    }


    /**
     * Interpolates each ARGB channel linearly and repacks them. Kotlin's infix shl and or bind
     * looser than + and *, so each channel is summed before shifting. Example: fraction 0.5 with
     * red 200 and 100 gives 200 + (0.5 × −100) = 150. Both colors must be non-null, or the !!
     * throws.
     */
    private fun evaluate(fraction: Float, startValue: Int?, endValue: Int?): Int {
        val startA = Color.alpha(startValue!!)
        val startR = Color.red(startValue)
        val startG = Color.green(startValue)
        val startB = Color.blue(startValue)

        val endA = Color.alpha(endValue!!)
        val endR = Color.red(endValue)
        val endG = Color.green(endValue)
        val endB = Color.blue(endValue)

        return startA + (fraction * (endA - startA)).toInt() shl 24 or
                (startR + (fraction * (endR - startR)).toInt() shl 16) or
                (startG + (fraction * (endG - startG)).toInt() shl 8) or
                startB + (fraction * (endB - startB)).toInt()
    }

    // Animates all progress views from the last reported percentage to the new one.
    @Synchronized
    private fun changeBgColor(progrss: Float) {
        Log.e("progress", "progress__$progrss")
        if (isComplate) {
            // Runs from lastProg to the new value over 300 ms at constant speed. For example, 12.5
            // to 55 sweeps the views through every value in between.
            val colorAnim = ValueAnimator.ofFloat(lastProg, progrss)

            colorAnim.duration = 300
            colorAnim.interpolator = LinearInterpolator()
            colorAnim.addUpdateListener { animation ->
                hsv[0] = from[0] + (to[0] - from[0]) * (animation.animatedValue as Float) / 100.0f
                hsv[1] = from[1] + (to[1] - from[1]) * (animation.animatedValue as Float) / 100.0f
                hsv[2] = from[2] + (to[2] - from[2]) * (animation.animatedValue as Float) / 100.0f

                val value = animation.animatedValue as Float
                // Zero-padded to width five with two decimals: 7.5 shows as "07.50%" and 55 as
                // "55.00%".
                tvProgress!!.text = String.format("%05.2f%%", value)
                Log.d("TAG", "onAnimationUpdate: " + String.format("%05.2f%%", value))
                // The loading view takes whole percents, so 54.6 becomes 55.
                animatedCircleLoadingView!!.setPercent(Math.round(value))
                circularProgress!!.setWaveColor(
                    evaluate((animation.animatedValue as Float) / 100.0f, startColor, endColor)
                )
                circularProgress!!.setProgress(value)
                circularProgressnew!!.setProgress(value)
                mCircleProgressFillIn!!.setProgress(value.toInt())
            }
            colorAnim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // Clearing the gate at start blocks further animations until end or cancel
                    // sets it back.
                    isComplate = false
                }

                override fun onAnimationEnd(animation: Animator) {
                    isComplate = true
                }

                override fun onAnimationCancel(animation: Animator) {
                    isComplate = true
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            colorAnim.start()
            // Set at start rather than at end, so it always holds the target of the animation just
            // begun.
            lastProg = progrss
        }
    }

    // Image frames cover the first 25% of the overall progress.
    override fun onImageProgressFrameUpdate(progress: Float) {

        // Updates are skipped until the views are bound.
        if (circularProgress != null)
            runOnUiThread {
                // Image progress 0–100 becomes 0–25; for example, 50 maps to 12.5.
                changeBgColor(progress * 25.0f / 100.0f)

            }


    }

    // Video frames cover the remaining 75% of the overall progress.
    override fun onVideoProgressFrameUpdate(progress: Float) {

        if (circularProgress != null)
            runOnUiThread {
                // Video progress 0–100 becomes 25–100; for example, 40 maps to 25 + 30 = 55.
                var progrss = progress * 75.0f / 100.0f
                progrss = 25.0f + progrss
                changeBgColor(progrss)
            }

    }

    private fun adjustAlpha(color: Int, factor: Float): Int {
        // Only alpha is scaled and rounded; red, green and blue pass through unchanged.
        val alpha = Math.round(Color.alpha(color) * factor)
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        return Color.argb(alpha, red, green, blue)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Consumes the back key, so the screen can be left early only through the cancel dialog;
        // other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}

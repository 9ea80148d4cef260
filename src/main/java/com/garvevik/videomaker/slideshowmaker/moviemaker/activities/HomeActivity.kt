/*
 * Home screen of the app: two image buttons and a navigation drawer open the collection screen or
 * the image selection screen, but only from inside an interstitial ad's onAdClose callback. The
 * drawer also offers share, rate, privacy policy, a rewarded video ad and exit. Two seconds after
 * creation, if both storage permissions are already granted, a TedPermission check runs whose
 * granted callback asks the application instance to load the folder list. The interstitial builder
 * is created in onCreate before any listener can fire, and every click handler reuses that one
 * builder. Back presses close the drawer first, then need a second press within four seconds to
 * quit.
 */
package com.garvevik.videomaker.slideshowmaker.moviemaker.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.MenuItem
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.bumptech.glide.Glide
import com.google.android.material.navigation.NavigationView
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.garvevik.videomaker.slideshowmaker.moviemaker.R
import com.garvevik.videomaker.slideshowmaker.moviemaker.application.VideoMakerApplication
import com.utility.CommonUtility.Constant
import com.utility.CommonUtility.LoadIntrestialAd
import com.utility.CommonUtility.LoadRewardVideoAd

import kotlin.system.exitProcess

class HomeActivity : AppCompatActivity() {

    private var createVideo: Button? = null

    private var nava_view: NavigationView? = null

    var drawerlayout: DrawerLayout? = null

    private var drawertoggle: ActionBarDrawerToggle? = null

    /**
     * Counts back presses toward exit. It is set to 1 by the first press and reset to 0 by a
     * handler four seconds later.
     */
    private var click = 0
    /**
     * Assigned in onCreate before setupNavagationView registers listeners. Reading it earlier
     * would throw Kotlin's uninitialized-property exception.
     */
    lateinit var loadIntrestialAd: LoadIntrestialAd.Builder
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        loadIntrestialAd = LoadIntrestialAd.Builder.build(R.string.interstitial_ad, this@HomeActivity)
        setupNavagationView()

        findViewById<ImageView>(R.id.myCreation).setOnClickListener {
            // The next screen is started only inside onAdClose, so navigation depends on the ad
            // helper calling that callback.
            loadIntrestialAd.showAds(object : LoadIntrestialAd() {
                override fun onAdClose() {
                    startActivity(Intent(this@HomeActivity, MyCollectionActivity::class.java))
                }
            })
        }
        findViewById<ImageView>(R.id.createShow).setOnClickListener {
            loadIntrestialAd.showAds(object : LoadIntrestialAd() {
                override fun onAdClose() {
                    // The "type" extra is "birth", the same value the drawer's createVideo item
                    // sends.
                    startActivity(
                        Intent(this@HomeActivity, ImageSelectionActivity::class.java)
                            .putExtra(
                                "type",
                                "birth"
                            )
                    )
                }
            })
        }
        // Loads the folder list after a short delay once storage access is available
        Handler().postDelayed({
            // Handler() with no looper argument binds to the calling thread's looper, here the
            // main thread.
            runOnUiThread {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // This block runs only on API 23 and up, and only when both permissions are
                    // already granted. In every other case the folder list is not loaded from
                    // here.
                    if (ContextCompat.checkSelfPermission(
                            this@HomeActivity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                            this@HomeActivity,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {

                        TedPermission.with(this@HomeActivity)
                            .setPermissionListener(object : PermissionListener {
                                override fun onPermissionGranted() {
                                    VideoMakerApplication.getInstance().getFolderList()
                                }

                                // A denial is ignored, and the folder list stays unloaded.
                                override fun onPermissionDenied(deniedPermissions: MutableList<String>?) {}
                            })
                            .setPermissions(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                            .check()
                    }

                }
            }
        }, 2000)
    }


    private fun setupNavagationView() {

        drawerlayout = findViewById(R.id.drawerLayout)

        nava_view = findViewById(R.id.navView)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val view = findViewById<ImageView>(R.id.gift_image)
        // Glide plays the gift drawable as an animated GIF in the same view that opens the
        // rewarded ad.
        Glide.with(view).asGif().load(R.drawable.gift).into(view)
        view.setOnClickListener {
            LoadRewardVideoAd.LoadRewadAd(this@HomeActivity, R.string.video_id)
                .showAd()
        }
        // The toggle is added as a drawer listener and then synced, so its state matches whether
        // the drawer is open.
        drawertoggle =
            ActionBarDrawerToggle(
                this,
                drawerlayout,
                R.string.openDrawer,
                R.string.closeDrawer
            )
        findViewById<ImageView>(R.id.drawerOpen).setOnClickListener {
            // The button toggles the drawer from the start edge: if the drawer is visible it
            // closes, otherwise it opens.
            if (drawerlayout?.isDrawerVisible(Gravity.START)!!) drawerlayout?.closeDrawer(Gravity.START)
            else drawerlayout?.openDrawer(Gravity.START)
        }
        drawerlayout?.addDrawerListener(drawertoggle!!)
        drawertoggle?.syncState()
        nava_view?.setNavigationItemSelectedListener(object :
            NavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
                // The myCreation and createVideo items repeat the behaviour of the two home-screen
                // image buttons.
                when (menuItem.itemId) {
                    R.id.myCreation -> {
                        loadIntrestialAd.showAds(object : LoadIntrestialAd() {
                            override fun onAdClose() {
                                startActivity(
                                    Intent(
                                        this@HomeActivity,
                                        MyCollectionActivity::class.java
                                    )
                                )
                            }
                        })

                    }
                    R.id.createVideo -> {
                        loadIntrestialAd.showAds(object : LoadIntrestialAd() {
                            override fun onAdClose() {
                                startActivity(
                                    Intent(
                                        this@HomeActivity,
                                        ImageSelectionActivity::class.java
                                    ).putExtra("type", "birth")
                                )
                            }
                        })

                    }
                    R.id.share -> {
                        Constant.Share(this@HomeActivity)
                    }
                    R.id.rate -> {
                        Constant.rateus(this@HomeActivity)
                    }
                    R.id.privacy_policy -> {
                        // Any exception from showpolicy is printed and swallowed, so the drawer
                        // still closes below.
                        try {
                            Constant.showpolicy(this@HomeActivity)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    R.id.moreApps -> {
                        LoadRewardVideoAd.LoadRewadAd(this@HomeActivity, R.string.video_id)
                            .showAd()
                    }
                    R.id.exit -> {
                        // finish() is followed by System.exit(0), which ends the whole process,
                        // not just this activity.
                        finish()
                        System.exit(0)
                    }
                }

                // The drawer closes after every item, including share and rate. Returning false
                // tells NavigationView not to mark the item as selected.
                drawerlayout?.closeDrawer(Gravity.LEFT)
                return false
            }
        })
    }

    override fun onBackPressed() {
        // If the drawer is open, the first back press only closes it and does not touch the exit
        // counter.
        if (drawerlayout?.isDrawerOpen(Gravity.LEFT)!!) {
            drawerlayout?.closeDrawer(Gravity.LEFT)
        } else {
            // Example: the first press shows the toast and sets click to 1. A second press within
            // 4000 ms finishes and exits the process. After four seconds click is back to 0, so
            // the next press shows the toast again.
            if (click != 0) {
                finish()
                exitProcess(0)
            } else {
                Toast.makeText(this@HomeActivity, "Press again to exit", Toast.LENGTH_LONG).show()
                click++
                Handler().postDelayed({
                    click = 0
                }, 4000)
            }
        }
    }
}

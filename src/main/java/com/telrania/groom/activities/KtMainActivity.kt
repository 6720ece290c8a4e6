/*
 * Runs the home screen: it asks for camera and storage permissions, animates its images, and sends
 * taps on the groom and edit images through an interstitial ad before opening PreviewActivity with
 * a position extra. Promo data arrives through callbacks. AppXmlLoader hands JSON to
 * PromoAdsParser, whose AdItems start a Handler-driven slideshow in mImageAd2, while the banner
 * list and exit apps come in through onPackagesLoaded and onExitAppsLoaded. Shared fields link the
 * steps: previewPosition is set before the ad shows so onAdClosed opens the right preview, and
 * selectedPosition tracks the image on screen for taps. onDestroy stops the slideshow and detaches
 * adapters.
 */
package com.telrania.groom.activities

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.telrania.groom.NativeAdLoader
import com.telrania.groom.R
import com.telrania.groom.models.AdItem
import com.telrania.groom.models.BannerItem
import com.telrania.groom.models.ExitApp
import com.telrania.groom.adapters.AppBannerAdapter
import com.telrania.groom.adapters.MoreAppsAdapter
import com.telrania.groom.listeners.BannerClickListener
import com.telrania.groom.listeners.BannerListener
import com.telrania.groom.listeners.ExitAppClickListener
import com.telrania.groom.listeners.ExitAppsListener
import com.telrania.groom.net.appxml.AppXmlLoader
import com.telrania.groom.net.json.PromoAdsParser
import com.telrania.groom.ui.PromoAdsLoader
import com.telrania.groom.ui.PromoPackagesLoader
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.ironsource.mediationsdk.IronSource
import com.squareup.picasso.Picasso

import org.json.JSONObject

class KtMainActivity : Activity(), BannerListener, ExitAppsListener, BannerClickListener, ExitAppClickListener {

    private lateinit var mImageAd2: ImageView
    /**
     * Stays null until onAdsParsed receives a non-empty list, so the slideshow and the image tap
     * handler only see a filled list.
     */
    private var ads: List<AdItem>? = null
    /**
     * Index of the next image the slideshow will show; it wraps back to 0.
     */
    private var adIndex: Int = 0
    /**
     * Index of the image currently on screen, read by the mImageAd2 tap handler; it stays 0 until
     * the slideshow first runs.
     */
    private var selectedPosition: Int = 0
    /**
     * Created only in startSlideshow; null means no slideshow was ever started, which onDestroy
     * checks.
     */
    private var handler: Handler? = null
    /**
     * Filled by onExitAppsLoaded; onBackPressed shows the exit dialog only when this holds at
     * least one app.
     */
    private var exitApps: ArrayList<ExitApp>? = null
    private lateinit var mDialogExit: Dialog
    private lateinit var mRvMoreApps: RecyclerView
    private lateinit var mRvBanner: RecyclerView
    private lateinit var nativeAd: NativeAdLoader
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * 0 for the groom image and 1 for the edit image; it is sent as the "pos" extra and must be
     * set before the ad shows, because onAdClosed reads it later.
     */
    private var previewPosition: Int = 0

    private val permissions = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)

    // Shows the next promo image every three seconds and remembers which one is on screen
    private val slideshowTask = object : Runnable {
        // With three ads, successive runs show indices 0, 1, 2, 0 and so on. selectedPosition is
        // copied before adIndex advances, so it always names the image just loaded.
        override fun run() {
            Picasso.with(this@KtMainActivity).load(ads!![adIndex].iconUrl).into(mImageAd2)
            selectedPosition = adIndex
            ++adIndex
            if (adIndex == ads!!.size) {
                adIndex = 0
            }
            // The task reschedules itself, so the loop continues until onDestroy removes it from
            // the handler.
            handler!!.postDelayed(this, 3000)
        }
    }

    override fun openPlayStore(packageName: String?) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName&hl=en")))
    }

    /**
     * The list is passed on as received, and this activity serves as both listeners for banner
     * clicks.
     */
    override fun onPackagesLoaded(list: ArrayList<BannerItem>?) {
        mRvBanner.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mRvBanner.adapter = AppBannerAdapter(layoutInflater, list, this, this)
    }

    override fun onExitAppsLoaded(list: ArrayList<ExitApp>?) {
        this.exitApps = list
    }

    override fun openUrl(url: String?) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun onBackPressed() {
        // The exit dialog needs a connection and at least one app from onExitAppsLoaded; otherwise back
        // behaves normally.
        if (isNetworkAvailable && exitApps != null && exitApps!!.isNotEmpty()) {
            showExitDialog()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!hasPermissions(permissions)) {
            requestPermissions(permissions)
        }
        setContentView(R.layout.activity_main)
        val slideRight = findViewById<TextView>(R.id.slide_right)
        slideRight.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_text_to_left))
        val floatTextFromBottom = AnimationUtils.loadAnimation(this, R.anim.scale)
        val imageGroom = findViewById<ImageView>(R.id.image_groom)
        imageGroom.startAnimation(floatTextFromBottom)
        // If no interstitial is loaded, the preview opens at once. Otherwise navigation waits for
        // onAdClosed.
        imageGroom.setOnClickListener {
            previewPosition = 0
            if (mInterstitialAd!!.isLoaded) {
                mInterstitialAd!!.show()
            } else {
                openPreviewActivity()
            }
        }
        val imageEdit = findViewById<ImageView>(R.id.image_edit)
        imageEdit.startAnimation(floatTextFromBottom)
        imageEdit.setOnClickListener {
            previewPosition = 1
            if (mInterstitialAd!!.isLoaded) {
                mInterstitialAd!!.show()
            } else {
                openPreviewActivity()
            }
        }
        mImageAd2 = findViewById(R.id.image_ad_2)
        mImageAd2.startAnimation(floatTextFromBottom)
        mImageAd2.setOnClickListener {
            // A tap opens the ad under selectedPosition, which is the image currently displayed,
            // not the next one.
            if (isNetworkAvailable && ads != null && ads!!.isNotEmpty()) {
                try {
                    val marketUri = Uri.parse(ads!![selectedPosition].appUrl)
                    startActivity(Intent(Intent.ACTION_VIEW, marketUri))
                } catch (e: ActivityNotFoundException) {
                    // No app handles the market link, fall back to the Play Store web page
                    val marketUri = Uri.parse("https://play.google.com/store/apps/details?id=" + ads!![selectedPosition].appId + "&hl=en")
                    startActivity(Intent(Intent.ACTION_VIEW, marketUri))
                }

            } else {
                Toast.makeText(this, "Please enable Internet", Toast.LENGTH_SHORT).show()
            }
        }
        mDialogExit = Dialog(this)
        mRvBanner = findViewById(R.id.rv_banner)
        mRvBanner.isNestedScrollingEnabled = false
        MobileAds.initialize(this, resources.getString(R.string.admob_app_id))
        mInterstitialAd = InterstitialAd(applicationContext)
        mInterstitialAd!!.adUnitId = resources.getString(R.string.ad_mob_full)
        mInterstitialAd!!.loadAd(AdRequest.Builder().build())
        // Installs the listener that reloads the ad and opens the preview after it closes; a tap
        // before this point would show an ad with no navigation afterwards.
        loadInterstitialAd()
        // Starts the chain from JSON to requestAds to startSlideshow; nothing is shown in
        // mImageAd2 until that chain finishes.
        fetchJsonConfig()
        PromoAdsLoader(this)
        PromoPackagesLoader(this, 1245)
        // The native ad is built only when online. Otherwise nativeAd stays uninitialized, and no
        // other code shown here reads it.
        if (isNetworkAvailable) {
            nativeAd = NativeAdLoader(layoutInflater, this, findViewById<LinearLayout>(R.id.ll_native_ad), resources.getString(R.string.ad_mob_first_native))
        } else {
            Toast.makeText(this, "Please enable Internet for more cool apps", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Rebuilds the dialog content on every back press. Because it cannot be cancelled, only the
     * two buttons close it: OK also finishes the activity, and cancel returns to the screen.
     */
    private fun showExitDialog() {
        mDialogExit.setContentView(R.layout.dialog_exit)
        mDialogExit.setCancelable(false)
        mRvMoreApps = mDialogExit.findViewById(R.id.rvExit)
        val btnOk = mDialogExit.findViewById<Button>(R.id.bt_ok)
        btnOk.setOnClickListener {
            mDialogExit.dismiss()
            finish()
        }
        val btnCancel = mDialogExit.findViewById<Button>(R.id.bt_cancel)
        btnCancel.setOnClickListener { mDialogExit.dismiss() }
        val adapter = MoreAppsAdapter(layoutInflater, R.layout.item_more_apps_exit, exitApps, this, this)
        // The more-apps grid has three columns.
        mRvMoreApps.layoutManager = GridLayoutManager(this, 3)
        mRvMoreApps.adapter = adapter
        mDialogExit.show()
    }

    /**
     * Parse errors are ignored. A null or empty list leaves ads unchanged and starts no slideshow.
     */
    private fun requestAds(jsonObject: JSONObject) {
        PromoAdsParser(jsonObject, object : PromoAdsParser.PromoAdsListener {
            override fun onError(message: String?) {

            }

            override fun onAdsParsed(list: List<AdItem>?) {
                if (list != null && list.isNotEmpty()) {
                    ads = list
                    startSlideshow()
                }
            }
        })
    }

    /**
     * Returns false at the first permission not granted; an empty array yields true.
     */
    private fun hasPermissions(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    private fun requestPermissions(permissions: Array<String>) {
        // Request code 5 is passed to ActivityCompat as is.
        ActivityCompat.requestPermissions(this, permissions, 5)
    }

    /**
     * Re-evaluated on every access; it is false when there is no active network or the active one
     * is not connected.
     */
    private val isNetworkAvailable: Boolean
        get() {
            val connMgr = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connMgr.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnected
        }

    private fun openPreviewActivity() {
        startActivity(Intent(this, PreviewActivity::class.java).putExtra("pos", previewPosition))
    }

    /**
     * mRvMoreApps is set only once the exit dialog has been shown, so it is checked before use,
     * and handler is null when no ads ever arrived.
     */
    override fun onDestroy() {
        mDialogExit.dismiss()
        mRvBanner.adapter = null
        if (::mRvMoreApps.isInitialized) {
            mRvMoreApps.adapter = null
        }
        if (handler != null) {
            handler!!.removeCallbacks(slideshowTask)
        }
        super.onDestroy()
    }

    private fun fetchJsonConfig() {
        AppXmlLoader(1244, object : AppXmlLoader.AppXmlListener {
            override fun onError(message: String?) {

            }

            // refCode is not used; every loaded JSON object goes to the ad parser.
            override fun onJsonLoaded(jsonObject: JSONObject, refCode: Int) {
                requestAds(jsonObject)
            }
        })
    }

    /**
     * A zero delay makes the first image appear on the next pass of the main looper, not after
     * three seconds.
     */
    private fun startSlideshow() {
        handler = Handler()
        handler!!.postDelayed(slideshowTask, 0)
    }

    // Reloads the interstitial after it is closed and then continues to the preview screen
    private fun loadInterstitialAd() {
        mInterstitialAd!!.loadAd(AdRequest.Builder().build())
        // Only onAdClosed is overridden, so a failed load leaves isLoaded false and the click
        // handlers open the preview directly.
        mInterstitialAd!!.adListener = object : AdListener() {
            override fun onAdClosed() {
                // Reloading here lets the next tap show an ad again.
                mInterstitialAd!!.loadAd(AdRequest.Builder().build())
                openPreviewActivity()
            }
        }
    }

    /**
     * Pause and resume are forwarded to IronSource alongside the activity lifecycle.
     */
    override fun onPause() {
        super.onPause()
        IronSource.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        IronSource.onResume(this)
    }

}

/*
 * Shows the final screen after an image has been saved, and offers ways to share that image, rate
 * the app, send suggestions and open store pages. When write-storage permission is already
 * granted, onCreate starts SaveBitmapService; otherwise the grant comes back through
 * onRequestPermissionsResult, which starts it then. The saved file's path arrives later through a
 * local broadcast into imagePath, and every share button reads that field when clicked. A one-time
 * rating dialog, a list of promo banners and a native ad slot are also set up in onCreate. The
 * receiver registered in onCreate is removed again in onDestroy.
 */
package com.telrania.groom.activities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.FileProvider
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import com.telrania.groom.NativeAdLoader
import com.telrania.groom.R
import com.telrania.groom.adapters.AppBannerAdapter
import com.telrania.groom.models.BannerItem
import com.telrania.groom.listeners.BannerClickListener
import com.telrania.groom.listeners.BannerListener
import com.telrania.groom.services.SaveBitmapService
import com.telrania.groom.ui.PromoPackagesLoader
import com.facebook.share.ShareApi
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import java.io.File

/**
 * Acts as its own banner listener, through onPackagesLoaded, and its own banner click listener,
 * through openPlayStore.
 */
class KtFinalActivity : Activity(), BannerListener, BannerClickListener {
    private lateinit var bannerRecycler: RecyclerView
    private lateinit var ratingDialog: Dialog
    /**
     * Stays null until the path broadcast arrives, so every share handler must check it before
     * building a file URI.
     */
    private var imagePath: String? = null
    // Keeps the image path delivered through the local broadcast
    private val pathReceiver = object : BroadcastReceiver() {
        // A null intent leaves the old path in place, but an intent without the extra sets the
        // path back to null.
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let { imagePath = it.getStringExtra("android.intent.extra.PATH") }
        }
    }

    /**
     * Called only after storage permission is known to be granted, from onCreate or from the
     * permission callback.
     */
    private fun startSaveService() {
        startService(Intent(this, SaveBitmapService::class.java))
    }

    /**
     * Returns false at the first permission that is not granted; an empty array returns true.
     */
    private fun hasPermissions(permissions: Array<String>): Boolean {
        permissions.forEach {
            if (ActivityCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * Request code 1 must match the branch in onRequestPermissionsResult, or the grant never
     * starts the save service.
     */
    private fun requestPermissions(permissions: Array<String>) {
        ActivityCompat.requestPermissions(this, permissions, 1)
    }

    /**
     * activeNetworkInfo is null when there is no default network, which counts as offline.
     */
    private fun isNetworkAvailable(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        return info != null && info.isConnected
    }

    /**
     * Scans every installed application for an exact package match, and a disabled app counts as
     * not installed.
     */
    private fun isAppInstalled(appPackage: String): Boolean {
        val manager = packageManager
        val installedApps = manager.getInstalledApplications(0)
        return installedApps.any {
            it.packageName == appPackage && it.enabled
        }
    }

    /**
     * Builds the photo from the bitmap held in SaveBitmapService's shared field, so that bitmap
     * must already be set; no callback is passed, so the outcome is not reported here.
     */
    private fun shareImage() {
        val photo = SharePhoto.Builder().setBitmap(SaveBitmapService.bitmap).build()
        val content = SharePhotoContent.Builder().addPhoto(photo).build()
        ShareApi.share(content, null)
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * The intent is pinned to the store app's package, so the listing opens there rather than in a
     * browser.
     */
    override fun openPlayStore(packageName: String?) {
        val uri = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
        startActivity(Intent(Intent.ACTION_VIEW).apply {
            data = uri
            setPackage("com.android.vending")
        })
    }

    /**
     * Each call builds a new adapter, which replaces any banners shown before.
     */
    override fun onPackagesLoaded(banners: ArrayList<BannerItem>) {
        bannerRecycler.adapter = AppBannerAdapter(layoutInflater, banners, this, this)
    }

    /**
     * Back does not finish at once; the dialog cannot be cancelled, so only Exit, which finishes,
     * or Cancel closes it.
     */
    override fun onBackPressed() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle("Exit!..")
        alertDialogBuilder.setMessage("Do you really want to exit?")
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher)
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setPositiveButton("Exit") { _, _ ->
            finish()
        }
        alertDialogBuilder.setNegativeButton("Cancel", DismissListener)
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_final)

        // Registering before the save service can start means a path broadcast sent as soon as
        // that service runs is not missed.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(pathReceiver, IntentFilter("android.intent.action.RECEIVE_PATH"))

        // If permission is denied, the service never starts and imagePath stays null, so the share
        // buttons show their toast or do nothing.
        if (hasPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            startSaveService()
        } else {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        }
        ratingDialog = Dialog(this)
        ratingDialog.setContentView(R.layout.dialog_rating)
        ratingDialog.setCancelable(false)

        val sharedPreferences = getPreferences(MODE_PRIVATE)
        // An unset key reads as 0, so the dialog appears on first use; either dialog button stores
        // 1, which keeps it hidden from then on.
        if (sharedPreferences.getInt("PREF_KEY", 0) == 0) {
            ratingDialog.show()
        }
        // The flag is saved before the mail intent launches, so the dialog stays dismissed even if
        // the user backs out of the mail app.
        val suggestions = ratingDialog.findViewById<Button>(R.id.btSuggestions)
        suggestions.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ratingDialog.dismiss()
                val editor = sharedPreferences.edit()
                editor.putInt("PREF_KEY", 1)
                editor.apply()
                val emailIntent = Intent(Intent.ACTION_SEND)
                emailIntent.type = "text/plain"
                emailIntent.putExtra(
                    Intent.EXTRA_EMAIL,
                    arrayOf("feedback@app-support.example")
                )
                emailIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    resources.getString(R.string.app_name) + " suggestions"
                )
                startActivity(emailIntent)
            }
        })
        val rating = ratingDialog.findViewById<Button>(R.id.btRating)
        rating.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ratingDialog.dismiss()
                val editor = sharedPreferences.edit()
                editor.putInt("PREF_KEY", 1)
                editor.apply()
                // packageName here is this activity's own package, so the button opens this app's
                // own store listing.
                val uri = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = uri
                intent.setPackage("com.android.vending")
                startActivity(intent)
            }
        })
        // The recycler is assigned before PromoPackagesLoader is created, so an onPackagesLoaded
        // callback never reads an uninitialized lateinit property.
        bannerRecycler = findViewById(R.id.rv_banner)
        bannerRecycler.isNestedScrollingEnabled = false
        bannerRecycler.layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        PromoPackagesLoader(this, 1246)
        // Connectivity is checked once, at creation; when offline, the ad container is hidden so
        // no empty slot shows.
        if (isNetworkAvailable()) {
            NativeAdLoader(
                layoutInflater,
                this,
                findViewById(R.id.ll_native_ad),
                resources.getString(R.string.ad_mob_share_native)
            )
        } else {
            findViewById<LinearLayout>(R.id.ll_native_ad).visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.ll_facebook).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isNetworkAvailable()) {
                    // Needs three things: a network, the target app installed and enabled, and a
                    // received path; otherwise a toast is shown.
                    if (isAppInstalled("com.facebook.katana") and (imagePath!= null)) {
                        val shareIntent = Intent(Intent.ACTION_SEND)
                        shareIntent.type = "image/jpg"
                        shareIntent.putExtra(
                            Intent.EXTRA_STREAM,
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
                                this@KtFinalActivity,
                                packageName + ".provider", File(imagePath)
                            ) else Uri.fromFile(
                                File(
                                    imagePath
                                )
                            )
                        )
                        shareIntent.setPackage("com.facebook.katana")
                        // When an activity resolves, the image is posted through ShareApi and the
                        // share intent is also opened.
                        if (shareIntent.resolveActivity(packageManager) != null) {
                            shareImage()
                            startActivity(shareIntent)
                        } else {
                            showToast("Facebook app not available")
                        }
                    } else {
                        showToast("Facebook app not available")
                    }
                } else {
                    showToast("please enable internet")
                }
            }
        })
        findViewById<LinearLayout>(R.id.ll_instagram).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isNetworkAvailable()) {
                    // Same checks as the button above, but the intent is started without first
                    // checking that an activity resolves.
                    if (isAppInstalled("com.instagram.android") and (imagePath!= null)) {
                        val shareIntent = Intent(Intent.ACTION_SEND)
                        shareIntent.type = "image/jpg"
                        shareIntent.putExtra(
                            Intent.EXTRA_STREAM,
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
                                this@KtFinalActivity,
                                packageName + ".provider", File(imagePath)
                            ) else Uri.fromFile(
                                File(imagePath)
                            )
                        )
                        shareIntent.setPackage("com.instagram.android")
                        startActivity(shareIntent)
                    } else {
                        showToast("Instagram app not available")
                    }
                } else {
                    showToast("please enable internet")
                }
            }
        })
        findViewById<LinearLayout>(R.id.ll_share).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Unlike the app-specific buttons, this one needs no network, and a null path
                // makes the click do nothing at all.
                if (imagePath!= null) {
                    val share = Intent(Intent.ACTION_SEND)
                    share.type = "image/jpg"
                    share.putExtra(
                        Intent.EXTRA_STREAM,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(
                            this@KtFinalActivity,
                            packageName + ".provider", File(imagePath)
                        ) else Uri.fromFile(File(imagePath))
                    )
                    share.putExtra(
                        Intent.EXTRA_SUBJECT,
                        "Made with Android App - " + resources.getString(R.string.app_name) + "... "
                    )
                    // The chooser lists every app that accepts an image/jpg send.
                    startActivity(Intent.createChooser(share, "Share image using..."))
                }
            }
        })
        findViewById<LinearLayout>(R.id.ll_more).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Opens the developer's store page, pinned to the store app, only when online.
                if(isNetworkAvailable()){
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Apps+Studio")
                    intent.setPackage("com.android.vending")
                    startActivity(intent)
                }
                else{
                    showToast("please enable internet")
                }
            }

        })
        val moreImage = findViewById<ImageView>(R.id.image_more)
        // The shake animation is started once, at creation.
        moreImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake))
    }

    override fun onDestroy() {
        // Unregisters the receiver added in onCreate, and clears the adapter so the list drops its
        // references to this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pathReceiver)
        bannerRecycler.adapter = null
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only the first result is checked, since a single permission was requested; an empty
            // result array means the request was interrupted and is ignored.
            1 -> if (grantResults.isNotEmpty() && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                startSaveService()
            }
        }
    }

    /**
     * A stateless singleton, shared by every exit dialog, whose Cancel button simply closes the
     * dialog.
     */
    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}

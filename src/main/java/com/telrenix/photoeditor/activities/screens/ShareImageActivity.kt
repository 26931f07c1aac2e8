/*
 * Shows the saved image named by the "path" extra and shares it to a chosen app or through the
 * system chooser. `onCreate` loads the preview with Glide, starts ads with callback type 2 so that
 * `AdInitListener` fills this screen's ad container, and maps each share button to a target
 * package. `shareImage` builds a `FileProvider` URI for `imageFile`, so `onCreate` must run first.
 * `onResume` counts visits in shared preferences and decides when to show the rating dialog.
 */
package com.telrenix.photoeditor.activities.screens

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import androidx.core.content.FileProvider
import base.BaseActivity
import com.bumptech.glide.Glide
import com.google.android.gms.ads.MobileAds
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.databinding.ActivityShareImageBinding
import dialogs.RatingDialog
import java.io.File

class ShareImageActivity : BaseActivity() {

    lateinit var binding: ActivityShareImageBinding

    /**
     * Set in `onCreate` and read by `shareImage`; any share before `onCreate` would hit an
     * uninitialized property.
     */
    lateinit var imageFile: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityShareImageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        val path = intent.getStringExtra("path") ?: ""
        imageFile = File(path)
        Glide.with(applicationContext)
            .load(imageFile)
            .into(binding.imagePreview)

        try {
            MobileAds.initialize(
                this@ShareImageActivity,
                AdInitListener(this@ShareImageActivity, 2)
            )
        } catch (e: Exception) {
            // Ads are optional; initialization failures are ignored.
        }

        binding.shareInstagram.setOnClickListener {
            shareImage("com.instagram.android")
        }
        binding.shareFacebook.setOnClickListener {
            shareImage("com.facebook.katana")
        }
        binding.shareTwitter.setOnClickListener {
            shareImage("com.twitter.android")
        }
        binding.shareWhatsapp.setOnClickListener {
            shareImage("com.whatsapp")
        }
        binding.shareMore.setOnClickListener {
            // A null package leaves the intent untargeted, so every app that accepts images is
            // offered.
            shareImage(null)
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)

    }


    /**
     * Any failure, such as `FileProvider` rejecting a file outside its configured paths or no app
     * handling the intent, is caught and only printed.
     */
    fun shareImage(packageName: String?) {
        try {
            // The authority is the application id plus ".provider"; for an id of
            // com.telrenix.photoeditor it would be com.telrenix.photoeditor.provider.
            val authority = applicationContext.packageName + ".provider"
            val imageUri = FileProvider.getUriForFile(
                this@ShareImageActivity,
                authority,
                imageFile
            )
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.type = "image/*"
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)

            // Only a named package is pinned, and the intent is still wrapped in a chooser.
            packageName?.let {
                shareIntent.setPackage(it)
                // Twitter is sent the image alone, with no caption.
                if (it != "com.twitter.android") {
                    // The link is this app's store listing, whichever app it is shared to.
                    val shareText = "${getString(R.string.share_text)}\n${getPlayStorePath(applicationContext.packageName)}"
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
                }
                if (it == "com.facebook.katana") {
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }

            startActivity(Intent.createChooser(shareIntent, "Share via"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getPlayStorePath(packageName: String): String {
        return "https://play.google.com/store/apps/details?id=$packageName"
    }

    override fun onResume() {
        super.onResume()
        val prefs = applicationContext.getSharedPreferences("photo_editor_app", Context.MODE_PRIVATE)
        // The counter goes up on every resume, so coming back from a share app also counts.
        val shareOpenCount = prefs.getInt("key_share_activity_opens", 0) + 1
        prefs.edit().putInt("key_share_activity_opens", shareOpenCount).apply()

        val hasRated = applicationContext.getSharedPreferences("photo_editor_app", Context.MODE_PRIVATE)
            .getBoolean("key_has_rated", false)
        if (!hasRated) {
            val count = applicationContext.getSharedPreferences("photo_editor_app", Context.MODE_PRIVATE)
                .getInt("key_share_activity_opens", 0)
            // The dialog shows on counts 1, 7, 13, 19 and so on; for count 7, (7 - 1) % 6 is 0, so
            // it shows, while for count 8 the remainder is 1, so it does not.
            if (count == 1 || (count > 1 && (count - 1) % 6 == 0)) {
                val ratingDialog = RatingDialog(this).apply {
                    setOnDismissListener(RatingDismissListener(this, this@ShareImageActivity, 1))
                }
                ratingDialog.show()
            }
        }
    }
}

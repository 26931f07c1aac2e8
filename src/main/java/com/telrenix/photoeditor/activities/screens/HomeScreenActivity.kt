/*
 * Home screen that routes taps on its entry views to HomeClickListener with a per-view code. It
 * hands image-pick, camera and permission results to HomeResultHandler and
 * HomePermissionsListener. On create it requests a consent information update, initializes mobile
 * ads and starts an interstitial preload on InterstitialAdManager's scope. Each resume increments
 * an open counter stored in the "photo_editor_app" preferences and, until "key_has_rated" is true,
 * shows a RatingDialog on a fixed schedule. photoPath holds the path of the last file made by
 * createImageFile.
 */
package com.telrenix.photoeditor.activities.screens

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import base.BaseActivity
import base.ScreenBackCallback
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.internal.consent_sdk.zza
import com.google.android.gms.internal.consent_sdk.zzj
import com.karumi.dexter.Dexter
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.ads.InterstitialAdManager
import com.telrenix.photoeditor.ads.interstitialPreloadCoroutine
import com.telrenix.photoeditor.databinding.ActivityHomeScreenBinding
import com.google.android.ump.ConsentRequestParameters
import dialogs.DialogButtonListener
import dialogs.LinkOpenDialog
import dialogs.RatingDialog
import app.dispatch.CallbackDispatcher
import app.dispatch.ResultCallback
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import privacy.ConsentManager

class HomeScreenActivity : BaseActivity() {
    lateinit var binding: ActivityHomeScreenBinding
    lateinit var permissionDialog: LinkOpenDialog
    var shareDialog: LinkOpenDialog? = null
    /**
     * Absolute path of the most recent file made by createImageFile; it stays empty until that
     * method runs.
     */
    var photoPath: String = ""
    lateinit var onBackCallback: ScreenBackCallback


    var editorName: String = "Editor"

    /**
     * Both launchers are registered in property initializers, which run before onCreate, because
     * the Activity Result API requires registration before the activity reaches the started state.
     */
    val pickImageLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), HomeResultHandler(this, 0)::onActivityResult)

    val takePictureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture(), HomeResultHandler(this, 2)::onActivityResult)

    companion object {
        const val DEFAULT_VALUE: Int = 0

        @JvmStatic
        fun showPermissionDialog(activity: HomeScreenActivity) {
            // The dialog is stored in activity.permissionDialog before it is shown, and the window
            // animation is then applied through that stored reference after show.
            val dialog = LinkOpenDialog(activity).also { it.activity = activity }
            dialog.setContentView(R.layout.dialog_permissions)

            dialog.window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setGravity(Gravity.CENTER)
            }


            // The cancel button gets DialogButtonListener code 0 and the request button code 1,
            // both bound to this dialog.
            dialog.findViewById<View>(R.id.txt_permission_cancel).setOnClickListener(DialogButtonListener(dialog, 0))
            dialog.findViewById<View>(R.id.txt_permission_request).setOnClickListener(DialogButtonListener(dialog, 1))

            activity.permissionDialog = dialog
            dialog.show()

            activity.permissionDialog.window?.setWindowAnimations(R.style.DialogAnimation)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityHomeScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val consentManager = ConsentManager(this)

        val params = ConsentRequestParameters.Builder().build()

        // consentInformation is passed both to requestConsentInfoUpdate and to the ResultCallback,
        // so the success callback receives it alongside consentManager.
        val consentInformation: zzj = zza.zza(this).zzb()

        consentInformation.requestConsentInfoUpdate(
            this,
            params,
            ResultCallback(4, consentManager, consentInformation),
            CallbackDispatcher(consentManager, 18)
        )

        // Any exception from ad initialization or from launching the preload is caught here, so
        // the click listeners and back callback below are still installed.
        try {
            MobileAds.initialize(this, AdInitListener(this, 1))

            InterstitialAdManager.scope.launch { interstitialPreloadCoroutine() }

        } catch (e: Exception) {
            // Ad setup failures are ignored
        }


        // Each view gets its own HomeClickListener code from 0 to 6; layCamera uses 0 and
        // txtCamera uses 4, so the two camera views are handled under different codes.
        binding.txtEditor.setOnClickListener(HomeClickListener(this, 1))
        binding.layGallery.setOnClickListener(HomeClickListener(this, 2))
        binding.appCompatImageView3.setOnClickListener(HomeClickListener(this, 3))
        binding.txtCamera.setOnClickListener(HomeClickListener(this, 4))
        binding.txtMyCreation.setOnClickListener(HomeClickListener(this, 5))
        binding.appCompatImageView8.setOnClickListener(HomeClickListener(this, 6))
        binding.layCamera.setOnClickListener(HomeClickListener(this, 0))

        // Back presses go to ScreenBackCallback with code 2 while this activity is at least
        // started, and onDestroy removes the callback.
        onBackCallback = ScreenBackCallback(this, 2)
        onBackPressedDispatcher.addCallback(this, onBackCallback)
    }

    override fun onDestroy() {
        super.onDestroy()
        onBackCallback.remove()
    }

    override fun onResume() {
        super.onResume()

        // Counts every resume, including returns from other screens.
        applicationContext.getSharedPreferences("photo_editor_app", MODE_PRIVATE).let { sp ->
            sp.edit().putInt(
                "key_share_activity_opens",
                sp.getInt("key_share_activity_opens", 0) + 1
            ).apply()
        }

        if (!applicationContext.getSharedPreferences("photo_editor_app", MODE_PRIVATE).getBoolean(
                "key_has_rated",
                false
            )) {

            val openCount = applicationContext.getSharedPreferences(
                "photo_editor_app", MODE_PRIVATE
            ).getInt("key_share_activity_opens", 0)


            // Shows the dialog on opens 1, 7, 13, 19 and so on. For openCount 7, (7 - 1) % 6 is 0,
            // so it shows, while 8 gives 1 and is skipped. The counter was incremented just above,
            // so the first resume already reads 1.
            if (openCount == 1 || openCount > 1 && (openCount - 1) % 6 == 0) {
                val ratingDialog = RatingDialog(this)
                ratingDialog.setOnDismissListener(RatingDismissListener(ratingDialog, this, 0))
                ratingDialog.show()
            }
        }
    }

    @Throws(IOException::class)
    fun createImageFile(): File {
        val imageStorageDir =
            getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            "JPEG_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())}_",
            ".jpg",
            imageStorageDir
        ).apply { photoPath = absolutePath }
    }

    fun requestStoragePermission() {
        // On API 33 and later, image access is granted through READ_MEDIA_IMAGES; older versions
        // need READ_EXTERNAL_STORAGE.
        val permissions = if (Build.VERSION.SDK_INT >= 33) {
            arrayOf(android.Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        // Grant results go to HomePermissionsListener with code 1, and request errors go to
        // HomeResultHandler with code 2.
        Dexter.withContext(this)
            .withPermissions(*permissions)
            .withListener(HomePermissionsListener(this, 1))
            .withErrorListener(HomeResultHandler(this, 2))
            .check()
    }
}

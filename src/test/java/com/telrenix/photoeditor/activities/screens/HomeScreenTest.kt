/*
 * Robolectric tests drive HomeScreenActivity through its buttons and dialogs and check the intents
 * it starts. They cover image picks that open the editor and tool screens, camera capture through
 * the app's FileProvider, the creations list, and the settings, share and mail intents. They also
 * cover how often the rating prompt appears on resume and what happens when consent fails or no ad
 * is loaded. startHome grants the image permission before the activity is built, and
 * PickedMediaProvider answers the path lookup for the picked uri. nextStartedActivity removes each
 * intent it returns from the shadow's queue, so every click needs its own read in the same order,
 * and an empty queue reads as null.
 */
package com.telrenix.photoeditor.activities.screens

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.dispatch.CallbackDispatcher
import com.google.android.gms.internal.consent_sdk.zza
import com.google.android.ump.FormError
import com.karumi.dexter.listener.DexterError
import com.telrenix.photoeditor.R
import com.telrenix.photoeditor.activities.tools.CompressToolActivity
import com.telrenix.photoeditor.activities.tools.EraseToolActivity
import com.telrenix.photoeditor.activities.tools.ResizeToolActivity
import com.telrenix.photoeditor.ads.InterstitialAdManager
import com.telrenix.photoeditor.forgetFileProviderRoots
import com.telrenix.photoeditor.idle
import com.telrenix.photoeditor.toastText
import dialogs.RatingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import privacy.ConsentManager
import java.io.File

/** MediaStore as the picker's uri reaches it: the picked image's file path in "_data". */
class PickedMediaProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * Ignores the uri, projection, selection and sort, and always returns one row with one "_data"
     * column, so every lookup resolves to the same file path. The other overrides insert, delete
     * and update nothing.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        MatrixCursor(arrayOf("_data")).apply { addRow(arrayOf("/sdcard/DCIM/picked.jpg")) }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeScreenTest {
    /**
     * The application context is shared by all tests: they grant permissions on it, switch
     * activity checking on and off, and read the "photo_editor_app" preferences through it.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() = forgetFileProviderRoots()

    private fun startHome(): HomeScreenActivity {
        // The permission is granted before the activity is built, so its startup already sees
        // READ_MEDIA_IMAGES as held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val home = Robolectric.buildActivity(HomeScreenActivity::class.java).setup().get()
        // Work posted during setup runs here, before the test starts clicking.
        idle()
        return home
    }

    @Test
    fun eachPickButtonOpensThePickedImagePathInItsScreenAndACancelledPickOpensNothing() {
        Robolectric.setupContentProvider(PickedMediaProvider::class.java, "media")
        val home = startHome()
        val picked = Intent().setData(Uri.parse("content://media/external/images/media/7"))
        // Each entry holds the button, the screen it must open and the expected "open" extra; the
        // last two tools are expected to get no such extra.
        val buttons = listOf(
            Triple(home.binding.txtEditor, EditorImageActivity::class.java, "Editor"),
            Triple(home.binding.layGallery, EraseToolActivity::class.java, "Home"),
            Triple(home.binding.appCompatImageView3, ResizeToolActivity::class.java, null),
            Triple(home.binding.txtCamera, CompressToolActivity::class.java, null),
        )
        // Each pass reads both the pick intent and the opened screen, so the queue is empty again
        // before the next button is clicked.
        for ((button, screen, open) in buttons) {
            button.performClick()
            val pick = shadowOf(home).nextStartedActivity
            assertEquals(Intent.ACTION_PICK, pick.action)
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.data)
            // Delivers RESULT_OK with the picked uri to the request that started the pick, as if
            // the user had chosen an image.
            shadowOf(home).receiveResult(pick, Activity.RESULT_OK, picked)

            val opened = shadowOf(home).nextStartedActivity
            assertEquals(screen.name, opened.component!!.className)
            // The path comes from the provider's "_data" row, not from the uri, so the id 7 never
            // appears in it.
            assertEquals("/sdcard/DCIM/picked.jpg", opened.getStringExtra("image_path"))
            // For ResizeToolActivity and CompressToolActivity the extra is absent, so
            // getStringExtra returns null and matches the expected null.
            assertEquals(open, opened.getStringExtra("open"))
        }

        home.binding.txtEditor.performClick()
        // A cancelled pick with null data must start nothing, so the following read finds an empty
        // queue.
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivity, Activity.RESULT_CANCELED, null)
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun theCameraPhotoOpensInTheEditorWhileAFailedShotOrDexterErrorShowsTheToast() {
        val home = startHome()
        home.binding.layCamera.performClick()
        val capture = shadowOf(home).nextStartedActivity
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The camera intent must carry an output uri; the photo is written there rather than
        // returned in the result.
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.telrenix.photoeditor.provider", output.authority)
        // The target file already exists at home.photoPath before any result arrives, so it is
        // created when the capture starts.
        assertTrue(File(home.photoPath).isFile)

        // The result carries null data, yet the editor still opens, because the path is taken from
        // home.photoPath and not from the returned intent.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null)
        val editor = shadowOf(home).nextStartedActivity
        assertEquals(EditorImageActivity::class.java.name, editor.component!!.className)
        assertEquals(home.photoPath, editor.getStringExtra("image_path"))
        assertEquals("Editor", editor.getStringExtra("open"))

        home.binding.layCamera.performClick()
        // A cancelled shot opens nothing and shows the query_accounts_for_user_failed text as a
        // toast.
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivity, Activity.RESULT_CANCELED, null)
        assertNull(shadowOf(home).nextStartedActivity)
        val failed = home.getString(R.string.query_accounts_for_user_failed)
        assertEquals(failed, toastText())

        // Clearing the recorded toasts means the next assertion can pass only because of the
        // onError call.
        ShadowToast.reset()
        HomeResultHandler(home, 2).onError(DexterError.REQUEST_ONGOING)
        assertEquals(failed, toastText())
    }

    @Test
    fun myCreationsThePermissionDialogTheShareDialogAndBack() {
        val home = startHome()
        home.binding.txtMyCreation.performClick()
        assertEquals(SaveFileActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // The explanation dialog: cancel closes it, the other button opens the app's settings.
        HomeScreenActivity.showPermissionDialog(home)
        home.permissionDialog.findViewById<View>(R.id.txt_permission_cancel).performClick()
        assertFalse(home.permissionDialog.isShowing)
        HomeScreenActivity.showPermissionDialog(home)
        // The request button sends an app-details settings intent for this package and also closes
        // the dialog.
        home.permissionDialog.findViewById<View>(R.id.txt_permission_request).performClick()
        val settings = shadowOf(home).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.telrenix.photoeditor", settings.dataString)
        assertFalse(home.permissionDialog.isShowing)

        home.binding.appCompatImageView8.performClick()
        home.shareDialog!!.findViewById<View>(R.id.dialog_share_button).performClick()
        val share = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared text is the share_text string, a newline, and then the app's store link.
        assertEquals(home.getString(R.string.share_text) + "\nhttps://play.google.com/store/apps/details?id=com.telrenix.photoeditor",
            share.getStringExtra(Intent.EXTRA_TEXT))
        assertFalse(home.shareDialog!!.isShowing)

        // No app here opens a Facebook link: the dialog's toast says so.
        shadowOf(app).checkActivities(true)
        home.binding.appCompatImageView8.performClick()
        home.shareDialog!!.findViewById<View>(R.id.dialog_facebook).performClick()
        assertEquals(home.getString(R.string.toast_link_error), toastText(R.id.t))

        home.onBackPressedDispatcher.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun theRatingPromptShowsOnResumes1And7UntilRatedAndSendsToMailOrStore() {
        // This test builds the activity without startHome, so the prompt that appears on the first
        // resume is the one checked here.
        val controller = Robolectric.buildActivity(HomeScreenActivity::class.java).setup()
        val home = controller.get()
        val first = ShadowDialog.getLatestDialog() as RatingDialog
        assertTrue(first.isShowing)

        // Submit without stars only shakes them; two stars send a feedback mail.
        first.binding.btnSubmit.performClick()
        assertTrue(first.isShowing)
        first.binding.star2.performClick()
        // Choosing two stars relabels the submit button with btn_send, and the next submit sends a
        // mailto: intent and closes the dialog.
        assertEquals(home.getString(R.string.btn_send), first.binding.btnSubmit.text)
        first.binding.btnSubmit.performClick()
        val mail = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        assertFalse(first.isShowing)

        // setup counted as resume 1, so these five pause-resume cycles are resumes 2 to 6, and
        // getLatestDialog still returning the first dialog means none of them showed a new one.
        repeat(5) { controller.pause().resume() }
        assertSame(first, ShadowDialog.getLatestDialog())
        // This is resume 7, and it shows a new RatingDialog instance.
        controller.pause().resume()
        val seventh = ShadowDialog.getLatestDialog() as RatingDialog
        assertNotSame(first, seventh)

        // Without a mail app, two stars say so and close the prompt.
        shadowOf(app).checkActivities(true)
        seventh.binding.star2.performClick()
        seventh.binding.btnSubmit.performClick()
        assertEquals(home.getString(R.string.toast_link_error), ShadowToast.getTextOfLatestToast())
        assertFalse(seventh.isShowing)
        // Checking is switched off again so the store intent below can start.
        shadowOf(app).checkActivities(false)

        // Even though the seventh dialog is closed, its views still take clicks; five stars open
        // the store link and set key_has_rated.
        seventh.binding.star5.performClick()
        seventh.binding.btnSubmit.performClick()
        assertEquals("https://play.google.com/store/apps/details?id=com.telrenix.photoeditor",
            shadowOf(home).nextStartedActivity.dataString)
        assertTrue(app.getSharedPreferences("photo_editor_app", 0).getBoolean("key_has_rated", false))
        // Six more cycles reach resume 13, the same gap as from 1 to 7, and no new dialog appears
        // once the rating has been stored.
        repeat(6) { controller.pause().resume() }
        assertSame(seventh, ShadowDialog.getLatestDialog())
    }

    @Test
    fun consentSettlesWithoutAFormAndWithNoAdsHomeHidesTheAdAndActionsGoOn() {
        val home = startHome()
        assertTrue(zza.zza(home).zzb().canRequestAds())
        // Delivers a consent-info update failure to ConsentManager through CallbackDispatcher.
        CallbackDispatcher(ConsentManager(home), 18).onConsentInfoUpdateFailure(FormError(2, "offline"))

        assertEquals(View.GONE, home.binding.adContainer.visibility)
        var continued = false
        // No ad is loaded, yet after idle the callback has still run, so an action gated on the
        // interstitial goes ahead.
        InterstitialAdManager.showInterstitial(home, AdDismissCallback({ continued = true }, 0))
        idle()
        assertTrue(continued)
    }
}

/*
 * Drives the capture preview, save, discard and gallery screens through a launched MainActivity,
 * asserting on the CameraFragment's fields and views rather than on pixels. Each test launches
 * through the CameraApp helpers, taps or presses the shutter and waits on a condition. It then
 * checks visibilities, the button art by the drawable's resource id, and the files that
 * CameraApp.outputFiles counts by extension. A photo save is followed out to the media scanner's
 * recorded paths, and a video save to the temporary file that the preview plays. Gallery tests
 * write their files into MainActivity's output directory before launch, so the pager finds them.
 */
package com.jalvaria

import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.VideoView
import androidx.viewpager.widget.ViewPager
import com.jalvaria.CameraApp.context
import com.jalvaria.CameraApp.fragment
import com.jalvaria.CameraApp.outputFiles
import com.jalvaria.CameraApp.settle
import com.jalvaria.CameraApp.waitFor
import com.jalvaria.fragments.CameraFragment
import com.jalvaria.fragments.GalleryFragment
import com.jalvaria.fragments.PhotoFragment
import com.jalvaria.utils.SharedPreferencesHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.io.File

/** Quick preview, save, discard and gallery, driven from MainActivity as the app starts. */
@RunWith(RobolectricTestRunner::class)
class PreviewJobsTest {

    private fun shutter(fragment: CameraFragment) = fragment.requireView().findViewById<ImageButton>(R.id.camera_capture_button)
    private fun deleteButton(fragment: CameraFragment) = fragment.requireView().findViewById<ImageButton>(R.id.delete_button)
    /**
     * Gives the resource id that the view's current drawable was created from, read through its
     * Robolectric shadow, so the tests can tell the download icon from the checkmark without
     * comparing bitmaps.
     */
    private fun art(view: ImageView) = shadowOf(view.drawable).createdFromResId

    /** Takes a photo with the preview switch on and waits until the preview shows it */
    private fun previewPhoto(size: Int): CameraFragment {
        // Stored before launch, so the fragment starts with this dimension already in preferences.
        SharedPreferencesHelper.storeCameraDimension(context, size)
        val fragment = fragment(CameraApp.launch(preview = true).get())
        CameraApp.tap(shutter(fragment))
        // Both conditions must hold: the preview flag and a drawable actually set on the photo
        // view.
        waitFor("the preview") { fragment.previewShown && fragment.photoView.drawable != null }
        return fragment
    }

    @Test
    fun photoPreviewSavesAtEverySize() {
        // withIndex pairs each size with how many JPEGs earlier rounds have already saved: the
        // first round is (0, 3) and the second is (1, 1). Files stay in place across rounds of one
        // test, so each round's count grows by one.
        for ((saved, size) in listOf(3, 1).withIndex()) {
            val fragment = previewPhoto(size)
            assertEquals(View.VISIBLE, fragment.quickPreview.visibility)
            // Before saving, the delete button wears the download icon, and clicking that same
            // button is what saves.
            assertEquals(R.drawable.download, art(deleteButton(fragment)))
            assertTrue(outputFiles("jpg").size == saved)

            // The wait needs both the new file on disk and the fragment's fileSaved flag.
            deleteButton(fragment).performClick()
            waitFor("the saved photo") { outputFiles("jpg").size == saved + 1 && fragment.fileSaved }
            assertEquals(R.drawable.checkmark, art(deleteButton(fragment)))
            // Each save is expected to hand exactly one path to the media scanner, so the
            // scanner's list tracks the file count.
            waitFor("the scan") { ShadowMediaScannerConnection.getSavedPaths().size == saved + 1 }
            // Back after a save only closes the preview: no dialog appears and the activity keeps
            // running.
            fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
            assertEquals(View.INVISIBLE, fragment.quickPreview.visibility)
            assertFalse(fragment.requireActivity().isFinishing)
        }
    }

    @Test
    fun backBeforeSavingAsksAndDiscards() {
        val fragment = previewPhoto(0)
        // Back with an unsaved preview raises the confirm dialog instead of leaving the screen.
        fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as com.jalvaria.customdialog.CustomNotification
        assertTrue(dialog.isShowing)
        assertEquals(context.getString(R.string.delete_dialog), dialog.textView.text.toString())
        // The dialog's delete discards the photo and closes both the dialog and the preview.
        dialog.delete.performClick()
        assertFalse(dialog.isShowing)
        assertEquals(View.INVISIBLE, fragment.quickPreview.visibility)
        // Waits a second so that a late write would have shown up before the folder is checked for
        // emptiness.
        settle(1000)
        assertTrue(outputFiles("jpg").isEmpty())

        // With the preview gone, a second back reaches the activity and finishes it.
        fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
        assertTrue(fragment.requireActivity().isFinishing)
    }

    @Test
    fun leavingRightAfterAPreviewPhotoIsSafe() {
        // The screen goes away 450 ms after the tap: without flash once the preview shows, before
        // its icons come back; with flash before the frame is grabbed, which then never happens
        for (flash in listOf(false, true)) {
            // Flash is a stored preference, so each round sets it before its own launch.
            SharedPreferencesHelper.storeFlashKey(context, flash)
            val controller = CameraApp.launch(preview = true)
            val fragment = fragment(controller.get())
            CameraApp.up(shutter(fragment), CameraApp.down(shutter(fragment)))
            // Posted on the main looper so the teardown lands partway through the capture, not
            // before or after it.
            Handler(Looper.getMainLooper()).postDelayed({ controller.pause().stop().destroy() }, 450)
            settle(1500)
            // Getting here without an exception is the main check; previewShown then records how
            // far the capture got, true without flash and false with it.
            assertEquals(!flash, fragment.previewShown)
        }
    }

    @Test
    fun videoPreviewPlaysThenSavesOrDiscards() {
        // One fragment serves both rounds, so the discard round starts from the state that the
        // save round left.
        val fragment = fragment(CameraApp.launch(preview = true).get())
        for (save in listOf(true, false)) {
            // Pressing and then releasing the shutter records a video here, as the mp4 checks
            // below show, rather than taking a photo.
            CameraApp.up(shutter(fragment), CameraApp.press(shutter(fragment)))
            waitFor("the preview video") { fragment.previewShown }
            // fileString names the recording being previewed: it must exist and sit outside the
            // output directory, so nothing is kept until the user chooses.
            val temporary = File(fragment.fileString)
            assertTrue(temporary.exists() && !temporary.parentFile!!.equals(MainActivity.getOutputDirectory(context)))
            assertEquals(View.VISIBLE, fragment.videoLayout.visibility)
            // The preview plays at once, so the VideoView's shadow is in the START state.
            assertTrue(shadowOf(fragment.requireView().findViewById<VideoView>(R.id.videoview)).currentVideoState == org.robolectric.shadows.ShadowVideoView.START)

            if (save) {
                // Saving puts exactly one mp4 in the output folder, and back then closes the
                // preview.
                deleteButton(fragment).performClick()
                assertEquals(1, outputFiles("mp4").size)
                fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
            } else {
                // Discarding goes through the back button and the confirm dialog's delete; the mp4
                // count stays at 1, the file from the save round.
                fragment.requireView().findViewById<ImageButton>(R.id.back_button).performClick()
                (ShadowDialog.getLatestDialog() as com.jalvaria.customdialog.CustomNotification).delete.performClick()
                assertEquals(1, outputFiles("mp4").size)
                // A photo taken after the discard, with the preview switch off, goes to the output folder
                fragment.requireView().findViewById<Switch>(R.id.preview).performClick()
                CameraApp.tap(shutter(fragment))
                waitFor("the photo in the output folder") { outputFiles("jpg").size == 1 }
            }
            // Either way the temporary recording is gone and the preview flag is cleared.
            assertFalse(temporary.exists())
            assertFalse(fragment.previewShown)
        }
    }

    @Test
    fun galleryPagesPhotosAndVideosNewestFirst() {
        // Files are written straight into the output directory before launch; their timestamp
        // names fix the gallery's order.
        val folder = MainActivity.getOutputDirectory(context)
        // The txt file checks that the gallery skips types other than jpg and mp4, which gives 2
        // pages, not 3.
        listOf("2020-01-01-00-00-00-000.jpg", "2021-01-01-00-00-00-000.mp4", "2022-01-01-00-00-00-000.txt")
            .forEach { File(folder, it).writeBytes(byteArrayOf(1, 2, 3)) }
        CameraApp.playable(File(folder, "2021-01-01-00-00-00-000.mp4"))
        val activity = CameraApp.launch().get()
        // The thumbnail opens the gallery here because the folder holds files (compare
        // thumbnailWithAnEmptyFolderStays).
        fragment(activity).thumbnail.performClick()
        settle(1000)

        val gallery = CameraApp.navHost(activity).childFragmentManager.primaryNavigationFragment as GalleryFragment
        val pager = gallery.requireView().findViewById<ViewPager>(R.id.photo_view_pager)
        assertEquals(2, pager.adapter!!.count)
        val pages = gallery.childFragmentManager.fragments.filterIsInstance<PhotoFragment>()
        // Each page's arguments carry its file name under "file_name"; the page whose name ends in
        // mp4 is the video page.
        val videoPage = pages.first { it.requireArguments().getString("file_name")!!.endsWith("mp4") }
        // Newest first: the 2021 video outranks the 2020 photo, so it is page 0 and the only
        // resumed page.
        assertEquals(0, pager.currentItem)
        assertEquals(videoPage, pages.first { it.isResumed })

        val view = videoPage.requireView()
        val videoView = view.findViewById<VideoView>(R.id.videoview)
        // The view's own player takes over from the one the page made, which is released
        val made = videoPage.mPlayer
        // Fires the VideoView's prepared callback by hand with a fresh player; the page's earlier
        // player must then be in the END state, which means released.
        shadowOf(videoView).onPreparedListener.onPrepared(MediaPlayer.create(context, Uri.parse(File(folder, "2021-01-01-00-00-00-000.mp4").path)))
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(made).state)
        view.findViewById<ImageButton>(R.id.play_btn).performClick()
        assertTrue(videoPage.isPlaying)
        assertEquals(View.VISIBLE, videoView.visibility)
        // Mute swaps the button art to the mute icon and sets volumeCheck.
        view.findViewById<ImageButton>(R.id.mute_btn).performClick()
        assertEquals(R.drawable.mute, art(videoPage.muteBtn))
        assertTrue(videoPage.volumeCheck)
        view.findViewById<ImageButton>(R.id.pause_btn).performClick()
        assertFalse(videoPage.isPlaying)

        // Moving to page 1 must load the photo into that page's ImageView.
        pager.currentItem = 1
        settle(500)
        val photoPage = pages.first { it != videoPage }
        waitFor("the photo") { photoPage.requireView().findViewById<ImageView>(R.id.imageview).drawable != null }
    }

    @Test
    fun thumbnailWithAnEmptyFolderStays() {
        // With no files in the folder, the thumbnail click leaves the camera fragment as the
        // primary destination.
        val activity = CameraApp.launch().get()
        fragment(activity).thumbnail.performClick()
        settle(500)
        assertTrue(CameraApp.navHost(activity).childFragmentManager.primaryNavigationFragment is CameraFragment)
    }
}

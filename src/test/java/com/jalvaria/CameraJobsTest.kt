/*
 * End-to-end tests of the camera screen. Each test launches the app through CameraApp and acts
 * through views, keys or gestures. It then checks the files in the output folder, the media
 * scanner, the torch history, stored preferences or the bound CameraX use cases. Captures complete
 * on other threads, so results are awaited with waitFor. Relaunching within a test checks that
 * settings persist across activity instances.
 */
package com.jalvaria

import android.Manifest
import android.view.KeyEvent
import android.view.Surface
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Switch
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.TorchState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jalvaria.CameraApp.boundCamera
import com.jalvaria.CameraApp.context
import com.jalvaria.CameraApp.fragment
import com.jalvaria.CameraApp.outputFiles
import com.jalvaria.CameraApp.settle
import com.jalvaria.CameraApp.waitFor
import com.jalvaria.utils.InitialAnimation
import com.jalvaria.utils.SharedPreferencesHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowMediaScannerConnection

/** The camera screen's jobs, driven from MainActivity as the app starts. */
@RunWith(RobolectricTestRunner::class)
class CameraJobsTest {

    /**
     * observeForever delivers the current state at once. The list therefore begins with the torch
     * state at the time of the call and then collects every later change.
     */
    private fun torchHistory(fragment: com.jalvaria.fragments.CameraFragment): List<Int> {
        val seen = mutableListOf<Int>()
        boundCamera(fragment).cameraInfo.torchState.observeForever { seen.add(it) }
        return seen
    }

    @Test
    fun previewIsBoundToTheStoredLensSizeAndQuality() {
        // Stored before launch, because the fragment reads them when it first binds.
        SharedPreferencesHelper.storeCameraDimension(context, 0)
        SharedPreferencesHelper.storeImageQuality(context, ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
        val fragment = fragment(CameraApp.launch(facing = CameraSelector.LENS_FACING_FRONT).get())

        assertEquals(CameraSelector.LENS_FACING_FRONT, boundCamera(fragment).lensFacing)
        val capture = CameraApp.field<ImageCapture>(fragment, "imageCapture")
        assertTrue(ProcessCameraProvider.getInstance(context).get().isBound(capture))
        assertEquals(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY, capture.captureMode)
        val metrics = context.resources.displayMetrics
        // The fragment keeps full width by half the display height; a 1080 by 1920 display gives
        // 1080 by 960.
        assertEquals(android.util.Size(metrics.widthPixels, metrics.heightPixels / 2), CameraApp.field(fragment, "screenSize"))
        // A preview bitmap as wide as the viewfinder shows that frames are reaching the view.
        assertEquals(fragment.viewFinder.width, fragment.viewFinder.bitmap!!.width)
    }

    @Test
    fun tapOnTheShutterTakesAPhotoEachTime() {
        val fragment = fragment(CameraApp.launch().get())
        val shutter = fragment.requireView().findViewById<ImageButton>(R.id.camera_capture_button)

        CameraApp.tap(shutter)
        // Waiting between the taps keeps the two captures apart, so the count shows that each tap
        // saved its own file.
        waitFor("the first photo") { outputFiles("jpg").size == 1 }
        CameraApp.tap(shutter)
        // A file can exist before its bytes are written, so this wait also requires a non-empty
        // length.
        waitFor("the second photo, written") { outputFiles("jpg").size == 2 && outputFiles("jpg").all { it.length() > 0 } }

        // Each saved photo is handed to the media scanner, one path per photo.
        waitFor("the scans") { ShadowMediaScannerConnection.getSavedPaths().size == 2 }
        waitFor("the thumbnail") { fragment.thumbnail.drawable != null }
    }

    @Test
    fun volumeKeysShootWithAndWithoutFlash() {
        val activity = CameraApp.launch().get()
        val fragment = fragment(activity)
        val torch = torchHistory(fragment)

        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))
        waitFor("a photo with flash") { outputFiles("jpg").size == 1 }
        waitFor("the torch to go off") { torch.last() == TorchState.OFF }
        // Volume down shoots with flash, which shows as the torch going OFF, ON, OFF around the
        // capture.
        assertEquals(listOf(TorchState.OFF, TorchState.ON, TorchState.OFF), torch)

        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        waitFor("a photo without flash") { outputFiles("jpg").size == 2 }
        // Volume up shoots without flash, so the torch history stays at three entries.
        assertEquals(3, torch.size)
    }

    @Test
    fun longPressRecordsUntilTheFingerLifts() {
        val fragment = fragment(CameraApp.launch().get())
        val shutter = fragment.requireView().findViewById<ImageButton>(R.id.camera_capture_button)

        val downTime = CameraApp.press(shutter)
        // press returns with the finger still down, so recording must already be true and the
        // timer overlay visible.
        assertTrue(fragment.recording)
        assertEquals(View.VISIBLE, fragment.chronoLayout.visibility)
        CameraApp.up(shutter, downTime)

        // The flag clears at once in onFingerUp, while the file arrives later.
        assertFalse(fragment.recording)
        waitFor("the video") { outputFiles("mp4").size == 1 }
        assertTrue(outputFiles("mp4")[0].length() > 0)
        assertEquals(View.INVISIBLE, fragment.chronoLayout.visibility)
        waitFor("the scan") { ShadowMediaScannerConnection.getSavedPaths().any { it.endsWith(".mp4") } }
    }

    @Test
    fun flashButtonSwitchesArtAndIsRestored() {
        var fragment = fragment(CameraApp.launch().get())
        fragment.requireView().findViewById<ImageButton>(R.id.camera_flash).performClick()
        assertEquals(R.drawable.ic_flash_on_24dp, artOf(fragment, R.id.camera_flash))
        assertTrue(SharedPreferencesHelper.getFlashKey(context))

        // After relaunch the stored flag alone restores the art. A second click turns the flash
        // off and stores false.
        fragment = fragment(CameraApp.relaunch().get())
        assertEquals(R.drawable.ic_flash_on_24dp, artOf(fragment, R.id.camera_flash))
        fragment.requireView().findViewById<ImageButton>(R.id.camera_flash).performClick()
        assertEquals(R.drawable.ic_flash_off_24dp, artOf(fragment, R.id.camera_flash))
        assertFalse(SharedPreferencesHelper.getFlashKey(context))
    }

    @Test
    fun flashOnTheFrontCameraLightsTheScreen() {
        val activity = CameraApp.launch(facing = CameraSelector.LENS_FACING_FRONT).get()
        val fragment = fragment(activity)
        // On the front lens, flashControl(true) shows flashLayout and raises window brightness to
        // 1f, the top of its 0 to 1 range. Passing false hides the layout again.
        fragment.flashControl(true)
        assertEquals(View.VISIBLE, fragment.flashLayout.visibility)
        assertEquals(1f, activity.window.attributes.screenBrightness)
        fragment.flashControl(false)
        assertEquals(View.INVISIBLE, fragment.flashLayout.visibility)
    }

    @Test
    fun switchButtonFlipsAndRebindsTheLens() {
        val fragment = fragment(CameraApp.launch().get())
        fragment.switchButton.performClick()
        // The button stays disabled during the rebind and is enabled again once 1700 ms of looper
        // time have passed.
        assertFalse(fragment.switchButton.isEnabled)
        settle(500)
        assertEquals(CameraSelector.LENS_FACING_FRONT, SharedPreferencesHelper.getCameraFacing(context))
        assertEquals(CameraSelector.LENS_FACING_FRONT, boundCamera(fragment).lensFacing)
        // Video capture is part of the new binding, not only the preview.
        assertTrue(ProcessCameraProvider.getInstance(context).get().isBound(fragment.videoCapture))
        settle(1200)
        assertTrue(fragment.switchButton.isEnabled)
    }

    @Test
    fun bottomSheetSpinnersAndSwitches() {
        var fragment = fragment(CameraApp.launch().get())
        val view = fragment.requireView()
        val sheet = BottomSheetBehavior.from(view.findViewById<View>(R.id.layoutBottomSheet))
        // The arrow row toggles the sheet. A second of looper time lets the sheet settle before
        // its state is read.
        view.findViewById<RelativeLayout>(R.id.arrowuplayout).performClick()
        settle(1000)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.state)
        view.findViewById<RelativeLayout>(R.id.arrowuplayout).performClick()
        settle(1000)
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.state)

        pick(fragment.spinner, 1)
        assertEquals(1, SharedPreferencesHelper.getCameraDimension(context))
        // Picking the second size sets the viewfinder height to the flashLayout height divided by
        // 1.6, truncated, so 1000 px gives 625. That height is stored as well.
        assertEquals((fragment.flashLayout.height / 1.6).toInt(), fragment.viewFinder.layoutParams.height)
        assertEquals(fragment.viewFinder.layoutParams.height, SharedPreferencesHelper.getViewHeight(context))
        pick(fragment.qualitySpinner, ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
        // The quality spinner's positions equal ImageCapture's capture mode constants, so the
        // position picked is the mode that gets bound.
        assertEquals(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY, CameraApp.field<ImageCapture>(fragment, "imageCapture").captureMode)

        view.findViewById<Switch>(R.id.show_icons).performClick()
        // Switching the icons off removes the shutter button entirely, leaving the gestures on the
        // camera surface.
        assertEquals(View.GONE, view.findViewById<View>(R.id.camera_capture_button).visibility)
        view.findViewById<Switch>(R.id.preview).performClick()
        assertTrue(fragment.isPreview)

        // After relaunch, everything is read back from preferences.
        fragment = fragment(CameraApp.relaunch().get())
        assertEquals(1, fragment.spinner.selectedItemPosition)
        assertEquals(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY, fragment.qualitySpinner.selectedItemPosition)
        assertFalse(SharedPreferencesHelper.getShowIcons(context))
        assertTrue(SharedPreferencesHelper.getPreview(context))
    }

    @Test
    fun gesturesWithIconsHidden() {
        // With icons hidden, the camera container acts as the shutter. A tap or double tap takes a
        // photo, a long press records, a vertical drag zooms and a horizontal swipe switches the
        // lens.
        val fragment = fragment(CameraApp.launch(showIcons = false).get())
        val surface = fragment.requireView().findViewById<View>(R.id.camera_container)
        val torch = torchHistory(fragment)

        CameraApp.tap(surface)
        waitFor("a photo by tap") { outputFiles("jpg").size == 1 }
        CameraApp.doubleTap(surface)
        waitFor("a photo by double tap") { outputFiles("jpg").size == 2 }
        assertTrue(torch.contains(TorchState.ON))

        CameraApp.up(surface, CameraApp.press(surface))
        waitFor("a video by long press") { outputFiles("mp4").size == 1 }
        // With an 800 ms hold, the second touch of the double tap becomes a long press, which
        // records video.
        CameraApp.doubleTap(surface, hold = 800)
        waitFor("a video by long double tap") { outputFiles("mp4").size == 2 }

        CameraApp.scroll(surface, -200f)
        assertTrue(boundCamera(fragment).cameraInfo.zoomState.value!!.linearZoom > 0f)

        // A 400 px swipe to the right at about 8 px per ms moves from the back lens to the front
        // lens.
        CameraApp.swipe(surface, 400f)
        assertEquals(CameraSelector.LENS_FACING_FRONT, boundCamera(fragment).lensFacing)
    }

    @Test
    fun withIconsShownOnlyPinchWorks() {
        // With icons shown, taps and swipes on the surface must do nothing. The second of looper
        // time gives any stray capture time to appear before the check.
        val fragment = fragment(CameraApp.launch(showIcons = true).get())
        val surface = fragment.requireView().findViewById<View>(R.id.camera_container)

        CameraApp.tap(surface)
        CameraApp.swipe(surface, 400f)
        settle(1000)
        assertTrue(outputFiles("jpg").isEmpty())
        assertEquals(CameraSelector.LENS_FACING_BACK, boundCamera(fragment).lensFacing)

        // Spreading the fingers from 200 to 400 px apart doubles the span, which must raise the
        // zoom ratio above 1.
        CameraApp.pinch(surface, 200f, 400f)
        assertTrue(boundCamera(fragment).cameraInfo.zoomState.value!!.zoomRatio > 1f)
    }

    @Test
    fun firstStartGuideShowsOnce() {
        var activity = CameraApp.launch(guideSeen = false).get()
        // The guide is a dialog fragment tagged InitialAnimation. Its seen flag is stored as soon
        // as it shows.
        val guide = activity.supportFragmentManager.findFragmentByTag("InitialAnimation") as InitialAnimation
        assertTrue(guide.dialog!!.isShowing)
        assertTrue(SharedPreferencesHelper.getStartGuide(context))
        guide.requireView().findViewById<View>(R.id.xback).performClick()
        settle(500)
        assertFalse(guide.dialog?.isShowing ?: false)
        // Once the guide is closed, the window must not keep FLAG_NOT_FOCUSABLE, which would stop
        // it taking key input such as the volume shutter.
        assertEquals(0, activity.window.attributes.flags and android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

        activity = CameraApp.relaunch().get()
        assertNull(activity.supportFragmentManager.findFragmentByTag("InitialAnimation"))
    }

    @Test
    fun resumeReplaysTheStoredClipAndChecksPermissions() {
        // The clip's contents do not matter; only its path is stored and handed to the VideoView.
        val clip = java.io.File(context.cacheDir, "clip.mp4").apply { writeText("clip") }
        SharedPreferencesHelper.storeFilePath(context, clip.absolutePath)
        // Pausing and resuming with preview on reloads the stored path into the video view and
        // starts it.
        val controller = CameraApp.launch(preview = true).pause().resume()
        val videoView = fragment(controller.get()).requireView().findViewById<android.widget.VideoView>(R.id.videoview)
        assertEquals(clip.absolutePath, shadowOf(videoView).videoURIString)
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(videoView).currentVideoState)

        // Once camera permission is denied, the next resume must return to the permissions screen.
        shadowOf(context).denyPermissions(Manifest.permission.CAMERA)
        controller.pause().resume()
        settle(1000)
        val host = controller.get().supportFragmentManager.findFragmentById(R.id.fragment_container) as NavHostFragment
        assertEquals(R.id.permissions_fragment, host.navController.currentDestination!!.id)
    }

    @Test
    fun rotationReachesTheCaptureUseCase() {
        val sensors = shadowOf(context.getSystemService(android.hardware.SensorManager::class.java))
        // Orientation listeners register only when an accelerometer exists, and the listener
        // counts below depend on that.
        sensors.addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER))
        val controller = CameraApp.launch()
        val fragment = fragment(controller.get())
        // A display rotation must reach ImageCapture's target rotation within 100 ms of looper
        // time.
        ShadowDisplay.getDefaultDisplay().let { shadowOf(it).setRotation(Surface.ROTATION_90) }
        settle(100)
        assertEquals(Surface.ROTATION_90, CameraApp.field<ImageCapture>(fragment, "imageCapture").targetRotation)

        // Each rebind keeps one orientation listener, and none outlives the view
        fragment.switchButton.performClick()
        settle(1500)
        assertEquals(1, sensors.listeners.size)
        // Destroying the activity must remove the last listener.
        controller.pause().stop().destroy()
        assertEquals(0, sensors.listeners.size)
    }

    private fun artOf(fragment: com.jalvaria.fragments.CameraFragment, id: Int) =
        shadowOf(fragment.requireView().findViewById<ImageButton>(id).drawable).createdFromResId

    /** Touches the spinner, as a user opening it does, then picks the entry */
    private fun pick(spinner: Spinner, position: Int) {
        spinner.dispatchTouchEvent(CameraApp.event(android.view.MotionEvent.ACTION_DOWN, android.os.SystemClock.uptimeMillis()))
        spinner.setSelection(position)
        settle(1000)
    }
}

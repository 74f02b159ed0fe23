/*
 * Drives the app in Robolectric tests. It stores settings, grants permissions, starts MainActivity
 * from the package's launch intent, and runs the paused main looper so navigation and camera
 * binding finish. Reflection reads CameraFragment's private fields. The gesture helpers build
 * MotionEvents with chosen times and positions, so that detection by timing and distance behaves
 * as it would with a finger. After any action the caller must advance the looper with settle or
 * waitFor, because posted work runs only then.
 */
package com.jalvaria

import android.Manifest
import android.app.Application
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.jalvaria.fragments.CameraFragment
import com.jalvaria.utils.SharedPreferencesHelper
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/** Starts the app from its launcher as Android does and drives it as a user would. */
object CameraApp {
    /**
     * A getter, so each access returns the current test's application rather than one kept from an
     * earlier test.
     */
    val context: Application get() = ApplicationProvider.getApplicationContext()

    fun grantPermissions() = shadowOf(context).grantPermissions(
        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /** Launches MainActivity with the given stored settings; the guide counts as seen unless asked. */
    fun launch(
        guideSeen: Boolean = true, showIcons: Boolean = true, preview: Boolean = false,
        facing: Int = CameraSelector.LENS_FACING_BACK, grant: Boolean = true
    ): ActivityController<MainActivity> {
        if (grant) grantPermissions()
        // With guideSeen false nothing is written, so the first-start guide shows as it would on a
        // new install.
        if (guideSeen) SharedPreferencesHelper.storeStartGuide(context, true)
        SharedPreferencesHelper.storeShowIcons(context, showIcons)
        SharedPreferencesHelper.storePreview(context, preview)
        SharedPreferencesHelper.storeCameraFacing(context, facing)
        return relaunch()
    }

    fun relaunch(): ActivityController<MainActivity> {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // Two seconds of looper time let the permissions screen navigate on and the camera bind
        // before callers look for CameraFragment.
        settle(2000)
        return controller
    }

    fun fragment(activity: MainActivity): CameraFragment = (activity.supportFragmentManager
        .findFragmentById(R.id.fragment_container) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment as CameraFragment

    fun navHost(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as NavHostFragment

    /** The stand-in camera that the fragment's use cases are bound to */
    fun boundCamera(fragment: CameraFragment): Camera = field(fragment, "camera")

    /**
     * getDeclaredField sees only fields declared on CameraFragment itself. Because of the
     * unchecked cast, a wrong T fails where the value is used, not here.
     */
    fun <T> field(fragment: CameraFragment, name: String): T =
        @Suppress("UNCHECKED_CAST")
        (CameraFragment::class.java.getDeclaredField(name).apply { isAccessible = true }.get(fragment) as T)

    fun settle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Runs the main looper until the background work of a capture has come back */
    fun waitFor(what: String, condition: () -> Boolean) {
        // 200 rounds allow up to 10 s of looper time and at least 2 s of real time. The sleep lets
        // work on other threads finish and post its result back.
        repeat(200) {
            if (condition()) return
            settle(50)
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /** Lets Robolectric's MediaPlayer open this file, as a device plays a real clip */
    fun playable(file: File) {
        // A 1000 ms clip that prepares with no delay.
        val info = ShadowMediaPlayer.MediaInfo(1000, 0)
        // The clip is registered under both its Uri and its plain path, so either way of opening
        // the file finds it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(file)), info)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), info)
    }

    fun outputFiles(extension: String): List<File> =
        MainActivity.getOutputDirectory(context).listFiles()!!.filter { it.extension == extension }

    /**
     * Every event of one gesture shares its downTime, which ties the moves and ups to the down
     * that began them.
     */
    fun event(action: Int, downTime: Long, x: Float = 100f, y: Float = 300f, eventTime: Long = SystemClock.uptimeMillis()): MotionEvent =
        MotionEvent.obtain(downTime, eventTime, action, x, y, 0)

    fun down(view: View): Long {
        val downTime = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, downTime))
        return downTime
    }

    fun up(view: View, downTime: Long) {
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, downTime))
    }

    /**
     * 50 ms held is too short for a long press. The 400 ms after lifting lets a delayed single-tap
     * confirmation fire.
     */
    fun tap(view: View) {
        val downTime = down(view)
        settle(50)
        up(view, downTime)
        settle(400)
    }

    /**
     * The second down lands 100 ms after the first up. A long hold turns that second touch into a
     * long press.
     */
    fun doubleTap(view: View, hold: Long = 50) {
        val first = down(view)
        settle(50)
        up(view, first)
        settle(100)
        val second = down(view)
        settle(hold)
        up(view, second)
        settle(400)
    }

    /** Presses until the long press fires; the finger stays down */
    fun press(view: View): Long {
        val downTime = down(view)
        // 800 ms is past the long-press delay, so onLongTap has already run when this returns.
        settle(800)
        return downTime
    }

    /** A quick horizontal move, the swipe that GestureHelper reads as a fling */
    fun swipe(view: View, dx: Float) {
        val start = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, start, 200f, 300f, start))
        // Four moves 10 ms apart. With dx 400 they visit x 300, 400, 500 and 600, and the finger
        // lifts 50 ms after the down, about 8 px per ms.
        for (step in 1..4) view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, start, 200f + dx * step / 4, 300f, start + step * 10))
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, start, 200f + dx, 300f, start + 50))
        settle(400)
    }

    /** A slow vertical drag, read as scroll steps */
    fun scroll(view: View, dy: Float) {
        val start = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, start, 200f, 400f, start))
        // Five moves 200 ms apart keep the drag slow. With dy −200 they visit y 360, 320, 280, 240
        // and 200 over 1.2 s.
        for (step in 1..5) view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, start, 200f, 400f + dy * step / 5, start + step * 200))
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, start, 200f, 400f + dy, start + 1200))
        settle(400)
    }

    /** Two fingers moving apart from one span to another */
    fun pinch(view: View, fromSpan: Float, toSpan: Float) {
        val start = SystemClock.uptimeMillis()
        val properties = Array(2) { i -> MotionEvent.PointerProperties().apply { id = i; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        // The fingers sit at 200 − span/2 and 200 + span/2 on one row, so their distance equals
        // span. A span of 200 places them at 100 and 300.
        fun coords(span: Float) = Array(2) { i -> MotionEvent.PointerCoords().apply { x = 200f + (i - 0.5f) * span; y = 300f; pressure = 1f; size = 1f } }
        fun send(action: Int, pointers: Int, span: Float, time: Long) = view.dispatchTouchEvent(
            MotionEvent.obtain(start, time, action, pointers, properties, coords(span), 0, 0, 1f, 1f, 0, 0, 0, 0)
        )
        // Pointer index 1 in the action's index bits marks the second finger landing.
        val second = MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
        send(MotionEvent.ACTION_DOWN, 1, fromSpan, start)
        send(second, 2, fromSpan, start + 10)
        for (step in 1..5) send(MotionEvent.ACTION_MOVE, 2, fromSpan + (toSpan - fromSpan) * step / 5, start + 10 + step * 20)
        send(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, toSpan, start + 130)
        send(MotionEvent.ACTION_UP, 1, toSpan, start + 140)
        settle(400)
    }
}

/*
 * Pins down small rules that the app's larger flows rely on: retry counts, aspect ratio choice,
 * gesture thresholds, stored-setting defaults, the file whitelist, keeping or dropping a video,
 * and how a gallery page picks image or video views. Private CameraFragment methods are reached by
 * reflection on a plain CameraFragment() that is never attached, so this route suits only methods
 * that need no view. Each test feeds literal inputs and compares the outputs, so a changed
 * threshold or rule fails here directly instead of somewhere deep in a flow.
 */
package com.jalvaria

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.camera.core.AspectRatio
import com.jalvaria.fragments.CameraFragment
import com.jalvaria.fragments.PhotoFragment
import com.jalvaria.fragments.WhitelistFileFilter
import com.jalvaria.utils.GestureHelper
import com.jalvaria.utils.SharedPreferencesHelper
import com.jalvaria.utils.saveVideo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.nio.file.Files

/** The rules that the jobs rest on, where a fault would hide. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Test
    fun runWithRetryTriesFiveTimesAndOnlyForItsExceptionClass() {
        // Reflection names the exact parameter types (Runnable, Class), so a changed signature
        // makes getDeclaredMethod throw NoSuchMethodException rather than fail an assertion.
        val retry = CameraFragment::class.java.getDeclaredMethod("runWithRetry", Runnable::class.java, Class::class.java)
            .apply { isAccessible = true }
        // Returns how many times the runnable ran and what escaped; Method.invoke wraps anything
        // thrown in InvocationTargetException, so the real exception is unwrapped.
        fun runs(failures: Int, thrown: () -> Exception): Pair<Int, Throwable?> {
            var count = 0
            val error = try {
                retry.invoke(CameraFragment(), Runnable { if (++count <= failures) throw thrown() }, IllegalStateException::class.java)
                null
            } catch (e: InvocationTargetException) {
                e.targetException
            }
            return count to error
        }
        // Two failures then a success: three runs and nothing escapes.
        assertEquals(3 to null, runs(2) { IllegalStateException() })
        // Endless failures of the retried class stop at five runs, and the last exception escapes
        // unchanged, message included.
        runs(9) { IllegalStateException("always") }.let { assertEquals(5, it.first); assertEquals("always", it.second!!.message) }
        // An exception of another class is not retried: one run, and it is thrown as is.
        runs(9) { IllegalArgumentException() }.let { assertEquals(1, it.first); assertTrue(it.second is IllegalArgumentException) }
    }

    @Test
    fun aspectRatioPicksTheNearestOfFourToThreeAndSixteenToNine() {
        val ratio = CameraFragment::class.java.getDeclaredMethod("aspectRatio", Int::class.java, Int::class.java)
            .apply { isAccessible = true }
        // 2340 / 1080 ≈ 2.17 lies 0.39 from 16:9 (1.78) and 0.83 from 4:3 (1.33), so the answer is
        // 16:9; swapping width and height must not change it.
        assertEquals(AspectRatio.RATIO_16_9, ratio.invoke(CameraFragment(), 1080, 2340))
        assertEquals(AspectRatio.RATIO_16_9, ratio.invoke(CameraFragment(), 2340, 1080))
        assertEquals(AspectRatio.RATIO_4_3, ratio.invoke(CameraFragment(), 1080, 1440))
        // 1500 / 1000 = 1.5 lies 0.17 from 4:3 and 0.28 from 16:9, so the answer is 4:3; 1440 /
        // 1080 above is exactly 4:3.
        assertEquals(AspectRatio.RATIO_4_3, ratio.invoke(CameraFragment(), 1000, 1500))
    }

    @Test
    fun gestureThresholds() {
        val seen = mutableListOf<String>()
        val helper = object : GestureHelper(CameraApp.context) {
            override fun onSwipeLeft() { seen.add("left") }
            override fun onSwipeRight() { seen.add("right") }
            override fun onScrollUp(px: Int) { seen.add("up $px") }
            override fun onScrollDown(px: Int) { seen.add("down $px") }
        }
        val view = View(CameraApp.context)
        // Each drag is one down at (200, 400), four moves at quarter steps of distance and time,
        // and an up at the full offset, all stamped from one start so that the helper sees the
        // given duration.
        fun drag(dx: Float, dy: Float, millis: Long) {
            val start = SystemClock.uptimeMillis()
            fun send(action: Int, part: Float, time: Long) =
                helper.onTouch(view, MotionEvent.obtain(start, start + time, action, 200f + dx * part, 400f + dy * part, 0))
            send(MotionEvent.ACTION_DOWN, 0f, 0)
            for (step in 1..4) send(MotionEvent.ACTION_MOVE, step / 4f, millis * step / 4)
            send(MotionEvent.ACTION_UP, 1f, millis)
        }
        // 90 px in 40 ms is expected to give no swipe, while 150 px either way does, left for
        // negative dx.
        drag(90f, 0f, 40)
        drag(-150f, 0f, 40)
        drag(150f, 0f, 40)
        // Scroll entries carry a space and a pixel count, so filtering on the space keeps only the
        // swipes.
        assertEquals(listOf("left", "right"), seen.filter { !it.contains(" ") })
        seen.clear()
        // 40 px up over 2 s, in 10 px steps every 500 ms, gives no swipe and three scroll-up calls
        // of 8, 12 and 16 px.
        drag(0f, -40f, 2000)
        assertEquals(listOf("up 8", "up 12", "up 16"), seen)
    }

    @Test
    fun storedSettingsDefaults() {
        val context = CameraApp.context
        // On fresh preferences, every flag reads false and every number reads 0 when nothing was
        // stored.
        assertFalse(SharedPreferencesHelper.getFlashKey(context))
        assertEquals(0, SharedPreferencesHelper.getCameraFacing(context))
        assertFalse(SharedPreferencesHelper.getShowIcons(context))
        assertFalse(SharedPreferencesHelper.getPreview(context))
        assertEquals(0, SharedPreferencesHelper.getCameraDimension(context))
        assertEquals(0, SharedPreferencesHelper.getImageQuality(context))
        assertEquals(0, SharedPreferencesHelper.getViewHeight(context))
        assertFalse(SharedPreferencesHelper.getStartGuide(context))
        // Storing and then deleting must leave no value at all: null, not an empty string.
        SharedPreferencesHelper.storeFilePath(context, "/a.mp4")
        SharedPreferencesHelper.deleteFilePath(context)
        assertNull(SharedPreferencesHelper.getFilePath(context))
    }

    @Test
    fun whitelistTakesJpgAndMp4InAnyCase() {
        // The extension matches case-insensitively after a dot: jpeg and png fail, and a name that
        // is only "jpg", with no dot, fails too.
        assertEquals(listOf(true, true, true, false, false, false),
            listOf("a.jpg", "b.JPG", "c.mp4", "d.png", "e.jpeg", "jpg").map { WhitelistFileFilter.accept(File(it)) })
    }

    @Test
    fun saveVideoCopiesOrDeletes() {
        // A fresh temp directory keeps these cases away from files left by earlier runs.
        val folder = Files.createTempDirectory("videos").toFile()
        val source = File(folder, "a.mp4").apply { writeText("clip") }
        // Keeping moves the file: the source is gone and the target holds its content.
        saveVideo(source, File(folder, "kept.mp4"), true)
        assertFalse(source.exists())
        assertEquals("clip", File(folder, "kept.mp4").readText())

        source.writeText("clip")
        // Dropping deletes the source and writes nothing at the target.
        saveVideo(source, File(folder, "dropped.mp4"), false)
        assertFalse(source.exists() || File(folder, "dropped.mp4").exists())

        source.writeText("clip")
        // Keeping onto a name that already exists must throw and leave the source in place, so a
        // failed save loses nothing. The caught type is Kotlin's default-imported
        // kotlin.io.FileAlreadyExistsException, not java.nio.file's.
        try {
            saveVideo(source, File(folder, "kept.mp4"), true)
            fail("overwrote a saved video")
        } catch (expected: FileAlreadyExistsException) {
            assertTrue(source.exists())
        }
    }

    @Test
    fun photoFragmentShowsJpgAsImageAndMp4AsVideo() {
        // A set-up MainActivity hosts each page. Pages are added over android.R.id.content with
        // commitNow, so their views exist when show returns.
        val activity = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val folder = Files.createTempDirectory("media").toFile()
        fun show(name: String): View {
            val page = PhotoFragment.create(File(folder, name).apply { writeBytes(byteArrayOf(1)); CameraApp.playable(this) })
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
            return page.requireView()
        }
        show("a.jpg").let {
            assertEquals(View.VISIBLE, it.findViewById<ImageView>(R.id.imageview).visibility)
            assertEquals(View.INVISIBLE, it.findViewById<RelativeLayout>(R.id.videolayout).visibility)
        }
        show("b.mp4").let {
            assertEquals(View.INVISIBLE, it.findViewById<ImageView>(R.id.imageview).visibility)
            assertEquals(View.VISIBLE, it.findViewById<View>(R.id.play_btn).visibility)
        }
        show("c.JPG").let {
            assertEquals(View.VISIBLE, it.findViewById<RelativeLayout>(R.id.videolayout).visibility)
            assertEquals(View.INVISIBLE, it.findViewById<View>(R.id.play_btn).visibility)
        }
    }
}

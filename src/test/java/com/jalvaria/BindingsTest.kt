/*
 * Robolectric checks of the generated view bindings and of how MyVideoView measures itself. Each
 * binding is inflated, and every field is checked to sit under its expected parent. A layout
 * missing a view must fail binding with that view's resource name. MyVideoView must keep a video's
 * aspect ratio within the space it is offered.
 */
package com.jalvaria

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import com.jalvaria.databinding.InitAnimationBinding
import com.jalvaria.databinding.LayoutBottomSheetBinding
import com.jalvaria.databinding.MainActivityBinding
import com.jalvaria.databinding.QuickPreviewBinding
import com.jalvaria.databinding.SpinnerLayoutBinding
import com.jalvaria.databinding.VideoViewBinding
import com.jalvaria.utils.MyVideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The view bindings against their layouts, and MyVideoView's measure. */
@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    /**
     * Inflating through AppTheme lets theme attributes in the layouts resolve without an activity.
     */
    private val inflater = LayoutInflater.from(ContextThemeWrapper(CameraApp.context, R.style.AppTheme))

    @Test
    fun eachBindingBindsEveryViewOfItsLayout() {
        with(InitAnimationBinding.inflate(inflater)) {
            listOf(animationView, animationView1, animationView2, animationView3, animationView4, animationView5, xback)
                .forEach { assertSame(root, it.parent) }
        }
        with(LayoutBottomSheetBinding.inflate(inflater)) {
            assertSame(root, layoutBottomSheet)
            assertEquals(R.id.show_icons, showIcons.id)
            listOf(arrowup, cameraDimensions, imageQuality, preview).forEach { assertTrue(it.parent is ViewGroup) }
            assertSame(userlayout, showIcons.parent)
            assertSame(arrowuplayout, arrowup.parent)
        }
        with(MainActivityBinding.inflate(inflater)) {
            listOf(cameraCaptureButton, previewView, tabLayout, zoomSeekBar).forEach { assertSame(root, it.parent) }
        }
        with(QuickPreviewBinding.inflate(inflater)) {
            assertEquals(R.id.delete_button, deleteButton.id)
            assertSame(quickImageLayout, photoView.parent)
            // videoLayout is the nested binding of an included layout, so its root hangs directly
            // off the preview root.
            assertSame(root, videoLayout.root.parent)
            assertSame(videoLayout.videolayout, videoLayout.videoview.parent)
            listOf(backButton, shareButton).forEach { assertSame(root, it.parent) }
        }
        with(VideoViewBinding.inflate(inflater)) {
            listOf(muteBtn, pauseBtn, playBtn, thumbnailimage, videolayout).forEach { assertSame(root, it.parent) }
        }
        assertTrue(SpinnerLayoutBinding.inflate(inflater).root.text.isEmpty())
    }

    @Test
    fun aMissingViewIsReportedByName() {
        val root = inflater.inflate(R.layout.video_view, null) as ViewGroup
        // Removing pause_btn before bind leaves a layout without that id.
        root.removeView(root.findViewById<View>(R.id.pause_btn))
        try {
            VideoViewBinding.bind(root)
            fail("bound a layout without pause_btn")
        } catch (missing: NullPointerException) {
            // The message carries the full resource name, package:id/name, so the failure names
            // the exact view.
            assertEquals("Missing required view with ID: com.jalvaria:id/pause_btn", missing.message)
        }
    }

    @Test
    fun myVideoViewKeepsTheVideosAspectRatio() {
        // Width is fixed with EXACTLY while height is only capped with AT_MOST, which leaves the
        // view free to choose its height. A zero video size skips setVideoSize.
        fun measure(videoWidth: Int, videoHeight: Int, width: Int, height: Int) = MyVideoView(CameraApp.context).run {
            if (videoWidth > 0) setVideoSize(videoWidth, videoHeight)
            measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST))
            measuredWidth to measuredHeight
        }
        // A 1920 by 1080 video in a 1080-wide view gives a height of 1080 × 1080 / 1920 = 607.5,
        // truncated to 607.
        assertEquals(1080 to 607, measure(1920, 1080, 1080, 1920))
        // A portrait 1080 by 1920 video capped at 1080 tall shrinks the width instead, to 1080 ×
        // 1080 / 1920 = 607.
        assertEquals(607 to 1080, measure(1080, 1920, 1080, 1080))
        // With no video size the view takes all the space it is offered.
        assertEquals(1080 to 1920, measure(0, 0, 1080, 1920))
    }
}

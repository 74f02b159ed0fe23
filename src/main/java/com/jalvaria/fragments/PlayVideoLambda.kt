/*
 * Sets up and starts looping playback of a video file in the VideoView passed to invoke. When the
 * stored camera dimension is 3, the prepared callback resizes the view to a 2:3 portrait box sized
 * from the screen.
 */
package com.jalvaria.fragments

import android.media.MediaPlayer
import android.widget.VideoView
import com.jalvaria.R
import com.jalvaria.utils.SharedPreferencesHelper
import java.io.File

class PlayVideoLambda(private val fragment: CameraFragment, private val file: File) : Function1<VideoView, Unit> {
    override fun invoke(it: VideoView) {
        it.requestFocus()
        it.setVideoURI(fragment.getMedia(file.absolutePath))
        it.setZOrderOnTop(true)
        it.setZOrderMediaOverlay(true)

        // Looping, focus and bringing the view to the front happen only here, after start below
        // has already been called.
        it.setOnPreparedListener(MediaPlayer.OnPreparedListener {
            if (it != null) {
                if (SharedPreferencesHelper.getCameraDimension(fragment.context) == 3) {
                    val width = fragment.resources.displayMetrics.widthPixels
                    val height = fragment.resources.displayMetrics.heightPixels
                    val deviceRatio: Float = height.toFloat() / width
                    val videoView = fragment.requireView().findViewById<VideoView>(R.id.videoview)
                    val layoutParams = videoView.layoutParams
                    // Fit a 2:3 video inside the screen
                    if(1.5f < deviceRatio) {
                        layoutParams.height = height
                        layoutParams.width = (height.toFloat() / 1.5f).toInt()
                    } else {
                        layoutParams.width = width
                        layoutParams.height = (width.toFloat() * 1.5f).toInt()
                    }
                    fragment.requireView().findViewById<VideoView>(R.id.videoview).layoutParams = layoutParams
                }
                fragment.requireView().findViewById<VideoView>(R.id.videoview).bringToFront()
                fragment.requireView().findViewById<VideoView>(R.id.videoview).isFocusable = true
                it.isLooping = true
            }
        })
        it.start()
    }
}

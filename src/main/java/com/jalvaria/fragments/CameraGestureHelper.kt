/*
 * Maps touch gestures on the camera screen to CameraFragment actions, but mostly only while
 * SharedPreferencesHelper.getShowIcons returns false: swipes switch camera, taps take a photo,
 * long presses start video and scrolls zoom. Most overrides also call the GestureHelper base.
 * Recording state is shared through fragment.recording, which long presses set and a lifted finger
 * clears.
 */
package com.jalvaria.fragments

import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.jalvaria.utils.GestureHelper
import com.jalvaria.utils.SharedPreferencesHelper

class CameraGestureHelper(private val activity: FragmentActivity, context: Context, private val fragment: CameraFragment, private val scaleGestureDetector: ScaleGestureDetector): GestureHelper(context) {
    override fun onSwipeRight() {
        super.onSwipeRight()
        if(!SharedPreferencesHelper.getShowIcons(fragment.activity)) fragment.switchCam()
    }

    override fun onSwipeLeft() {
        super.onSwipeLeft()
        if(!SharedPreferencesHelper.getShowIcons(fragment.activity)) {
            fragment.switchCam()
        }
    }

    /**
     * Unlike most handlers here, this one does not check getShowIcons; it acts only if a recording
     * is running, stopping capture, the chronometer and the timer layout.
     */
    override fun onFingerUp() {
        if (fragment.recording) {
            fragment.videoCapture.stopRecording()
            fragment.recording = false
            fragment.chrono.stop()
            fragment.toggleAnimation(false, Gravity.END, fragment.chronoLayout)
        }
        super.onFingerUp()
    }

    /**
     * A long tap records without flash and a long double tap with flash; the recording flag keeps
     * a second recording from starting while one runs.
     */
    override fun onLongTap() {
        if(!SharedPreferencesHelper.getShowIcons(fragment.activity)) {
            fragment.flashEnabled = false
            if (!fragment.recording) {
                fragment.recordVideo()
                fragment.recording = true
            }
        }
        super.onLongTap()
    }


    override fun onLongDoubleTap() {
        if(!SharedPreferencesHelper.getShowIcons(fragment.activity)) {
            fragment.flashEnabled = true
            if (!fragment.recording) {
                fragment.recordVideo()
                fragment.recording = true
            }
        }
        super.onLongDoubleTap()
    }

    override fun onDoubleTap() {
        super.onDoubleTap()
        if(!SharedPreferencesHelper.getShowIcons(fragment.activity)) {
            fragment.flashEnabled = true
            fragment.preSnap()
        }
    }

    /**
     * Differs from onDoubleTap only in the flash flag, and does not call the base implementation.
     */
    override fun onSingleTapConfirmed() {
        if(!SharedPreferencesHelper.getShowIcons(fragment.activity)) {
            fragment.flashEnabled = false
            fragment.preSnap()

        }
    }

    override fun onScrollUp(distance: Int) {
        if(!SharedPreferencesHelper.getShowIcons(fragment.activity)) {
            fragment.updateZoom(distance)
        }
        super.onScrollUp(distance)
    }

    override fun onScrollDown(distance: Int) {
        if(!SharedPreferencesHelper.getShowIcons(fragment.activity)) {
            fragment.updateZoom(distance)
        }
        super.onScrollDown(distance)
    }

    /**
     * On ACTION_UP a recording is ended only when getShowIcons is false, and pinch events reach
     * the scale detector only while not recording.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if(event.action == MotionEvent.ACTION_UP) {
            if (!SharedPreferencesHelper.getShowIcons(fragment.activity)) {
                onFingerUp()
            }
        }
        if(!fragment.recording) scaleGestureDetector.onTouchEvent(event)
        return super.onTouch(v, event)
    }
}

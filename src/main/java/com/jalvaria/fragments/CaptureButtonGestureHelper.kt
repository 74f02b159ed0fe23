/*
 * Maps touches on the capture button to CameraFragment actions: a single tap takes a photo, a held
 * press records, and vertical scrolls zoom. The fragment's recording flag is the state these
 * handlers share. onLongTap sets it, and onFingerUp stops the recording and clears it, so the flag
 * decides whether a release has anything to stop. onTouch sees every event first, mirrors the
 * pressed state, and passes each event on to GestureHelper for detection.
 */
package com.jalvaria.fragments

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import androidx.fragment.app.FragmentActivity
import com.jalvaria.R
import com.jalvaria.utils.GestureHelper
import com.jalvaria.utils.SharedPreferencesHelper

/**
 * Long press records video, lifting the finger stops it, a single tap takes a photo, and vertical
 * scrolls zoom.
 */
class CaptureButtonGestureHelper(private val activity: FragmentActivity, context: Context, private val fragment: CameraFragment, private val controls: View) : GestureHelper(
        context
) {

    override fun onFingerUp() {

        // Stopping is tied to the finger lifting, so video records only while the button is held.
        if (fragment.recording) {
            fragment.videoCapture.stopRecording()
            // The timer overlay hides and the shutter art returns to idle only when a recording
            // was running.
            fragment.chronoLayout.visibility = View.INVISIBLE
            // view!! throws if the fragment's view is already gone.
            fragment.view!!.findViewById<ImageButton>(R.id.camera_capture_button)
                    .setBackgroundResource(R.drawable.ic_shutter)
            fragment.recording = false
            fragment.chrono.stop()
        }
        super.onFingerUp()
    }

    override fun onLongTap() {

        // The flash setting is read again from preferences before each recording and each tap.
        if (!fragment.recording) {
            fragment.flashEnabled=SharedPreferencesHelper.getFlashKey(fragment.context)
            fragment.view!!.findViewById<ImageButton>(R.id.camera_capture_button)
                    .setBackgroundResource(R.drawable.ic_shutter_longpressed)
            if (!fragment.recording) {
                fragment.recordVideo()
            }
            // Set after recordVideo, so another long tap while holding does not start a second
            // recording.
            fragment.recording = true
        }
        super.onLongTap()
    }


    override fun onSingleTapConfirmed() {
        fragment.flashEnabled=SharedPreferencesHelper.getFlashKey(fragment.context)
        fragment.preSnap()
    }

    /**
     * Both scroll directions pass the same distance to updateZoom.
     */
    override fun onScrollUp(distance: Int) {
        fragment.updateZoom(distance)
        super.onScrollUp(distance)
    }

    override fun onScrollDown(distance: Int) {
        fragment.updateZoom(distance)
        super.onScrollDown(distance)
    }


    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {

            // The pressed state follows the touch, so the button shows feedback.
            MotionEvent.ACTION_DOWN -> fragment.view!!.findViewById<ImageButton>(R.id.camera_capture_button)
                    .isPressed = true
            // If onFingerUp runs again for the same release, recording is already false, so
            // stopRecording runs once per recording.
            MotionEvent.ACTION_UP -> {
                // Release stops any recording before the pressed state is cleared.
                onFingerUp()
                fragment.view!!.findViewById<ImageButton>(R.id.camera_capture_button)
                        .isPressed = false
            }
        }
        // GestureHelper's result is returned unchanged, so it decides whether the touch is
        // consumed.
        return super.onTouch(v, event)
    }



}

/*
 * Disables the switch button and spins the camera-switch icon 180 degrees around its Y axis. It
 * then calls switchCam 300 ms later on the click thread's looper. Nothing here enables the button
 * again.
 */
package com.jalvaria.fragments

import android.os.Handler
import android.view.View
import android.widget.ImageButton
import com.jalvaria.R

internal class SwitchClickListener(private val cameraFragment: CameraFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        cameraFragment.switchButton.let {
            // Disabling the button makes further taps do nothing until some other code enables it
            // again.
            it.isEnabled = false
            cameraFragment.view!!.findViewById<ImageButton>(R.id.camera_switch_button)
                .animate().rotationYBy(180f)
            // Switch the camera after a short delay
            Handler().postDelayed(
                {
                    cameraFragment.switchCam()
                },
                300L
            )

        }
    }
}

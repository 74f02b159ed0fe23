/*
 * Gives a screen flash effect: flashLayout turns visible with a white foreground, and 50 ms later
 * the foreground is cleared and the layout hidden again.
 */
package com.jalvaria.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View

class CameraWhiteSnapRunnable(private val fragment: CameraFragment) : Runnable {
    override fun run() {
        fragment.flashLayout.visibility = View.VISIBLE
        fragment.flashLayout.foreground = ColorDrawable(Color.WHITE)
        fragment.flashLayout.postDelayed(object : Runnable {
            override fun run() {
                fragment.flashLayout.foreground = null
                fragment.flashLayout.visibility = View.INVISIBLE
            }
        }, 50)
    }
}

/*
 * Finishes a quick picture on the UI side. It pads the thumbnail by the small stroke dimension on
 * all four sides, loads the bitmap into the fragment when one is given, and clears pictureTaken.
 */
package com.jalvaria.fragments

import android.graphics.Bitmap
import android.os.Build
import com.jalvaria.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class TakeQuickPictureRunnable(private val fragment: CameraFragment, private val bitmap: Bitmap?) : Runnable {

    override fun run() {
        fragment.thumbnail.setPadding(
                (fragment.resources.getDimension(R.dimen.stroke_small)).toInt(),
                (fragment.resources.getDimension(R.dimen.stroke_small)).toInt(),
                (fragment.resources.getDimension(R.dimen.stroke_small)).toInt(),
                (fragment.resources.getDimension(R.dimen.stroke_small)).toInt()
        )

        if (bitmap != null) {
            fragment.loadBitmap(bitmap)
        }

        fragment.pictureTaken = false// reset pic taken status
        // Saving happens here only on API 23 (M) and lower, and a null bitmap makes the launched
        // coroutine do nothing.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            GlobalScope.launch {
                bitmap?.let { fragment.saveBitmap(it) }
            }
        }
    }
}

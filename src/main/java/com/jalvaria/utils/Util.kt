/*
 * Small helpers: a lambda call guarded against null, a copy-then-delete for a video file, and
 * padding a view around the display cutout.
 */
package com.jalvaria.utils

import android.os.Build
import android.view.DisplayCutout
import android.view.View
import androidx.annotation.RequiresApi
import java.io.File

inline fun <T : Any> T?.notNull(f: (it: T) -> Unit) {
    if (this != null) f(this)
}


/**
 * When check is true this works as a move: copy, then delete the source. When false, the source is
 * only deleted. copyTo does not overwrite, so an existing destination throws before the delete
 * runs.
 */
fun saveVideo(file: File, destFile: File, check: Boolean) {
    val videoFile = File(file.toURI())

    if (check) {
        videoFile.copyTo(File(destFile.toURI()))
    }

    videoFile.delete()
}

/** Pads the view by the display cutout's safe insets, so controls stay clear of it (API 28+) */
@RequiresApi(Build.VERSION_CODES.P)
fun View.padWithDisplayCutout() {
    fun doPadding(cutout: DisplayCutout) = setPadding(
        cutout.safeInsetLeft, cutout.safeInsetTop, cutout.safeInsetRight, cutout.safeInsetBottom
    )
    // Pads at once from the current insets if they exist, then again each time new insets are
    // dispatched. The insets are returned unchanged.
    rootWindowInsets?.displayCutout?.let { doPadding(it) }
    setOnApplyWindowInsetsListener { _, insets ->
        insets.displayCutout?.let { doPadding(it) }
        insets
    }
}

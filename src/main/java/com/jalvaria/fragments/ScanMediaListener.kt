/*
 * Logs each completed media-store scan; a null uri appears in the log as the text null.
 */
package com.jalvaria.fragments

import android.media.MediaScannerConnection
import android.net.Uri
import android.util.Log

internal object ScanMediaListener : MediaScannerConnection.OnScanCompletedListener {

    override fun onScanCompleted(path: String?, uri: Uri?) {
        Log.d("Oxygen Camera", "Image capture scanned into media store: $uri")
    }
}

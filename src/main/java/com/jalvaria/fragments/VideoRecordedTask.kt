/*
 * Handles a finished video recording: stores the path in preferences and on the fragment, switches
 * flash off if it was on, then branches. In preview mode it shows the quick preview in video form,
 * with thumbnail and photo hidden and a download icon on the delete button, and plays the file;
 * otherwise it updates the gallery thumbnail, posts RecordVideoOnVideoSavedRunnable and scans the
 * file.
 */
package com.jalvaria.fragments

import android.net.Uri
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import com.jalvaria.R
import com.jalvaria.utils.SharedPreferencesHelper
import java.io.File

class VideoRecordedTask(private val fragment: CameraFragment, private val file: File): Runnable {
    override fun run() {
        fragment.fileString = file.absolutePath
        SharedPreferencesHelper.storeFilePath(fragment.context, fragment.fileString)
        fragment.previewVideoFile = file
        if(fragment.flashEnabled) {
            fragment.flashControl(false)
        }
        if(fragment.isPreview) {
            fragment.previewShown = true
            fragment.fileSaved = false
            fragment.quickPreview.visibility = View.VISIBLE
            fragment.requireView().findViewById<RelativeLayout>(R.id.quick_image_layout).setBackgroundResource(R.color.black)
            fragment.requireView().findViewById<ImageButton>(R.id.delete_button).setImageResource(R.drawable.download)
            fragment.thumbnail.visibility = View.INVISIBLE
            fragment.photoView.visibility = View.GONE
            fragment.videoLayout.visibility = View.VISIBLE
            // Layout dimensions change after the video layout is made visible and before playback
            // starts.
            fragment.changeLayoutDimensions()
            fragment.playVideo(file)
        } else {
            // Update the gallery thumbnail
            fragment.setGalleryThumbnail(Uri.fromFile(file))
            fragment.viewFinder.post(RecordVideoOnVideoSavedRunnable)
            fragment.scanMedia(Uri.fromFile(file))
        }
    }
}

/*
 * Saves the current capture when the save button is tapped, choosing one of three paths. A video
 * is copied into the app output folder. When the camera dimension setting is 3, photoView is
 * rendered to a JPEG. Otherwise the fragment's stored bitmap is written out. The video path runs
 * on the click thread, and both photo paths run in GlobalScope coroutines. Each path points
 * outputDirectory at a timestamped Pictures path, then resets it to
 * MainActivity.getOutputDirectory. fileSaved marks a completed save.
 */
package com.jalvaria.fragments

import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ImageButton
import androidx.core.view.drawToBitmap
import com.jalvaria.MainActivity
import com.jalvaria.R
import com.jalvaria.utils.SharedPreferencesHelper
import com.jalvaria.utils.saveVideo
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Saves the current capture in one of three ways: a video copy, a JPEG rendered from photoView
 * when the camera dimension setting is 3, or the captured photo as a JPEG.
 */
internal class SaveClickListener(private val cameraFragment: CameraFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        // The icon changes to a checkmark as soon as the button is tapped, before any save path
        // has run or finished.
        cameraFragment.view!!.findViewById<ImageButton>(R.id.delete_button)
            .setImageResource(R.drawable.checkmark)


         if(cameraFragment.isVideoFile){
             // The pattern includes milliseconds, so two saves within the same second still get
             // different names.
             val dtf = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US)

             cameraFragment.outputDirectory =
                 File(
                     Environment.getExternalStorageDirectory(),
                     "/Pictures/" + (cameraFragment.context?.resources?.getString(R.string.app_name)) + "/" + dtf.format(
                         System.currentTimeMillis()
                     ) + ".mp4"
                 )
             // The copy target is a new ".mp4" file that createFile makes in the app output
             // folder, not the Pictures path assigned just above.
             val saveFile: File = CameraFragment.createFile(
                 MainActivity.getOutputDirectory(
                     cameraFragment.requireContext()
                 ), ".mp4"
             )
             // The copy runs synchronously, so the click handler does not return until it ends.
             saveVideo(File(cameraFragment.fileString), saveFile, true)
             val savedUri = Uri.fromFile(saveFile)
             cameraFragment.scanMedia(savedUri)
             cameraFragment.outputDirectory = MainActivity.getOutputDirectory(
                 cameraFragment.requireContext()
             )
             // This is reached only after the copy and scanMedia return without throwing.
             cameraFragment.fileSaved = true
        }
        else if(SharedPreferencesHelper.getCameraDimension(cameraFragment.context) == 3)
        {
            // The view is drawn to a bitmap here on the click thread, before the coroutine starts,
            // so the background code only encodes pixels that are already captured.
            val contentPic: Bitmap = cameraFragment.photoView.drawToBitmap()
            // Without a dispatcher argument, this coroutine runs on Dispatchers.Default and is not
            // cancelled with the fragment.
            GlobalScope.launch {
                val dtf = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US)
                contentPic.apply {
                    cameraFragment.outputDirectory =
                        File(
                            Environment.getExternalStorageDirectory(),
                            "/Pictures/" + (cameraFragment.context?.resources?.getString(R.string.app_name)) + "/${dtf.format(
                                System.currentTimeMillis()
                            )}.jpg"
                        )
                    val photoFile = CameraFragment.createFile(
                        MainActivity.getOutputDirectory(
                            cameraFragment.requireContext()
                        ), ".jpg"
                    )
                    // This creates any missing parent folders, so the FileOutputStream below can
                    // open the file.
                    photoFile.parentFile.mkdirs()
                    try {
                        BufferedOutputStream(FileOutputStream(photoFile)).use { bos ->
                            compress(Bitmap.CompressFormat.JPEG, 100, bos)
                            bos.flush()
                        }
                        // The bitmap is recycled only after a successful write and is not used
                        // again.
                        contentPic.recycle()
                        val savedUri = Uri.fromFile(photoFile)
                        cameraFragment.scanMedia(savedUri)
                        cameraFragment.outputDirectory =
                            MainActivity.getOutputDirectory(cameraFragment.requireContext())
                        cameraFragment.fileSaved = true
                        Timber.v("Photo bitmap saved")
                    } catch (ex: Exception) {
                        // On failure the error is only logged: fileSaved and outputDirectory are
                        // left as they were.
                        Timber.e("Error while saving photo bitmap ex $ex")
                    }
                }
            }
        }else{
            GlobalScope.launch {
                val dtf = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US)
                cameraFragment.outputDirectory =
                    File(
                        Environment.getExternalStorageDirectory(),
                        "/Pictures/" + (cameraFragment.context?.resources?.getString(R.string.app_name)) + "/${dtf.format(
                            System.currentTimeMillis()
                        )}.jpg"
                    )
                // The reset happens before saveStoredBitmapAsync starts, unlike the other two
                // paths.
                cameraFragment.outputDirectory = MainActivity.getOutputDirectory(
                    cameraFragment.requireContext()
                )
                // Saves the previewed photo into the output folder; saveBitmap scans it and sets
                // fileSaved.
                cameraFragment.saveStoredBitmapAsync()
            }
        }

    }
}

/*
 * Starts video recording into the fragment's videoFile, with callbacks running on the fragment's
 * cameraExecutor. On success it passes the saved file to VideoRecordedTask on the UI thread. On
 * failure it posts RecordVideoOnErrorRunnable to the view finder and switches the flash off if it
 * was on.
 */
package com.jalvaria.fragments

import androidx.camera.core.VideoCapture
import java.io.File

internal class RecordVideoLambda(private val videoCapture: VideoCapture, private val fragment: CameraFragment) : (VideoCapture) -> Unit {
    override fun invoke(capture: VideoCapture) {
        videoCapture.startRecording(
                fragment.videoFile,
                fragment.cameraExecutor,
                object : VideoCapture.OnVideoSavedCallback {

                    override fun onVideoSaved(videoFile: File) {
                        // When activity is null, the task is never scheduled and the saved file is
                        // not handed on.
                        fragment.activity?.runOnUiThread(VideoRecordedTask(fragment, videoFile))
                    }

                    override fun onError(
                            videoCaptureError: Int,
                            message: String,
                            cause: Throwable?
                    ) {
                        fragment.viewFinder.post(RecordVideoOnErrorRunnable)
                        if(fragment.flashEnabled){
                            fragment.flashControl(false)
                        }
                    }
                })
    }
}

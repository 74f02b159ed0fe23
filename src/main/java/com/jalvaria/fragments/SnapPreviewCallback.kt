/*
 * Handles an in-memory capture by converting the frame to a rotated bitmap and storing it on the
 * fragment. It then finishes on the photo view's thread, where the flash is switched off. There
 * the bitmap is either saved in the background or, in preview mode, shown in photoView. The
 * ImageProxy is closed only after that step.
 */
package com.jalvaria.fragments

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SnapPreviewCallback(private val fragment: CameraFragment) : ImageCapture.OnImageCapturedCallback() {


    override fun onCaptureSuccess(image: ImageProxy) {
        val rotation = image.imageInfo.rotationDegrees.toFloat()


        // If the underlying image is null, this throws before fragment.bitmap is set and before
        // the proxy is closed.
        val bitmap =
                image.image?.let { fragment.imageToBitmap(it, rotation) } ?: throw NullPointerException()
        fragment.bitmap = bitmap

        // UI Stuff

        fragment.photoView.post(object : Runnable {

            override fun run() {
                if (fragment.flashEnabled)
                    fragment.flashControl(false)
                if (!fragment.isPreview) {
                    // Saving runs in GlobalScope, outside the fragment lifecycle, and saves this
                    // capture's bitmap even if a later one has replaced fragment.bitmap.
                    GlobalScope.launch {
                        fragment.saveBitmap(bitmap)
                    }

                } else {
                    fragment.photoView.setImageResource(0)
                    // The preview bitmap is converted again from the still-open image instead of
                    // reusing the bitmap above.
                    fragment.photoView.setImageBitmap(
                            image.image?.let {
                                fragment.imageToBitmap(
                                        it,
                                        rotation
                                )
                            }
                    )
                }
                // Closing here, after both branches, keeps the image readable for the preview
                // conversion.
                image.close()

            }


        })


    }

    /**
     * A failed capture only restores the flash, and fragment.bitmap keeps its earlier value.
     */
    override fun onError(exception: ImageCaptureException) {
        if (fragment.flashEnabled) {
            fragment.flashControl(false)

        }
    }

}

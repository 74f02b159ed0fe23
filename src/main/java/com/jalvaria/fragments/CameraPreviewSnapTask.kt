/*
 * Shows a just-captured bitmap in the fragment's photo view. The scale type is center-crop only
 * when the stored camera dimension is 3 and rotation is ROTATION_0, otherwise fit-center.
 * previewShown is set at once; the black background, thumbnail and icons appear 300 ms later.
 */
package com.jalvaria.fragments

import android.os.Build
import android.os.Handler
import android.view.Surface
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.jalvaria.R
import com.jalvaria.utils.SharedPreferencesHelper

class CameraPreviewSnapTask(private val fragment: CameraFragment) : Runnable {
    override fun run() {
        if(SharedPreferencesHelper.getCameraDimension(fragment.context) == 3 && (fragment.rotation == Surface.ROTATION_0)) {
            fragment.photoView.scaleType = ImageView.ScaleType.CENTER_CROP
        } else {
            fragment.photoView.scaleType = ImageView.ScaleType.FIT_CENTER
        }
        if(fragment.activity!=null) {
            Glide.with(fragment.activity!!).load(fragment.bitmap).into(fragment.photoView)
        }
        fragment.previewShown = true
        // Show the thumbnail and icons after a short delay, unless the view is gone by then
        Handler().postDelayed(object : Runnable {
            override fun run() {
                (fragment.view ?: return).findViewById<RelativeLayout>(R.id.quick_image_layout).setBackgroundResource(R.color.black)
                fragment.thumbnail.visibility = View.VISIBLE
                fragment.showIcons(SharedPreferencesHelper.getShowIcons(fragment.context))
            }
        }, 300)
        // On API level M (23) and below, flash that was enabled for the shot is switched off here.
        val disableFlash = Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && fragment.flashEnabled
        if (disableFlash) fragment.flashControl(false)
    }
}

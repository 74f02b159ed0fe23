/*
 * Initializes the camera UI once the view finder is ready: records its display id, restores both
 * spinners from stored settings, chooses the view finder height and may start the guide animation.
 * Half a second later it enables spinnerTouch and calls setUpCamera with the stored dimension and
 * quality.
 */
package com.jalvaria.fragments

import android.os.Handler
import com.jalvaria.utils.SharedPreferencesHelper
import com.jalvaria.utils.notNull

class CameraViewFinderTask(private val fragment: CameraFragment) : Runnable {
    override fun run() {
        // Keep track of the display in which this view is attached
        fragment.viewFinder.display.notNull { fragment.displayId = fragment.viewFinder.display.displayId }
        fragment.activity.notNull {
            // Set up the camera and its use cases
            fragment.updateCameraUi()
            fragment.spinner.setSelection(SharedPreferencesHelper.getCameraDimension(fragment.activity))
            fragment.qualitySpinner.setSelection(SharedPreferencesHelper.getImageQuality(fragment.activity))
            // A stored height of 0 falls back to the view finder's current height.
            fragment.viewFinderHeight = if(SharedPreferencesHelper.getViewHeight(fragment.activity)!=0) SharedPreferencesHelper.getViewHeight(fragment.activity) else fragment.viewFinder.height
            // The animation runs only when a start-guide value is stored and it is false.
            if(SharedPreferencesHelper.getStartGuide(fragment.activity)!=null && !SharedPreferencesHelper.getStartGuide(fragment.activity)) {
                fragment.showAnimation()
            }
            // Set up the camera again after a short delay
            Handler().postDelayed(object : Runnable {
                override fun run () {
                    fragment.spinnerTouch = true
                    fragment.setUpCamera(SharedPreferencesHelper.getCameraDimension(fragment.activity), SharedPreferencesHelper.getImageQuality(fragment.activity))
                }
            }, 500)
        }
    }
}

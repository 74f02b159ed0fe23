/*
 * Runs on fragment resume: in preview mode with a stored file path it replays that video, then 300
 * ms later rebuilds the camera with the stored dimension and quality. Missing permissions send it
 * straight to the permissions screen.
 */
package com.jalvaria.fragments

import android.os.Handler
import androidx.fragment.app.FragmentActivity
import androidx.navigation.Navigation
import com.jalvaria.R
import com.jalvaria.utils.SharedPreferencesHelper
import com.jalvaria.utils.notNull
import java.io.File

class CameraOnResumeLambda(private val fragment: CameraFragment) : Function1<FragmentActivity, Unit> {
    override fun invoke(it: FragmentActivity) {
        if(fragment.isPreview && SharedPreferencesHelper.getFilePath(fragment.activity)!=null) {
            fragment.fileString = SharedPreferencesHelper.getFilePath(fragment.activity)
            fragment.fileString.notNull {
                val file = File(fragment.fileString)
                fragment.playVideo(file)
            }

        }
        Handler().postDelayed({
            //don't refer to fragment.activity here as it may be null
            if(fragment.context!=null) {
                fragment.setUpCamera(SharedPreferencesHelper.getCameraDimension(fragment.context), SharedPreferencesHelper.getImageQuality(fragment.context))
            }
        }, 300)
        // This check runs before the delayed setup fires, so navigation can happen first and the
        // posted block then depends on its context check.
        if(!PermissionsFragment.hasPermissions(fragment.requireContext())) {
            Navigation.findNavController(fragment.requireActivity(), R.id.fragment_container).navigate(CameraFragmentDirections.actionCameraToPermissions())

        }
    }
}

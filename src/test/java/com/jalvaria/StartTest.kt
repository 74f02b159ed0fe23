package com.jalvaria

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.camera.lifecycle.ProcessCameraProvider
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts the app as Android does, with its permissions granted, and prints the screen it shows. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherReachesCameraWithUseCasesBound() {
        CameraApp.grantPermissions()
        val activity = CameraApp.relaunch().get()
        val camera = CameraApp.fragment(activity)
        assertTrue(ProcessCameraProvider.getInstance(activity).get().isBound(camera.videoCapture))
        assertNotNull(camera.viewFinder.bitmap)
        print(activity.window.decorView, "")
    }

    private fun print(view: View, indent: String) {
        val id = if (view.id == View.NO_ID) "" else view.resources.getResourceEntryName(view.id)
        val visibility = when (view.visibility) { View.VISIBLE -> "visible"; View.INVISIBLE -> "invisible"; else -> "gone" }
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName} $id $visibility$text")
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it), "$indent  ") }
    }
}

package com.jalvaria

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.jalvaria.fragments.CameraFragment
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.app.Application
import android.os.Looper
import java.time.Duration

/** Starts the app as Android does, with its permissions granted, and prints the screen it shows. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherReachesCameraWithUseCasesBound() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        val host = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as NavHostFragment
        val camera = host.childFragmentManager.primaryNavigationFragment as CameraFragment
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

/*
 * Starts MainActivity the way a launch does and checks both outcomes of the request for camera,
 * audio and storage permissions. Granted, the camera fragment binds its video use case and shows a
 * frame. Refused, the app stays on the permissions screen and shows a toast. The first test also
 * prints the whole view tree, one line per view with its id, visibility and any text, as a
 * readable record of the screen.
 */
package com.jalvaria

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.camera.lifecycle.ProcessCameraProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Starts the app as Android does, with its permissions granted, and prints the screen it shows. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherReachesCameraWithUseCasesBound() {
        // Granted before relaunch, so the activity finds the permissions already held.
        CameraApp.grantPermissions()
        val activity = CameraApp.relaunch().get()
        val camera = CameraApp.fragment(activity)
        // Asks the same process-wide provider whether the fragment's video use case is bound; the
        // viewfinder must also already hold a frame.
        assertTrue(ProcessCameraProvider.getInstance(activity).get().isBound(camera.videoCapture))
        assertNotNull(camera.viewFinder.bitmap)
        print(activity.window.decorView, "")
    }

    @Test
    fun refusedPermissionsStayAndSaySoThenGrantedGoOn() {
        // Refusal first, then a grant, each with a fresh relaunch.
        for (granted in listOf(false, true)) {
            val activity = CameraApp.relaunch().get()
            // The activity must ask for exactly these three permissions, in this order.
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(
                listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                request.requestedPermissions.toList()
            )
            if (granted) CameraApp.grantPermissions()
            val answer = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            // All three get the same answer; granting in the shadow first keeps later permission
            // checks in line with that answer.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(3) { answer })
            CameraApp.settle(2000)
            val destination = CameraApp.navHost(activity).navController.currentDestination!!.id
            // After two seconds the navigation destination shows the result: the camera when
            // granted, the permissions screen and the denial toast when not.
            assertEquals(if (granted) R.id.camera_fragment else R.id.permissions_fragment, destination)
            if (!granted) assertEquals(activity.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast())
        }
    }

    private fun print(view: View, indent: String) {
        // Views without an id print an empty name, since getResourceEntryName throws
        // Resources.NotFoundException for NO_ID.
        val id = if (view.id == View.NO_ID) "" else view.resources.getResourceEntryName(view.id)
        // Anything other than VISIBLE or INVISIBLE prints as gone.
        val visibility = when (view.visibility) { View.VISIBLE -> "visible"; View.INVISIBLE -> "invisible"; else -> "gone" }
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName} $id $visibility$text")
        // Children are indented two more spaces per level.
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it), "$indent  ") }
    }
}

/*
 * Single activity whose layout holds the navigation host for the permissions, camera and gallery
 * screens. The two volume keys become a local broadcast that the camera screen receives. The
 * companion's output folder is where captures are written and later listed.
 */
package com.jalvaria

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.KeyEvent
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.io.File

/**
 * Hosts the navigation between the permissions, camera and gallery screens, and hands the volume
 * keys to the camera as a shutter.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    /** Volume down and up are sent to CameraFragment, which takes a photo with or without flash */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP -> {
                // The action and extra names must match the receiver's. The key code travels with
                // the broadcast so each key can keep its own meaning.
                val intent = Intent("key_event_action").apply { putExtra("key_event_extra", keyCode) }
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                // Returning true consumes the key, so the system volume stays unchanged.
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    fun toggleFullscreen(fullscreen: Boolean) {
        if (fullscreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    companion object {
        /** Pictures/<app name> on external storage, created if missing */
        fun getOutputDirectory(context: Context): File {
            val name = context.resources.getString(R.string.app_name)
            // The result of mkdirs is ignored, so an existing folder is simply reused.
            return File(Environment.getExternalStorageDirectory(), "/Pictures/$name").apply { mkdirs() }
        }
    }
}

/*
 * Switches an activity window to full brightness on resume and restores the brightness read at
 * construction on pause. The observer must be registered on a lifecycle to get these events.
 * Because the activity is held by a WeakReference, every call does nothing once the activity has
 * been collected.
 */
package com.jalvaria.utils

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import java.lang.ref.WeakReference

class ScreenBrightnessLifecycleObserver(private val activity: WeakReference<Activity>) :
    LifecycleObserver {

    /**
     * 0.5 survives only if the activity is already gone in init. A negative value read from the
     * window, such as BRIGHTNESS_OVERRIDE_NONE, hands brightness back to the system setting when
     * restored.
     */
    private var defaultScreenBrightness: Float = 0.5f

    init {
        activity.get()?.let { activity ->
            defaultScreenBrightness = activity.window.attributes.screenBrightness
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun lightUp() {
        adjustScreenBrightness(1f)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun lightDown() {
        adjustScreenBrightness(defaultScreenBrightness)
    }

    /**
     * Brightness runs from 0 to 1. Assigning the attributes back is what applies the change.
     */
    private fun adjustScreenBrightness(brightness: Float) {
        activity.get()?.let { activity ->
            val lp = activity.window.attributes
            lp.screenBrightness = brightness
            activity.window.attributes = lp
        }
    }
}

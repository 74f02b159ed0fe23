/*
 * Runnable object with an empty run body, shared as one instance.
 */
package com.jalvaria.fragments

internal object RecordVideoOnVideoSavedRunnable : Runnable {
    override fun run() {

    }
}

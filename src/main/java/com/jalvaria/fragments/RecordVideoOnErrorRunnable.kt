/*
 * Runnable object with an empty run, which RecordVideoLambda posts after recording errors.
 */
package com.jalvaria.fragments

internal object RecordVideoOnErrorRunnable: Runnable {
    override fun run() {

    }
}

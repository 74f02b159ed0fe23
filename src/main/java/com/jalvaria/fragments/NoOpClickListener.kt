/*
 * Single shared click listener whose onClick does nothing.
 */
package com.jalvaria.fragments

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View) {
    }
}

/*
 * Toggles a bottom sheet on click: a collapsed sheet expands, and any other state, whether
 * expanded, hidden or settling, collapses it.
 */
package com.jalvaria.fragments

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

internal class BottomSheetToggleListener(private val bottomSheetBehavior: BottomSheetBehavior<*>) : View.OnClickListener {
    override fun onClick(v: View?) {
        bottomSheetBehavior.apply {

            if (state == BottomSheetBehavior.STATE_COLLAPSED) {
                state = BottomSheetBehavior.STATE_EXPANDED
            } else {
                state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
    }
}

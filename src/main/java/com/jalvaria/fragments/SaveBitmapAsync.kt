/*
 * Suspend wrapper that saves the given bitmap through the fragment's saveBitmap.
 */
package com.jalvaria.fragments

import android.graphics.Bitmap

internal suspend fun CameraFragment.saveBitmapAsync(bit:Bitmap) { saveBitmap(bit) }

/*
 * Suspend wrapper that saves whatever bitmap the fragment currently holds.
 */
package com.jalvaria.fragments

internal suspend fun CameraFragment.saveStoredBitmapAsync() { saveBitmap(bitmap) }

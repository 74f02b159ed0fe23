package com.jalvaria.utils

import java.io.File

inline fun <T : Any> T?.notNull(f: (it: T) -> Unit) {
    if (this != null) f(this)
}


fun saveVideo(file: File, destFile: File, check: Boolean) {
    val videoFile = File(file.toURI())

    if (check) {
        // copyTo throws if destFile exists, skipping the delete below.
        videoFile.copyTo(File(destFile.toURI()))
    }

    videoFile.delete()
}

package com.jalvaria.fragments

import java.io.File
import java.io.FileFilter
import java.util.Locale

/**
 * Accepts files whose uppercased extension appears in EXTENSION_WHITELIST.
 */
internal object WhitelistFileFilter : FileFilter {
    override fun accept(file: File): Boolean {
        // Locale.ROOT makes the uppercase result the same on every device locale.
        return EXTENSION_WHITELIST.contains(file.extension.toUpperCase(Locale.ROOT))
    }
}

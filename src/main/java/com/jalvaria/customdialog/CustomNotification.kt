/*
 * Dialog that inflates custom_notification at construction and exposes its text view and delete
 * button, which the caller fills in and wires up before showing it.
 */
package com.jalvaria.customdialog

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.TextView
import com.jalvaria.R

/** A dialog with a message and a delete button; the caller sets the text and the button's action */
class CustomNotification(context: Context) : Dialog(context) {
    val textView: TextView
    val delete: Button

    init {
        setContentView(R.layout.custom_notification)
        textView = findViewById(R.id.notification_text)
        delete = findViewById(R.id.delete)
    }
}

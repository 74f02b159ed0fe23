/*
 * Shows a full-screen dialog that plays a guide made of six image views, each loaded from a raw
 * resource through Glide with a circle crop. onCreate makes the host activity's window unfocusable
 * and picks the dialog theme. onCreateView inflates the layout, binds the views, wires the close
 * control and records through SharedPreferencesHelper that the guide was started. onResume
 * stretches the dialog window to fill the screen, and onDismiss clears the host window flag that
 * onCreate set.
 */
package com.jalvaria.utils

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jalvaria.R

class InitialAnimation : AppCompatDialogFragment() {
    private lateinit var animationView: ImageView
    private lateinit var animationView1: ImageView
    private lateinit var animationView2: ImageView
    private lateinit var animationView3: ImageView
    private lateinit var animationView4: ImageView
    private lateinit var animationView5: ImageView

    private lateinit var xbutton: LinearLayout


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The flag goes on the host activity's window, not the dialog's, so the activity cannot
        // take input focus while the guide shows; onDismiss clears it.
        activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )

        // setStyle has to run here, before onCreateDialog, because onCreateDialog builds the
        // Dialog with the theme this call sets.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFragmentTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.init_animation, container, false)

        animationView = view.findViewById(R.id.animationView)

        animationView1 = view.findViewById(R.id.animationView1)

        animationView2 = view.findViewById(R.id.animationView2)

        animationView3 = view.findViewById(R.id.animationView3)

        animationView4 = view.findViewById(R.id.animationView4)

        animationView5 = view.findViewById(R.id.animationView5)

        animationView(animationView, R.raw.singletap1)
        animationView(animationView1, R.raw.doubletap)
        animationView(animationView2, R.raw.singletap)
        animationView(animationView3, R.raw.longdoubletap)
        animationView(animationView4, R.raw.swipe)
        // Two views intentionally share the same swipe resource, so the layout shows it twice.
        animationView(animationView5, R.raw.swipe)

        xbutton = view.findViewById(R.id.xback)

        xbutton.setOnClickListener {
            dialog?.dismiss()
        }

        // The dialog already exists here because onCreateDialog runs before onCreateView. Outside
        // touches are ignored, so the dialog closes only through the close control or the back
        // key.
        dialog?.setCanceledOnTouchOutside(false)

        // This runs each time the view is created, so a recreated fragment stores true again.
        SharedPreferencesHelper.storeStartGuide(context, true)

        return view
    }

    /**
     * If the fragment has no activity, the image stays empty. Glide requests are tied to the
     * activity's lifecycle.
     */
    private fun animationView(animationView: ImageView, raw: Int) {
        activity?.let {
            Glide.with(it)
                .load(raw)
                .apply(RequestOptions.circleCropTransform())
                .into(animationView)
        }
    }


    override fun onResume() {

        super.onResume()
        // The window's LayoutParams are read, changed and assigned back, because only the
        // assignment makes the window apply MATCH_PARENT in both directions.
        val params = dialog?.window?.attributes
        params?.width = LinearLayout.LayoutParams.MATCH_PARENT
        params?.height = LinearLayout.LayoutParams.MATCH_PARENT
        dialog?.window?.attributes = params
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    /**
     * The overridden back handler calls dismiss directly rather than the default cancel path. So
     * back always closes the dialog, and onDismiss still clears the host focus flag.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog =
            object : Dialog(requireActivity(), theme) {
                override fun onBackPressed() {
                    dismiss()
                }
            }

        return dialog
    }

    /**
     * This builds a new, separate fragment with an empty argument bundle and leaves the receiver
     * unchanged.
     */
    fun newInstance(): InitialAnimation {
        val args = Bundle()
        val fragment = InitialAnimation()
        fragment.arguments = args
        return fragment
    }
}

/*
 * Runs a CameraX camera screen that binds preview, video and photo capture to the fragment's
 * lifecycle and rebuilds its control overlay on every configuration change. Setup starts in
 * onViewCreated, which creates the executors, registers the volume-key receiver and display
 * listener and posts work to the view finder. From there setUpCamera and bindCameraUseCases read
 * the stored size, quality and lens choices and rebind all use cases. A shot goes through preSnap,
 * then previewSnap or takeQuickPicture, and above API 23 also snapPreview for a full capture.
 * Shared flags such as pictureTaken, previewShown, fileSaved, isPreview and flashEnabled tie these
 * calls to the back handling. onDestroyView releases what onViewCreated registered.
 */
package com.jalvaria.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.hardware.display.DisplayManager
import android.media.Image
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.SystemClock
import android.transition.Slide
import android.transition.TransitionManager
import android.util.DisplayMetrics
import android.util.Log
import android.util.Rational
import android.util.Size
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.ScaleGestureDetector
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Chronometer
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.VideoView

import androidx.activity.addCallback
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.TorchState
import androidx.camera.core.VideoCapture
import androidx.camera.core.impl.VideoCaptureConfig
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.net.toFile
import androidx.core.view.setPadding
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.Navigation

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jalvaria.MainActivity
import com.jalvaria.R
import com.jalvaria.customdialog.CustomNotification
import com.jalvaria.utils.InitialAnimation
import com.jalvaria.utils.ScreenBrightnessLifecycleObserver
import com.jalvaria.utils.SharedPreferencesHelper
import com.jalvaria.utils.notNull
import com.jalvaria.utils.padWithDisplayCutout
import com.jalvaria.utils.saveVideo

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Most view and use-case fields below are lateinit and are assigned in updateCameraUi or
 * bindCameraUseCases; reading one before those run throws UninitializedPropertyAccessException.
 */
class CameraFragment : Fragment() {

    /**
     * Holds the latest snapshot or decoded capture. getRotatedBitmap, imageToBitmap and
     * previewSnap overwrite it, and imageToBitmap returns it unchanged when decoding fails.
     */
    internal lateinit var bitmap: Bitmap
    /**
     * Folder for new photos and videos. recordVideo may point it at a temporary folder in preview
     * mode, and onBackPressedDialog resets it to the default.
     */
    internal lateinit var outputDirectory: File
    private lateinit var container: RelativeLayout
    internal lateinit var viewFinder: PreviewView
    internal lateinit var videoFile: File
    internal lateinit var previewVideoFile: File
    internal lateinit var flashLayout: RelativeLayout
    private lateinit var flashButtonLayout: RelativeLayout
    private lateinit var blurryLayout: ImageView
    private lateinit var bottomSheet: View
    internal lateinit var thumbnail: ImageView
    private lateinit var thumbnailLayout: RelativeLayout
    internal lateinit var videoLayout: ConstraintLayout
    internal lateinit var chrono: Chronometer
    internal lateinit var chronoLayout: RelativeLayout
    private lateinit var switchLayout: RelativeLayout
    internal lateinit var switchButton: ImageButton
    private lateinit var flashButton: ImageButton
    internal lateinit var spinner: Spinner
    internal lateinit var qualitySpinner: Spinner
    /**
     * Set by each successful bindToLifecycle call and null until the first bind succeeds;
     * updateZoom checks for that.
     */
    private var camera: Camera? = null
    private var analysisExecutor: Executor? = null
    private var photoFile: File? = null
    private var imageCapture: ImageCapture? = null
    private var preview: Preview? = null
    private var imageAnalyzer: ImageAnalysis? = null
    /**
     * Single thread that receives the takePicture callbacks. It is created in onViewCreated and
     * shut down in onDestroyView, so each view gets a fresh one.
     */
    internal lateinit var cameraExecutor: ExecutorService
    private var orientationListener: OrientationEventListener? = null
    /**
     * Guard flags that let each button start at most one rotation animation at a time;
     * rotateImageButton clears all three when any of its animations ends.
     */
    private var isSwitchRotated = false
    private var isFlashRotated = false
    private var isImageRotated = false
    private lateinit var broadcastManager: LocalBroadcastManager

    /** Internal reference of the [DisplayManager] */
    private val displayManager by lazy {
        // Resolved on first use, which happens in onViewCreated, so the fragment has a context by
        // then.
        requireContext().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }

    /** Volume key receiver used to trigger the shutter */
    private val volumeKeyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The key code comes from the key_event_extra int, with KEYCODE_UNKNOWN when it is
            // missing; codes other than the two volume keys are ignored.
            when (intent.getIntExtra("key_event_extra", KeyEvent.KEYCODE_UNKNOWN)) {
                // When the volume down button is pressed, simulate a shutter button click
                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    // Volume down forces the flash on for this shot and volume up forces it off,
                    // overriding the toolbar choice before preSnap reads flashEnabled.
                    flashEnabled = true
                    preSnap()
                }

                KeyEvent.KEYCODE_VOLUME_UP -> {
                    flashEnabled = false
                    preSnap()
                }
            }
        }
    }

    /** Updates the target rotation of the use cases when the display rotation changes */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit

        override fun onDisplayRemoved(displayId: Int) = Unit

        override fun onDisplayChanged(displayId: Int) {
            val rootView = view ?: return
            // Events from other displays are ignored, and while displayId still holds its starting
            // -1 no display matches.
            if (displayId == this@CameraFragment.displayId) {
                Log.d(TAG, "Rotation changed: ${rootView.display.rotation}")
                // Only image capture and analysis follow the display here; video rotation comes
                // from the bind and from the orientation listener.
                imageCapture?.targetRotation = rootView.display.rotation
                imageAnalyzer?.targetRotation = rootView.display.rotation
            }
        }
    }

    /** Pinch gesture listener used for zooming */
    private val listener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Multiplies the current zoom ratio by the pinch scale factor, so a ratio of 2.0 with
            // a factor of 1.1 requests 2.2. With no zoom state yet, the result is null and nothing
            // is set.
            val zoomRatio = camera!!.cameraInfo.zoomState.value?.zoomRatio?.times(detector.scaleFactor)
            zoomRatio?.let {
                camera!!.cameraControl.setZoomRatio(it)
            }
            // Returning true marks the event as handled, so the detector measures the next scale
            // factor from this event rather than from the start of the pinch.
            return true
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is active while the fragment is at least started. An unsaved preview asks
        // for confirmation, a saved preview is just closed, and with no preview the activity
        // finishes.
        requireActivity().onBackPressedDispatcher.addCallback(this) {

            if (previewShown) {
                if (fileSaved) {
                    removeImagePreviewLayout()
                } else {
                    onBackPressedDialog()
                }
            } else {
                activity?.finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        activity.notNull {
            // Fullscreen is only toggled on API 23 and below, and the cast requires the host to be
            // MainActivity.
            if (Build.VERSION.SDK_INT <= 23) {
                (activity as MainActivity).toggleFullscreen(true)
            }
        }
        activity.notNull(CameraOnResumeLambda(this))

    }

    internal fun playVideo(file: File) {
        // requireView throws IllegalStateException if this runs after the view is destroyed.
        requireView().findViewById<VideoView>(R.id.videoview).notNull(PlayVideoLambda(this, file))
    }

    /**
     * This undoes the receiver and display listener added in onViewCreated, so each view registers
     * them once, and disables the orientation listener of the last bind.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        // Shut down our background executor
        cameraExecutor.shutdown()
        // Unregister the broadcast receivers and listeners
        broadcastManager.unregisterReceiver(volumeKeyReceiver)
        displayManager.unregisterDisplayListener(displayListener)
        orientationListener?.disable()
    }

    /**
     * Only inflates the layout. onViewCreated later casts the returned root to RelativeLayout, so
     * the layout's root must be one.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_camera, container, false)

    internal fun setGalleryThumbnail(uri: Uri) {
        // Callers run on the IO dispatcher, in coroutines and on the main thread. post moves the
        // padding, the Glide load and flashControl onto the main thread.
        thumbnail.post {
            thumbnail.setPadding(resources.getDimension(R.dimen.stroke_small).toInt())
            // Glide.with(view) ties the load to the host of the thumbnail, so the request stops
            // with that host.
            Glide.with(thumbnail)
                .load(uri)
                .apply(RequestOptions.circleCropTransform())
                .into(thumbnail)

            // Turn the flash off once the thumbnail is shown
            if (flashEnabled) {
                // A flash lit for the shot is switched off once the saved file appears as the
                // thumbnail.
                flashControl(false)
            }
        }
    }


    /** Internal state of the preview screen and the camera */
    internal var rotation: Int = 0
    /**
     * Overlay that prePreview shows and removeImagePreviewLayout hides.
     */
    internal lateinit var quickPreview: ConstraintLayout
    /**
     * While true, Back and the back button close the preview or ask about it instead of finishing
     * the activity; removeImagePreviewLayout clears it.
     */
    internal var previewShown: Boolean = false
    /**
     * Custom ratio passed to ImageCapture. screenAspectRatio below instead holds a CameraX
     * AspectRatio constant from aspectRatio.
     */
    private lateinit var screenAspectRational: Rational
    private var screenAspectRatio: Int = 0
    /**
     * Starts as the back lens, but every bindCameraUseCases call replaces it with the stored
     * facing.
     */
    private var lensFacing: Int = CameraSelector.LENS_FACING_BACK
    private lateinit var screenSize: Size
    /**
     * State of the flash toggle button. Each tap flips it, and updateCameraUi restores it from
     * preferences.
     */
    private var isButtonClicked = false
    /**
     * Tells removeImagePreviewLayout and the discard dialog whether the open preview is a video.
     * recordVideo sets it and the snapshot paths clear it.
     */
    internal var isVideoFile: Boolean = false
    internal var displayId: Int = -1
    /**
     * Mirrors the preview switch. When true, a shot opens the on-screen preview and the
     * orientation listener stops updating capture rotation.
     */
    internal var isPreview: Boolean = false
    /**
     * Blocks preSnap from starting another shot until saveBitmap or removeImagePreviewLayout
     * clears it.
     */
    internal var pictureTaken: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws ClassCastException unless the layout root is a RelativeLayout.
        container = view as RelativeLayout
        viewFinder = container.findViewById(R.id.view_finder)

        // Initialize our background executor
        cameraExecutor = Executors.newSingleThreadExecutor()
        analysisExecutor = Executors.newSingleThreadExecutor()

        // Set up the local broadcast manager
        broadcastManager = LocalBroadcastManager.getInstance(view.context)


        // Built once per view. It stays null without a context, and the safe calls in
        // onBackPressedDialog then do nothing.
        discardDialog = context?.let { CustomNotification(it) }


        // Set up broadcast receivers for apps needs
        val filter = IntentFilter().apply { addAction("key_event_action") }
        // Only intents with action key_event_action that are sent through LocalBroadcastManager
        // reach the volume receiver.
        broadcastManager.registerReceiver(volumeKeyReceiver, filter)

        // Every time the orientation of device changes, update rotation for use cases
        displayManager.registerDisplayListener(displayListener, null)
        // Default output folder. recordVideo can swap it for a temporary one.
        outputDirectory = MainActivity.getOutputDirectory(requireContext())

        // Wait for the views to be properly laid out
        viewFinder.post(CameraViewFinderTask(this))
        // Pinch gesture detector used for zooming
        val scaleGestureDetector = ScaleGestureDetector(activity, listener)

        // The touch helper is given the scale detector, so pinches on the camera container reach
        // onScale. It is attached only while an activity is present.
        activity?.let {
            requireView().findViewById<RelativeLayout>(R.id.camera_container)
                .setOnTouchListener(CameraGestureHelper(it, requireContext(), this, scaleGestureDetector))
        }
    }

    /**
     * The controls are rebuilt from scratch, so their state is read back from preferences inside
     * updateCameraUi.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Redraw the camera UI controls
        updateCameraUi()

    }

    /** Method used to re-draw the camera UI controls, called every time configuration changes. */
    internal fun updateCameraUi() {

        // Remove previous UI if any
        container.findViewById<CoordinatorLayout>(R.id.camera_ui_container)?.let {
            // Removing the old overlay first keeps a single copy. With a non-null root,
            // View.inflate attaches the new layout and returns container itself, so the controls
            // lookups below search the whole fragment layout.
            container.removeView(it)
        }
        if (activity != null) {
            // Inflate a new view containing all UI for controlling the camera
            val controls =
                View.inflate(requireContext(), R.layout.camera_ui_container, container)
            // Set before the thumbnail job below, which may reach it first
            thumbnail = controls.findViewById(R.id.photo_view_button)

            // Use the most recent file of the output directory as gallery thumbnail
            lifecycleScope.launch(Dispatchers.IO) {
                // The filter keeps regular files only. maxOrNull compares paths lexicographically,
                // and because createFile names begin with a year-month-day timestamp, the greatest
                // name is the newest file. A null or empty listing leaves the thumbnail unchanged.
                outputDirectory.listFiles { file ->
                    file.isFile
                }?.maxOrNull()?.let {
                    setGalleryThumbnail(Uri.fromFile(it))
                }
            }


            flashLayout = controls.findViewById(R.id.flashLayout)
            blurryLayout = controls.findViewById(R.id.blurrylayout)
            // Opens the gallery, but only when the output folder has content.
            controls.findViewById<ImageButton>(R.id.photo_view_button).setOnClickListener {
                imagePreview()
            }
            videoLayout = controls.findViewById(R.id.videoLayout)

            bottomSheet = controls.findViewById(R.id.layoutBottomSheet)
            val sheetBehavior = BottomSheetBehavior.from(bottomSheet)

            chrono = controls.findViewById(R.id.chronometer)
            chronoLayout = controls.findViewById(R.id.chronolayout)


            switchLayout = controls.findViewById(R.id.camera_switch_layout)
            flashButtonLayout = controls.findViewById(R.id.flash_layout)
            thumbnailLayout = controls.findViewById(R.id.thumbnal_layout)

            activity?.let {
                controls.findViewById<ImageButton>(R.id.camera_capture_button)
                    .setOnTouchListener(CaptureButtonGestureHelper(it, requireContext(), this, controls))
            }

            // Set up the listener for SwitchCamera button
            switchButton = controls.findViewById(R.id.camera_switch_button)
            switchButton.setOnClickListener(SwitchClickListener(this))


            // Set up the listener for Flash button
            flashButton = controls.findViewById(R.id.camera_flash)
            flashButton.setOnClickListener {
                // isButtonClicked flips on each tap, and the icon, the stored preference and
                // flashEnabled all follow it.
                isButtonClicked = !isButtonClicked
                if (isButtonClicked) {
                    requireView().findViewById<ImageButton>(R.id.camera_flash)
                        .setImageResource(R.drawable.ic_flash_on_24dp)
                    setFlashEnabled(true)
                } else {
                    requireView().findViewById<ImageButton>(R.id.camera_flash)
                        .setImageResource(R.drawable.ic_flash_off_24dp)
                    setFlashEnabled(false)
                }
                flashEnabled = isButtonClicked
            }

            spinner = controls.findViewById(R.id.cameraDimensions)
            // Positions index the cameraDim array, and bindCameraUseCases treats positions 0 to 3
            // as its size cases.
            val arraySpinner = arrayListOf(*resources.getStringArray(R.array.cameraDim))

            val adapter = ArrayAdapter(
                requireContext(),
                R.layout.spinner_layout,
                arraySpinner
            )


            adapter.setDropDownViewResource(R.layout.dropdown)
            with(spinner)
            {
                this.adapter = adapter
                // Setting spinnerTouch on touch separates a user's pick from the selection
                // callbacks the spinner fires on its own when it is set up. Returning false still
                // lets the spinner open its dropdown.
                setOnTouchListener { _, _ ->
                    spinnerTouch = true
                    // Reset the click count
                    spinnerClick = 0
                    false
                }

                onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        adapter: AdapterView<*>?,
                        v: View?,
                        position: Int,
                        id: Long
                    ) {

                        // Only selections made after a touch rebind the camera; bindCameraUseCases
                        // clears spinnerTouch once it has applied the new height.
                        if (spinnerTouch) {

                            spinnerClick = position
                            // Quality is read back from preferences, so changing the size keeps
                            // the stored quality.
                            setUpCamera(position, SharedPreferencesHelper.getImageQuality(this@CameraFragment.context))
                            // Stores the camera dimension preference
                            SharedPreferencesHelper.storeCameraDimension(this@CameraFragment.context, position)


                        }
                    }

                    override fun onNothingSelected(p0: AdapterView<*>?) {
                    }
                }


            }


            qualitySpinner = controls.findViewById(R.id.imageQuality)
            val qualityArraySpinner = arrayListOf(*resources.getStringArray(R.array.imageQuality))
            val qualityAdapter = ArrayAdapter(
                requireContext(),
                R.layout.spinner_layout,
                qualityArraySpinner
            )


            qualityAdapter.setDropDownViewResource(R.layout.dropdown)
            with(qualitySpinner)
            {
                this.adapter = qualityAdapter
                // Same touch gate as the size spinner, but for quality changes.
                setOnTouchListener { _, _ ->
                    qualitySpinnerTouch = true
                    // Reset the click count
                    qualitySpinnerClick = 0
                    false
                }

                onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        adapter: AdapterView<*>?,
                        v: View?,
                        position: Int,
                        id: Long
                    ) {

                        if (qualitySpinnerTouch) {

                            qualitySpinnerClick = position
                            // The position goes straight to ImageCapture.setCaptureMode, where 0
                            // is CAPTURE_MODE_MAXIMIZE_QUALITY and 1 is
                            // CAPTURE_MODE_MINIMIZE_LATENCY. The stored size is kept.
                            setUpCamera(SharedPreferencesHelper.getCameraDimension(this@CameraFragment.context), position)
                            // Stores the image quality preference
                            SharedPreferencesHelper.storeImageQuality(this@CameraFragment.context, position)


                        }
                    }

                    override fun onNothingSelected(p0: AdapterView<*>?) {
                    }
                }


            }


            val buttonClickPref = SharedPreferencesHelper.getFlashKey(activity)
            // The button's next click turns the restored state over
            isButtonClicked = buttonClickPref

            // flashEnabled and the icon come from the same preference, so the rebuilt overlay
            // matches the stored choice.
            if (buttonClickPref) {
                flashEnabled = true
                requireView().findViewById<ImageButton>(R.id.camera_flash)
                    .setImageResource(R.drawable.ic_flash_on_24dp)
            } else {
                flashEnabled = false
                requireView().findViewById<ImageButton>(R.id.camera_flash)
                    .setImageResource(R.drawable.ic_flash_off_24dp)
            }

            // Expand or collapse the bottom sheet when the arrow is clicked
            controls.findViewById<RelativeLayout>(R.id.arrowuplayout).setOnClickListener(BottomSheetToggleListener(sheetBehavior))

            sheetBehavior.setBottomSheetCallback(object :
                BottomSheetBehavior.BottomSheetCallback() {

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // slideOffset runs from 0 when collapsed to 1 when expanded, so the arrow
                    // turns from 0 to 180 degrees and points the other way once the sheet is open.
                    requireView().findViewById<ImageView>(R.id.arrowup).rotation =
                        slideOffset * 180
                }
            })

            // Set the state of the camera toolbar when icon style is changed.
            controls.findViewById<Switch>(R.id.show_icons).setOnCheckedChangeListener { buttonView, isChecked ->
                SharedPreferencesHelper.storeShowIcons(activity, isChecked)
                showIcons(isChecked)
            }

            // Check if setting for show icons is true, false
            requireView().findViewById<Switch>(R.id.show_icons).isChecked =
                SharedPreferencesHelper.getShowIcons(activity)


            // Set the state of the preview view  setting changes.
            val previewSwitch = controls.findViewById<Switch>(R.id.preview)
            // Flipping the switch only changes how the next shot is handled; the camera is not
            // rebound.
            previewSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                SharedPreferencesHelper.storePreview(activity, isChecked)
                isPreview = isChecked
            }

            // Setting isChecked fires the listener above only when the value changes. isPreview is
            // therefore assigned directly as well, which covers a stored value that matches the
            // switch's current state.
            previewSwitch.isChecked =
                SharedPreferencesHelper.getPreview(activity)
            isPreview = SharedPreferencesHelper.getPreview(activity)

            photoView = controls.findViewById(R.id.photo_view)
            // Check if setting for show icons is true, false
            showIcons(SharedPreferencesHelper.getShowIcons(activity))

            // Pad the top of our UI controls
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The cutout padding is applied from API 28 onward.
                view?.findViewById<LinearLayout>(R.id.cutout)?.padWithDisplayCutout()
            }

            // Same back handling as the dispatcher callback in onCreate.
            view?.findViewById<ImageButton>(R.id.back_button)?.setOnClickListener {
                if (previewShown) {
                    if (fileSaved) {
                        removeImagePreviewLayout()
                    } else {
                        onBackPressedDialog()

                    }
                } else {
                    activity?.finish()
                }

            }

            quickPreview = controls.findViewById(R.id.quick_preview_layout)

            // Listener for the quick preview share button
            view?.findViewById<ImageButton>(R.id.share_button)
                ?.setOnClickListener(NoOpClickListener)

            // Listener for the quick preview delete button
            view?.findViewById<ImageButton>(R.id.delete_button)
                ?.setOnClickListener(SaveClickListener(this))
        }
    }


    /** Switches the lens facing, stores it and rebinds the camera */
    internal fun switchCam() {
        // The new facing is stored before binding because bindCameraUseCases reloads lensFacing
        // from preferences, which would otherwise undo the flip.
        lensFacing = if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
            CameraSelector.LENS_FACING_BACK
        } else {
            CameraSelector.LENS_FACING_FRONT
        }
        SharedPreferencesHelper.storeCameraFacing(activity, lensFacing)
        bindCameraUseCases(
            SharedPreferencesHelper.getCameraDimension(context),
            SharedPreferencesHelper.getImageQuality(context)
        )
    }

    /**
     * Turns the flash on or off. The front camera uses a white layout with full screen
     * brightness, the back camera uses the torch.
     */
    internal fun flashControl(check: Boolean) {
        if (check) {
            if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
                screenBrightnessUp()
                flashLayout.visibility = View.VISIBLE
            } else {
                try {
                    // The torch is only used on a lens with a flash unit, and it is only switched
                    // when its state differs from the one wanted.
                    if (camera?.cameraInfo!!.hasFlashUnit()) {
                        if (camera?.cameraInfo?.torchState?.value == TorchState.OFF) {
                            camera?.cameraControl?.enableTorch(true)
                        }
                    }
                } catch (exc: CameraInfoUnavailableException) {
                    Log.w(TAG, "Cannot get flash available information", exc)
                }
            }
        } else if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
            // Turning off on the front lens hides the white overlay and restores the earlier
            // brightness.
            flashLayout.visibility = View.INVISIBLE
            screenBrightnessDown()
        } else {
            if (camera?.cameraInfo?.torchState?.value == TorchState.ON) {
                camera?.cameraControl?.enableTorch(false)
            }
            // Only the back-lens off path clears flashEnabled; the front-lens path leaves it as it
            // was.
            flashEnabled = false
        }
    }


    /**
     *  Detecting the most suitable ratio for dimensions provided in @param screenAspectRatio
     *  by the CameraX API
     */

    private fun aspectRatio(width: Int, height: Int): Int {
        // Divides the long side by the short side, so orientation does not matter. For 1080x2340
        // this gives 2.17, which is 0.39 from 16:9 and 0.83 from 4:3, so RATIO_16_9 is returned. A
        // tie goes to 4:3, and so does a zero side, because both distances are then infinite.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) {
            return AspectRatio.RATIO_4_3
        }
        return AspectRatio.RATIO_16_9
    }


    private var discardDialog: CustomNotification? = null

    private fun onBackPressedDialog() {
        // For a video, the discard button passes the file at fileString to saveVideo with false.
        // It then resets outputDirectory to the default, since recordVideo may have pointed it at
        // the temporary folder.
        discardDialog?.show()
        discardDialog?.textView?.text = getString(R.string.delete_dialog)
        discardDialog?.delete?.setOnClickListener {
            if (isVideoFile) {
                saveVideo(
                    File(fileString), outputDirectory, false
                )
                outputDirectory = MainActivity.getOutputDirectory(requireContext())
                removeImagePreviewLayout()
            } else {
                removeImagePreviewLayout()
            }
            discardDialog!!.dismiss()

        }
    }

    internal fun showIcons(enable: Boolean?) {
        // enable must not be null; the !! throws NullPointerException otherwise.
        val visibility = if (enable!!) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // The capture button only changes visibility, while the flash and switch groups slide in
        // from the top and the end.
        requireView().findViewById<ImageButton>(R.id.camera_capture_button).visibility = visibility
        toggleAnimation(enable, Gravity.TOP, flashButtonLayout)
        toggleAnimation(
            enable, Gravity.END,
            requireView().findViewById<RelativeLayout>(R.id.camera_switch_layout)
        )

    }


    // Declare fragment's variables that can be used by other functions
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Set by a touch on the size spinner and cleared when bindCameraUseCases applies the new
     * height.
     */
    internal var spinnerTouch = false
    private var spinnerClick = 0
    private var qualitySpinnerTouch = false
    private var qualitySpinnerClick = 0


    /** Initialize CameraX */
    internal fun setUpCamera(dimensions: Int, quality: Int) {
        // getInstance completes asynchronously. The listener runs on the main executor, so binding
        // touches views on the UI thread.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
        cameraProviderFuture.addListener(
            {
                // CameraProvider
                cameraProvider = cameraProviderFuture.get()
                // Select lens
                lensFacing = when {
                    // The back lens wins when both lenses exist, but bindCameraUseCases then
                    // replaces this choice with the stored facing. With neither lens, the
                    // exception is thrown inside the listener.
                    hasBackCamera() -> CameraSelector.LENS_FACING_BACK
                    hasFrontCamera() -> CameraSelector.LENS_FACING_FRONT
                    else -> throw IllegalStateException("Back and front camera are unavailable")
                }
                // Build and bind the camera use cases
                bindCameraUseCases(dimensions, quality)
            },
            ContextCompat.getMainExecutor(requireContext())
        )
    }

    /**
     * @return True if the device has back camera.
     */
    private fun hasBackCamera(): Boolean {
        // Returns false before the provider has been fetched.
        return cameraProvider?.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) ?: false
    }

    /**
     * @return True if the device has front camera.
     */
    private fun hasFrontCamera(): Boolean {
        return cameraProvider?.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) ?: false
    }

    /**
     * Set by saveBitmap and cleared by prePreview. While it is false, an open preview makes Back
     * ask before closing.
     */
    internal var fileSaved = false
    /**
     * Decides whether the next shot lights the flash. The toolbar, the volume keys and the stored
     * preference all write it.
     */
    internal var flashEnabled = false

    internal lateinit var videoCapture: VideoCapture
    internal lateinit var photoView: PhotoView
    internal var recording = false

    /**
     * Height chosen for the view finder by the last size case; it is stored only after a spinner
     * pick.
     */
    internal var viewFinderHeight: Int = 0
    private lateinit var screenBrightness: ScreenBrightnessLifecycleObserver
    private lateinit var temporaryOutputDirectory: File

    /**
     * Rebuilds every use case from the size position and the capture mode, then unbinds and
     * rebinds them to this fragment's lifecycle. Sizes come from the real display metrics, so the
     * view finder must already be attached to a display.
     */
    private fun bindCameraUseCases(cameraDim: Int, imageQuality: Int) {
        // Camera face
        lensFacing = SharedPreferencesHelper.getCameraFacing(context)
        // Get screen metrics used to setup camera for full screen resolution
        val metrics = DisplayMetrics().also { viewFinder.display.getRealMetrics(it) }
        Log.d(TAG, "Screen metrics: ${metrics.widthPixels} x ${metrics.heightPixels}")

        screenAspectRatio = aspectRatio(metrics.widthPixels, metrics.heightPixels)
        Log.d(TAG, "Preview aspect ratio: $screenAspectRatio")
        // Each case sets the on-screen finder height as a share of flashLayout's height and a
        // target size of matching share from the display. On a 1080x2340 display, case 1 gives
        // Size(1080, 1462) and Rational(3, 4). Positions outside 0 to 3 keep the previous values.
        when (cameraDim) {
            0 -> {
                // flashLayout covers the camera area, so its height is the reference; it is 0
                // before layout.
                viewFinderHeight = flashLayout.height / 2
                screenAspectRational = Rational(1, 1)
                screenSize = Size(metrics.widthPixels, metrics.heightPixels / 2)
            }

            1 -> {
                viewFinderHeight = (flashLayout.height / 1.6).toInt()
                screenAspectRational = Rational(3, 4)
                screenSize = Size(metrics.widthPixels, (metrics.heightPixels / 1.6).toInt())
            }
            2 -> {
                viewFinderHeight = (flashLayout.height / 1.2).toInt()
                screenAspectRational = Rational(9, 16)
                screenSize = Size(metrics.widthPixels, (metrics.heightPixels / 1.2).toInt())

            }
            3 -> {
                viewFinderHeight = flashLayout.height
                screenAspectRatio = aspectRatio(metrics.widthPixels, metrics.heightPixels)
                Log.d(TAG, "Preview aspect ratio: $screenAspectRatio")
                // The full case uses the display's own width-to-height ratio.
                screenAspectRational = Rational(metrics.widthPixels, metrics.heightPixels)
                screenSize = Size(metrics.widthPixels, metrics.heightPixels)
            }
        }
        // The spinner listener only stores the viewFinderHeight
        // when the dropdown menu is explicitly accessed

        if (spinnerTouch) {
            spinnerTouch = false
            viewFinder.layoutParams = viewFinder.layoutParams.apply {
                height = viewFinderHeight
                // A zero height, as happens before layout, is not stored.
                if (viewFinderHeight != 0) {
                    val viewHeight = viewFinder.layoutParams.height
                    SharedPreferencesHelper.storeViewHeight(context, viewHeight)
                }
            }
        }


        // Display rotation used as initial target rotation
        rotation = viewFinder.display.rotation

        // CameraProvider
        val cameraProvider = cameraProvider
            ?: throw IllegalStateException("Camera initialization failed.")

        // CameraSelector
        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()

        // Preview
        preview = Preview.Builder()
            // We request screen dimension as target resolution
            .setTargetResolution(screenSize)
            // Set initial target rotation,
            .setTargetRotation(rotation)
            .build()

        // ImageCapture
        imageCapture = ImageCapture.Builder()
            .setCaptureMode(imageQuality)
            .setTargetResolution(screenSize)
            .setTargetAspectRatioCustom(screenAspectRational)
            .setTargetRotation(rotation)
            .build()

        // Rotate the buttons and update the target rotation of the use cases
        // when the device orientation changes. The listener of the previous bind is disabled.
        orientationListener?.disable()
        // Maps the sensor angle to a display rotation in 90-degree bands: 100 degrees gives
        // ROTATION_270 and 300 gives ROTATION_90. ORIENTATION_UNKNOWN, which is -1 when the device
        // lies flat, falls into the else branch and gives ROTATION_0.
        orientationListener = object : OrientationEventListener(context) {
            override fun onOrientationChanged(orientation: Int) {

                if (orientation in 45..134) {
                    rotation = Surface.ROTATION_270

                    // Each guard lets a button start one animation until rotateImageButton's end
                    // callback clears the flags, so the frequent sensor callbacks do not stack
                    // animations.
                    if (!isImageRotated) {
                        isImageRotated = true
                        rotateImageButton(thumbnail, -90F)
                    }
                    if (!isSwitchRotated) {
                        isSwitchRotated = true
                        rotateImageButton(switchButton, -90F)
                    }
                    if (!isFlashRotated) {
                        isFlashRotated = true
                        rotateImageButton(flashButton, -90F)
                    }
                } else if (orientation in 135..224) {

                    // Upside down only changes the rotation value; the buttons keep their angle.
                    rotation = Surface.ROTATION_180

                } else if (orientation in 225..314) {

                    rotation = Surface.ROTATION_90

                    if (!isImageRotated) {
                        isImageRotated = true
                        rotateImageButton(thumbnail, 90F)
                    }
                    if (!isSwitchRotated) {
                        isSwitchRotated = true
                        rotateImageButton(switchButton, 90F)
                    }
                    if (!isFlashRotated) {
                        isFlashRotated = true
                        rotateImageButton(flashButton, 90F)
                    }
                } else {

                    rotation = Surface.ROTATION_0

                    if (!isImageRotated) {
                        isImageRotated = true
                        rotateImageButton(thumbnail, 0F)
                    }
                    if (!isSwitchRotated) {
                        isSwitchRotated = true
                        rotateImageButton(switchButton, 0F)
                    }
                    if (!isFlashRotated) {
                        isFlashRotated = true
                        rotateImageButton(flashButton, 0F)
                    }
                }


                // In preview mode, capture targets keep the rotation they had before.
                if (!isPreview) {
                    imageCapture!!.targetRotation = rotation
                    videoCapture.targetRotation = rotation
                }

            }
        }.apply { enable() }

        // VideoCapture
        videoCapture = VideoCaptureConfig.Builder().apply {
            // Video starts with the display rotation at bind time; later changes come from the
            // orientation listener.
            setTargetResolution(screenSize)
            setTargetRotation(viewFinder.display.rotation)
        }.build()

        // ImageAnalysis
        imageAnalyzer = ImageAnalysis.Builder()
            .setTargetResolution(screenSize)
            // Set initial target rotation
            .setTargetRotation(rotation)
            .build()

        // Must unbind the use-cases before rebinding them
        cameraProvider.unbindAll()

        // Above API 23, preview, video and image capture are bound together, and a failure is only
        // logged, leaving camera as it was. At API 23 and below, image capture is left out and
        // binding is retried.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

            try {
                // Bind use cases to camera
                camera = cameraProvider.bindToLifecycle(
                    this, cameraSelector, preview, videoCapture, imageCapture
                )

            } catch (exc: Exception) {
                Log.e(TAG, "Use case binding failed", exc)
            }
        } else {
            // Since Exception is the class, every failure is retried, up to five attempts, and the
            // last one is rethrown.
            runWithRetry(Runnable {
                // Unbinding inside each attempt clears anything a failed attempt left bound.
                cameraProvider.unbindAll()

                camera = cameraProvider.bindToLifecycle(
                    this, cameraSelector, preview, videoCapture
                )
            }, Exception::class.java)


        }

        viewFinder.preferredImplementationMode = PreviewView.ImplementationMode.TEXTURE_VIEW
        // Attach the viewfinder's surface provider to preview use case
        preview!!.setSurfaceProvider(viewFinder.createSurfaceProvider())

        // Re-enable the switch button after a short delay
        Handler().postDelayed({
            // Re-enabled one second after each bind, so the switch button accepts the next tap
            // only after the new bind has had time to start.
            switchButton.isEnabled = true
        }, 1000)
    }

    /**
     * Method used for animation on the bottom bar camera options
     * @param show - Boolean to make bottom bar camera option(s) visible
     * @param slide - Gravity of the slide transition
     * @param layout - The layout those options belong to
     */
    internal fun toggleAnimation(show: Boolean, slide: Int, layout: View) {
        // A 300 ms slide toward the given edge that applies to layout only. beginDelayedTransition
        // animates the visibility change made right after it, so these two calls must stay in this
        // order.
        val transition = Slide(slide)
            .apply {
                duration = 300
                addTarget(layout)
            }
        TransitionManager.beginDelayedTransition(container, transition)
        layout.visibility = if (show) View.VISIBLE else View.GONE

    }

    /** Internal reference to the path of the last recorded file */
    internal lateinit var fileString: String

    private fun imagePreview() {
        // It checks if there are any photos or videos in the outputDirectory
        if (outputDirectory.listFiles()?.isNotEmpty() == true) {
            // Navigates to GalleryFragment if there are photos or videos inside the outputDirectory

            val navigationController = Navigation.findNavController(requireActivity(), R.id.fragment_container)
            // Passes the folder path to the gallery as its argument.
            val action = CameraFragmentDirections.actionCameraToGallery(outputDirectory.absolutePath)
            navigationController.navigate(action)
        }

    }

    private fun setFlashEnabled(isFlashEnabled: Boolean?) {
        // Only stores the choice; flashControl switches the light itself at capture time.
        SharedPreferencesHelper.storeFlashKey(activity, isFlashEnabled)
    }

    // This method takes the raw bitmap as input and returns a rotated bitmap
    private fun getRotatedBitmap(bit: Bitmap): Bitmap {
        val matrix = Matrix()
        // ROTATION_0 and ROTATION_180 leave the matrix as identity, so the bitmap keeps its
        // orientation.
        when (rotation) {
            Surface.ROTATION_90 -> {
                // A quarter turn swaps width and height, so 1080x1920 becomes 1920x1080.
                matrix.postRotate(-90F)
            }
            Surface.ROTATION_270 -> {
                matrix.postRotate(90F)
            }
        }

        val scaled = Bitmap.createScaledBitmap(bit, bit.width, bit.height, true)
        bitmap = Bitmap.createBitmap(
            scaled, 0, 0, scaled.width, scaled.height, matrix, true
        )


        // The rotated copy is also kept in the bitmap field, so later saves use it.
        return bitmap
    }


    private fun rotateImageButton(view: View, rotate: Float) {

        // rotation() animates to an absolute angle, so asking for the current angle again shows no
        // movement. When any animation ends, all three guards clear together, which lets the
        // listener animate the buttons again.
        view.animate().rotation(rotate).setListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator?) {
                isFlashRotated = false
                isImageRotated = false
                isSwitchRotated = false
            }
        })

    }

    /** Runs the given block up to five times while it throws an exception of the given class */
    @Throws(Throwable::class)
    private fun runWithRetry(runnable: Runnable, exClass: Class<Exception>) {
        // A block that fails twice and then succeeds runs three times; one that always fails runs
        // five times, and its last exception is thrown.
        var attempts = 5
        var error: Exception?
        do {
            attempts--
            try {
                runnable.run()
                error = null
            } catch (exc: Exception) {
                error = exc
                // Exceptions outside the given class propagate at once, without a retry.
                if (!exClass.isAssignableFrom(exc.javaClass)) {
                    throw exc
                }
            }
        } while (error != null && attempts > 0)
        if (error != null) {
            throw error
        }
    }

    private fun getPreviewViewBitmap(): Bitmap? {
        // Null while the preview has no frame.
        return viewFinder.bitmap
    }

    private fun previewSnap() {
        // Landscape snapshots are turned by the listener's rotation, and portrait ones are used as
        // they are. A null snapshot leaves everything unchanged.
        val snapshot = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getPreviewViewBitmap()?.let { getRotatedBitmap(it) }
        } else {
            getPreviewViewBitmap()
        }
        if (snapshot != null) {
            bitmap = snapshot
            isVideoFile = false
            // With the flash on, the preview overlay appears 200 ms later, while the photo view
            // task is posted at once.
            if (flashEnabled) {
                Handler().postDelayed({
                    prePreview()
                }, 200)
            } else {
                prePreview()
            }
            photoView.post(CameraPreviewSnapTask(this))
        }
    }

    private fun takeQuickPicture() {
        // The white flash is scheduled first. The frame is then grabbed, turned by the current
        // rotation and handed to the thumbnail on the UI thread, and any flash is turned off after
        // the grab.
        cameraWhiteSnap()
        val snapshot = getPreviewViewBitmap()?.let { getRotatedBitmap(it) }
        thumbnail.post(TakeQuickPictureRunnable(this, snapshot))
        if (flashEnabled) {
            flashControl(false)
        }
    }

    internal fun loadBitmap(bitmap: Bitmap) {
        // Uses the same circle crop as setGalleryThumbnail, so a bitmap and a saved file look
        // alike in the thumbnail.
        val builder: RequestBuilder<Drawable> = Glide.with(thumbnail)
            .load(bitmap)
            .apply(RequestOptions.circleCropTransform())
        builder.into(thumbnail)
    }

    internal fun changeLayoutDimensions() {
        // Sizes the video and photo previews to the stored view-finder height, so a preview
        // matches the finder chosen on the size spinner.
        val videoView = requireView().findViewById<VideoView>(R.id.videoview)
        videoView.layoutParams = videoView.layoutParams.apply {
            height = SharedPreferencesHelper.getViewHeight(context)
        }
        photoView.layoutParams = photoView.layoutParams.apply {
            height = SharedPreferencesHelper.getViewHeight(context)
        }
    }

    private fun removeImagePreviewLayout() {
        quickPreview.visibility = View.INVISIBLE
        requireView().findViewById<RelativeLayout>(R.id.quick_image_layout)
            .setBackgroundResource(R.color.fui_transparent)
        // A video is stopped and its view reset, and the stored path is cleared through
        // deleteFilePath. A photo is cleared, and pictureTaken is reset so that preSnap accepts
        // the next shot.
        if (isVideoFile) {
            requireView().findViewById<ImageButton>(R.id.delete_button)
                .setImageResource(R.drawable.ic_delete)
            photoView.visibility = View.VISIBLE
            videoLayout.visibility = View.INVISIBLE
            with(requireView().findViewById<VideoView>(R.id.videoview)) {
                stopPlayback()
                clearAnimation()
                suspend()
                setVideoURI(null)
                // Hide and show the video view again to reset it
                visibility = View.GONE
                visibility = View.VISIBLE
            }
            SharedPreferencesHelper.deleteFilePath(context)
        } else {
            // Resource id 0 removes the image from the view.
            photoView.setImageResource(0)
            pictureTaken = false
        }
        thumbnail.visibility = View.VISIBLE
        previewShown = false
    }


    /** Method that allows recording of videos.  */
    internal fun recordVideo() {
        val capture = videoCapture

        isVideoFile = true

        // Either the stored preference or the current flag lights the flash for recording.
        if (SharedPreferencesHelper.getFlashKey(activity) || flashEnabled) {
            flashControl(true)
        }

        toggleAnimation(true, Gravity.END, chronoLayout)
        // Starting from the current elapsed time makes the chronometer show the recording time.
        chrono.base = SystemClock.elapsedRealtime()
        chrono.start()

        // Use a temporary directory for the video preview
        outputDirectory = if (isPreview) {
            // In preview mode the video goes into a Temp folder inside the app's external pictures
            // directory, with an app-named subfolder made by mkdirs. The !! throws when
            // getExternalFilesDir returns null because storage is unavailable.
            temporaryOutputDirectory = File(
                context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath,
                "/Temp"
            )
            File(temporaryOutputDirectory, context?.resources?.getString(R.string.app_name))
                .apply {
                    mkdirs()
                }

        } else {
            MainActivity.getOutputDirectory(requireContext())
        }
        // Create the output video file
        videoFile = createFile(
            outputDirectory, VIDEO_EXTENSION
        )
        // The video capture begins
        capture.notNull {
            // recording is raised before the capture call is made.
            recording = true
            RecordVideoLambda(it, this)(it)
        }
    }


    /** Parses the path of a saved picture or video into a Uri */
    internal fun getMedia(mediaName: String): Uri {
        return Uri.parse(mediaName)
    }

    /** Scans a saved file so that it shows up in the gallery app */
    fun scanMedia(savedUri: Uri) {
        // toFile requires a file-scheme Uri and throws otherwise. The MIME type is looked up from
        // the extension, so jpg maps to image/jpeg, and an unknown extension gives null.
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(savedUri.toFile().extension)
        MediaScannerConnection.scanFile(
            context, arrayOf(savedUri.toFile().absolutePath), arrayOf(type), ScanMediaListener
        )
    }

    internal fun preSnap() {
        // Repeated presses do nothing until the preview is closed or the bitmap is saved.
        if (pictureTaken) { return }
        if (flashEnabled) {
            flashControl(true)
            // The 500 ms delay lets the torch or the white front overlay light up before the frame
            // is grabbed. Nothing is grabbed if the view is gone by then.
            Handler().postDelayed({
                view ?: return@postDelayed
                if (isPreview) {
                    previewSnap()
                    // The full capture through snapPreview only runs above API 23, where image
                    // capture is part of the bind.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        snapPreview()
                    }
                } else {
                    takeQuickPicture()
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        snapPreview()
                    }
                }
            }, 500)
        } else {
            if (isPreview) {
                previewSnap()
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    snapPreview()
                }
            } else {
                takeQuickPicture()
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    snapPreview()
                }
            }
        }

        // pictureTaken is set at once, even while a delayed flash shot is pending, so presses in
        // that 500 ms window are ignored.
        pictureTaken = true
    }

    private fun snapPreview() {
        // SnapPreviewCallback runs on cameraExecutor. In preview mode the picture stays only in
        // bitmap and photoView, and nothing is written here.
        isVideoFile = false
        // photoFile gets a timestamped name in the current output folder before the capture
        // starts.
        imageCapture?.let { imageCapture ->
            photoFile = createFile(outputDirectory, PHOTO_EXTENSION)
            imageCapture.takePicture(cameraExecutor, SnapPreviewCallback(this))
        }
    }

    private fun prePreview() {
        // A new capture is shown, so Back asks again until it is saved
        fileSaved = false
        // Hides the toolbar icons and the thumbnail, and turns the delete button into a download
        // button for the capture on show.
        showIcons(false)
        quickPreview.visibility = View.VISIBLE
        requireView().findViewById<ImageButton>(R.id.delete_button)
            .setImageResource(R.drawable.download)
        thumbnail.visibility = View.INVISIBLE
    }

    /** Decodes a JPEG image into a bitmap, rotated and mirrored for the front camera */
    fun imageToBitmap(image: Image, rotationDegrees: Float): Bitmap {
        // For a JPEG image, plane 0 holds the whole compressed file. The buffer is rewound and
        // copied up to its capacity.
        val buffer = image.planes[0].buffer
        buffer.rewind()
        val bytes = ByteArray(buffer.capacity())
        buffer.get(bytes)
        val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        if (decoded != null) {
            val matrix = Matrix()
            // The image is rotated first and then, for the front lens, mirrored horizontally.
            if (rotationDegrees != 0F) {
                matrix.postRotate(rotationDegrees)
            }
            if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
                matrix.postScale(-1F, 1F)
            }
            val scaled = Bitmap.createScaledBitmap(decoded, decoded.width, decoded.height, true)
            bitmap = Bitmap.createBitmap(
                scaled, 0, 0, scaled.width, scaled.height, matrix, true
            )
        }
        // If decoding fails, the previous bitmap is returned, and if none was ever set, this
        // lateinit read throws.
        return bitmap
    }

    // Shows a short white flash over the view finder
    private fun cameraWhiteSnap() {
        // View.foreground needs API 23. After 100 ms the white layout shows, and it is hidden
        // again 50 ms later, which gives a brief flash.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flashLayout.postDelayed(CameraWhiteSnapRunnable(this), 100)
        }
    }


    internal fun showAnimation() {
        // Nothing is shown when there is no activity.
        val animation = InitialAnimation().newInstance()
        activity?.supportFragmentManager?.let {
            animation.show(it, "InitialAnimation")
        }
    }

    // Turns the screen brightness on front camera to full brightness and turns off otherwise
    private fun screenBrightnessUp() {
        // A new observer replaces the field on each call and is added to the fragment's lifecycle
        // before the screen is lit up.
        screenBrightness = ScreenBrightnessLifecycleObserver(WeakReference(activity))
        lifecycle.addObserver(screenBrightness)
        screenBrightness.lightUp()
    }

    private fun screenBrightnessDown() {
        // The observer that screenBrightnessUp added, which holds the brightness from before
        if (!::screenBrightness.isInitialized) {
            // Without an earlier screenBrightnessUp, a fresh observer is created so that lightDown
            // still has a target.
            screenBrightness = ScreenBrightnessLifecycleObserver(WeakReference(activity))
        }
        screenBrightness.lightDown()
        // Removes the ScreenBrightnessLifecycleObserver
        lifecycle.removeObserver(screenBrightness)
    }

    internal fun saveBitmap(bitmap: Bitmap) {
        // Writes at JPEG quality 100 into a new timestamped file in the current output folder,
        // then shows it as the thumbnail and asks the media scanner to index it.
        val file = createFile(outputDirectory, PHOTO_EXTENSION)
        file.createNewFile()
        // use closes the stream even when compress or flush throws.
        FileOutputStream(file).use { ostream: OutputStream ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream)
            ostream.flush()
        }

        setGalleryThumbnail(Uri.fromFile(file))
        scanMedia(Uri.fromFile(file))
        // Marks the preview as saved and re-arms the shutter.
        fileSaved = true
        pictureTaken = false
    }

    internal fun updateZoom(seekBarProgress: Int) {
        if (camera != null) {
            // Maps seek bar progress 0 to 100 onto linear zoom 0.0 to 1.0, so 50 gives 0.5.
            val linearZoom: Float = seekBarProgress.toFloat() / 100
            camera!!.cameraControl.setLinearZoom(linearZoom)
        }
    }

    companion object {
        private const val TAG = "Oxygen Camera"
        /**
         * Timestamp pattern for file names. The US locale keeps the digits in ASCII, and
         * millisecond precision keeps names apart unless two files are made in the same
         * millisecond.
         */
        private const val FILENAME = "yyyy-MM-dd-HH-mm-ss-SSS"

        private const val PHOTO_EXTENSION = ".jpg"
        private const val VIDEO_EXTENSION = ".mp4"
        /**
         * Reference ratios that aspectRatio measures against.
         */
        private const val RATIO_4_3_VALUE = 4.0 / 3.0
        private const val RATIO_16_9_VALUE = 16.0 / 9.0

        /**
         * Builds the File object without touching the disk; saveBitmap calls createNewFile itself.
         */
        internal fun createFile(baseFolder: File, extension: String) =
            File(baseFolder, SimpleDateFormat(FILENAME, Locale.US).format(System.currentTimeMillis()) + extension)
    }
}

/*
 * Shows one media file whose absolute path arrives in the fragment arguments: a path ending in
 * "jpg" is loaded with Glide into an image view, and one ending in "mp4" gets a thumbnail, a
 * VideoView and play, pause and mute buttons. onViewCreated binds the views and listeners, and
 * initializePlayer points the VideoView at the file. preparedListener later swaps mPlayer for the
 * player the VideoView prepared. play, stopVideo and resetUI flip the shared isPlaying flag and
 * the visibility of the thumbnail, video and buttons together, while volumeCheck carries the mute
 * choice into later play calls.
 */
package com.jalvaria.fragments

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.MediaController
import android.widget.RelativeLayout
import android.widget.VideoView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.jalvaria.R
import com.jalvaria.utils.notNull

import java.io.File

class PhotoFragment : Fragment() {

    private lateinit var videoView: VideoView
    private lateinit var playBtn: ImageButton
    lateinit var pauseBtn: ImageButton
    lateinit var muteBtn: ImageButton

    /**
     * Set by play and cleared by the pause button and resetUI; the touch listener, stopVideo and
     * onConfigurationChanged act only while it is true.
     */
    internal var isPlaying = false
    /**
     * Remembers that mute is on, so play can silence mPlayer again when playback restarts.
     */
    internal var volumeCheck = false
    internal var isButtonClicked = false

    private lateinit var thumbnail: ImageView
    /**
     * Holds the file path, or the drawable id as text when no path was given; it feeds
     * MediaMetadataRetriever and getMedia.
     */
    private lateinit var resourceString: String

    /**
     * Created in initializePlayer and stopVideo, then replaced by the VideoView's own player once
     * preparedListener runs.
     */
    lateinit var mPlayer : MediaPlayer

    companion object {
        private const val FILE_NAME_KEY = "file_name"
        /**
         * The File travels as its absolute path string, which onViewCreated turns back into a
         * File.
         */
        fun create(image: File): PhotoFragment {
            val fragment = PhotoFragment()
            val bundle = Bundle()
            bundle.putString(FILE_NAME_KEY, image.absolutePath)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.image_view, container, false)
    }

    @SuppressLint("NotConstructor", "ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments nothing below runs, so the lateinit views and resourceString stay
        // unset.
        val args = arguments ?: return

        // imageFile is a File when a path exists, otherwise the Int drawable id; an Int's text is
        // digits, so neither suffix check below matches.
        val imageFile: Any = args.getString(FILE_NAME_KEY)?.let {
            return@let File(it)
        } ?: R.drawable.ic_photo
        resourceString = imageFile.toString()

        val img: ImageView = view.findViewById(R.id.imageview)

        videoView = view.findViewById(R.id.videoview)
        playBtn = view.findViewById(R.id.play_btn)
        muteBtn = view.findViewById(R.id.mute_btn)
        pauseBtn = view.findViewById(R.id.pause_btn)
        thumbnail = view.findViewById(R.id.thumbnailimage)

        // Only the suffix picks the branch: "a.jpg" shows the image and hides the video layout,
        // while "a.jpeg" or "a.png" match neither branch and fill no view.
        if (imageFile.toString().endsWith("jpg")) {
            requireView().findViewById<RelativeLayout>(R.id.videolayout).visibility = View.INVISIBLE
            img.visibility = View.VISIBLE
            Glide.with(view)
                .load(imageFile)
                .into(img)

        } else {
            if (imageFile.toString().endsWith("mp4")) {

                val mediaController = MediaController(context)


                muteBtn.visibility = View.INVISIBLE
                playBtn.visibility = View.VISIBLE

                mediaController.visibility = View.INVISIBLE
                mediaController.setAnchorView(videoView)

                mediaController.setMediaPlayer(videoView)
                mediaController.hide()
                videoView.setMediaController(mediaController)

                Glide.with(view)
                    .load(imageFile)
                    .into(thumbnail)

                img.visibility = View.INVISIBLE
                // Must come after the view lookups, since it uses videoView and installs the
                // listener that later shows the video layout.
                initializePlayer()

                videoView.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {

                        // While playing, a tap shows pauseBtn for 2000 ms; returning true consumes
                        // the touch, so VideoView's own touch handling does not run.
                        if (isPlaying) {
                            pauseBtn.visibility = View.VISIBLE
                            Handler().postDelayed(object : Runnable {
                                override fun run() {
                                    pauseBtn.visibility = View.INVISIBLE
                                }
                            }, 2000)
                        }
                        return true
                    }
                })

                playBtn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        play()
                    }
                })

                pauseBtn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (videoView.isPlaying) {
                            videoView.pause()
                            isPlaying = false
                            pauseBtn.visibility = View.INVISIBLE
                            playBtn.visibility = View.VISIBLE
                        }

                    }
                })
            }
        }
    }

    private fun play() {

        thumbnail.visibility = View.GONE
        videoView.visibility = View.VISIBLE
        muteBtn.visibility = View.VISIBLE

        isPlaying = true

        videoViewDimensions()

        videoView.start()

        playBtn.visibility = View.INVISIBLE

        // With mute on, mPlayer is silenced only if it reports playing at this moment.
        if (volumeCheck)
            mPlayer.notNull {
                if (mPlayer.isPlaying) mPlayer.setVolume(0f, 0f)
            }
    }

    /**
     * Compares the first frame's shape with the screen orientation: a 1920x1080 frame in
     * landscape, or a 720x1280 frame in portrait, goes full screen, and any mismatch uses
     * revertVideoView. A square frame takes the portrait branch. A RuntimeException from the
     * retriever, including the one a null frame raises at bmp!!, is logged and the layout is left
     * unchanged.
     */
    private fun videoViewDimensions() {
        //video height and width detection
        try {
            val metadataRetriever = MediaMetadataRetriever()
            metadataRetriever.setDataSource(resourceString)
            val bmp = metadataRetriever.frameAtTime
            metadataRetriever.release()
            val horizontal = bmp!!.width
            val vertical = bmp.height
            if (horizontal > vertical) {
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    fullScreenVideoView()
                } else {
                    revertVideoView()
                }
            } else {
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    fullScreenVideoView()
                } else {
                    revertVideoView()
                }
            }
        } catch (e: RuntimeException) {
            Log.e("MediaMetadataRetriever", "- Failed to rotate the video")
        }
    }

    /**
     * Fits a box 1.5 times as tall as wide to the screen: on 1080x2340 pixels the ratio is about
     * 2.17, above 1.5, giving height 2340 and width 1560; on 1080x1440 the ratio is about 1.33,
     * giving width 1080 and height 1620. Either side may exceed the screen.
     */
    private fun fullScreenVideoView() {

        val metrics = resources.displayMetrics
        val screenWidth = metrics.widthPixels.toFloat()
        val screenHeight = metrics.heightPixels.toFloat()
        val videoProportion = screenHeight / screenWidth

        val videoview = requireView().findViewById<VideoView>(R.id.videoview)

        val lp = videoview!!.layoutParams

        if (1.5f < videoProportion) {
            lp.height = screenHeight.toInt()
            lp.width = (screenHeight / 1.5f).toInt()
        } else {
            lp.width = screenWidth.toInt()
            lp.height = (screenWidth * 1.5f).toInt()
        }
        videoview.layoutParams = lp
    }


    private fun revertVideoView() {

        val metrics = resources.displayMetrics
        val screenWidth = metrics.widthPixels
        val screenHeight = metrics.heightPixels

        val videoview = requireView().findViewById<VideoView>(R.id.videoview)
        val lp = videoview!!.layoutParams

        lp.height = screenHeight
        lp.width = screenWidth

        videoview.layoutParams = lp

    }


    /**
     * Acts only while isPlaying is set; if the VideoView still runs, it stops it, releases mPlayer
     * and builds a new one for the same mp4 path. In both cases resetUI then restores the
     * thumbnail and play button.
     */
    fun stopVideo() {
        if (isPlaying) {
            if (videoView.isPlaying) {
                videoView.stopPlayback()
                videoView.seekTo(1)

                mPlayer.notNull {
                    mPlayer.release()
                }

                if (resourceString?.isNullOrEmpty() != true) {
                    if (resourceString.endsWith("mp4")) {
                        resourceString.notNull {
                            mPlayer = MediaPlayer.create(context, getMedia(resourceString))
                        }
                    }
                }
            }
            resetUI()
        }
    }


    /**
     * Parsing a bare file path gives a URI without a scheme; MediaPlayer.create and setVideoURI
     * both receive it.
     */
    private fun getMedia(mediaName: String?): Uri {

        return Uri.parse(mediaName)
    }


    /**
     * Leaves volumeCheck and the mute icon as they are, so the mute choice carries into the next
     * play.
     */
    private fun resetUI() {

        isPlaying = false
        thumbnail.visibility = View.VISIBLE
        videoView.visibility = View.INVISIBLE
        pauseBtn.visibility = View.INVISIBLE
        playBtn.visibility = View.VISIBLE

    }


    private fun initializePlayer() {
        resourceString.notNull {
            val media = getMedia(resourceString)
            mPlayer = MediaPlayer.create(context, media)
            videoView.setVideoURI(media)
            videoView.setZOrderOnTop(true)
            videoView.setZOrderMediaOverlay(true)
            videoView.setOnPreparedListener(preparedListener)
        }
    }

    /**
     * Runs each time the VideoView finishes preparing, making the video layout visible, rebinding
     * the mute listener and turning on looping for that player.
     */
    private var preparedListener =
            MediaPlayer.OnPreparedListener { mp ->

                val videoLayout = requireView().findViewById<RelativeLayout>(R.id.videolayout)
                videoLayout.visibility = View.VISIBLE
                // From here on, mPlayer is the player behind videoView, so the mute button and
                // play() change the volume of the video actually shown. The one it replaces, made
                // by initializePlayer or stopVideo, is released.
                if (mPlayer !== mp) mPlayer.release()
                mPlayer = mp

                muteBtn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Each tap flips the icon and volumeCheck; the volume of mp changes now
                        // only if mPlayer reports playing, otherwise only the flag changes.
                        isButtonClicked = !isButtonClicked
                        if (isButtonClicked) {
                            muteBtn.setImageResource(R.drawable.mute)

                            mPlayer.notNull {
                                if (mPlayer.isPlaying)
                                    mp.setVolume(0f, 0f)
                            }
                            volumeCheck = true
                        } else {
                            muteBtn.setImageResource(R.drawable.speaker)

                            mPlayer.notNull {
                                if (mPlayer.isPlaying)
                                    mp.setVolume(1f, 1f)
                            }
                            volumeCheck = false
                        }
                    }

                })

                // With looping on, the clip does not finish by itself, so isPlaying stays true
                // until the pause button or stopVideo clears it.
                mp.isLooping = true
            }

    /**
     * Resizes on rotation only while a video plays; otherwise the next play call does the sizing.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (isPlaying) {
            videoViewDimensions()
        }
    }

}

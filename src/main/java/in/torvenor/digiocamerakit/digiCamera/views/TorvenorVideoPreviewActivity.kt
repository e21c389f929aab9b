/*
 * Plays back a recorded video whose file path and optional camera config arrive as intent extras,
 * and shows an OTP label when the config carries one. onCreate reads the extras, then initView
 * wires the buttons and initPlayer loads the path. Once the VideoView is prepared,
 * setVideoProgress creates the handler and a runnable that refreshes the seek bar and time text
 * every second. Retake, submit and back each stop that polling, report to VideoLauncher and finish
 * the activity. stopProgress checks that the handler exists because it is only created after
 * preparation.
 */
package `in`.torvenor.digiocamerakit.digiCamera.views

import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.widget.SeekBar
import android.widget.VideoView
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import `in`.torvenor.digiocamerakit.TorvenorCameraConfig
import `in`.torvenor.digiocamerakit.R
import `in`.torvenor.digiocamerakit.VideoLauncher
import `in`.torvenor.digiocamerakit.databinding.ActivityTorvenorVideoPreviewBinding
import `in`.torvenor.digiocamerakit.utils.timeConversion
import java.io.IOException

class TorvenorVideoPreviewActivity : AppCompatActivity() {
    private lateinit var torvenorPreviewVideoBinding: ActivityTorvenorVideoPreviewBinding
    /**
     * Playback position in milliseconds, taken from the VideoView on each poll and from the seek
     * bar when the user lets go of it.
     */
    var currentPos = 0.0
    private var totalDuration = 0.0
    /**
     * Assigned in setVideoProgress, so it is uninitialized until the video has been prepared.
     */
    lateinit var handler: Handler
    private var videoPath: String? = null
    private var config: TorvenorCameraConfig? = null
    private var otp: String? = null
    private lateinit var runnable: Runnable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        torvenorPreviewVideoBinding = ActivityTorvenorVideoPreviewBinding.inflate(layoutInflater)
        setContentView(torvenorPreviewVideoBinding.root)
        // Pads the root by the system bar insets so the controls stay clear of the bars under
        // edge-to-edge, and returns the insets unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(torvenorPreviewVideoBinding.root) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // From API 33 the typed overload is used; older versions use the untyped call with a safe
        // cast, so a missing or wrongly typed extra gives null and otp stays null.
        config =
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(
                    "EXTRA_CAMERA_CONFIG",
                    TorvenorCameraConfig::class.java
                )
            } else {
                (intent.getParcelableExtra<Parcelable>("EXTRA_CAMERA_CONFIG") as? TorvenorCameraConfig)
            }
        // A missing path extra becomes an empty string rather than null.
        videoPath = intent.getStringExtra("EXTRA_VIDEO_PATH") ?: ""
        otp = config?.otp
        initView()
        // Back cancels the recording as the video screen's back does.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                stopProgress()
                VideoLauncher.notifyVideoCancel()
                finish()
            }
        })
    }

    private fun initPlayer() {
        torvenorPreviewVideoBinding.videoView.setVideoPath(videoPath)
        // Posting defers scaling until after layout, so the parent's width and height are measured
        // when the ratios are computed.
        torvenorPreviewVideoBinding.videoView.post {
            scaleVideoViewToFullscreen(videoPath ?: "", torvenorPreviewVideoBinding.videoView)
        }
        torvenorPreviewVideoBinding.videoView.setOnCompletionListener {
            torvenorPreviewVideoBinding.imagePlay.setImageResource(R.drawable.ic_play_arrow)
        }
        // Duration is only meaningful once the player is prepared, which is why the progress setup
        // waits for this callback.
        torvenorPreviewVideoBinding.videoView.setOnPreparedListener {
            setVideoProgress()
        }
    }

    private fun initView() {
        torvenorPreviewVideoBinding.torvenorLnrPrevOtp.visibility = View.GONE
        torvenorPreviewVideoBinding.imagePreview.visibility = View.VISIBLE
        // The OTP row stays hidden unless the config supplied a non-empty otp.
        if (!otp.isNullOrEmpty() && otp!!.isNotEmpty()) {
            torvenorPreviewVideoBinding.torvenorLnrPrevOtp.visibility = View.VISIBLE
            torvenorPreviewVideoBinding.txtPrevOtpTorvenor.text = "OTP ${otp ?: ""}"
        }

        initPlayer()

        torvenorPreviewVideoBinding.retakeVideo.setOnClickListener {
            stopProgress()
            VideoLauncher.handleVideoRetake(this)
            this.finish()
        }
        torvenorPreviewVideoBinding.submitVideo.setOnClickListener {
            stopProgress()
            VideoLauncher.notifyVideoSubmit(videoPath)
            this.finish()
        }
        torvenorPreviewVideoBinding.imagePlay.setOnClickListener {
            startPlayer()
        }
    }

    /**
     * Scales to fill the parent while keeping aspect, so one side may overflow and be cropped. For
     * example, a 1920x1080 video in a 1080x2160 parent gives ratios 1.78 > 0.5, so height becomes
     * 2160 and width 3840. A 720x1280 video in a 1080x1800 parent gives 0.5625 ≤ 0.6, so width
     * becomes 1080 and height 1920.
     */
    private fun scaleVideoViewToFullscreen(videoPath: String, videoView: VideoView) {
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(videoPath)

        // Missing metadata yields 0, and the zero check below then skips scaling entirely, leaving
        // the layout as it was.
        val videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt() ?: 0
        val videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt() ?: 0

        retriever.release()

        if (videoWidth != 0 && videoHeight != 0) {
            // Get parent layout from VideoView
            val parent = videoView.parent as? android.view.View
            if (parent != null) {
                val parentWidth = parent.width
                val parentHeight = parent.height

                val videoRatio = videoWidth.toFloat() / videoHeight
                val screenRatio = parentWidth.toFloat() / parentHeight

                val params = videoView.layoutParams
                if (videoRatio > screenRatio) {
                    params.width = (parentHeight * videoRatio).toInt()
                    params.height = parentHeight
                } else {
                    params.height = (parentWidth / videoRatio).toInt()
                    params.width = parentWidth
                }
                videoView.layoutParams = params
                videoView.requestLayout()
            }
        }
    }

    @Throws(IOException::class)
    private fun scaleVideoViewToFit(videoPath: String, videoView: VideoView) {
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(videoPath)

        val videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt() ?: 0
        val videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt() ?: 0

        retriever.release()

        if (videoWidth != 0 && videoHeight != 0) {
            val screenWidth = videoView.width
            val screenHeight = videoView.height

            val videoRatio = videoWidth / videoHeight.toFloat()
            val screenRatio = screenWidth / screenHeight.toFloat()

            val params = videoView.layoutParams

            if (videoRatio > screenRatio) {
                // Video is wider: scale to fit screen width
                params.width = screenWidth
                params.height = (screenWidth / videoRatio).toInt()
            } else {
                // Video is taller: scale to fit screen height
                params.height = screenHeight
                params.width = (screenHeight * videoRatio).toInt()
            }

            videoView.layoutParams = params
            videoView.requestLayout()
        }
    }

    private fun setVideoProgress() {
        // Called from the prepared listener; the seek bar max is set to the duration in
        // milliseconds so progress and position share one unit.
        currentPos = torvenorPreviewVideoBinding.videoView.currentPosition.toDouble()
        totalDuration = torvenorPreviewVideoBinding.videoView.duration.toDouble()
        val width = torvenorPreviewVideoBinding.videoView.width
        torvenorPreviewVideoBinding.txtTotalTime.text = timeConversion(totalDuration.toLong())
        torvenorPreviewVideoBinding.txtCurrentTime.text = timeConversion(currentPos.toLong())
        torvenorPreviewVideoBinding.playerSeekbar.max = totalDuration.toInt()

        handler = Handler(Looper.getMainLooper())
        // Each run reposts itself after 1000 ms, so polling continues until stopProgress removes
        // it. If an IllegalStateException is caught, no repost happens and the loop ends.
        runnable = object : Runnable {
            override fun run() {
                try {
                    currentPos = torvenorPreviewVideoBinding.videoView.currentPosition.toDouble()
                    torvenorPreviewVideoBinding.playerSeekbar.progress = currentPos.toInt()
                    torvenorPreviewVideoBinding.txtCurrentTime.text = timeConversion(currentPos.toLong())

                    handler.postDelayed(this, 1000)
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }
            }
        }

        // The first tick comes one second after preparation, and the initial values are set above.
        handler.postDelayed(runnable, 1000)

        torvenorPreviewVideoBinding.playerSeekbar.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                // Seeking happens only when the finger lifts, not on every drag step; programmatic
                // progress updates from the runnable do not trigger a seek.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    currentPos = seekBar.progress.toDouble()
                    torvenorPreviewVideoBinding.videoView.seekTo(currentPos.toInt())
                }
            }
        )
    }

    private fun startPlayer() {
        // Toggles playback and swaps the icon to match. The completion listener resets it to play
        // when the video ends.
        val isPlaying = torvenorPreviewVideoBinding.videoView.isPlaying
        if (isPlaying) {
            torvenorPreviewVideoBinding.videoView.pause()
            torvenorPreviewVideoBinding.imagePlay.setImageResource(R.drawable.ic_play_arrow)
        } else {
            torvenorPreviewVideoBinding.videoView.start()
            torvenorPreviewVideoBinding.imagePlay.setImageResource(R.drawable.ic_pause)
        }
    }

    /**
     * Passing null removes every pending callback and message on this handler, which halts the
     * polling loop.
     */
    private fun stopProgress() {
        // The handler exists only once the player is prepared.
        if (::handler.isInitialized) handler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        // Also when the screen goes without retake, submit or back, e.g. on rotation.
        stopProgress()
        super.onDestroy()
    }
}

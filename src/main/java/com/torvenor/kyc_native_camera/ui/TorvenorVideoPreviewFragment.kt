/*
 * Shows a recorded video for review before the host activity returns it. The URI and OTP details
 * come from an activity-scoped view model, the views are bound, and the video is attached. Once
 * the video is prepared, a main-thread handler reads the playback position every second to drive a
 * seek bar and a time label. The user can play or pause, drag the seek bar, retake (which swaps in
 * the capture fragment), submit (which finishes with RESULT_OK and the URI) or press back (which
 * finishes with a cancel bundle). Polling is cancelled before each of these exits and when the
 * view is destroyed.
 */
package com.torvenor.kyc_native_camera.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView

import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.torvenor.kyc_native_camera.R
import com.torvenor.kyc_native_camera.viewmodel.NativeCameraWorkflowViewModel

import `in`.torvenor.digiocamerakit.utils.timeConversion
import `in`.torvenor.sdk.gateway.enums.ModuleType

class TorvenorVideoPreviewFragment : Fragment() {

    private lateinit var videoUri: Uri
    private lateinit var imagePreview: ImageView
    private lateinit var imagePlay: ImageView
    private lateinit var submitVideo: TextView
    private lateinit var retakeVideo: TextView
    private lateinit var videoView: VideoView
    private lateinit var playerSeekbar: SeekBar
    private lateinit var txtCurrentTime: TextView
    private lateinit var txtTotalTime: TextView
    private lateinit var layoutProgress: LinearLayout
    private lateinit var mActivity: AppCompatActivity
    private lateinit var nativeCameraWorkflowViewModel: NativeCameraWorkflowViewModel
    private lateinit var txtPrevOtpTorvenor: TextView
    private var otp: String? = null
    private var otpType: String? = null
    private lateinit var torvenorLnrPrevOtp: LinearLayout
    /**
     * Playback position in milliseconds. The one-second poll and the seek bar's release both write
     * it.
     */
    var currentPos = 0.0
    private var totalDuration = 0.0
    /**
     * Assigned only in setVideoProgress, so it stays uninitialized until the video has been
     * prepared.
     */
    lateinit var handler: Handler
    private lateinit var runnable: Runnable

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mActivity = activity as AppCompatActivity
        // Scoped to the activity, so this state outlives the swap between this fragment and the
        // capture fragment.
        nativeCameraWorkflowViewModel = ViewModelProvider(requireActivity()).get(NativeCameraWorkflowViewModel::class.java)
        val v = inflater.inflate(R.layout.torvenor_preview_video, container, false)
        // Must run before initView, because initView reads otp and initPlayer reads videoUri.
        readCaptureState()
        initView(v)
        // Back answers as back on the capture screen does, so the page's file chooser gets an answer.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            stopProgress()
            val resultIntent = Intent()
            resultIntent.putExtra("module", ModuleType.KYC_NATIVE.toString())
            resultIntent.putExtra("bundle", bundleOf("message" to "User cancelled by back press",
                "response_code" to 1010, "error_code" to 1002, "failing_url" to ""))
            // The result code matches the bundle's response_code of 1010, not one of the Activity
            // RESULT_ constants.
            requireActivity().setResult(1010, resultIntent)
            requireActivity().finish()
        }
        return v
    }

    private fun readCaptureState() {
        // videoUri is set only when the view model holds a URI. If it holds none, initPlayer reads
        // the unset lateinit and throws, so the URI must be stored before this view is created.
        nativeCameraWorkflowViewModel.mediaFileUri?.let { videoUri = it }
        otp = nativeCameraWorkflowViewModel.cameraStateObject?.otp
        otpType = nativeCameraWorkflowViewModel.cameraStateObject?.type
    }

    /**
     * Reads the URI from the view model again. If it is null, submit only stops polling and the
     * screen stays open.
     */
    private fun finishActivityWithData() {
        val mediaFileUri = nativeCameraWorkflowViewModel.mediaFileUri
        if (mediaFileUri != null) {
            val resultIntent = Intent()
            resultIntent.putExtra("mediaFileUri", mediaFileUri)
            resultIntent.putExtra("module", ModuleType.KYC_NATIVE.toString())
            requireActivity().setResult(Activity.RESULT_OK, resultIntent)
            requireActivity().finish() // Finish the activity
        }
    }

    private fun initPlayer() {
        // Preparation is asynchronous, so the duration is not known until the prepared listener
        // below fires.
        videoView.setVideoURI(videoUri)

        // Show the play icon again once playback has finished
        videoView.setOnCompletionListener {
            imagePlay.setImageResource(R.drawable.ic_play_arrow)
        }

        videoView.setOnPreparedListener {
            setVideoProgress()
        }
    }

    private fun initView(view: View) {
        imagePreview = view.findViewById(R.id.imagePreview)
        imagePlay = view.findViewById(R.id.imagePlay)
        retakeVideo = view.findViewById(R.id.retake_video)
        submitVideo = view.findViewById(R.id.submit_video)
        videoView = view.findViewById(R.id.video_view)
        playerSeekbar = view.findViewById(R.id.player_seekbar)
        txtCurrentTime = view.findViewById(R.id.txt_current_time)
        txtTotalTime = view.findViewById(R.id.txt_total_time)
        layoutProgress = view.findViewById(R.id.layout_progress)
        txtPrevOtpTorvenor = view.findViewById(R.id.txt_prev_otp_torvenor)
        torvenorLnrPrevOtp = view.findViewById(R.id.torvenor_lnr_prev_otp)
        torvenorLnrPrevOtp.visibility = View.GONE
        imagePreview.visibility = View.VISIBLE
        // The OTP row shows only if all three checks pass. For example, a non-empty otp with type
        // "otp_none" keeps the row hidden.
        if (otp != null && otp!!.isNotEmpty() && otpType != "otp_none") {
            torvenorLnrPrevOtp.visibility = View.VISIBLE
            txtPrevOtpTorvenor.text = "OTP $otp"
        }
        initPlayer()
        retakeVideo.setOnClickListener {
            // Go back to the camera to record again
            stopProgress()
            // Without addToBackStack, pressing back on the new camera fragment does not return to
            // this preview.
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.nav_host_fragment_container, NativeCameraWorkflowFragment())
                .commit()
        }

        imagePlay.setOnClickListener {
            startPlayer()
        }

        submitVideo.setOnClickListener {
            stopProgress()
            finishActivityWithData()
        }
    }

    /**
     * Runs once preparation finishes, which is when duration is valid. For a 12,500 ms clip, the
     * total label gets 12500 and the seek bar max becomes 12500.
     */
    private fun setVideoProgress() {
        //get the current position and the video duration
        currentPos = videoView.currentPosition.toDouble()
        totalDuration = videoView.duration.toDouble()

        //display video duration
        txtTotalTime.text = timeConversion(totalDuration.toLong())
        txtCurrentTime.text = timeConversion(currentPos.toLong())
        playerSeekbar.max = totalDuration.toInt()
        // Tied to the main looper, so the runnable updates views on the UI thread.
        handler = Handler(Looper.getMainLooper())
        // Each run reschedules itself. At 3,000 ms into playback it sets the progress to 3000 and
        // the label to the converted 3000.
        runnable = object : Runnable {
            override fun run() {
                try {
                    //get current position
                    currentPos = videoView.currentPosition.toDouble()
                    //set seek bar progress
                    playerSeekbar.progress = currentPos.toInt()
                    //set time progress
                    txtCurrentTime.text = timeConversion(currentPos.toLong())
                    //delay handler
                    handler.postDelayed(this, 1000)
                }
                catch (e: IllegalStateException) {
                    // When this catch is reached, postDelayed was skipped, so polling ends until
                    // the video is prepared again.
                    e.printStackTrace()
                }
            }
        }
        // The first tick comes one second after preparation, whether or not playback has started.
        handler.postDelayed(runnable, 1000)
        playerSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // Left empty so that progress the poll sets never triggers a seek. Only a user's
            // release seeks.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            // Seeking happens only on release. Dragging to 6000 and letting go calls seekTo(6000).
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                //when stop seek bar
                currentPos = seekBar.progress.toDouble()
                //set video progress
                videoView.seekTo(currentPos.toInt())
            }
        })
    }

    private fun startPlayer() {
        // One button toggles play and pause, and its icon shows the action the next tap will take.
        if(videoView.isPlaying) {
            videoView.pause()
            imagePlay.setImageResource(R.drawable.ic_play_arrow)
        } else {
            videoView.start()
            imagePlay.setImageResource(R.drawable.ic_pause)
        }
    }

    private fun stopProgress() {
        // The handler only exists once the video has been prepared
        if (::handler.isInitialized) {
            // A null token removes every pending callback and message on this handler, which ends
            // the self-rescheduling loop.
            handler.removeCallbacksAndMessages(null)
        }
    }

    override fun onDestroyView() {
        // Polling ends with the views it writes to, however the fragment is left.
        stopProgress()
        super.onDestroyView()
    }
}

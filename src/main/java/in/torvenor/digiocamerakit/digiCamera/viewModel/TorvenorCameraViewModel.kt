package `in`.torvenor.digiocamerakit.digiCamera.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.math.abs
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Face checks and the capture countdown of the camera screens.
 */
class TorvenorCameraViewModel : ViewModel() {

    private val countdownRunning = MutableStateFlow(false)
    val isCountdownRunning: StateFlow<Boolean> = countdownRunning
    private var countdownJob: Job? = null

    /** A blank text counts as none. */
    fun validateString(value: String?): String? = value?.takeIf { it.isNotBlank() }

    /**
     * Answers whether a detected face may be captured, with the message to show: the first rule that
     * fails names the reason. Darkness and lightness are the shares of too dark and too bright pixels,
     * sharpness the mean edge strength of the frame.
     */
    fun validateFaceCheck(
        leftEye: Float?,
        rightEye: Float?,
        smiling: Float?,
        eulerX: Float,
        eulerY: Float,
        eulerZ: Float,
        isMultipleFaces: Boolean,
        numberOfFaces: Int,
        darkness: Double,
        lightness: Double,
        sharpness: Double,
        callback: (isValid: Boolean, message: String) -> Unit
    ) {
        when {
            isMultipleFaces || numberOfFaces > 1 -> callback(false, "Multiple faces detected, only you should be in the frame")
            darkness > MAX_DARK_SHARE -> callback(false, "Too dark, move to a brighter place")
            lightness > MAX_BRIGHT_SHARE -> callback(false, "Too bright, avoid direct light")
            sharpness < MIN_SHARPNESS -> callback(false, "Image is blurred, hold the phone steady")
            abs(eulerX) > MAX_ANGLE || abs(eulerY) > MAX_ANGLE || abs(eulerZ) > MAX_ANGLE ->
                callback(false, "Look straight at the camera")
            (leftEye ?: 1f) < MIN_EYE_OPEN || (rightEye ?: 1f) < MIN_EYE_OPEN -> callback(false, "Keep your eyes open")
            else -> callback(true, "")
        }
    }

    /** Runs the capture countdown; onFinished is called only when it is not cancelled first. */
    fun startCountdown(onFinished: () -> Unit) {
        if (countdownJob?.isActive == true) return
        countdownJob = viewModelScope.launch {
            countdownRunning.value = true
            delay(COUNTDOWN_MS)
            countdownRunning.value = false
            onFinished()
        }
    }

    fun cancelCountdown() {
        countdownJob?.cancel()
        countdownRunning.value = false
    }

    companion object {
        private const val MAX_DARK_SHARE = 0.6
        private const val MAX_BRIGHT_SHARE = 0.6
        private const val MIN_SHARPNESS = 1.0
        private const val MAX_ANGLE = 15f
        private const val MIN_EYE_OPEN = 0.4f
        const val COUNTDOWN_MS = 3000L
    }
}

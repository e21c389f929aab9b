/*
 * `startPreview` binds preview, frame analysis, still capture and video recording to one camera.
 * Every analysis frame goes through `analyze`, which keeps the first ML Kit face whose box centre
 * lies inside GraphicView's circle, draws its box and reports it with brightness and sharpness
 * stats. `captureImage` reruns detection on the still and then `onPicture` saves full and cropped
 * JPEGs. The shared `CaptureOptions.type` switches FRAME mode, which skips face analysis and crops
 * to the circle instead. `setCameraEventListener` should come before `startPreview`, since events
 * go nowhere while `listener` is null.
 */
package `in`.torvenor.digiocamerakit.digiCamera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import `in`.torvenor.digiocamerakit.R
import `in`.torvenor.digiocamerakit.digiCamera.enums.CaptureType
import `in`.torvenor.digiocamerakit.digiCamera.interfaces.CameraEventListener
import `in`.torvenor.digiocamerakit.digiCamera.models.CaptureOptions
import `in`.torvenor.digiocamerakit.utils.calculateCropCoordinatesWithBottomExtension
import `in`.torvenor.digiocamerakit.utils.cropBitmapFromCoordinates
import `in`.torvenor.digiocamerakit.utils.dpToPx
import java.io.File
import kotlin.math.abs
import kotlinx.coroutines.launch

/**
 * Camera preview with the face circle: reports faces inside the circle and their frame's light and sharpness to
 * its CameraEventListener, takes pictures with a crop around the face (or the circle in frame mode) and records
 * videos into the cache folder.
 */
class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val previewView: PreviewView
    private val graphicView: GraphicView
    /**
     * The suggestion row, loader and the two bottom texts are built in code in `init`, not taken
     * from the inflated layout.
     */
    private val suggestionText: TextView
    private val suggestionLoader: ProgressBar
    private val suggestionRow: LinearLayout
    private val suggestionBelowText: TextView
    private val guideText: TextView
    /**
     * Public so callers can enable it and set its input size; `onPicture` passes its `infer`
     * result out, which is empty while disabled.
     */
    val computerVision = ComputerVision()

    private var listener: CameraEventListener? = null
    /**
     * Read only when `startPreview` binds, so a new value takes effect on the next bind.
     */
    private var lensFacing = CameraSelector.LENS_FACING_FRONT
    /**
     * Non-null once `startPreview` has obtained the provider; `toggleCameraLens` and `destroy` use
     * it to know a camera was opened.
     */
    private var provider: ProcessCameraProvider? = null
    private val preview = Preview.Builder().build()
    /**
     * Frames that arrive while the analyzer is busy are dropped, so the analyzer always gets the
     * newest one.
     */
    private val imageAnalysis = ImageAnalysis.Builder()
        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()
    private val imageCapture = ImageCapture.Builder().build()
    private val videoCapture = VideoCapture.withOutput(Recorder.Builder().build())
    /**
     * Non-null from a successful start until the Finalize event clears it; `startVideoCapture`
     * uses it to refuse a second recording.
     */
    private var recording: Recording? = null
    /**
     * Fast mode without classification enabled, so ML Kit leaves eye-open and smiling
     * probabilities null; head Euler angles are still filled in.
     */
    private val detector = FaceDetection.getClient(
        FaceDetectorOptions.Builder().setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST).build()
    )
    /**
     * The analyzer, capture callbacks and recording events all run on the main thread, so they may
     * touch views directly.
     */
    private val mainExecutor = ContextCompat.getMainExecutor(context)

    init {
        // Inflates into this view with attachToRoot true, so `previewView` and `graphicView` can
        // be found right after.
        LayoutInflater.from(context).inflate(R.layout.cameraview_layout, this, true)
        previewView = findViewById(R.id.previewView)
        graphicView = findViewById(R.id.graphicView)
        suggestionText = TextView(context).apply { setPadding(12.dpToPx(), 6.dpToPx(), 12.dpToPx(), 6.dpToPx()) }
        suggestionLoader = ProgressBar(context).apply { layoutParams = LinearLayout.LayoutParams(20.dpToPx(), 20.dpToPx()) }
        suggestionRow = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(suggestionLoader)
            addView(suggestionText)
            visibility = GONE
        }
        suggestionBelowText = TextView(context).apply { gravity = Gravity.CENTER; visibility = GONE }
        guideText = TextView(context).apply { gravity = Gravity.CENTER; visibility = GONE }
        // Views added after inflation draw above the preview and overlay. The suggestion row sits
        // top-centre; below it, a column at the bottom holds the guide text above the two-line
        // text.
        addView(suggestionRow, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL or Gravity.TOP))
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(guideText)
            addView(suggestionBelowText)
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        // The surface and analyzer are wired now but receive frames only after `startPreview`
        // binds the use cases.
        preview.setSurfaceProvider(previewView.surfaceProvider)
        imageAnalysis.setAnalyzer(mainExecutor) { image -> analyze(image) }
    }

    fun setCameraEventListener(listener: CameraEventListener) {
        this.listener = listener
    }

    fun getGraphicView(): GraphicView = graphicView

    /**
     * These setters change the circle used for hit testing at once but do not invalidate, so the
     * drawn circle updates on the next redraw.
     */
    fun setROILeftOffset(offset: Float) { graphicView.roiLeft = offset }
    fun setROIRightOffset(offset: Float) { graphicView.roiRight = offset }
    fun setROITopOffset(offset: Float) { graphicView.roiTop = offset }
    fun setROIBottomOffset(offset: Float) { graphicView.roiBottom = offset }
    fun setDetectionBox(show: Boolean) { graphicView.showDetectionBox = show }

    /**
     * `Color.parseColor` throws an `IllegalArgumentException` for an unknown colour string.
     */
    fun setFaceDetectionStrokeColor(color: String) {
        graphicView.faceStrokeColor = Color.parseColor(color)
        graphicView.invalidate()
    }

    fun setOverlayAreaColor(color: String) {
        graphicView.overlayColor = Color.parseColor(color)
        graphicView.invalidate()
    }

    fun setFrameStrokeColor(color: String) {
        graphicView.frameStrokeColor = Color.parseColor(color)
        graphicView.invalidate()
    }

    /** The message above the circle; an empty message hides it. */
    fun setSuggestionMessage(message: String, textColor: String, bgColor: String, isLoaderVisible: Boolean) {
        // Colours are parsed even when the row is hidden, so a bad colour string throws for an
        // empty message too.
        suggestionRow.visibility = if (message.isEmpty()) GONE else VISIBLE
        suggestionText.text = message
        suggestionText.setTextColor(Color.parseColor(textColor))
        suggestionRow.background = GradientDrawable().apply {
            setColor(Color.parseColor(bgColor))
            cornerRadius = 16f.dpToPx().toFloat()
        }
        suggestionLoader.visibility = if (isLoaderVisible) VISIBLE else GONE
    }

    /** Up to two lines below the circle (a prompt and a code); none hides them. */
    fun setSuggestionMessageBelow(message: String?, secondLine: String?) {
        // Null and blank lines are dropped: ("Blink", null) shows "Blink", and (" ", "1234") shows
        // "1234".
        val lines = listOfNotNull(message, secondLine).filter { it.isNotBlank() }
        suggestionBelowText.visibility = if (lines.isEmpty()) GONE else VISIBLE
        suggestionBelowText.text = lines.joinToString("\n")
    }

    fun suggestionGuideMessageUnderCircle(message: String, textColor: String, bgColor: String, isVisible: Boolean) {
        // Visibility follows only the flag, so an empty message with isVisible true still shows a
        // coloured strip.
        guideText.visibility = if (isVisible) VISIBLE else GONE
        guideText.text = message
        guideText.setTextColor(Color.parseColor(textColor))
        guideText.setBackgroundColor(Color.parseColor(bgColor))
    }

    fun setCameraLens(lens: Int) {
        lensFacing = lens
    }

    fun toggleCameraLens() {
        // Any value other than front, including one set through `setCameraLens`, becomes front.
        // The camera is rebound only if it was already opened; otherwise the next `startPreview`
        // uses the new lens.
        lensFacing = if (lensFacing == CameraSelector.LENS_FACING_FRONT) CameraSelector.LENS_FACING_BACK
        else CameraSelector.LENS_FACING_FRONT
        if (provider != null) startPreview()
    }

    /** Opens the camera on the chosen lens for the screen's lifetime. */
    fun startPreview() {
        // Prefers the view tree's owner; without one, a context that is not a `LifecycleOwner`
        // throws a `ClassCastException`.
        val owner = findViewTreeLifecycleOwner() ?: context as LifecycleOwner
        owner.lifecycleScope.launch {
            val cameraProvider = ProcessCameraProvider.awaitInstance(context)
            provider = cameraProvider
            // Unbinding first lets repeated calls, as from `toggleCameraLens`, replace the
            // previous camera instead of adding to it.
            cameraProvider.unbindAll()
            val selector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
            // All four use cases share one binding, and CameraX closes the camera when the owner
            // is destroyed.
            cameraProvider.bindToLifecycle(owner, selector, preview, imageAnalysis, imageCapture, videoCapture)
        }
    }

    /** Takes a picture and reports it with onImageCaptured, or the failure with onError. */
    fun captureImage() {
        imageCapture.takePicture(mainExecutor, object : ImageCapture.OnImageCapturedCallback() {
            override fun onCaptureSuccess(image: ImageProxy) {
                // The `ImageProxy` must be closed to free its buffer; the bitmap copy outlives it.
                val bitmap = image.toBitmap()
                image.close()
                // Detection reruns on the still because analysis-frame boxes are in another
                // frame's pixels, while cropping and the circle test use this bitmap's size.
                detector.process(InputImage.fromBitmap(bitmap, 0))
                    .addOnSuccessListener { faces -> onPicture(bitmap, faces) }
                    .addOnFailureListener { listener?.onError(it.message ?: "Capture failed") }
            }

            override fun onError(exception: ImageCaptureException) {
                listener?.onError(exception.message ?: "Capture failed")
            }
        })
    }

    private fun onPicture(bitmap: Bitmap, faces: List<Face>) {
        // One timestamp names both files, so a crop can be paired with its full image.
        val stamp = System.currentTimeMillis()
        val imageFile = File(context.cacheDir, "torvenor_image_$stamp.jpg")
        imageFile.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        // The circle is computed from the same ROI shares as the overlay, but in the still's pixel
        // size.
        val (cx, cy, r) = graphicView.roiCircle(bitmap.width, bitmap.height)
        val isFrame = CaptureOptions.type == CaptureType.FRAME
        // Only the first face whose centre is inside the circle is used; any others are ignored.
        val face = faces.firstOrNull { isInCircle(it.boundingBox, bitmap) }
        // A face is cropped with a margin and its chin and neck below; a frame is cropped to the circle's square.
        val cropRect = when {
            isFrame -> calculateCropCoordinatesWithBottomExtension(bitmap.width, bitmap.height, cx, cy, r)
            // Example: a 200 by 300 box passes 180 (0.6 × 300) and 60 (300 / 5) with its centre.
            face != null -> face.boundingBox.let {
                calculateCropCoordinatesWithBottomExtension(
                    bitmap.width, bitmap.height, it.exactCenterX(), it.exactCenterY(),
                    maxOf(it.width(), it.height()) * 0.6f, it.height() / 5
                )
            }
            else -> null
        }
        // Stays empty, with `cropRect` null, when no face lies in the circle outside frame mode.
        var croppedPath = ""
        if (cropRect != null) {
            val croppedFile = File(context.cacheDir, "torvenor_crop_$stamp.jpg")
            croppedFile.outputStream().use {
                cropBitmapFromCoordinates(bitmap, cropRect).compress(Bitmap.CompressFormat.JPEG, 95, it)
            }
            croppedPath = croppedFile.absolutePath
        }
        // Stats come from the full still, not from the crop.
        val stats = frameStats(bitmap)
        // `count` and `total` are always 1 here. Without a face, eye and smile values are null and
        // the angles are 0.
        listener?.onImageCaptured(
            if (isFrame) "frame" else "face", 1, 1, imageFile.absolutePath, croppedPath,
            computerVision.infer(bitmap), stats[0], stats[1], stats[2],
            face?.leftEyeOpenProbability, face?.rightEyeOpenProbability, face?.smilingProbability,
            face?.headEulerAngleX ?: 0f, face?.headEulerAngleY ?: 0f, face?.headEulerAngleZ ?: 0f, cropRect
        )
    }

    private fun analyze(image: ImageProxy) {
        val bitmap = image.toBitmap()
        // Closing before the FRAME check releases the frame in every case, so analysis keeps
        // receiving new frames.
        image.close()
        // In FRAME mode nothing is detected, so no face events are sent.
        if (CaptureOptions.type == CaptureType.FRAME) return
        detector.process(InputImage.fromBitmap(bitmap, 0))
            .addOnSuccessListener { faces ->
                val face = faces.firstOrNull { isInCircle(it.boundingBox, bitmap) }
                if (face == null) {
                    graphicView.faceBox = null
                    listener?.onFaceUndetected()
                    return@addOnSuccessListener
                }
                val box = face.boundingBox
                // The box is stored as shares of the analysis frame so GraphicView can scale it to
                // its own size: left 120 in a 480-wide frame gives 0.25.
                graphicView.faceBox = RectF(
                    box.left.toFloat() / bitmap.width, box.top.toFloat() / bitmap.height,
                    box.right.toFloat() / bitmap.width, box.bottom.toFloat() / bitmap.height
                )
                graphicView.invalidate()
                val stats = frameStats(bitmap)
                // The box goes out in analysis-frame pixels. `faces.size` counts every face found,
                // including those outside the circle.
                listener?.onFaceDetected(
                    box.left, box.top, box.width(), box.height(), face.leftEyeOpenProbability,
                    face.rightEyeOpenProbability, face.smilingProbability, face.headEulerAngleX,
                    face.headEulerAngleY, face.headEulerAngleZ, faces.size > 1, faces.size,
                    stats[0], stats[1], stats[2]
                )
            }
            .addOnFailureListener { listener?.onError(it.message ?: "Face detection failed") }
    }

    private fun isInCircle(box: Rect, frame: Bitmap): Boolean {
        val (cx, cy, r) = graphicView.roiCircle(frame.width, frame.height)
        val dx = box.exactCenterX() - cx
        val dy = box.exactCenterY() - cy
        // Only the box centre is tested, so a face partly outside still counts. Example: with
        // centre (240, 300) and r 180, a box centred at (300, 380) gives 3600 + 6400 = 10000 ≤
        // 32400, so it is inside.
        return dx * dx + dy * dy <= r * r
    }

    /**
     * Darkness and lightness: the shares of pixels darker than 40 or brighter than 230 (luma, 0-255) on a grid of
     * at most 64 by 64; sharpness: the grid's mean absolute Laplacian.
     */
    private fun frameStats(frame: Bitmap): DoubleArray {
        // A 1920 by 1080 frame gives step 30, so 64 columns by 36 rows; frames under 64 pixels on
        // each side use step 1.
        val step = maxOf(1, maxOf(frame.width, frame.height) / 64)
        val cols = frame.width / step
        val rows = frame.height / step
        val luma = Array(rows) { y ->
            DoubleArray(cols) { x ->
                val p = frame.getPixel(x * step, y * step)
                // Luma uses the 0.299/0.587/0.114 weights on 0-255 channels.
                0.299 * Color.red(p) + 0.587 * Color.green(p) + 0.114 * Color.blue(p)
            }
        }
        var dark = 0
        var bright = 0
        var edges = 0.0
        for (y in 0 until rows) for (x in 0 until cols) {
            val l = luma[y][x]
            if (l < 40) dark++
            if (l > 230) bright++
            if (y in 1 until rows - 1 && x in 1 until cols - 1) {
                edges += abs(4 * l - luma[y - 1][x] - luma[y + 1][x] - luma[y][x - 1] - luma[y][x + 1])
            }
        }
        val total = (rows * cols).toDouble()
        // The `maxOf` keeps the divisor at least 1 when the grid has no interior cells.
        return doubleArrayOf(dark / total, bright / total, edges / maxOf(1, (rows - 2) * (cols - 2)))
    }

    /** Records into the cache folder; onVideoRecordingStarted, then onVideoRecordingStopped or -Error follow. */
    fun startVideoCapture(mode: String) {
        // Only one recording at a time; a call during a recording is ignored without any event.
        if (recording != null) return
        val file = File(context.cacheDir, "torvenor_${mode}_${System.currentTimeMillis()}.mp4")
        // `withAudioEnabled` throws a `SecurityException` unless the audio recording permission
        // has been granted.
        recording = videoCapture.output.prepareRecording(context, FileOutputOptions.Builder(file).build())
            .withAudioEnabled()
            .start(mainExecutor) { event ->
                when (event) {
                    is VideoRecordEvent.Start -> listener?.onVideoRecordingStarted()
                    is VideoRecordEvent.Finalize -> {
                        // Cleared before the listener runs, so the listener may start a new
                        // recording at once.
                        recording = null
                        if (event.hasError()) listener?.onVideoRecordingError("Video recording failed (${event.error})")
                        else listener?.onVideoRecordingStopped(file.absolutePath)
                    }
                }
            }
    }

    fun stopVideoRecording() {
        // Stopping is asynchronous; the file path or the error arrives later through the Finalize
        // event.
        recording?.stop()
    }

    /** Stops any recording and releases the camera. */
    fun destroy() {
        // A Finalize event may still reach the listener after the camera is released.
        recording?.stop()
        provider?.unbindAll()
    }
}

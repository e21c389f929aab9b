/*
 * Top-level helpers for a camera kit: dp/sp to pixel conversion, rectangle scaling around a
 * center, bitmap rotation, mirroring and cropping around a circular region, view show and hide
 * animations, camera Image to Bitmap conversion, JSON merging, screen brightness control, runtime
 * permission requests, and small parsing and file helpers. The crop functions take coordinates in
 * bitmap pixels, and mapRoiToBitmap turns a circle given in preview coordinates into those. The
 * only shared state is the pair systemBrightness and systemLayoutAttributes.
 * adjustScreenBrightness writes them and restoreDefaultBrightness reads them, so restore does
 * nothing unless adjust ran first. The permission helpers register result callbacks under fixed
 * keys in the activity's registry, and the callbacks report back through the lambdas passed in.
 */
package `in`.torvenor.digiocamerakit.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ImageDecoder
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.YuvImage
import android.media.Image
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.Transformation

import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import `in`.torvenor.digiocamerakit.digiCamera.enums.CaptureType

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Uses the system display density rather than a given context's, and truncates toward zero. For
 * example, 10 dp at density 2.75 gives 27.5, which becomes 27.
 */
fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

fun Float.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

// Each factor scales the half-extent of that side measured from the center; 0 keeps the edge in place.
fun Rect.scale(top: Float, right: Float, bottom: Float, left: Float): Rect {
    // Example: Rect(0,0,100,50) with every factor 0.2 has center (50,25) and becomes
    // (-10,-5,110,55). A factor of -1 collapses that side onto the center. toInt truncates toward
    // zero, so fractional negative coordinates move right or down.
    val newLeft: Float = exactCenterX() - (left + 1f) * width() / 2f
    val newTop: Float = exactCenterY() - (top + 1f) * height() / 2f
    val newRight: Float = exactCenterX() + (right + 1f) * width() / 2f
    val newBottom: Float = exactCenterY() + (bottom + 1f) * height() / 2f

    return Rect(newLeft.toInt(), newTop.toInt(), newRight.toInt(), newBottom.toInt())
}

/**
 * Keeps the integer center and gives the requested size. Example: Rect(0,0,100,100) resized to
 * 30x20 gives (35,40,65,60). With odd sizes, integer division puts the extra pixel on the right or
 * bottom.
 */
fun Rect.resize(width: Int, height: Int): Rect {
    val difWidth = (this.centerX() - width / 2)
    val difHeight = (this.centerY() - height / 2)
    return Rect(
        difWidth,
        difHeight,
        difWidth + width,
        difHeight + height
    )
}

/**
 * scaledDensity includes the user's font scale. Unlike dpToPx, the result stays a Float and is not
 * truncated.
 */
fun Int.spToPx(): Float = this * Resources.getSystem().displayMetrics.scaledDensity

fun Float.spToPx(): Float = this * Resources.getSystem().displayMetrics.scaledDensity

/**
 * Same math as Rect.scale without truncation. The result can be fractional or negative and is not
 * clamped to anything.
 */
fun RectF.scale(top: Float, right: Float, bottom: Float, left: Float): RectF {
    val newLeft = centerX() - width() * (left + 1f) / 2f
    val newTop = centerY() - height() * (top + 1f) / 2f
    val newRight = centerX() + width() * (right + 1f) / 2f
    val newBottom = centerY() + height() * (bottom + 1f) / 2f

    return RectF(newLeft, newTop, newRight, newBottom)
}

/**
 * The matrix form of createBitmap sizes the result to the rotated bounds, so a 400x300 bitmap
 * rotated 90 degrees comes back 300x400. Filtering is off, so angles that are not multiples of 90
 * are not smoothed. The receiver is left as it is.
 */
fun Bitmap.rotate(rotationDegrees: Float): Bitmap {
    val matrix = Matrix()
    matrix.postRotate(rotationDegrees)
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, false)
}

/**
 * A horizontal flip. createBitmap shifts the mirrored pixels back into positive coordinates, so
 * the size is unchanged.
 */
fun Bitmap.mirror(): Bitmap {
    val matrix = Matrix()
    matrix.preScale(-1.0f, 1.0f)
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, false)
}

/**
 * No clamping here. The rect must lie inside the bitmap, or createBitmap throws
 * IllegalArgumentException.
 */
fun Bitmap.crop(rect: Rect): Bitmap {
    return Bitmap.createBitmap(this, rect.left, rect.top, rect.width(), rect.height())
}

fun View.fadeIn(duration: Long = 300) {
    // A running fadeOut is cancelled, so its end action no longer hides the view, and it fades
    // back in from where it is. A fully shown view is left alone.
    animate().cancel()
    if (visibility != View.VISIBLE || alpha < 1f) {
        if (visibility != View.VISIBLE) alpha = 0f
        visibility = View.VISIBLE
        animate()
            .alpha(1f)
            .setDuration(duration)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
    }
}

fun View.fadeOut(duration: Long = 300, gone: Boolean = true) {
    // Only a visible view is faded. GONE frees its layout space, while INVISIBLE keeps it. Alpha
    // stays at 0 afterwards, which fadeIn detects through the visibility check and animates from.
    if (visibility == View.VISIBLE) {
        animate()
            .alpha(0f)
            .setDuration(duration)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction {
                visibility = if (gone) View.GONE else View.INVISIBLE
            }
            .start()
    }
}

fun View.slideUp(duration: Long = 400) {
    visibility = View.VISIBLE
    // Starts one view-height below its laid-out position. If the view has not been laid out,
    // height is 0, so only the alpha animates.
    translationY = height.toFloat()
    alpha = 0f

    animate()
        .translationY(0f)
        .alpha(1f)
        .setDuration(duration)
        .setInterpolator(AccelerateDecelerateInterpolator())
        .start()
}

fun View.slideDown(duration: Long = 400, gone: Boolean = true) {
    // Runs whatever the current visibility is. translationY is left at the view's height when it
    // ends, and slideUp resets that on its next call.
    animate()
        .translationY(height.toFloat())
        .alpha(0f)
        .setDuration(duration)
        .setInterpolator(AccelerateDecelerateInterpolator())
        .withEndAction {
            visibility = if (gone) View.GONE else View.INVISIBLE
        }
        .start()
}

/**
 * The parent cast throws if the parent is not a View. The parent's width is 0 until it has been
 * laid out, which gives a target height measured at zero width.
 */
fun expand(v: View) {
    // Measured at the parent's width, with the height it wants.
    v.measure(
        View.MeasureSpec.makeMeasureSpec((v.parent as View).width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )

    val targetHeight = v.measuredHeight

    // The view becomes visible at a 1-pixel height so the first frame does not flash it at full
    // size. After that, applyTransformation grows it in proportion to interpolatedTime.
    v.layoutParams.height = 1
    v.visibility = View.VISIBLE

    val animation = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            v.layoutParams.height =
                if (interpolatedTime == 1f) {
                    // The last frame switches to WRAP_CONTENT instead of the measured pixel
                    // height, so later content changes can still resize the view.
                    ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    (targetHeight * interpolatedTime).toInt()
                }
            v.requestLayout()
        }
    }

    // One millisecond per dp of height. Example: 300 px at density 3 is 100 dp, so the animation
    // runs 100 ms.
    animation.duration = (targetHeight / v.context.resources.displayMetrics.density).toInt().toLong()
    v.startAnimation(animation)
}

fun collapse(v: View) {
    // Uses the last measured height. expand overwrites layoutParams.height when it runs, so the
    // two can be called alternately.
    val initialHeight = v.measuredHeight

    val animation = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // On the final frame the view is hidden instead of being set to height 0. Its
            // layoutParams.height keeps the last partial value, which expand replaces.
            if (interpolatedTime == 1f) {
                v.visibility = View.GONE
            } else {
                v.layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
                v.requestLayout()
            }
        }
    }

    // Same timing as expand: one millisecond per dp of the starting height.
    animation.duration = (initialHeight / v.context.resources.displayMetrics.density).toInt().toLong()
    v.startAnimation(animation)
}

/**
 * Copies the three planes into one byte array ordered as Y, then V, then U, wraps it as NV21,
 * compresses it to JPEG and decodes that back. The result therefore carries JPEG loss. The get
 * calls advance each plane buffer's position, so one call uses up the remaining bytes.
 */
fun Image.toYUVBitmap(): Bitmap {
    val yBuffer = planes[0].buffer
    val uBuffer = planes[1].buffer
    val vBuffer = planes[2].buffer

    val ySize = yBuffer.remaining()
    val uSize = uBuffer.remaining()
    val vSize = vBuffer.remaining()

    // The size is simply the sum of the bytes left in the three plane buffers. Row or pixel
    // strides are not separated out.
    val nv21 = ByteArray(ySize + uSize + vSize)

    //U and V are swapped
    yBuffer.get(nv21, 0, ySize)
    vBuffer.get(nv21, ySize, vSize)
    uBuffer.get(nv21, ySize + vSize, uSize)

    val yuvImage = YuvImage(nv21, ImageFormat.NV21, this.width, this.height, null)
    val out = ByteArrayOutputStream()
    // Quality 50 trades detail for speed and memory on this intermediate JPEG, which is only
    // decoded again.
    yuvImage.compressToJpeg(Rect(0, 0, yuvImage.width, yuvImage.height), 50, out)
    val imageBytes = out.toByteArray()

    return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
}

/**
 * The byte array from imageToByteBuffer is fed to ScriptIntrinsicYuvToRGB, which writes RGBA into
 * an allocation backed by an ARGB_8888 bitmap of the image's size. A fresh RenderScript context is
 * created and destroyed on each call.
 */
fun Image.toRGBBitmap(context: Context): Bitmap? {
    val nv21 = imageToByteBuffer(this)

    val rs = RenderScript.create(context)

    val bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)

    val allocationRgb = Allocation.createFromBitmap(rs, bitmap)

    val allocationNv21 =
        Allocation.createSized(rs, Element.U8(rs), nv21.array().size)
    allocationNv21.copyFrom(nv21.array())

    val yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs))
    yuvToRgbIntrinsic.setInput(allocationNv21)
    // forEach runs the conversion once per element of the output allocation. The intrinsic reads
    // its input allocation as NV21.
    yuvToRgbIntrinsic.forEach(allocationRgb)

    allocationRgb.copyTo(bitmap)

    // The bitmap holds the result, so what RenderScript made for this frame is released.
    allocationNv21.destroy()
    allocationRgb.destroy()
    yuvToRgbIntrinsic.destroy()
    rs.destroy()

    return bitmap
}

/**
 * Mutates and returns the receiver so calls can be chained. A null value is stored as
 * JSONObject.NULL so the key is kept, because put with a plain null would remove it. When a key
 * repeats, the later pair wins.
 */
fun JSONObject.merge(vararg pairs: Pair<String, Any?>): JSONObject {
    pairs.forEach { (key, value) ->
        this.put(key, value ?: JSONObject.NULL)
    }
    return this
}

/**
 * Parses the receiver as a JSON object, which throws JSONException if it is not one, then adds or
 * overwrites keys and serializes the result again. Example: {"a":1} with b to null becomes
 * {"a":1,"b":null}.
 */
fun String.append(params: Map<String, Any?>): String {
    val json = JSONObject(this)
    params.forEach { (key, value) ->
        json.put(key, value ?: JSONObject.NULL)
    }
    return json.toString()
}

/**
 * Starts at 0.5 and holds the window's brightness from before adjustScreenBrightness raised it. A
 * window with no override reports -1, meaning it follows the system setting.
 */
private var systemBrightness: Float = 0.5f
/**
 * The attributes object taken from the window in adjustScreenBrightness. restoreDefaultBrightness
 * changes it and sets it back on the window.
 */
private var systemLayoutAttributes: WindowManager.LayoutParams? = null
private val defaultBrightness: Float = 0.9f

/**
 * With a null activity or window nothing is saved, and the earlier saved attributes are cleared to
 * null. Brightness is only raised to 0.9, never lowered.
 */
fun adjustScreenBrightness(activity: ComponentActivity?) {
    systemLayoutAttributes = activity?.window?.attributes
    if (systemLayoutAttributes != null) {
        systemBrightness = systemLayoutAttributes!!.screenBrightness
        // Example: a window with no override reports -1, which is below 0.9, so it is raised to
        // 0.9. A later restore puts -1 back and returns control to the system setting.
        if (systemBrightness < defaultBrightness) {
            systemLayoutAttributes?.screenBrightness = defaultBrightness
            activity?.window?.attributes = systemLayoutAttributes
        }
    }
}

/**
 * Forces full brightness without recording anything in the saved state used by
 * restoreDefaultBrightness.
 */
fun setMaxBrightness(activity: ComponentActivity) {
    val layoutParams = activity.window.attributes
    layoutParams.screenBrightness = 1.0f
    activity.window.attributes = layoutParams
}

/**
 * Acts only when adjust saved attributes and their brightness is now above the saved value. With a
 * null activity, the saved object is changed but not applied.
 */
fun restoreDefaultBrightness(activity: ComponentActivity?) {
    if (systemLayoutAttributes != null) {
        if (systemLayoutAttributes!!.screenBrightness > systemBrightness) {
            systemLayoutAttributes!!.screenBrightness = systemBrightness
            activity?.window?.attributes = systemLayoutAttributes
        }
    }
}

/**
 * The smallest width does not depend on orientation, so a device counts as a tablet the same way
 * in portrait and landscape.
 */
fun Activity.isTablet(): Boolean {
    val config: Configuration = resources.configuration
    val smallestWidthDp = config.smallestScreenWidthDp
    return smallestWidthDp >= 600
}

/**
 * Builds a box of side 2×radius around the center, widened by extraBottom/2 on each side and
 * stretched down by extraBottom, so it stays square unless clamped. Example: center (500,400),
 * radius 100, extraBottom 40 gives (380,300,620,540), which is 240x240.
 */
fun calculateCropCoordinatesWithBottomExtension(
    sourceWidth: Int,
    sourceHeight: Int,
    centerX: Float,
    centerY: Float,
    radius: Float,
    extraBottom: Int = 0
): Rect {

    // Truncation happens before the clamp, so a fractional edge such as 12.9 becomes 12.
    val left = (centerX - radius - extraBottom / 2f)
        .toInt()
        .coerceAtLeast(0)

    val top = (centerY - radius)
        .toInt()
        .coerceAtLeast(0)

    val right = (centerX + radius + extraBottom / 2f)
        .toInt()
        .coerceAtMost(sourceWidth)

    val bottom = (centerY + radius + extraBottom)
        .toInt()
        .coerceAtMost(sourceHeight)


    return Rect(left, top, right, bottom).also {
        Log.d("CropCoordinates", "Calculated Rect: left=${it.left}, top=${it.top}, right=${it.right}, bottom=${it.bottom}")
    }
}

/**
 * An empty or inverted rect returns the source object itself, not a copy. A rect that runs past
 * the bitmap edges is not clamped, so createBitmap throws.
 */
fun cropBitmapFromCoordinates(source: Bitmap, cropRect: Rect): Bitmap {
    val cropWidth = cropRect.width()
    val cropHeight = cropRect.height()

    if (cropWidth <= 0 || cropHeight <= 0) {
        Log.e("CropBitmap", "Invalid crop dimensions: width=$cropWidth, height=$cropHeight. Returning original bitmap.")
        return source
    }

    return Bitmap.createBitmap(
        source,
        cropRect.left,
        cropRect.top,
        cropWidth,
        cropHeight
    )
}

fun cropCircularRegion(
    source: Bitmap,
    centerX: Float,
    centerY: Float,
    radius: Float
): Bitmap {
    // The box is clamped to the bitmap. Near an edge the square shrinks and starts at the clamped
    // top-left corner. Example: center (50,300), radius 100 on a 1000x1000 bitmap gives left 0,
    // right 150, top 200, bottom 400, so the size is 150.
    val left = (centerX - radius).toInt().coerceAtLeast(0)
    val top = (centerY - radius).toInt().coerceAtLeast(0)
    val right = (centerX + radius).toInt().coerceAtMost(source.width)
    val bottom = (centerY + radius).toInt().coerceAtMost(source.height)

    val squareSize = min(right - left, bottom - top)

    val squareBitmap = Bitmap.createBitmap(source, left, top, squareSize, squareSize)

    // ARGB_8888 keeps the pixels outside the circle transparent in the result.
    val circularBitmap = Bitmap.createBitmap(squareSize, squareSize, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(circularBitmap)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    val path = Path()
    path.addCircle(
        squareSize / 2f,
        squareSize / 2f,
        squareSize / 2f,
        Path.Direction.CCW
    )
    // Drawing is clipped to the inscribed circle of the square, centered on the square rather than
    // on the original center when the box was clamped.
    canvas.clipPath(path)

    canvas.drawBitmap(squareBitmap, 0f, 0f, paint)
    // createBitmap hands back the source itself when the square covers all of an immutable source.
    if (squareBitmap !== source) squareBitmap.recycle()

    return circularBitmap
}

/**
 * Moves the square down by bottomOffset, up to the bitmap's bottom. Example: center (500,500),
 * radius 100, offset 50 on a 1000-tall bitmap gives bottom 650, adjustedTop 450 and size 200.
 */
fun cropSquareFromCircleArea(
    source: Bitmap,
    centerX: Float,
    centerY: Float,
    radius: Float,
    bottomOffset: Int = 0
): Bitmap {
    val left = (centerX - radius).toInt().coerceAtLeast(0)
    val top = (centerY - radius).toInt().coerceAtLeast(0)
    val right = (centerX + radius).toInt().coerceAtMost(source.width)
    val bottom = ((centerY + radius).toInt().coerceAtMost(source.height) + bottomOffset).coerceAtMost(source.height)
    // The square is anchored at the shifted bottom edge
    val adjustedTop = (bottom - 2f * radius).toInt().coerceAtLeast(0)
    // The smaller of the clamped width and height keeps the crop square and inside the bitmap.
    val squareSize = min(right - left, bottom - adjustedTop)
    Log.e("CheckSize", "left=$left, top=$adjustedTop, right=$right, bottom=$bottom, size=$squareSize")
    return Bitmap.createBitmap(source, left, adjustedTop, squareSize, squareSize)
}

/**
 * A call with exactly four arguments resolves to this overload, because Kotlin prefers a candidate
 * that needs no default arguments.
 */
fun cropSquareFromCircleArea(source: Bitmap, centerX: Float, centerY: Float, radius: Float): Bitmap {
    val left = (centerX - radius).toInt().coerceAtLeast(0)
    val top = (centerY - radius).toInt().coerceAtLeast(0)
    val right = (centerX + radius).toInt().coerceAtMost(source.width)
    val bottom = (centerY + radius).toInt().coerceAtMost(source.height)
    Log.e("CheckSize","left $left top $top right $right bottom $bottom")
    val squareSize = min(right - left, bottom - top)

    return Bitmap.createBitmap(source, left, top, squareSize, squareSize)
}

/**
 * Not square: width 2×radius, height 2×radius plus extraBottom, both clamped. Example: radius 100
 * and extraBottom 60 away from the edges gives 200x260.
 */
fun cropFromCircleAreaWithBottomExtension(
    source: Bitmap,
    centerX: Float,
    centerY: Float,
    radius: Float,
    extraBottom: Int = 0
): Bitmap {

    val left = (centerX - radius).toInt().coerceAtLeast(0)
    val top = (centerY - radius).toInt().coerceAtLeast(0)
    val right = (centerX + radius).toInt().coerceAtMost(source.width)
    val bottom = (centerY + radius + extraBottom).toInt().coerceAtMost(source.height)

    val width = right - left
    val height = bottom - top
    Log.e("CheckSize", "left=$left, top=$top, right=$right, bottom=$bottom, width=$width, height=$height")

    return Bitmap.createBitmap(source, left, top, width, height)
}

/**
 * Each axis is scaled on its own, while the radius uses the smaller scale so the circle fits on
 * both axes. Example: preview 1080x1920 to bitmap 720x1280 maps center (540,960) to (360,640) and
 * radius 300 to 200.
 */
fun mapRoiToBitmap(
    previewWidth: Int,
    previewHeight: Int,
    bitmapWidth: Int,
    bitmapHeight: Int,
    centerX: Float,
    centerY: Float,
    radius: Float
): Triple<Float, Float, Float> {

    val scaleX = bitmapWidth.toFloat() / previewWidth.toFloat()
    val scaleY = bitmapHeight.toFloat() / previewHeight.toFloat()

    val bitmapCenterX = centerX * scaleX
    val bitmapCenterY = centerY * scaleY
    val bitmapRadius = radius * minOf(scaleX, scaleY)

    return Triple(bitmapCenterX, bitmapCenterY, bitmapRadius)
}

fun permissionsRequest(
    activity: ComponentActivity,
    mode: CaptureType,
    isLocationNeeded: Boolean,
    isFineLocationNeeded: Boolean,
    onPermissionMessage: ((List<String>) -> Unit),
    onGranted: () -> Unit,
    onDenied: (List<String>) -> Unit,
    onReturnFromSettings: (() -> Unit)? = null
) {
    // All three image modes ask for camera. Location adds coarse, plus fine first when requested.
    // VIDEO asks for camera and microphone, and NONE asks for nothing.
    val permissions = when (mode) {
        CaptureType.FACE, CaptureType.FRAME, CaptureType.QRCODE -> {
            mutableListOf(Manifest.permission.CAMERA).apply {
                if (isLocationNeeded) {
                    if (isFineLocationNeeded) {
                        add(Manifest.permission.ACCESS_FINE_LOCATION)
                    }
                    add(Manifest.permission.ACCESS_COARSE_LOCATION)
                }
            }.toTypedArray()
        }

        CaptureType.VIDEO -> arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
        )

        CaptureType.NONE -> arrayOf()
    }
    // Reads the permissions the manifest declares. Any failure counts as none declared.
    val declaredPermissions = try {
        activity.packageManager
            .getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions?.toSet() ?: emptySet()
    } catch (e: Exception) {
        emptySet()
    }

    // These display names go to onPermissionMessage before any grant check, so the callback runs
    // even when everything is already granted.
    val names = mutableListOf<String>()
    if (permissions.contains(Manifest.permission.CAMERA)) names.add("Camera")
    if (permissions.contains(Manifest.permission.RECORD_AUDIO)) names.add("Microphone")

    if (isLocationNeeded) {
        val hasCoarseLocation =
            declaredPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)
        val hasFineLocation =
            declaredPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)

        val requestedCoarse = permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)
        val requestedFine = permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)

        // Location is named only when a requested location permission is also declared in the
        // manifest.
        if ((hasCoarseLocation && requestedCoarse) ||
            (hasFineLocation && requestedFine)
        ) {
            names.add("Location")
        }
    }
    onPermissionMessage(names)

    val message = when (mode) {
        CaptureType.FACE, CaptureType.FRAME, CaptureType.QRCODE ->
            "Camera permission is required. Please enable it in Settings."

        CaptureType.VIDEO ->
            "Camera and Microphone permissions are required. Please enable them in Settings."

        CaptureType.NONE -> ""
    }

    // True when some denied permission has no rationale to show. After a denial, that is the state
    // Android reports when it will no longer show the system prompt.
    fun shouldShowSettings(permissions: Array<String>) =
        permissions.any {
            !ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
        }

    // For NONE the array is empty, so all() is true and onGranted runs at once without any launch.
    if (permissions.all {
            ContextCompat.checkSelfPermission(activity, it) ==
                    PackageManager.PERMISSION_GRANTED
        }
    ) {
        onGranted()
        return
    }

    // Registered under a fixed key in the activity's registry, so a call from a click handler
    // works at any time and each call replaces the previous callback.
    val launcher = activity.activityResultRegistry.register(
        "torvenor_permissions",
        androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions()
    ) { permissionsResult ->
        val deniedPermissions = permissionsResult.filterValues { !it }.keys.toList()
        Log.e("PermissionCheck", " type $deniedPermissions ")
        when {
            // Every requested permission was granted in the system dialog.
            deniedPermissions.isEmpty() -> onGranted()

            deniedPermissions.isNotEmpty() && shouldShowSettings(deniedPermissions.toTypedArray()) ->
                AlertDialog.Builder(activity)
                    .setTitle("Permissions Required")
                    .setMessage(message)
                    .setPositiveButton("Go to Settings") { _, _ ->
                        activity.startActivity(
                            Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                data = Uri.fromParts("package", activity.packageName, null)
                            }
                        )

                        // Runs as soon as the settings screen is started, not when the user comes
                        // back from it.
                        onReturnFromSettings?.invoke()
                    }
                    .setNegativeButton("Cancel") { dialog, _ ->
                        dialog.dismiss()
                        onDenied(deniedPermissions)
                    }
                    .setCancelable(false)
                    .show()

            else -> onDenied(deniedPermissions)
        }
    }
    // The launcher is not unregistered here, so it stays in the activity's registry.
    launcher.launch(permissions)
}



/**
 * The single-permission form of permissionsRequest. An already granted permission calls onGranted
 * without showing any prompt.
 */
fun requestPermission(
    activity: ComponentActivity,
    permission: String,
    onGranted: () -> Unit,
    onDenied: () -> Unit,
    onReturnFromSettings: (() -> Unit)? = null
) {
    if (ContextCompat.checkSelfPermission(
            activity,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    ) {
        onGranted()
        return
    }

    // As in permissionsRequest, a fixed key in the activity's registry works at any time.
    val launcher = activity.activityResultRegistry.register(
        "torvenor_permission",
        androidx.activity.result.contract.ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        when {
            isGranted -> onGranted()

            // The system can still show its prompt, so this counts as a plain denial without
            // sending the user to Settings.
            ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) -> {
                onDenied()
            }

            else -> {
                val message = "Camera permission is required. Please enable it in Settings."
                // Permission permanently denied
                AlertDialog.Builder(activity)
                    .setTitle("Permission Required")
                    .setMessage(message)
                    .setPositiveButton("Go to Settings") { _, _ ->
                        val intent = android.content.Intent(
                            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        ).apply {
                            data = android.net.Uri.fromParts("package", activity.packageName, null)
                        }
                        activity.startActivity(intent)

                        // Optional callback right after the settings screen is opened
                        onReturnFromSettings?.invoke()
                    }
                    .setNegativeButton("Cancel") { dialog, _ ->
                        dialog.dismiss()
                        onDenied()
                    }
                    .setCancelable(false) // prevent accidental dismiss
                    .show()
            }
        }
    }

    // Launch the permission request
    launcher.launch(permission)
}

/**
 * Below API 28 this uses MediaStore.getBitmap. From API 28 it uses ImageDecoder at full resolution
 * with a mutable result, which keeps the bitmap in software memory so it can be edited or drawn
 * on. There, a null context throws at the !!.
 */
fun getBitmapFromUri(context: Context?, selectedPhotoUri: Uri): Bitmap {
    val bitmap = if (Build.VERSION.SDK_INT < 28) {
        MediaStore.Images.Media.getBitmap(context?.contentResolver, selectedPhotoUri)
    } else {
        val source = ImageDecoder.createSource(context?.contentResolver!!, selectedPhotoUri)
        ImageDecoder.decodeBitmap(source) { decoder, _, _ ->
            decoder.setTargetSampleSize(1)
            decoder.isMutableRequired = true
        }
    }
    // Converts a null from the older API into a NullPointerException here.
    return bitmap!!
}

fun getColorHexFromRgb(rgbString: String?): String? {
    // Gracefully handle a null or blank input string.
    if (rgbString.isNullOrBlank()) {
        return null
    }

    return try {
        // Split the string by commas and parse each trimmed component.
        val values = rgbString.split(",")
            .map { it.trim().toInt() }

        // Validate that the parsed list has exactly 3 components (R, G, B).
        if (values.size != 3) {
            Log.e("ColorParser", "Invalid RGB string format: $rgbString")
            return null // Return null if the format is incorrect
        }

        // Example: "255, 128, 0" parses to 255, 128 and 0, which format as "#FF8000".
        val (red, green, blue) = values

        // %02X formats the integer as a 2-digit hexadecimal number with uppercase letters.
        String.format("#%02X%02X%02X", red, green, blue)

    } catch (e: NumberFormatException) {
        Log.e("ColorParser", "Failed to parse RGB string: $rgbString", e)
        null
    } catch (e: Exception) {
        Log.e("ColorParser", "An unexpected error occurred while parsing RGB string: $rgbString", e)
        null
    }
}

/**
 * Runs on the IO dispatcher and returns the absolute path of the written file, or null. The
 * default name takes a fresh timestamp on each call.
 */
suspend fun saveBase64ToCache(
    context: Context,
    base64: String?,
    fileName: String = "torvenor_${System.currentTimeMillis()}.jpg"
): String? = withContext(Dispatchers.IO) {

    if (base64.isNullOrBlank()) {
        Log.w("Base64Cache", "Base64 is null or blank")
        return@withContext null
    }

    // The application context avoids holding an activity while IO runs. The external cache
    // directory is preferred, with the internal one as the fallback.
    val appContext = context.applicationContext

    val dir = appContext.externalCacheDir
        ?: appContext.cacheDir

    val outputFile = File(dir, fileName)

    return@withContext try {

        // Removes a data-URI header. Example: "data:image/jpeg;base64,/9j..." becomes "/9j...". A
        // string without the marker is kept whole.
        val clean = base64
            .substringAfter("base64,", base64)
            .trim()

        val bytes = Base64.decode(clean, Base64.DEFAULT)

        // Returns before the output stream is opened, so no file is created.
        if (bytes.isEmpty()) {
            Log.w("Base64Cache", "Decoded bytes are empty")
            return@withContext null
        }

        outputFile.outputStream().use { stream ->
            stream.write(bytes)
            stream.flush()
        }

        // An empty or missing file after writing is deleted and reported as null, so callers only
        // get paths to files that hold data.
        if (outputFile.exists() && outputFile.length() > 0) {
            outputFile.absolutePath
        } else {
            outputFile.delete()
            null
        }

    } catch (e: IllegalArgumentException) {
        Log.w("Base64Cache", "Malformed base64", e)
        outputFile.delete()
        null
    } catch (e: IOException) {
        Log.w("Base64Cache", "IO failure", e)
        outputFile.delete()
        null
    } catch (e: OutOfMemoryError) {
        Log.w("Base64Cache", "OOM", e)
        outputFile.delete()
        null
    }
}

/**
 * Milliseconds to "mm:ss", or "hh:mm:ss" once the value reaches an hour, with a truncated seconds
 * part. Example: 3,725,000 gives "01:02:05" and 65,000 gives "01:05".
 */
fun timeConversion(value: Long): String {
    val dur = value.toInt()
    val hrs = dur / 3600000
    val mns = dur / 60000 % 60
    val scs = dur % 60000 / 1000

    return if (hrs > 0) {
        String.format("%02d:%02d:%02d", hrs, mns, scs)
    } else {
        String.format("%02d:%02d", mns, scs)
    }
}

/**
 * The inverse of dpToPx, but using the given context's density. The result is truncated toward
 * zero.
 */
fun Float.pxToDPI(context: Context) : Int{
    return (this / context.resources.displayMetrics.density).toInt()
}

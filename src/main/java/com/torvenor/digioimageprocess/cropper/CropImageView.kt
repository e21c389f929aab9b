/*
 * Draws a bitmap fitted into the view, with a crop frame that the user can move and resize, and
 * cuts the framed part out of the bitmap. cropRect is kept in the bitmap's own pixels; placeImage
 * recomputes scale and imageRect on every draw and every touch to map between the bitmap and the
 * screen, so a change of view size needs no extra step. setAspectRatio has to be called before
 * setImageBitmap, because the first frame is sized from the ratio set at that moment. A touch down
 * picks a corner or the whole frame, and each move then resizes or moves it.
 */
package com.torvenor.digioimageprocess.cropper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Shows an image with a crop frame over it. Dragging inside the frame moves it, dragging one of its
 * corners resizes it (keeping the aspect ratio when it is fixed).
 */
class CropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    /** When the rule-of-thirds lines are drawn inside the frame. */
    enum class Guidelines { OFF, ON_TOUCH, ON }

    var guidelines = Guidelines.ON_TOUCH
    private var aspectRatioX = 1f
    private var aspectRatioY = 1f
    private var fixAspectRatio = false
    private var bitmap: Bitmap? = null

    /** The crop frame, in the image's pixels. */
    private val cropRect = RectF()
    private val imageRect = RectF()
    private var scale = 1f
    private var lastX = 0f
    private var lastY = 0f
    /**
     * Index into the corner list built on touch down: 0 top-left, 1 top-right, 2 bottom-left, 3
     * bottom-right; -1 means a drag moves the whole frame.
     */
    private var corner = -1
    private var touching = false
    /**
     * 24 dp in screen pixels; touch down divides it by scale, so a corner's reach stays the same
     * on screen for any image size.
     */
    private val handleRadius = 24 * resources.displayMetrics.density

    private val framePaint = Paint().apply {
        color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 2 * resources.displayMetrics.density
    }
    private val linePaint = Paint().apply { color = Color.LTGRAY; style = Paint.Style.STROKE }
    private val shadePaint = Paint().apply { color = Color.argb(160, 0, 0, 0) }

    fun setAspectRatio(aspectRatioX: Float, aspectRatioY: Float, fixAspectRatio: Boolean) {
        this.aspectRatioX = aspectRatioX
        this.aspectRatioY = aspectRatioY
        this.fixAspectRatio = fixAspectRatio
    }

    /** Shows the image with the largest frame that fits it (of the aspect ratio when fixed). */
    fun setImageBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        var width = bitmap.width.toFloat()
        var height = bitmap.height.toFloat()
        if (fixAspectRatio) {
            // Example: a 1000x800 bitmap with ratio 4:3 gets height 750, which fits; with ratio
            // 3:4 the height would be 1333, so it is capped at 800 and the width becomes 600.
            height = width * aspectRatioY / aspectRatioX
            if (height > bitmap.height) {
                height = bitmap.height.toFloat()
                width = height * aspectRatioX / aspectRatioY
            }
        }
        // Centres the frame in the bitmap; without a fixed ratio, the frame covers the whole
        // bitmap.
        val left = (bitmap.width - width) / 2
        val top = (bitmap.height - height) / 2
        cropRect.set(left, top, left + width, top + height)
        invalidate()
    }

    /** The part of the image inside the frame. */
    fun getCroppedImage(): Bitmap? {
        val source = bitmap ?: return null
        val rect = Rect()
        // Rounding can push an edge one pixel past the bitmap, so the rect is clipped to the
        // bitmap, and the result is null when nothing is left.
        cropRect.round(rect)
        if (!rect.intersect(0, 0, source.width, source.height)) return null
        return Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height())
    }

    /** Fits the image into the view, centred. */
    private fun placeImage(source: Bitmap) {
        // The smaller ratio makes the whole image fit: a 1080x1920 view and a 2000x1000 bitmap
        // give scale 0.54, so the image is drawn 1080x540, placed 690 px from the top.
        scale = minOf(width.toFloat() / source.width, height.toFloat() / source.height)
        val left = (width - source.width * scale) / 2
        val top = (height - source.height * scale) / 2
        imageRect.set(left, top, left + source.width * scale, top + source.height * scale)
    }

    override fun onDraw(canvas: Canvas) {
        val source = bitmap ?: return
        placeImage(source)
        val left = imageRect.left
        val top = imageRect.top
        canvas.drawBitmap(source, null, imageRect, null)
        val frame = RectF(
            left + cropRect.left * scale, top + cropRect.top * scale,
            left + cropRect.right * scale, top + cropRect.bottom * scale
        )
        // Four strips shade the image outside the frame: full width above and below it, then left
        // and right at the frame's height, so no area is shaded twice.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, shadePaint)
        canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, shadePaint)
        canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, shadePaint)
        canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, shadePaint)
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && touching)) {
            for (i in 1..2) {
                val x = frame.left + frame.width() * i / 3
                val y = frame.top + frame.height() * i / 3
                canvas.drawLine(x, frame.top, x, frame.bottom, linePaint)
                canvas.drawLine(frame.left, y, frame.right, y, linePaint)
            }
        }
        canvas.drawRect(frame, framePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val source = bitmap ?: return false
        placeImage(source)
        // The touch point in the image's pixels.
        val x = (event.x - imageRect.left) / scale
        val y = (event.y - imageRect.top) / scale
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val reach = handleRadius / scale
                val corners = listOf(
                    cropRect.left to cropRect.top, cropRect.right to cropRect.top,
                    cropRect.left to cropRect.bottom, cropRect.right to cropRect.bottom
                )
                // The first corner within reach on both axes wins, so when the frame is small,
                // corners are tried in list order from the top-left.
                corner = corners.indexOfFirst { (cx, cy) -> Math.abs(cx - x) <= reach && Math.abs(cy - y) <= reach }
                // Returning false for a down outside the frame and away from every corner means
                // the rest of that gesture is not delivered here, so the frame stays where it is.
                if (corner < 0 && !cropRect.contains(x, y)) return false
                touching = true
            }
            MotionEvent.ACTION_MOVE -> {
                if (corner < 0) {
                    // Clamps the step so the frame stays inside the bitmap: with the left edge at
                    // 10, a move of -30 becomes -10.
                    val dx = (x - lastX).coerceIn(-cropRect.left, source.width - cropRect.right)
                    val dy = (y - lastY).coerceIn(-cropRect.top, source.height - cropRect.bottom)
                    cropRect.offset(dx, dy)
                } else {
                    resize(source, x, y)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> touching = false
        }
        // Stored after every event, including the down, so the first move is measured from where
        // the finger landed.
        lastX = x
        lastY = y
        invalidate()
        return true
    }

    /** Moves the dragged corner to (x, y); the opposite corner stays where it is. */
    private fun resize(source: Bitmap, x: Float, y: Float) {
        // Indices 0 and 2 are the left corners and 0 and 1 the top ones, matching the corner order
        // in onTouchEvent.
        val left = corner % 2 == 0
        val top = corner < 2
        val anchorX = if (left) cropRect.right else cropRect.left
        val anchorY = if (top) cropRect.bottom else cropRect.top
        // The frame never gets smaller than a tenth of the bitmap's shorter side; for a 1000x800
        // bitmap that is 80 px.
        val minSide = minOf(source.width, source.height) / 10f
        var width = (if (left) anchorX - x.coerceAtLeast(0f) else x.coerceAtMost(source.width.toFloat()) - anchorX)
            .coerceAtLeast(minSide)
        var height = (if (top) anchorY - y.coerceAtLeast(0f) else y.coerceAtMost(source.height.toFloat()) - anchorY)
            .coerceAtLeast(minSide)
        // With a fixed ratio, the width leads and the height follows it; if that height runs past
        // the bitmap edge beyond the anchor, it is capped at the room left and the width is
        // recomputed from it.
        if (fixAspectRatio) {
            height = width * aspectRatioY / aspectRatioX
            val room = if (top) anchorY else source.height - anchorY
            if (height > room) {
                height = room
                width = height * aspectRatioX / aspectRatioY
            }
        }
        cropRect.set(
            if (left) anchorX - width else anchorX, if (top) anchorY - height else anchorY,
            if (left) anchorX else anchorX + width, if (top) anchorY else anchorY + height
        )
    }
}

/*
 * Draws an animated loader: an arc a quarter of the outline long moves clockwise around a rounded
 * rectangle inside the padding, stroked with a sweep gradient from startColor to endColor.
 * onSizeChanged builds the outline, its measure, the arc length and the shader. An endless
 * two-second linear animator sets progress and redraws, and onDraw cuts the arc at that point.
 */
package `in`.torvenor.digiocamerakit.digiCamera.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

class TorvenorLoaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    private val path = Path()
    private val pathMeasure = PathMeasure()
    private val segment = Path()

    /**
     * These are read only when the outline or shader is rebuilt, so a change shows after the next
     * size change.
     */
    var cornerRadius = fromDpToPx(40f)
    var strokeWidth = fromDpToPx(4f)
    var startColor = Color.parseColor("#005BC1")
    var endColor = Color.WHITE

    /**
     * This stays 0 until the first onSizeChanged, so before layout onDraw draws an empty segment.
     */
    private var arcLength = 0f

    private var animator: ValueAnimator? = null
    private var progress: Float = 0f
    private var runOnAttach = false

    init {
        // The animator is started in init, so the view animates from construction even if start is
        // never called.
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 2000
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
        }
        animator?.start()
    }

    private fun fromDpToPx(valueInDp: Float): Float {
        return valueInDp * resources.displayMetrics.density
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A loader that was running when it was detached runs again once it is re-attached.
        if (runOnAttach) start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This must be recorded before stop, because stop cancels the animator and isRunning would
        // then be false.
        runOnAttach = animator?.isRunning == true
        stop()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Example: with a 1000 px outline, progress 0.5 gives start 500 and end 750. Past progress
        // 0.75, end exceeds the length and getSegment clamps it, so the arc shortens near the
        // path's end instead of wrapping.
        val start = pathMeasure.length * progress
        val end = start + arcLength

        segment.reset()
        pathMeasure.getSegment(start, end, segment, true)

        canvas.drawPath(segment, paint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Half the stroke is inset on each side so the centred stroke stays inside the padded
        // area. For example, a 100 px width with no padding and an 8 px stroke gives left 4 and
        // right 96.
        val left = paddingLeft + strokeWidth / 2f
        val top = paddingTop + strokeWidth / 2f
        val right = width - paddingRight - strokeWidth / 2f
        val bottom = height - paddingBottom - strokeWidth / 2f

        val rect = RectF(left, top, right, bottom)

        path.reset()
        path.addRoundRect(
            rect,
            cornerRadius,
            cornerRadius,
            Path.Direction.CW
        )

        pathMeasure.setPath(path, false)

        arcLength = pathMeasure.length * 0.25f // a quarter of the outline

        val centerX = rect.centerX()
        val centerY = rect.centerY()

        paint.shader =
            SweepGradient(
                centerX,
                centerY,
                intArrayOf(startColor, endColor),
                null
            )
        paint.strokeWidth = strokeWidth
    }

    fun setColors(newStartColor: Int, newEndColor: Int) {
        this.startColor = newStartColor
        this.endColor = newEndColor

        // Before the first layout only the colours are stored, and onSizeChanged builds the shader
        // from them later.
        if (width > 0 && height > 0) {
            val left = paddingLeft + strokeWidth / 2f
            val top = paddingTop + strokeWidth / 2f
            val right = width - paddingRight - strokeWidth / 2f
            val bottom = height - paddingBottom - strokeWidth / 2f
            val rect = RectF(left, top, right, bottom)
            val centerX = rect.centerX()
            val centerY = rect.centerY()
            paint.shader = SweepGradient(
                centerX,
                centerY,
                intArrayOf(this.startColor, this.endColor),
                null
            )
        }

        invalidate()
    }

    fun start() {
        visibility = VISIBLE
        animator?.start()
    }

    fun stop() {
        animator?.cancel()
        visibility = GONE
    }
}

/*
 * Draws an endless spinner: while the view is attached, a repeating one-second animator sweeps
 * animationProgress from 0 to 1, and each frame redraws an arc growing clockwise from the top to a
 * full circle before restarting. Attaching starts the animator and detaching cancels it, so it
 * runs only while the view is in a window. The view measures itself at 30dp square whatever the
 * parent allows.
 */
package `in`.torvenor.sdk.gateway.ui.custom

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import `in`.torvenor.sdk.gateway.R

class TorvenorCircularProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    View(context, attrs) {

    private val paint = Paint()
    private var animator: ValueAnimator? = null
    /**
     * Fraction of a full turn in the range 0 to 1, written by the animator and read by onDraw.
     */
    private var animationProgress = 0.0f
    private val arcStrokeWidth = 5f

    init {
        // Color comes from the progressColor attribute and falls back to torvenor_blue when unset.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.InfiniteCircularProgressBar)
        paint.color = typedArray.getColor(R.styleable.InfiniteCircularProgressBar_progressColor, ContextCompat.getColor(context, R.color.torvenor_blue));
        typedArray.recycle()

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = arcStrokeWidth
        paint.isAntiAlias = true
    }

    private fun startProgressAnimation() {
        // Cancels any earlier animator so a repeated attach never leaves two listeners driving
        // invalidate.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1000 // Duration of one rotation in milliseconds (adjust as needed).
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            addUpdateListener { animation ->
                animationProgress = animation.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    private fun stopProgressAnimation() {
        animator?.cancel()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startProgressAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopProgressAnimation()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val viewWidth = width
        val viewHeight = height

        // Calculate the bounds for the circular progress bar
        val left = arcStrokeWidth
        val top = arcStrokeWidth
        // A stroke is centred on the arc's path, so insetting each edge by at least half the 5px
        // width keeps the stroke inside the view and unclipped.
        val right = viewWidth - arcStrokeWidth * 1.5f
        val bottom = viewHeight - arcStrokeWidth * 1.5f

        val startAngle = -90f
        // At 0.25 this is 90 degrees, an arc running from twelve o'clock to three o'clock.
        val progressAngle = 360 * animationProgress

        canvas.drawArc(RectF(left, top, right, bottom), startAngle, progressAngle, false, paint)
    }

    /**
     * Scales by screen density, so at density 2.0, 30 gives 60px.
     */
    fun Int.dpToPx(context: Context): Float {
        val density = context.resources.displayMetrics.density
        return (this * density)
    }

    /**
     * The size super.onMeasure computes is overwritten below, so layout width and height settings
     * have no effect on this view.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Calculate the desired width and height based on defined dimensions
        val desiredWidth = 30.dpToPx(context).toInt()
        val desiredHeight = 30.dpToPx(context).toInt()

        // You can set the measured dimensions to the desired values
        setMeasuredDimension(desiredWidth, desiredHeight)
    }
}

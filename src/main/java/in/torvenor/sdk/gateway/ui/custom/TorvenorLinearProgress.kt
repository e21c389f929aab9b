package `in`.torvenor.sdk.gateway.ui.custom

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import `in`.torvenor.sdk.gateway.R

class TorvenorLinearProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    View(context, attrs) {

    private val paint = Paint()
    private var progress = 0f // Initial progress (0% initially)
    private var animator: ValueAnimator? = null

    private var progressColor: Int = Color.BLUE // Default progress color
    private var trackColor: Int = Color.GRAY // Default track color

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LinearProgressBar)
        progressColor = typedArray.getColor(R.styleable.LinearProgressBar_linearProgressColor, ContextCompat.getColor(context, R.color.torvenor_blue))
        trackColor = typedArray.getColor(R.styleable.LinearProgressBar_trackColor, Color.GRAY)
        typedArray.recycle()

        // Initialize Paint
        paint.style = Paint.Style.FILL
        paint.color = progressColor
        paint.alpha = 255
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val viewWidth = width.toFloat()
        val viewHeight = height.toFloat()


        // Create a rectangle for the entire view
        val rect = RectF(0f, 0f, viewWidth, viewHeight)

        // Draw the track
        if(trackColor != progressColor) {
            paint.color = trackColor
            canvas.drawRect(rect, paint)
        }
        // Calculate the width of the progress
        val progressWidth = viewWidth * progress
        paint.color = progressColor

        // Create a rectangle for the progress
        val progressRect = RectF(0f, 0f, progressWidth, viewHeight)


        // Draw the progress on top of the track
        canvas.drawRect(progressRect, paint)
    }

    // Set the current progress (0-100)
    fun setProgress(newProgress: Float) {
        // Stored as 0..1; onDraw multiplies it by the view width.
        this.progress = newProgress / 100f
        invalidate()
    }

    // Start an animation to smoothly update the progress
    fun startProgressAnimation(duration: Long, toProgress: Float) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(progress, toProgress).apply {
            this.duration = duration // Duration of the animation in milliseconds (adjust as needed).
            addUpdateListener { animation ->
                progress = animation.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

}

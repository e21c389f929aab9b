/*
 * The cutout is worked out again on every onDraw from the current view size and the settable
 * values. The setters do not call invalidate, so a change shows on the next redraw. The dim layer
 * is a single even-odd path of the whole view plus the rounded rectangle, so the overlap stays
 * unpainted and the preview shows through. The corner radius is given in dp and the text size is
 * 18 sp.
 */
package `in`.torvenor.digiocamerakit.digiCamera.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Dims everything but a rounded-rectangle cutout (sized and placed as shares of the view) and writes an instruction
 * above the cutout.
 */
class TorvenorCutoutOverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    private var widthRatio = 0.8f
    private var heightRatio = 0.5f
    private var cornerRadius = 10f
    private var centerYRatio = 0.5f
    private var instructionText = ""
    private val dim = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#99000000") }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = 18 * resources.displayMetrics.scaledDensity
    }

    fun setCutoutWidthRatio(ratio: Float) { widthRatio = ratio }
    fun setCutoutHeightRatio(ratio: Float) { heightRatio = ratio }
    fun setCutoutCornerRadius(radius: Float) { cornerRadius = radius }
    fun setCutoutCenterYRatio(ratio: Float) { centerYRatio = ratio }
    fun setInstructionText(value: String) { instructionText = value }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = width * widthRatio
        val h = height * heightRatio
        val cy = height * centerYRatio
        // At 1000x2000 with the defaults, the cutout is 800 wide and 1000 tall, centred at y 1000,
        // giving (100, 500, 900, 1500).
        val cutout = RectF((width - w) / 2f, cy - h / 2f, (width + w) / 2f, cy + h / 2f)
        val radius = cornerRadius * resources.displayMetrics.density
        val path = Path().apply {
            fillType = Path.FillType.EVEN_ODD
            addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            addRoundRect(cutout, radius, radius, Path.Direction.CW)
        }
        canvas.drawPath(path, dim)
        // The text baseline sits one text size above the cutout top.
        canvas.drawText(instructionText, width / 2f, cutout.top - text.textSize, text)
    }
}

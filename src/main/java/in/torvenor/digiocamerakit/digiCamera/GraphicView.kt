package `in`.torvenor.digiocamerakit.digiCamera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The camera overlay: the area outside the face circle in the overlay colour, the circle's border and, when asked,
 * the detected face's box. The ROI offsets are shares of the width (left, right) and height (top, bottom).
 */
class GraphicView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var roiLeft = 0.1f
    var roiRight = 0.1f
    var roiTop = 0.15f
    var roiBottom = 0.1f
    var overlayColor = Color.parseColor("#F2FFFFFF")
    var frameStrokeColor = Color.parseColor("#44474F")
    var faceStrokeColor = Color.parseColor("#F7B748")
    var showDetectionBox = false
    private var showStaticBorder = false
    /** The face box as shares of the frame (0 to 1), or null. */
    var faceBox: RectF? = null

    private val fill = Paint(Paint.ANTI_ALIAS_FLAG)
    private val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    fun setShowStaticBorder(show: Boolean) {
        showStaticBorder = show
        invalidate()
    }

    /** The face circle (centre x, centre y, radius) in an area of the given size. */
    fun roiCircle(width: Int, height: Int): Triple<Float, Float, Float> {
        val diameter = width * (1f - roiLeft - roiRight)
        val radius = minOf(diameter / 2f, height * (1f - roiTop - roiBottom) / 2f)
        return Triple(width * roiLeft + diameter / 2f, height * roiTop + radius, radius)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val (cx, cy, r) = roiCircle(width, height)
        val path = Path().apply {
            fillType = Path.FillType.EVEN_ODD
            addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            addCircle(cx, cy, r, Path.Direction.CW)
        }
        fill.color = overlayColor
        canvas.drawPath(path, fill)
        stroke.strokeWidth = 4 * resources.displayMetrics.density
        stroke.color = if (showStaticBorder) faceStrokeColor else frameStrokeColor
        canvas.drawCircle(cx, cy, r, stroke)
        val box = faceBox
        if (showDetectionBox && box != null) {
            stroke.strokeWidth = resources.displayMetrics.density
            canvas.drawRect(box.left * width, box.top * height, box.right * width, box.bottom * height, stroke)
        }
    }
}

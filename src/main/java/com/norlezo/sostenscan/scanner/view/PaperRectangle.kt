/*
 * Keeps the corner points passed to setCorners and draws them as a closed outline with a dot on
 * each. A touch drags the nearest corner: a down event picks a corner within reach, and each move
 * sets that corner in place, clamped to the view, and redraws. Up or cancel lets the corner go.
 * corners returns the live list, so readers see the dragged positions.
 */
package com.norlezo.sostenscan.scanner.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.hypot

/**
 * Drawn over the picture: the outline of the document with its four corners, which the user drags
 * to fit the document's edges. Corners are in this view's coordinates, in the order top-left,
 * top-right, bottom-right, bottom-left.
 */
class PaperRectangle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val points = ArrayList<PointF>()
    private var dragged: PointF? = null

    /**
     * Sizes are given in dp and scaled to pixels. At density 2 the dots have a 20 px radius and a
     * touch reaches 96 px.
     */
    private val density = resources.displayMetrics.density
    private val cornerRadius = 10 * density
    private val touchRadius = 48 * density
    private val path = Path()
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(0, 200, 83)
        style = Paint.Style.STROKE
        strokeWidth = 3 * density
    }
    private val cornerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(0, 200, 83)
        style = Paint.Style.FILL
    }

    /** The four corners as the user left them; empty until [setCorners]. */
    val corners: List<PointF>
        get() = points

    /**
     * Each point is copied, so dragging never moves the caller's objects. Any count is kept, but
     * nothing is drawn while there are fewer than four.
     */
    fun setCorners(corners: List<PointF>) {
        points.clear()
        corners.mapTo(points) { PointF(it.x, it.y) }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (points.size < 4) return
        path.reset()
        path.moveTo(points[0].x, points[0].y)
        for (i in 1..3) path.lineTo(points[i].x, points[i].y)
        path.close()
        canvas.drawPath(path, linePaint)
        for (p in points) canvas.drawCircle(p.x, p.y, cornerRadius, cornerPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The nearest corner is taken only if it lies within touchRadius. Returning false
                // for a miss leaves the rest of that gesture to other views.
                dragged = points.minByOrNull { hypot(it.x - event.x, it.y - event.y) }
                    ?.takeIf { hypot(it.x - event.x, it.y - event.y) <= touchRadius }
                return dragged != null
            }
            MotionEvent.ACTION_MOVE -> dragged?.let {
                // The corner is moved in place and clamped to the view, so a finger at x = -5
                // leaves it at 0.
                it.set(event.x.coerceIn(0f, width.toFloat()), event.y.coerceIn(0f, height.toFloat()))
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragged = null
        }
        return true
    }
}

package com.norlezo.sostenscan.scanner.crop

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.media.ExifInterface
import android.os.Build
import android.view.View
import java.io.File
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Works the crop screen: shows the picture whose Uri is the screen's intent data, cuts it to the
 * corners of the PaperRectangle, improves it for reading and hands the result over.
 */
class CropPresenter(private val context: Context, private val proxy: ICropView.Proxy) {

    private val picture: Bitmap? = loadPicture()
    private var cropped: Bitmap? = null
    private var enhanced: Bitmap? = null

    init {
        proxy.getPaper().setImageBitmap(picture)
        // The corners start at the picture's edges, once the views have their size.
        proxy.getPaper().post { placeCorners() }
    }

    /** The picture upright (EXIF orientation applied); a camera picture's file is removed once read. */
    private fun loadPicture(): Bitmap? {
        val uri = (context as Activity).intent.data ?: return null
        val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        var degrees = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val orientation = context.contentResolver.openInputStream(uri)?.use {
                ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            }
            degrees = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        }
        if (proxy.isFromCamera()) uri.path?.let { File(it).delete() }
        return if (bitmap == null || degrees == 0) bitmap else rotate(bitmap, degrees.toFloat())
    }

    private fun placeCorners() {
        val bitmap = picture ?: return
        val w = bitmap.width.toFloat()
        val h = bitmap.height.toFloat()
        val points = floatArrayOf(0f, 0f, w, 0f, w, h, 0f, h)
        proxy.getPaper().imageMatrix.mapPoints(points)
        proxy.getPaperRect().setCorners((0..3).map { PointF(points[2 * it], points[2 * it + 1]) })
    }

    /** Cuts the picture to the four corners, straightened into a rectangle, and shows it. */
    fun crop() {
        val bitmap = picture ?: return
        val w = bitmap.width.toFloat()
        val h = bitmap.height.toFloat()
        val corners = proxy.getPaperRect().corners
        val src = floatArrayOf(0f, 0f, w, 0f, w, h, 0f, h)
        if (corners.size == 4) {
            corners.forEachIndexed { i, p -> src[2 * i] = p.x; src[2 * i + 1] = p.y }
            val toPicture = Matrix()
            proxy.getPaper().imageMatrix.invert(toPicture)
            toPicture.mapPoints(src)
            for (i in 0..3) {
                src[2 * i] = src[2 * i].coerceIn(0f, w)
                src[2 * i + 1] = src[2 * i + 1].coerceIn(0f, h)
            }
        }
        fun side(a: Int, b: Int) = hypot(src[2 * a] - src[2 * b], src[2 * a + 1] - src[2 * b + 1])
        val width = max(1, max(side(0, 1), side(3, 2)).roundToInt())
        val height = max(1, max(side(0, 3), side(1, 2)).roundToInt())
        val dst = floatArrayOf(0f, 0f, width.toFloat(), 0f, width.toFloat(), height.toFloat(), 0f, height.toFloat())
        val warp = Matrix()
        warp.setPolyToPoly(src, 0, dst, 0, 4)

        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(result).drawBitmap(bitmap, warp, Paint(Paint.FILTER_BITMAP_FLAG))
        cropped = result
        enhanced = null
        show(result)
    }

    /** Turns the cropped image grey and raises its contrast, so the print stands out from the paper. */
    fun enhance() {
        if (cropped == null) crop()
        val source = cropped ?: return
        val contrast = 1.6f
        val shift = 128f * (1 - contrast)
        val colors = ColorMatrix().apply { setSaturation(0f) }
        colors.postConcat(
            ColorMatrix(
                floatArrayOf(
                    contrast, 0f, 0f, 0f, shift,
                    0f, contrast, 0f, 0f, shift,
                    0f, 0f, contrast, 0f, shift,
                    0f, 0f, 0f, 1f, 0f
                )
            )
        )
        val result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        Canvas(result).drawBitmap(source, 0f, 0f, Paint().apply { colorFilter = ColorMatrixColorFilter(colors) })
        enhanced = result
        show(result)
    }

    /**
     * Hands the enhanced (else the cropped) image to the proxy, a quarter turn clockwise: its
     * readers turn it back (CropActivity before OCR, the payment screens on phones).
     */
    fun send() {
        if (cropped == null) crop()
        val result = enhanced ?: cropped ?: return
        proxy.setResult(rotate(result, 90f))
    }

    private fun show(bitmap: Bitmap) {
        proxy.getPaper().visibility = View.GONE
        proxy.getPaperRect().visibility = View.GONE
        proxy.getCroppedPaper().setImageBitmap(bitmap)
        proxy.getCroppedPaper().visibility = View.VISIBLE
    }

    private fun rotate(bitmap: Bitmap, degrees: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}

package com.norlezo.sostenscan.scanner.crop

import android.graphics.Bitmap
import android.widget.Button
import android.widget.ImageView
import com.norlezo.sostenscan.scanner.view.PaperRectangle

interface ICropView {

    /** What the crop screen gives its presenter. */
    interface Proxy {
        fun getPaper(): ImageView
        fun getPaperRect(): PaperRectangle
        fun getCroppedPaper(): ImageView
        fun getCropButton(): Button
        fun getAcceptButton(): Button
        fun getCancelButton(): Button

        /** The picture comes from the scanner's camera (its own temporary file), not the gallery. */
        fun isFromCamera(): Boolean

        /** Receives the finished image. */
        fun setResult(image: Bitmap)
    }
}

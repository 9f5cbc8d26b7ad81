package com.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.pdfview.PDFView (pdfview-android), which is published only on JitPack, not
 * reachable here. Shows the pages of a PDF file one under the other, as wide as the view, and
 * scrolls them vertically; a tap is a click. The pages are drawn by the platform's PdfRenderer;
 * where it cannot open the file the view stays empty.
 */
public class PDFView extends View {

    private File mFile;
    private final List<Bitmap> mPages = new ArrayList<>();
    private final Rect mSrc = new Rect();
    private final Rect mDst = new Rect();
    private final GestureDetector mGestures;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                int max = Math.max(0, contentHeight() - getHeight());
                scrollTo(0, Math.max(0, Math.min(max, getScrollY() + (int) distanceY)));
                return true;
            }
        });
    }

    public PDFView fromFile(File file) {
        mFile = file;
        return this;
    }

    /** Renders the pages of the file given to fromFile. */
    public PDFView show() {
        mPages.clear();
        scrollTo(0, 0);
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    mPages.add(bitmap);
                }
            }
        } catch (Exception | LinkageError e) {
            // LinkageError: a platform without the native PDF renderer (e.g. Robolectric's).
            Log.w("PDFView", "cannot render " + mFile, e);
        }
        invalidate();
        return this;
    }

    /** The number of pages rendered by the last show(). */
    public int getPageCount() {
        return mPages.size();
    }

    private int contentHeight() {
        int total = 0;
        for (Bitmap page : mPages)
            total += page.getHeight() * getWidth() / page.getWidth();
        return total;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int top = 0;
        for (Bitmap page : mPages) {
            int height = page.getHeight() * getWidth() / page.getWidth();
            mSrc.set(0, 0, page.getWidth(), page.getHeight());
            mDst.set(0, top, getWidth(), top + height);
            canvas.drawBitmap(page, mSrc, mDst, null);
            top += height;
        }
    }
}

/*
 * Watches for finger-up events. When a listener is set, the touch point is tested against the
 * left, right, top and bottom compound drawables in that order. The first hit is reported to the
 * listener, and the event is stopped before it reaches the text field. Without a listener, for any
 * other action, or when no drawable is hit, the event goes to the normal AutoCompleteTextView
 * handling.
 */
package com.norlezo.deposito.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Autocomplete search field whose compound drawables (the clear icon on the left, the search or
 * filter icon on the right) report taps to a DrawableClickListener.
 */
public class CustomEditText extends AppCompatAutoCompleteTextView {

    private DrawableClickListener mClickListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.mClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mClickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            // Order: left, top, right, bottom.
            Drawable[] drawables = getCompoundDrawables();
            int x = (int) event.getX();
            int y = (int) event.getY();

            // The left hit zone runs from the view's left edge to the left padding plus the icon
            // width. For example, with padding 16 and a 48-wide icon, any x up to 64 counts.
            if (drawables[0] != null && x <= getPaddingLeft() + drawables[0].getBounds().width()) {
                mClickListener.onClick(DrawableClickListener.DrawablePosition.LEFT);
                // Returning before super.onTouchEvent keeps the text view from handling the tap.
                // The action is also rewritten to ACTION_CANCEL on the event object itself.
                event.setAction(MotionEvent.ACTION_CANCEL);
                return false;
            }
            // The right zone mirrors the left one from the far edge. With width 600, right padding
            // 16 and a 48-wide icon, it covers x from 536 upward.
            if (drawables[2] != null && x >= getWidth() - getPaddingRight() - drawables[2].getBounds().width()) {
                mClickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
                event.setAction(MotionEvent.ACTION_CANCEL);
                return false;
            }
            // Top and bottom are tested only after left and right, so a tap in a corner that lies
            // in both zones counts as left or right.
            if (drawables[1] != null && y <= getPaddingTop() + drawables[1].getBounds().height()) {
                mClickListener.onClick(DrawableClickListener.DrawablePosition.TOP);
                event.setAction(MotionEvent.ACTION_CANCEL);
                return false;
            }
            if (drawables[3] != null && y >= getHeight() - getPaddingBottom() - drawables[3].getBounds().height()) {
                mClickListener.onClick(DrawableClickListener.DrawablePosition.BOTTOM);
                event.setAction(MotionEvent.ACTION_CANCEL);
                return false;
            }
        }
        return super.onTouchEvent(event);
    }
}

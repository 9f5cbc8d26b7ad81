package com.norlezo.deposito.view;

/**
 * Receives taps on one of the compound drawables of a CustomEditText.
 */
public interface DrawableClickListener {

    enum DrawablePosition { TOP, BOTTOM, LEFT, RIGHT }

    void onClick(DrawablePosition target);
}

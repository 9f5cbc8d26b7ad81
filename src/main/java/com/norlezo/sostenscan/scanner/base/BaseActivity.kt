package com.norlezo.sostenscan.scanner.base

import android.app.Activity
import android.os.Bundle

/**
 * Base of the scanner's screens: sets the layout, builds the presenter, then wires the views.
 */
abstract class BaseActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(provideContentViewId())
        initPresenter()
        prepare()
    }

    abstract fun provideContentViewId(): Int

    abstract fun initPresenter()

    abstract fun prepare()
}

package com.android.travelorange.view

import android.animation.ArgbEvaluator

/** Mixes two ARGB colours: fraction 0 gives from, 1 gives to, each channel in a straight line. */
class ColorEvaluator {

    private val argb = ArgbEvaluator()

    fun evaluate(fraction: Float, from: Int, to: Int): Int = argb.evaluate(fraction, from, to) as Int
}

package com.android.travelorange.view

import android.content.Context
import android.util.AttributeSet
import `in`.srain.cube.views.ptr.PtrClassicFrameLayout

/**
 * The app's pull-to-refresh frame: the classic one, whose header utils.PtrHeaderHelper may swap
 * for another.
 */
class MPtrClassicFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    PtrClassicFrameLayout(context, attrs, defStyle)

package com.android.travelorange.utils

import android.content.Context
import android.view.View
import com.android.travelorange.R
import com.android.travelorange.compatGetColor
import com.android.travelorange.convertDpToPx
import `in`.srain.cube.views.ptr.PtrClassicDefaultHeader
import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrUIHandler
import `in`.srain.cube.views.ptr.header.MaterialHeader

/** Puts a header on a pull-to-refresh frame: the classic one, a material spinner, or a blank. */
object PtrHeaderHelper {

    /** The classic header: an arrow and a text telling to pull, to let go, and that it refreshes. */
    fun initDefault(context: Context?, ptr: PtrFrameLayout) {
        // A classic frame brings this header itself.
        if (ptr is PtrClassicFrameLayout) return
        val header = PtrClassicDefaultHeader(context ?: ptr.context)
        setHeader(ptr, header, header)
    }

    /**
     * A material spinner in the app's colour, paddingTop and paddingBottom dp above and below it
     * (a top padding keeps it clear of a bar laid over the list).
     */
    fun initMaterial(context: Context?, paddingTop: Int, paddingBottom: Int, ptr: PtrFrameLayout) {
        val header = MaterialHeader(context ?: ptr.context)
        header.setColorSchemeColors(intArrayOf(compatGetColor(R.color.colorPrimary)))
        header.setPadding(0, convertDpToPx(paddingTop.toFloat()), 0, convertDpToPx(paddingBottom.toFloat()))
        header.setPtrFrameLayout(ptr)
        setHeader(ptr, header, header)
    }

    /** An empty header: the content can be pulled, and nothing shows above it. */
    fun initBlank(context: Context?, ptr: PtrFrameLayout) {
        val header = View(context ?: ptr.context)
        header.layoutParams = PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, convertDpToPx(50f))
        setHeader(ptr, header, null)
    }

    private fun setHeader(ptr: PtrFrameLayout, header: View, handler: PtrUIHandler?) {
        // The classic frame's own header would go on hearing the pull after it is swapped out.
        if (ptr is PtrClassicFrameLayout) ptr.removePtrUIHandler(ptr.header)
        ptr.headerView = header
        handler?.let { ptr.addPtrUIHandler(it) }
    }
}

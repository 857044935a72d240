package com.android.travelorange.business.subject

import com.android.travelorange.view.PictureEntity

/** A cell of an article being written: a text (type 1) or a picture (type 2). */
data class ArticleCells(var type: Int, var text: String?, val pic: PictureEntity?)

/** A cell as published: its type and its text or the picture's uploaded address. */
data class ArticleCellsReq(val type: Int, val content: String)

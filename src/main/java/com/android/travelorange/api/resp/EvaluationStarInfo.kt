/*
 * Holds a named, counted and selectable star rating option.
 */
package com.android.travelorange.api.resp

import com.android.travelorange.BaseEntity

class EvaluationStarInfo(
        var name: String,
        var count: Int,
        var id: Int,
        var selected: Boolean
) : BaseEntity()

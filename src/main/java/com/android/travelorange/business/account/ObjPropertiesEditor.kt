package com.android.travelorange.business.account

import com.android.travelorange.toJson

/** Builds the modData of editPersonInfo: the changed properties, as JSON. */
class ObjPropertiesEditor private constructor() {

    private val properties = LinkedHashMap<String, Any?>()

    fun append(key: String, value: Any?): ObjPropertiesEditor {
        properties[key] = value
        return this
    }

    fun create(): String = toJson(properties)

    companion object {
        fun editBuild() = ObjPropertiesEditor()
    }
}

package com.android.travelorange.view

import android.net.Uri
import com.android.travelorange.BaseEntity
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * A picture the user picked: localUri while it is only on the device, uri once it is uploaded
 * (or when it came from the server).
 */
class PictureEntity : BaseEntity() {
    var localUri: Uri? = null
    var uri: Uri? = null

    /** Where the picture is now: on the device until it is sent, then its address. */
    val realUri: Uri? get() = localUri ?: uri

    /** No picture at all. */
    val isEmpty: Boolean get() = realUri == null

    /** Writes a Uri as its string, for Gson. */
    class UriSerializer : JsonSerializer<Uri> {
        override fun serialize(src: Uri, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
                JsonPrimitive(src.toString())
    }

    /** Reads a Uri back from its string, for Gson. */
    class UriDeserializer : JsonDeserializer<Uri> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Uri =
                Uri.parse(json.asString)
    }
}

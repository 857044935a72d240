/*
 * A Gson TypeToken subclass that keeps List<String>'s generic type for deserialization despite
 * erasure.
 */
package com.android.travelorange.business.profile

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<List<String>>()

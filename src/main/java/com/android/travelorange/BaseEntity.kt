package com.android.travelorange

import java.io.Serializable

/** Base of the app's data classes. */
open class BaseEntity : Serializable

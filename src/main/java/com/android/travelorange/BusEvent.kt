package com.android.travelorange

/** What Bus events carry: the event id from Bus and up to two values. */
class BusEvent(val act: Int, val obj: Any? = null, val obj2: Any? = null)

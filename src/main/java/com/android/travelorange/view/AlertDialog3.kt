package com.android.travelorange.view

import android.content.Context

/** The question form of the app's alert (a title, a message, yes and no): see AlertDialog. */
class AlertDialog3 private constructor() {

    class Builder(context: Context) : AlertDialog.Builder(context)
}

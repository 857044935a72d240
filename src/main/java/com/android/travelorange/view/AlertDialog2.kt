package com.android.travelorange.view

import android.content.Context

/** The notice form of the app's alert (a title, a message, one button): see AlertDialog. */
class AlertDialog2 private constructor() {

    class Builder(context: Context) : AlertDialog.Builder(context)
}

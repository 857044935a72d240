package com.android.travelorange.business.message.chat

import android.support.v7.widget.DefaultItemAnimator

/** The item animator of a chat list: rows slide and fade in, a changed row is not cross-faded. */
class ChatAnimator : DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
    }
}

package com.android.travelorange.business.account

import android.os.Bundle

/** The guide's life picture: PropertyIconEditActivity's "lifeIcon" action; returns "pictureUrl". */
class AccountLifePictureSetActivity : PropertyIconEditActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.putExtra("action", "lifeIcon")
        super.onCreate(savedInstanceState)
    }
}

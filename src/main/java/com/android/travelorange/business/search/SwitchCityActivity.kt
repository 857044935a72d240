package com.android.travelorange.business.search

import android.os.Bundle

/** The city switch of the home tab and the guide's area: the city picker under its own title. */
class SwitchCityActivity : SearchCityActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layTitle?.title("切换城市")
    }
}

package com.android.travelorange.business.account

import com.android.travelorange.business.guide.GuideInfoEditActivity

/** Editing my account info from the account info screen: the guide profile edit. */
typealias AccountInfoEditActivity = GuideInfoEditActivity

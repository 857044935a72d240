package com.android.travelorange.business.account

/** The avatar editor the guide profile edit opens: the account's avatar screen (extra and result pictureUrl). */
typealias GuideEditAvatarActivity = AccountAvatarSetActivity

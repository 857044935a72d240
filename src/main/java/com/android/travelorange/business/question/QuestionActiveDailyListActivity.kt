package com.android.travelorange.business.question

/** The daily activities (type 1), as the theme activities list shows its own. */
class QuestionActiveDailyListActivity : QuestionActiveThemeListActivity() {
    override val activeType = 1
}

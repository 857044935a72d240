package com.android.travelorange.business.account

import android.os.Bundle
import android.widget.CheckBox
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.setResultAndFinish
import kotlinx.android.synthetic.main.guide_edit_language_activity.*

/**
 * Ticks the languages a guide speaks. Extra "selected": the languages already chosen, joined by
 * Const.DOT_SEPARATOR; the menu returns the ticked ones the same way under "selected".
 */
class GuideEditLanguageActivity : BaseActivity() {

    private val boxes = ArrayList<CheckBox>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.guide_edit_language_activity)
        val selected = intent.getStringExtra("selected").orEmpty().split(Const.DOT_SEPARATOR).filter { it.isNotEmpty() }
        // A chosen language that is not in the common list is listed too, so it is not lost.
        (LANGUAGES + selected).distinct().forEach {
            val box = CheckBox(this)
            box.text = it
            box.isChecked = it in selected
            layLanguageList.addView(box)
            boxes.add(box)
        }
        layTitle?.vMenu?.setOnClickListener {
            setResultAndFinish(arrayOf("selected"), arrayOf(boxes.filter { it.isChecked }.joinToString(Const.DOT_SEPARATOR) { it.text }))
        }
    }

    companion object {
        val LANGUAGES = listOf("中文", "粤语", "英语", "日语", "韩语", "法语", "德语", "俄语", "西班牙语", "意大利语", "葡萄牙语", "阿拉伯语", "泰语")
    }
}

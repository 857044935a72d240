/*
 * Keeps the tags in one mutable list. The list is seeded from the selected extra, grown by the add
 * button and shrunk by each tag's delete icon. After every change refresh rebuilds the flow layout
 * from the list, and the menu joins the list back into the result.
 */
package com.android.travelorange.business.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.android.travelorange.BaseActivity
import com.android.travelorange.Const
import com.android.travelorange.R
import com.android.travelorange.setResultAndFinish
import com.android.travelorange.sneakerError
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.account_tag_edit_activity.*

/** Edits the guide's tags: in and out "selected", the tags joined by Const.DOT_SEPARATOR. */
class AccountTagEditActivity : BaseActivity() {

    // The single source of the tags shown and returned; the views only mirror it.
    private val tags = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_tag_edit_activity)
        // Empty pieces are dropped, so a missing or empty extra starts with no tags. For example
        // "a" + separator + separator + "b" gives [a, b]. Duplicates inside the extra are kept.
        intent.getStringExtra("selected")?.split(Const.DOT_SEPARATOR)?.filter { it.isNotEmpty() }?.let { tags.addAll(it) }
        vAdd.setOnClickListener {
            val tag = vInput.text.toString().trim()
            when {
                tag.isEmpty() -> sneakerError("请输入标签")
                // The duplicate check is an exact, case-sensitive match on the trimmed text.
                tags.contains(tag) -> sneakerError("标签已存在")
                else -> {
                    tags.add(tag)
                    // The input is cleared only after a tag is accepted, so refused text stays for
                    // editing.
                    vInput.text.clear()
                    refresh()
                }
            }
        }
        layTitle?.vMenu?.setOnClickListener {
            // Returns without asking for confirmation; an empty list gives an empty string.
            setResultAndFinish(arrayOf("selected"), arrayOf(tags.joinToString(Const.DOT_SEPARATOR)))
        }
        refresh()
    }

    private fun refresh() {
        // Sets a new adapter each time, so the whole layout is redrawn from the current list.
        layTagContent.adapter = object : TagAdapter<String>(tags) {
            override fun getView(parent: FlowLayout, position: Int, s: String): View {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.property_edit_item, parent, false)
                view.findViewById<TextView>(R.id.vValue).text = s
                view.findViewById<ImageView>(R.id.vDelete).setOnClickListener {
                    // Removes the first equal string; only duplicates kept from the extra can
                    // leave a second copy behind.
                    tags.remove(s)
                    refresh()
                }
                return view
            }
        }
    }
}

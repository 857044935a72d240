/*
 * Edits a title passed in the "title" extra: the input starts with that value and the clear button
 * empties it. The title bar menu hands the current text to setResultAndFinish under the "result"
 * key.
 */
package com.android.travelorange.business.explain

import android.os.Bundle
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.setResultAndFinish
import kotlinx.android.synthetic.main.activity_product_mod_title.*

class ProductModTitleActivity : BaseActivity() {
    private var value: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_mod_title)
        value = intent.getStringExtra("title")
        vInput.setText(value)
        vInputClear.setOnClickListener {
            vInput.setText("")
        }
        layTitle?.vMenu?.setOnClickListener {
            setResultAndFinish(arrayOf("result"), arrayOf(vInput.text.toString()))
        }
    }
}

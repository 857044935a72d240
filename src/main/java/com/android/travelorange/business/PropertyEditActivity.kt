/*
 * Reads every extra once in onCreate to set up a single EditText. The title menu then checks the
 * trimmed text and finishes with it, so the caller gets a result only when the text is not blank.
 */
package com.android.travelorange.business

import android.os.Bundle
import android.text.InputFilter
import android.text.method.DigitsKeyListener
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.convertDpToPx
import com.android.travelorange.setResultAndFinish
import com.android.travelorange.sneakerError
import kotlinx.android.synthetic.main.property_edit_activity.*

/**
 * Edits one text property. Extras: title, content, maxLength, action, digits (allowed
 * characters), inputMinHeight (dp). Returns "result" (the text) and echoes "action".
 */
class PropertyEditActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.property_edit_activity)
        layTitle?.title(intent.getStringExtra("title") ?: "")
        vInput.setText(intent.getStringExtra("content") ?: "")
        // maxLength arrives as a string; a value that is not a number leaves the input without a
        // length limit. The new filter array replaces any filters the layout set.
        intent.getStringExtra("maxLength")?.toIntOrNull()?.let {
            vInput.filters = arrayOf(InputFilter.LengthFilter(it))
        }
        // An empty digits extra is skipped, keeping the default key listener; otherwise only the
        // listed characters can be typed.
        intent.getStringExtra("digits")?.takeIf { it.isNotEmpty() }?.let {
            vInput.keyListener = DigitsKeyListener.getInstance(it)
        }
        // Parsed as dp and turned into pixels, for example "120" becomes 120 times the screen
        // density.
        intent.getStringExtra("inputMinHeight")?.toFloatOrNull()?.let {
            vInput.minHeight = convertDpToPx(it)
        }
        // Puts the cursor after the prefilled content.
        vInput.setSelection(vInput.text.length)
        layTitle?.vMenu?.setOnClickListener {
            // The text is trimmed, so input made only of spaces counts as empty and is refused.
            val result = vInput.text.toString().trim()
            if (result.isEmpty()) return@setOnClickListener sneakerError("内容不能为空")
            // The action extra is returned as it came, null if the caller sent none.
            setResultAndFinish(arrayOf("action", "result"), arrayOf(intent.getStringExtra("action"), result))
        }
    }
}

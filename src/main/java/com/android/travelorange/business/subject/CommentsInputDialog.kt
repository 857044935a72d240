/*
 * Builds a full-width input sheet anchored to the bottom, from comments_input_dialog. It has a
 * text field, a button that shows or hides a row of emoticon buttons, and a submit button. The
 * picked emoticon is a local variable of create() shared by the emoticon taps and the submit
 * handler; picking EMOT_CLOSE clears it. Submit hands the trimmed text, the emoticon, the target
 * id and the name to the listener, which decides what happens next.
 */
package com.android.travelorange.business.subject

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.android.travelorange.R
import com.android.travelorange.convertDpToPx
import com.android.travelorange.toast2

/**
 * The input of a comment or a reply: a text and an emoticon (sent as its tag in the image field).
 * A comment with neither is refused. With a target the hint names whom it answers.
 */
class CommentsInputDialog private constructor(context: Context) : Dialog(context, R.style.Theme_Light_NoTitle_NoShadow_Dialog) {

    /**
     * Each setter returns the Builder for chaining; every create() call builds a new dialog with
     * its own emoticon state.
     */
    class Builder(private val context: Context) {
        private var targetId: Long? = null
        private var displayName: String? = null
        private var listener: OnInputSubmitClickListener? = null

        /**
         * name may be null; the hint then stays as the layout sets it, while the id is still
         * passed on submit.
         */
        fun setTargetId(id: Long, name: String?): Builder {
            targetId = id
            displayName = name
            return this
        }

        fun setListener(l: OnInputSubmitClickListener): Builder {
            listener = l
            return this
        }

        fun create(): Dialog {
            val dialog = CommentsInputDialog(context)
            val view = LayoutInflater.from(context).inflate(R.layout.comments_input_dialog, null)
            val vInput = view.findViewById<EditText>(R.id.vInput)
            val vEmoticonName = view.findViewById<TextView>(R.id.vEmoticonName)
            val layEmoticons = view.findViewById<LinearLayout>(R.id.layEmoticons)
            // A name of "A" gives the hint "回复A:".
            if (displayName != null) vInput.hint = "回复$displayName:"
            // Captured by both the emoticon taps and the submit handler, so a tap on an emoticon
            // changes what submit sends.
            var image: String? = null
            val pick = object : OnEmoticonClickListener {
                override fun onEmoticonClick(view: View, emot: String, pos: Int) {
                    // A tag such as "<emot:cy>" is kept as it is; the close entry resets the pick
                    // to none.
                    image = if (emot == EmoticonConverter.EMOT_CLOSE) null else emot
                    // The label shows the raw tag text, or "" once the pick is cleared.
                    vEmoticonName.text = image ?: ""
                }
            }
            // The buttons follow the list order, and i is passed on as pos.
            EMOTICONS.forEachIndexed { i, emot ->
                layEmoticons.addView(ImageView(context).apply {
                    setImageResource(EmoticonConverter.obtainResIdByName(emot))
                    setOnClickListener { pick.onEmoticonClick(it, emot, i) }
                }, LinearLayout.LayoutParams(convertDpToPx(36f), convertDpToPx(36f)))
            }
            // VISIBLE turns into GONE; any other state, including INVISIBLE, turns into VISIBLE.
            view.findViewById<View>(R.id.vEmoticon).setOnClickListener {
                val scroll = view.findViewById<View>(R.id.layEmoticonsScroll)
                scroll.visibility = if (scroll.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
            view.findViewById<View>(R.id.vSubmit).setOnClickListener {
                val content = vInput.text.toString().trim()
                // Text made only of spaces with no emoticon is refused. An emoticon alone passes,
                // with content "".
                if (content.isEmpty() && image == null) {
                    toast2("请输入评论内容")
                    return@setOnClickListener
                }
                // The dialog is not dismissed here, so closing it is up to the listener.
                listener?.onInputSubmitClick(dialog, content, image, targetId, displayName)
            }
            dialog.setContentView(view)
            // The bottom gravity and the MATCH_PARENT width are applied to the dialog's window
            // after the content is set.
            dialog.window?.run {
                setGravity(Gravity.BOTTOM)
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            return dialog
        }
    }

    companion object {
        /**
         * 18 tags, each wrapped as "<emot:…>", with EMOT_CLOSE appended last, give 19 buttons.
         */
        private val EMOTICONS = listOf("cy", "fd", "ka", "kuk", "kun", "se", "tuu", "wn", "xk", "xu", "yun", "zhem", "fn", "lh", "ll", "baiy", "qq", "kl")
                .map { "<emot:$it>" } + EmoticonConverter.EMOT_CLOSE
    }
}

/*
 * Builds a dialog with two comment actions. The Builder keeps the context and an optional listener
 * in Params. create() makes a themed, wrap-content dialog, inflates its layout and wires two views
 * to report their action to the listener by string key. Because the constructor is private,
 * instances come only from create().
 */
package com.android.travelorange.business.subject

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.android.travelorange.R

class VR2CommentsDialog private constructor(context: Context, theme: Int) : Dialog(context, theme) {

	private class Params {
		lateinit var context: Context
		var listener: OnClickListener1? = null
		/**
		 * This is never changed, so every dialog can be cancelled by back press and by a touch
		 * outside it.
		 */
		val canCancel = true
	}

	class Builder(context: Context) {
		private val p = Params()

		init {
			p.context = context
		}

		fun setListener(cb: OnClickListener1): Builder {
			p.listener = cb
			return this
		}

		@SuppressLint("InflateParams")
		fun create(): VR2CommentsDialog {
			val dialog = VR2CommentsDialog(
				p.context,
				R.style.Theme_Light_NoTitle_NoShadow_Dialog
			)

			dialog.window?.apply {
				decorView.setPadding(0, 0, 0, 0)
				// set the dialog width and height to wrap its content
				attributes.apply {
					width = ViewGroup.LayoutParams.WRAP_CONTENT
					height = ViewGroup.LayoutParams.WRAP_CONTENT
					// Assigns the attributes back to the window so the new size takes effect.
					dialog.window?.attributes = this
				}
			}

			val layContainer = LayoutInflater.from(p.context).inflate(R.layout.vr_2_comments_dialog, null)

			layContainer.findViewById<View>(R.id.vCreateComments).apply {
				setOnClickListener {
					// The dialog is handed to the listener, not dismissed here. With no listener
					// set, the tap does nothing.
					p.listener?.onClick(dialog, "createComments")
				}
			}

			layContainer.findViewById<View>(R.id.vToComments).apply {
				setOnClickListener {
					p.listener?.onClick(dialog, "toComments")
				}
			}

			dialog.setContentView(layContainer)

			dialog.setCanceledOnTouchOutside(p.canCancel)
			dialog.setCancelable(p.canCancel)
			return dialog
		}
	}
}

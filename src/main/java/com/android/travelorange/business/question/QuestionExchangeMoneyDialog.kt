package com.android.travelorange.business.question

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import com.android.travelorange.App
import com.android.travelorange.Bus
import com.android.travelorange.R
import com.android.travelorange.activity
import com.android.travelorange.postEvent
import com.android.travelorange.rx
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.EmptyEntity

class QuestionExchangeMoneyDialog private constructor(context: Context, theme: Int) : Dialog(context, theme) {
    interface Callback {
        fun onClick(dialog: Dialog, platform: String)
    }

    private class Params {
        val canCancel = true
        var cb: Callback? = null
        lateinit var mContext: Context

    }

    class Builder {

        private val p: Params

        constructor(context: Context) {
            this.p = Params()
            p.mContext = context;
        }

        fun setListener(listener: Callback): Builder {
            p.cb = listener
            return this
        }

        @SuppressLint("InflateParams")
        fun create(): QuestionExchangeMoneyDialog {
            val dialog = QuestionExchangeMoneyDialog(p.mContext, R.style.Theme_Light_NoTitle_Dialog)

            val window = dialog.window
            if (window != null) {
                window.decorView.setPadding(0, 0, 0, 0)
                val lp = window.attributes
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.attributes = lp
                window.setGravity(Gravity.CENTER)
            }

            val view = LayoutInflater.from(p.mContext).inflate(R.layout.question_exchange_money_dialog, null)

            val vError = view.findViewById<TextView>(R.id.vError)

            val vInput = view.findViewById<EditText>(R.id.vInput)

            val vIntegral = view.findViewById<TextView>(R.id.vIntegral)
            val info = App.get().currentUser
            if (info != null) {
                try {
                    vIntegral.text = (info.integral!!.toFloat().toInt()).toString() + ""
                    vInput.setText((info.integral!!.toFloat().toInt()).toString() + "")
                    vInput.setSelection((info.integral!!.toFloat().toInt()).toString().length)


                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            view.findViewById<View>(R.id.vReduce).setOnClickListener {
                try {
                    val max = vIntegral.text.toString().toInt()
                    val setValue = vInput.text.toString().toInt()

                    var result2 = setValue - 1
                    if (result2 < 0) {
                        result2 = 0
                    } else if (result2 > max) {
                        result2 = max
                    }
                    vInput.setText(result2.toString())
                    vInput.setSelection(result2.toString().length)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            view.findViewById<View>(R.id.vIncrease).setOnClickListener {
                try {
                    val max = vIntegral.text.toString().toInt()
                    val setValue = vInput.text.toString().toInt()

                    var result2 = setValue + 1
                    if (result2 < 0) {
                        result2 = 0
                    } else if (result2 > max) {
                        result2 = max
                    }
                    vInput.setText(result2.toString())
                    vInput.setSelection(result2.toString().length)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            vInput.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    try {
                        val max = vIntegral.text.toString().toInt()
                        val setValue = vInput.text.toString().toInt()

                        if (setValue > max) {
                            vError.visibility = View.VISIBLE
                        } else {
                            vError.visibility = View.INVISIBLE
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun afterTextChanged(s: Editable?) {}
            })

            view.findViewById<View>(R.id.vSubmit).setOnClickListener {
                try {
                    if (vError.visibility != View.VISIBLE) {
                        if (vInput.text.isNotEmpty()) {
                            val setValue = vInput.text.toString().toInt()
                            dialog.dismiss()
                            requester()
                                .questionExchangeMoney(setValue)
                                .requestSchedulers()
                                .attach(view)
                                .subscribe(object : SimpleObserver<EmptyEntity, EmptyEntity>() {
                                    override fun onSuccess(o: EmptyEntity) {
                                        postEvent(Bus.QUESTION_SELF_INFO_REMOTE_REQUEST)
                                        postEvent(Bus.PUSH_REFRESH_PERSON_INFO)
                                    }
                                }.ui(ReqUi().loadingDialog(view.activity().rx(), "正在兑换桔瓣")))
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            dialog.setContentView(view)
            dialog.setCanceledOnTouchOutside(p.canCancel)
            dialog.setCancelable(p.canCancel)
            return dialog
        }

    }
}

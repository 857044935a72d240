/*
 * Describes a bank card and unwraps its card list through data.bankInfo. It also maps the bank
 * name to a background drawable and an icon by substring matching. Both mappers test name
 * fragments in a fixed order and fall back to default resources when nothing matches.
 */
package com.android.travelorange.api.resp

import android.text.TextUtils

import com.android.travelorange.R
import com.android.travelorange.api.ApiEntity

class BankCardInfo : ApiEntity() {

    var bankName: String? = null
    var cardType: String? = null
    var createTime: Long? = null
    lateinit var data: BankCardInfo
    var id: Long = 0
    var isBinding: Int? = null
    var num: Int? = null
    var realName: String? = null
    var userId: Long? = null
    var userType: Int? = null
    var card_no: String = ""
    lateinit var bankInfo: List<BankCardInfo>

    /**
     * Throws if data or its bankInfo list was never assigned.
     */
    @Throws(Exception::class)
    override fun extraReal(): Any {
        return data.bankInfo
    }

    /**
     * Branches are tried top to bottom and the first fragment found wins, so a name that holds two
     * fragments gets the earlier one's colour. TextUtils.isEmpty is true for null, so the later !!
     * calls only run with a non-null name.
     */
    fun getBackgroundRes() = when {
        TextUtils.isEmpty(bankName) -> R.drawable.shape_my_bank_silver
        bankName!!.contains("浦发") -> R.drawable.shape_my_bank_blue
        bankName!!.contains("建设") -> R.drawable.shape_my_bank_blue
        bankName!!.contains("上海银行") -> R.drawable.shape_my_bank_blue
        bankName!!.contains("民生") -> R.drawable.shape_my_bank_green
        bankName!!.contains("农业") -> R.drawable.shape_my_bank_green
        bankName!!.contains("工商") -> R.drawable.shape_my_bank_red
        bankName!!.contains("广发") -> R.drawable.shape_my_bank_red
        bankName!!.contains("中国银行") -> R.drawable.shape_my_bank_red
        bankName!!.contains("中信银行") -> R.drawable.shape_my_bank_red
        bankName!!.contains("招商") -> R.drawable.shape_my_bank_red
        else -> R.drawable.shape_my_bank_silver
    }

    /**
     * Uses its own fragment order, separate from getBackgroundRes. An empty, null or unmatched
     * name gives the default icon.
     */
    fun getIconRes() = when {
        TextUtils.isEmpty(bankName) -> R.mipmap.my_bank_default
        bankName!!.contains("浦发") -> R.mipmap.my_bank_pufa
        bankName!!.contains("工商") -> R.mipmap.my_bank_gongshang
        bankName!!.contains("招商") -> R.mipmap.my_bank_zhaoshang
        bankName!!.contains("广发") -> R.mipmap.my_bank_guangfa
        bankName!!.contains("建设") -> R.mipmap.my_bank_jianshe
        bankName!!.contains("民生") -> R.mipmap.my_bank_minsheng
        bankName!!.contains("农业") -> R.mipmap.my_bank_nonye
        bankName!!.contains("上海银行") -> R.mipmap.my_bank_shanghaiyinhang
        bankName!!.contains("中国银行") -> R.mipmap.my_bank_zhongguoyinhang
        bankName!!.contains("中信银行") -> R.mipmap.my_bank_zhongxinyinhang
        else -> R.mipmap.my_bank_default
    }
}

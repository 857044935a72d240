/*
 * Maps emoticon tag strings such as "<emot:cy>" to mipmap drawable ids for display. Callers
 * compare the result with EMOT_EMPTY to decide whether an emoticon image should be shown at all.
 */
package com.android.travelorange.business.subject

import com.android.travelorange.R

class EmoticonConverter {

    companion object {

        /**
         * A color resource id used as the "no emoticon" sentinel, so it must never equal any id
         * returned for a real tag.
         */
        val EMOT_EMPTY = android.R.color.transparent
        val EMOT_CLOSE = "<emot:close>"

        fun obtainResIdByName(name: String?): Int {
            // Matching is exact and case-sensitive; null or any unlisted string falls to
            // EMOT_EMPTY.
            return when (name) {
                "<emot:cy>" -> R.mipmap.emoticon_cy
                "<emot:fd>" -> R.mipmap.emoticon_fd
                "<emot:ka>" -> R.mipmap.emoticon_ka
                "<emot:kuk>" -> R.mipmap.emoticon_kuk
                "<emot:kun>" -> R.mipmap.emoticon_kun
                "<emot:se>" -> R.mipmap.emoticon_se
                "<emot:tuu>" -> R.mipmap.emoticon_tuu
                "<emot:wn>" -> R.mipmap.emoticon_wn
                "<emot:xk>" -> R.mipmap.emoticon_xk
                "<emot:xu>" -> R.mipmap.emoticon_xu
                "<emot:yun>" -> R.mipmap.emoticon_yun
                "<emot:zhem>" -> R.mipmap.emoticon_zhem
                "<emot:fn>" -> R.mipmap.emoticon_fn
                "<emot:lh>" -> R.mipmap.emoticon_lh
                "<emot:ll>" -> R.mipmap.emoticon_ll
                "<emot:baiy>" -> R.mipmap.emoticon_baiy
                "<emot:qq>" -> R.mipmap.emoticon_qq
                "<emot:kl>" -> R.mipmap.emoticon_kl
                EMOT_CLOSE -> R.mipmap.emoticon_close
                else -> EMOT_EMPTY
            }
        }
    }
}

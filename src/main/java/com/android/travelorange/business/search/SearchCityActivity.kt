/*
 * Loads cities into a list and reloads on every edit of the search field. An empty trimmed text
 * asks for the full list, and any other text queries by keyword. Each query takes a new number
 * from queryToken, and only the answer with the latest number reaches the adapter. That way an
 * older, slower answer cannot overwrite a newer one.
 */
package com.android.travelorange.business.search

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import com.android.travelorange.BaseActivity
import com.android.travelorange.R
import com.android.travelorange.api.ReqUi
import com.android.travelorange.api.SimpleObserver
import com.android.travelorange.api.attach
import com.android.travelorange.api.requestSchedulers
import com.android.travelorange.api.requester
import com.android.travelorange.api.resp.CityInfo
import com.android.travelorange.setResultAndFinish
import com.android.travelorange.toJson
import kotlinx.android.synthetic.main.search_city_activity.*

/**
 * Picks a city: all cities, or those whose name holds the typed keyword. Returns "result" (the
 * chosen SearchCityAndScenicSpotResultAdapter.Item as JSON) and echoes the extra "action".
 */
open class SearchCityActivity : BaseActivity() {

    // The "action" extra is read at tap time; if it is missing, null is returned under "action".
    private val adapter = SearchCityAndScenicSpotResultAdapter { item ->
        setResultAndFinish(arrayOf("result", "action"), arrayOf(toJson(item), intent.getStringExtra("action")))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_city_activity)
        vRecycler.layoutManager = LinearLayoutManager(this)
        vRecycler.adapter = adapter
        vSearchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Trimming makes a text of only spaces ask for the full list.
            override fun afterTextChanged(s: Editable?) = query(s.toString().trim())
        })
        // The first, full load runs before anything has been typed.
        query("")
    }

    private var queryToken = 0

    private fun query(keyword: String) {
        // Type "b" (token 2), then "be" (token 3): if the answer for "b" arrives last, 2 ≠ 3 and
        // it is dropped.
        val token = ++queryToken
        val request = if (keyword.isEmpty()) requester().queryCityList() else requester().queryCityListByKeyword(keyword)
        request.requestSchedulers().attach(this)
            .subscribe(object : SimpleObserver<List<CityInfo>, CityInfo>() {
                override fun onSuccess(o: List<CityInfo>) {
                    if (token == queryToken) adapter.set(o)
                }
            }.ui(ReqUi().toast2()))
    }
}

/*
 * Forwards each text change of the search input to the Rx emitter as a string, clearing all map
 * markers first so that a new keyword starts from an empty map.
 */
package com.android.travelorange.business.group

import android.text.Editable
import android.text.TextWatcher

import io.reactivex.ObservableEmitter

import kotlinx.android.synthetic.main.group_map_search_location_activity.*

class InputTextWatcher(private val activity: GroupMapSearchLocationActivity,
                       private val emitter: ObservableEmitter<String>) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        activity.vMapView.map.clear()
        emitter.onNext(s.toString())
    }
}

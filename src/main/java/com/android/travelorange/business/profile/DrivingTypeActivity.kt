/*
 * Shows a fixed list of six type codes and hands the tapped one back to the activity that started
 * this screen. The ListView reads types through an ArrayAdapter, and a tap stores the chosen
 * string under the extra "result", sets RESULT_OK and closes the screen, so callers must start it
 * for a result.
 */
package com.android.travelorange.business.profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import com.android.travelorange.BaseActivity
import com.android.travelorange.R

class DrivingTypeActivity : BaseActivity() {

    var adapter: ArrayAdapter<String>? = null
     var types: Array<String> = arrayOf("A1", "A2", "B1", "B2", "C1", "C2")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.driving_type_layout)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, types!!)
        findViewById<ListView>(R.id.lvDrivingType).adapter = adapter
        findViewById<ListView>(R.id.lvDrivingType).onItemClickListener = object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position indexes types directly because the adapter shows the same array in the
                // same order, so tapping the third row (position 2) returns "B1".
                val r = types[position]
                val data = Intent()
                data.putExtra("result", r)
                setResult(RESULT_OK, data)
                finish()
            }
        }
    }
}

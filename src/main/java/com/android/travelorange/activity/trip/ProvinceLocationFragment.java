/*
 * Shows a list of provinces fetched through ProvinceLocationManager and, when one is tapped, opens
 * SightLocationsActivity for that province. onCreateView reads the optional selectType argument
 * before initView runs, so the value is in place by the time a click forwards it. The fetched
 * entities are copied into listForProvinces, which MyAdapter reads for both the row count and the
 * row text, so the list and the adapter stay in step after each notifyDataSetChanged.
 */
package com.android.travelorange.activity.trip;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.travelorange.R;
import com.android.travelorange.activity.trip.manager.ProvinceLocationManager;
import com.android.travelorange.db.ProvinceEntity;

import java.util.ArrayList;
import java.util.List;

public class ProvinceLocationFragment extends Fragment {
    private View fragLayout;

    private ListView location_list_view;
    /**
     * Defaults to 0 when no arguments bundle is given, and a bundle without the key also yields 0
     * from getInt.
     */
    private int selectType = 0;
    /**
     * Backing list shared by the click listener and MyAdapter; it is empty until the province
     * request succeeds.
     */
    private List<ProvinceEntity> listForProvinces = new ArrayList<>();
    private MyAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragLayout = inflater
                .inflate(R.layout.frag_location_list, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            selectType = bundle.getInt("selectType");
        }

        initView();

        return fragLayout;
    }

    private void initView() {
        location_list_view = (ListView) fragLayout.findViewById(R.id.location_list_view);
        adapter = new MyAdapter();
        location_list_view.setAdapter(adapter);
        location_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes type 0 so the sight screen loads the cities of the tapped province by its
                // id. Because the call goes through getActivity(), the result comes back to the
                // hosting activity's onActivityResult, not to this fragment.
                SightLocationsActivity.jumpToHereForResult(getActivity(), listForProvinces.get(position).getId(), 0, listForProvinces.get(position).getName(), selectType);
            }
        });

        ProvinceLocationManager manager = new ProvinceLocationManager();
        // The request uses a fixed parent id string. The list stays empty until handleSuccess
        // runs, and a null list leaves the previous contents untouched.
        manager.getProvinces(getActivity(), "297ebe0e4f8c0997014f8cdae1c50007", new ProvinceLocationManager.ProvinceHandler() {
            @Override
            public void handleSuccess(List<ProvinceEntity> list) {
                if (list != null) {
                    // Clearing before addAll keeps repeated callbacks from duplicating rows.
                    listForProvinces.clear();
                    listForProvinces.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listForProvinces.size();
        }

        @Override
        public Object getItem(int position) {
            return listForProvinces.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, since the entities are not looked up by id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Rows are recycled: a new row is inflated only when convertView is null, and its
            // TextView is cached in a ViewHolder tag so later reuses skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_location, null);
                holder = new ViewHolder();
                holder.item_location_name = (TextView) convertView.findViewById(R.id.item_location_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.item_location_name.setText(listForProvinces.get(position).getName());

            return convertView;
        }
    }

    class ViewHolder {
        TextView item_location_name;
    }
}

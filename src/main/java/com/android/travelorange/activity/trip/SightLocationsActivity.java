/*
 * Lets the user pick one or more sights, or type a place name, and returns them to the caller as
 * an ArrayList of SightEntity under the extra returnList. Launch goes through jumpToHereForResult,
 * whose extras getIntentData reads before initView. The type extra decides how the left city list
 * is filled: 0 loads the cities of a province id, 1 loads the cities of the first province found
 * under the id, and 2 treats the id itself as a single city. Tapping a city fills the right sight
 * list through refreshRightList. With selectType 0 the first tapped sight is returned at once,
 * while selectType 1 toggles selections and returns them when the header button shows the confirm
 * label. listForCity, listForSight and listForSelectedSight are shared by the adapters, the click
 * handlers and the network callbacks.
 */
package com.android.travelorange.activity.trip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.travelorange.BaseActivity;
import com.android.travelorange.Constant;
import com.android.travelorange.R;
import com.android.travelorange.activity.trip.manager.CityManager;
import com.android.travelorange.activity.trip.manager.ProvinceLocationManager;
import com.android.travelorange.activity.trip.manager.SightManager;
import com.android.travelorange.db.CityEntity;
import com.android.travelorange.db.ProvinceEntity;
import com.android.travelorange.db.SightEntity;
import com.android.travelorange.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class SightLocationsActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout sight_locations_back;
    private TextView sight_location_input;
    private ListView location_lv_left;
    private ListView location_lv_right;

    private CityManager cManager;
    private SightManager sManager;
    /**
     * Loading mode read from the "type" extra, default 0. Values other than 0, 1 or 2 leave both
     * lists empty.
     */
    private int type;
    private String id;
    private String locationName;
    /**
     * 0 returns a single sight on tap and 1 allows multi-select; the default is 0.
     */
    private int selectType = 0;
    private CityAdapter cityAdapter;
    private SightAdapter sightAdapter;
    private List<CityEntity> listForCity = new ArrayList<>();
    private List<SightEntity> listForSight = new ArrayList<>();
    /**
     * Positions in listForSight, stored as decimal strings in the order they were selected. The
     * list is cleared whenever the right list is reloaded, so stale positions never point into a
     * new list.
     */
    private List<String> listForSelectedSight = new ArrayList<>();

    /**
     * Starts this activity for a result with request code Constant.REQUEST_CODE_LOCATION_SIGHT.
     * provinceName is stored under "name" and serves as the fallback city and sight label when no
     * cities come back.
     */
    public static void jumpToHereForResult(
            Activity activity,
            String id,
            int type,
            String provinceName,
            int selectType) {
        Intent intent = new Intent(activity, SightLocationsActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("name", provinceName);
        intent.putExtra("selectType", selectType);
        activity.startActivityForResult(
                intent,
                Constant.REQUEST_CODE_LOCATION_SIGHT
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sight_locations);

        // Extras must be read before initView, because initView branches on type and uses id and
        // locationName.
        getIntentData();
        initView();
    }

    private void getIntentData() {
        type = getIntent().getIntExtra("type", 0);
        id = getIntent().getStringExtra("id");
        locationName = getIntent().getStringExtra("name");
        selectType = getIntent().getIntExtra("selectType", 0);
    }

    private void initView() {
        sight_locations_back = (RelativeLayout) findViewById(R.id.sight_locations_back);
        sight_location_input = (TextView) findViewById(R.id.sight_location_input);
        sight_location_input.setOnClickListener(this);
        sight_locations_back.setOnClickListener(this);

        location_lv_left = (ListView) findViewById(R.id.location_lv_left);
        location_lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reloads the sights for the tapped city; the selection set is reset inside the
                // callback.
                refreshRightList(position);
            }
        });
        cityAdapter = new CityAdapter();
        location_lv_left.setAdapter(cityAdapter);

        location_lv_right = (ListView) findViewById(R.id.location_lv_right);
        sightAdapter = new SightAdapter();
        location_lv_right.setAdapter(sightAdapter);
        location_lv_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With selectType 0 the tapped sight is returned at once, wrapped in a one-element
                // list so the result has the same shape as the multi-select path.
                if (selectType == 0) {
                    Intent intent = new Intent();
                    ArrayList<SightEntity> returnList = new ArrayList<SightEntity>();
                    returnList.add(listForSight.get(position));
                    intent.putExtra("returnList", returnList);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (selectType == 1) {
                    // With selectType 1 the tapped row is toggled. Deselecting removes its
                    // position string, and the header reverts to the manual-input label only when
                    // a full scan finds no other selected row. For example, with rows 2 and 5
                    // selected, tapping 5 leaves row 2 selected, so the label stays 确定.
                    if (listForSight.get(position).isSelected()) {
                        listForSight.get(position).setSelected(false);
                        listForSelectedSight.remove("" + position);

                        boolean isChange = true;
                        for (int i = 0; i < listForSight.size(); i++) {
                            if (listForSight.get(i).isSelected()) {
                                isChange = false;
                                break;
                            }
                        }
                        if (isChange) {
                            sight_location_input.setText("手动输入");
                        }
                    } else {
                        listForSight.get(position).setSelected(true);
                        // Any selection switches the header to the confirm label, which onClick
                        // checks to decide between returning the selections and opening the input
                        // dialog.
                        listForSelectedSight.add("" + position);
                        sight_location_input.setText("确定");
                    }
                    // Redraws the rows so their text color reflects the new selection state.
                    sightAdapter.notifyDataSetChanged();
                }
            }
        });

        cManager = new CityManager();
        sManager = new SightManager();
        // With type 0, id is taken as a province id and its cities are fetched.
        if (type == 0) {
            cManager.getCity(id, this, new CityManager.CityHandler() {
                @Override
                public void handleSuccess(List<CityEntity> list) {
                    // When no cities come back, the province name stands in as both the only city
                    // and the only sight, so the user can still pick something. No id is set on
                    // this city entry.
                    if (list == null || list.size() == 0) {
                        CityEntity cEntity = new CityEntity();
                        cEntity.setName(locationName);
                        listForCity.clear();
                        listForCity.add(cEntity);
                        cityAdapter.notifyDataSetChanged();

                        SightEntity sEntity = new SightEntity();
                        sEntity.setName(locationName);
                        sEntity.setSelected(false);
                        listForSight.clear();
                        listForSight.add(sEntity);
                        sightAdapter.notifyDataSetChanged();
                    } else {
                        listForCity.clear();
                        listForCity.addAll(list);
                        cityAdapter.notifyDataSetChanged();

                        // Otherwise the first city's sights are loaded so the right list is not
                        // empty when the screen opens.
                        refreshRightList(0);
                    }
                }
            });
        } else if (type == 1) {
            ProvinceLocationManager pManager = new ProvinceLocationManager();
            // With type 1, the provinces under id are fetched first and only the first one is used
            // to look up cities. The rest of the handling mirrors type 0.
            pManager.getProvinces(this, id, new ProvinceLocationManager.ProvinceHandler() {
                @Override
                public void handleSuccess(List<ProvinceEntity> list) {
                    if (list != null && list.size() > 0) {
                        cManager.getCity(list.get(0).getId(), SightLocationsActivity.this, new CityManager.CityHandler() {
                            @Override
                            public void handleSuccess(List<CityEntity> list) {
                                if (list == null || list.size() == 0) {
                                    CityEntity cEntity = new CityEntity();
                                    cEntity.setName(locationName);
                                    listForCity.clear();
                                    listForCity.add(cEntity);
                                    cityAdapter.notifyDataSetChanged();

                                    SightEntity sEntity = new SightEntity();
                                    sEntity.setName(locationName);
                                    sEntity.setSelected(false);
                                    listForSight.clear();
                                    listForSight.add(sEntity);
                                    sightAdapter.notifyDataSetChanged();
                                } else {
                                    listForCity.clear();
                                    listForCity.addAll(list);
                                    cityAdapter.notifyDataSetChanged();

                                    refreshRightList(0);
                                }
                            }
                        });
                    } else {
                        // A null or empty province list shows a toast and leaves both lists empty.
                        Toast.makeText(SightLocationsActivity.this, "省数据缺失！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (type == 2) {
            // With type 2, id and name already describe a single city, so no city request is made
            // and its sights load directly.
            CityEntity entity = new CityEntity();
            entity.setId(id);
            entity.setName(locationName);
            listForCity.add(entity);
            cityAdapter.notifyDataSetChanged();

            refreshRightList(0);
        }
    }

    /**
     * Fetches the sights of the city at position in listForCity and shows a progress dialog that
     * both callbacks dismiss. The city's own name always comes first as an unselected
     * pseudo-sight, so the right list holds list.size() + 1 rows; for example, 3 fetched sights
     * give 4 rows. Selections are reset: every fetched entity is marked unselected,
     * listForSelectedSight is cleared, and in multi-select mode the header goes back to the
     * manual-input label.
     */
    private void refreshRightList(final int position) {
        showProgressDialog("正在加载景点数据！");
        sManager.getSight(listForCity.get(position).getId(), this, new SightManager.SightHandler() {
            @Override
            public void handleSuccess(List<SightEntity> list) {
                dismissProgressDialog();

                SightEntity sEntity = new SightEntity();
                sEntity.setName(listForCity.get(position).getName());
                sEntity.setSelected(false);
                if (selectType == 1) {
                    sight_location_input.setText("手动输入");
                }

                if (list == null || list.size() == 0) {
                    listForSight.clear();
                    listForSelectedSight.clear();
                    listForSight.add(sEntity);
                    sightAdapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setSelected(false);
                    }

                    listForSight.clear();
                    listForSelectedSight.clear();
                    listForSight.add(sEntity);
                    listForSight.addAll(list);
                    sightAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void handleDefeat() {
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
            case R.id.sight_locations_back:
                finish();
                break;

            case R.id.sight_location_input:
                // The header label doubles as state. Only selectType 1 with the confirm label
                // returns the selections; any other label or mode opens the manual input dialog.
                String rightContent = sight_location_input.getText().toString();
                if (selectType == 1 && "确定".equals(rightContent)) {
                    Intent intent = new Intent();
                    ArrayList<SightEntity> returnList = new ArrayList<SightEntity>();
                    // Each stored position is parsed back to an int and kept only if its row is
                    // still selected, so returnList follows selection order. A string that fails
                    // to parse, or a position out of range, is dropped by the catch and the loop
                    // moves on.
                    for (int i = 0 ; i < listForSelectedSight.size(); i++) {
                        try {
                            int position = Integer.valueOf(listForSelectedSight.get(i));
                            if (listForSight.get(position).isSelected()) {
                                returnList.add(listForSight.get(position));
                            }
                        } catch (Exception e) {

                        }
                    }
                    intent.putExtra("returnList", returnList);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showInputDialog();
                }
                break;

            default:
                break;
        }
    }

    //自定义输入框
    private void showInputDialog() {
        // The title switches between a place-name and a sight-name prompt based on selectType.
        // Cancelling does nothing and leaves the screen open.
        DialogUtils du = new DialogUtils();
        String title;
        if (selectType == 0) {
            title = "地点名称";
        } else {
            title = "景点名称";
        }
        du.showInputDialog(0, true, this, title, "", new DialogUtils.DialogInputSureResponse() {
            @Override
            public void responseDialogInputUnsure() {

            }

            @Override
            public void responseDialogInputSure(String inputContent) {
                // The confirmed text becomes a new SightEntity that carries only a name. It is
                // returned alone in returnList, so any selections made in the list are not
                // included.
                Intent intent = new Intent();
                ArrayList<SightEntity> returnList = new ArrayList<SightEntity>();
                SightEntity entity = new SightEntity();
                entity.setName(inputContent);
                returnList.add(entity);
                intent.putExtra("returnList", returnList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listForCity.size();
        }

        @Override
        public Object getItem(int position) {
            return listForCity.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, matching how both lists are indexed elsewhere.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Uses the same recycling pattern as the sight list: a row is inflated only without a
            // convertView, and its TextView is cached in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SightLocationsActivity.this).inflate(R.layout.item_location, null);
                holder.item_location_name = (TextView) convertView.findViewById(R.id.item_location_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.item_location_name.setText(listForCity.get(position).getName());

            return convertView;
        }
    }

    class SightAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listForSight.size();
        }

        @Override
        public Object getItem(int position) {
            return listForSight.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SightLocationsActivity.this).inflate(R.layout.item_location, null);
                holder.item_location_name = (TextView) convertView.findViewById(R.id.item_location_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.item_location_name.setText(listForSight.get(position).getName());

            // Selected and unselected rows get different opaque text colors. Both branches set the
            // color because a recycled row keeps whatever color it had last.
            if (listForSight.get(position).isSelected()) {
                holder.item_location_name.setTextColor(0xffffb834);
            } else {
                holder.item_location_name.setTextColor(0xff5f5a64);
            }

            return convertView;
        }
    }

    /**
     * Shared by both adapters, since each one inflates the same item_location row.
     */
    class ViewHolder {
        TextView item_location_name;
    }
}

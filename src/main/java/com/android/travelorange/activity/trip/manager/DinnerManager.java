/*
 * Builds the breakfast, lunch and dinner editors for one trip day and writes the user's choices
 * straight into that day's meal map. The constructor looks up the map in
 * CreateTripActivity.stokenList by day index and fills an empty map with three default entries. It
 * then inflates one row per meal into a vertical container and appends that container to the trip
 * container. Each row binds a three-option grid and a description field to the map entry under its
 * key, so edits are kept without a separate save step. checkData later validates the three entries
 * in breakfast, lunch, dinner order.
 */
package com.android.travelorange.activity.trip.manager;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.travelorange.R;
import com.android.travelorange.activity.trip.CreateTripActivity;
import com.android.travelorange.activity.trip.model.MealModel;
import com.android.travelorange.activity.trip.model.MealSelectModel;
import com.garrivo.widgets.common.MostHeightGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DinnerManager {
    private LinearLayout tripContainer;
    private LinearLayout dinnerContainer;
    private CreateTripActivity context;
    /**
     * The day's meal map, shared by reference with stokenList and keyed by the three KEY_
     * constants; it stays null when the day lookup fails.
     */
    private Map<String,MealModel> models;
    public static final String KEY_BREAKFAST = "breakfast";
    public static final String KEY_LUNCH = "lunch";
    public static final String KEY_DINNER = "dinner";
    public DinnerManager(CreateTripActivity context,LinearLayout tripContainer,int day) {
        this.context = context;
        this.tripContainer = tripContainer;
        dinnerContainer = new LinearLayout(context);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dinnerContainer.setLayoutParams(linearParams);
        dinnerContainer.setOrientation(LinearLayout.VERTICAL);
        // An invalid day leaves models null, so no meal rows are built and checkData returns "-1";
        // the empty container is still added.
        try {
            models = context.stokenList.get(day).getMealModels();
        }catch (Exception e){
            Log.e("CreateTripActivity","DinnerManager ---- perhaps index out of bounds!!!!");

        }
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Defaults are added only to an existing empty map; each default uses the first grid
        // option's name, with times 08:00, 12:00 and 18:00.
        if(models!=null&&models.size()==0) {
            MealModel breakfastModel = new MealModel();
            breakfastModel.setMeal("自理");
            breakfastModel.setDineName("早餐");
            breakfastModel.setDineTime("08:00");
            models.put(KEY_BREAKFAST,breakfastModel);
            MealModel lunchModel = new MealModel();
            lunchModel.setMeal("自理");
            lunchModel.setDineName("午餐");
            lunchModel.setDineTime("12:00");
            models.put(KEY_LUNCH,lunchModel);
            MealModel dinnerModel = new MealModel();
            dinnerModel.setMeal("自理");
            dinnerModel.setDineName("晚餐");
            dinnerModel.setDineTime("18:00");
            models.put(KEY_DINNER,dinnerModel);
            initLayoutWithModel(inflater);
        }else if(models!=null) {
            initLayoutWithModel(inflater);
        }
        tripContainer.addView(dinnerContainer);
    }

    private void initLayoutWithModel(LayoutInflater inflater) {
        initMealLayout(inflater, KEY_BREAKFAST);
        initMealLayout(inflater, KEY_LUNCH);
        initMealLayout(inflater, KEY_DINNER);
    }

    private void initMealLayout(LayoutInflater inflater, final String key) {
        // The row is inflated without a parent and added to dinnerContainer at the end of this
        // method.
        View view = inflater.inflate(R.layout.trip_dinner_layout,null);
        TextView trip_dinner_title = (TextView)view.findViewById(R.id.trip_dinner_title);
        // Breakfast is the fallback title for a key that matches none of the three constants.
        String title = "早餐";
        if(KEY_DINNER.equals(key)){
            title = "晚餐";
        }else if(KEY_LUNCH.equals(key)){
            title = "午餐";
        }else if(KEY_BREAKFAST.equals(key)){
            title = "早餐";
        }
        trip_dinner_title.setText(title);
        MostHeightGridView trip_dinner_way = (MostHeightGridView)view.findViewById(R.id.trip_dinner_way);
        // Maps the stored meal name to its grid position in the order used by makeDefaultData; an
        // empty or unknown name keeps index 0. For example, the second option's name gives 1 and
        // the third gives 2.
        String selectedName = models.get(key).getMeal();
        int selectedIndex = 0;
        if(!TextUtils.isEmpty(selectedName)){
            if("自理".equals(selectedName)){
                selectedIndex = 0;
            }else if("自助餐".equals(selectedName)){
                selectedIndex = 1;
            }else if("团餐".equals(selectedName)){
                selectedIndex = 2;
            }
        }
        final MealAdapter adapter = new MealAdapter(makeDefaultData(selectedIndex),context);
        trip_dinner_way.setAdapter(adapter);
        trip_dinner_way.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    // The model is updated before the adapter redraws the selection; an exception
                    // here, such as a missing entry, shows a toast instead of ending the click.
                    models.get(key).setMeal(adapter.getSelectedMealName(position));
                    adapter.itemClick(position);
                }catch (Exception e){
                    context.toastInfo("数据异常！");
                }
            }
        });
        final EditText trip_dinner_desc = (EditText)view.findViewById(R.id.trip_dinner_desc);
        // The saved description is restored before the watcher is attached, so setting it does not
        // write back into the model.
        if(!TextUtils.isEmpty(models.get(key).getDesc())){
            trip_dinner_desc.setText(models.get(key).getDesc());
        }
        trip_dinner_desc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Copies the whole field on every change, so the model always holds the current
                // text, including an empty string after the field is cleared.
                String content = trip_dinner_desc.getText().toString();
                models.get(key).setDesc(content);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dinnerContainer.addView(view);
    }

    /**
     * Builds the three options in the fixed order that the index mapping above relies on; only the
     * option at selectedIndex is marked selected.
     */
    private List<MealSelectModel> makeDefaultData(int selectedIndex){
        List<MealSelectModel> wayData = new ArrayList<MealSelectModel>();
        MealSelectModel meal1 = new MealSelectModel();
        meal1.setDinnername("自理");
        if(selectedIndex==0){
            meal1.setSelected(true);
        }else{
            meal1.setSelected(false);
        }
        MealSelectModel meal2 = new MealSelectModel();
        meal2.setDinnername("自助餐");
        if(selectedIndex==1){
            meal2.setSelected(true);
        }else{
            meal2.setSelected(false);
        }
        MealSelectModel meal3 = new MealSelectModel();
        meal3.setDinnername("团餐");
        if(selectedIndex==2){
            meal3.setSelected(true);
        }else{
            meal3.setSelected(false);
        }
        wayData.add(meal1);
        wayData.add(meal2);
        wayData.add(meal3);
        return wayData;
    }

    // 0 shows the container, 1 hides it
    public void setVisible(int visible) {
        if (visible == 0) {
            dinnerContainer.setVisibility(View.VISIBLE);
        } else if (visible == 1) {
            dinnerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns "1" when all three meals pass isOk. It returns "-1" when the map is null or lacks
     * any of the three keys. Otherwise it returns a prompt naming the first failing meal, checked
     * in breakfast, lunch, dinner order, followed by that model's getErrMsg text.
     */
    public String checkData() {
        String msg = "1";
        if (models != null) {
            if (models.containsKey(KEY_BREAKFAST) && models.containsKey(KEY_LUNCH) && models.containsKey(KEY_DINNER)) {
                if (!models.get(KEY_BREAKFAST).isOk()) {
                    msg = "请填写早餐的" + models.get(KEY_BREAKFAST).getErrMsg();
                } else if (!models.get(KEY_LUNCH).isOk()) {
                    msg = "请填写午餐的" + models.get(KEY_LUNCH).getErrMsg();
                } else if (!models.get(KEY_DINNER).isOk()) {
                    msg = "请填写晚餐的" + models.get(KEY_DINNER).getErrMsg();
                }
            } else {
                msg = "-1";
            }
        } else {
            msg = "-1";
        }
        return msg;
    }
}

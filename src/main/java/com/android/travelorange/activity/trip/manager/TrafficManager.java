/*
 * Builds and manages the transport section for one day of trip creation inside CreateTripActivity.
 * The constructor takes that day's TransportationModel list from the activity, creates a vertical
 * container, inflates one row per model (or one blank row if there are none) and adds the
 * container to the trip container. Each row binds its widgets to its own model: a single-choice
 * vehicle grid, a number field, a start-time picker, and start and end locations chosen through
 * fields on the activity. plusList tracks every row's add button so that only the last row shows
 * it. checkData later validates every model in order.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.travelorange.R;
import com.android.travelorange.activity.trip.CreateTripActivity;
import com.android.travelorange.activity.trip.model.TransportationModel;
import com.android.travelorange.activity.trip.model.TripUtils;
import com.android.travelorange.activity.trip.model.VehicleModel;
import com.garrivo.widgets.common.MostHeightGridView;

import java.util.ArrayList;
import java.util.List;

/** 
 * 这里主要是交通工具的增加等功能
 */
public class TrafficManager 
{
	
	/**
	 * Rows added and deleted in this manager are added to and removed from this list, which
	 * checkData walks.
	 */
	private List<TransportationModel> models = null;
	private static final String TITLE_START_LOCATION = "出发地";
	private static final String TITLE_END_LOCATION = "目的地";
	private CreateTripActivity context = null;
	private LinearLayout tripContainer = null;
	private LinearLayout trafficContainer = null;
	/**
	 * Add buttons in row order; only the last one is kept visible.
	 */
	private List<TextView> plusList = new ArrayList<TextView>();
	
	/**
	 * 
	 * @param context 上下文
	 * @param tripContainer 需要加入行程的容器
	 * @param day 天
	 */
	public TrafficManager(CreateTripActivity context, LinearLayout tripContainer, int day)
	{
		this.context = context;
		this.tripContainer = tripContainer;
		trafficContainer = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		trafficContainer.setLayoutParams(params);
		trafficContainer.setOrientation(LinearLayout.VERTICAL);
		try
		{
			// If the day index is out of range or the lookup fails, models stays null and initView
			// creates a fresh list.
			models = context.stokenList.get(day).getTransportations();
		}
		catch(Exception e)
		{
			Log.e("CreateTripActivity", "TrafficManager ---- perhaps index out of bounds!!!!");
		}
		initView();
	}
	
	
	private void initView()
	{
		final LayoutInflater inflater = LayoutInflater.from(context);
		// With no existing models, one blank model and its row are created so the section is never
		// empty.
		if(models == null || models.size() == 0)
		{
			if(models == null)
			{
				models = new ArrayList<TransportationModel>();
			}
			final TransportationModel tranModel = new TransportationModel();
			tranModel.checkIsOk();
			models.add(tranModel);
			initLayoutWithModel(tranModel, 0, inflater);
		}
		else
		{
			// Each existing model gets a row whose index matches its place in the list.
			for(int i = 0; i < models.size(); i++)
			{
				if(i == 0)
				{
					initLayoutWithModel(models.get(i), i, inflater);
				}
				else
				{
					initLayoutWithModel(models.get(i), i, inflater);
				}
			}
		}
		// The container is attached only once, after all initial rows are in it.
		tripContainer.addView(trafficContainer);
	}
	
	
	private void initLayoutWithModel(final TransportationModel tranModel, final int position, final LayoutInflater inflater)
	{
		final View view = inflater.inflate(R.layout.trip_traffic_layout, null);
		final MostHeightGridView trip_traffic_way = (MostHeightGridView) view.findViewById(R.id.trip_traffic_way);
		// Each row gets its own copies of the activity's vehicles, so selection state is kept per
		// row.
		final List<VehicleModel> list = new ArrayList<VehicleModel>();
		final VehicleAdapter adapter = new VehicleAdapter(list, context);
		final EditText trip_traffic_num = (EditText) view.findViewById(R.id.trip_traffic_num);
		final TextView trip_traffic_start_time = (TextView) view.findViewById(R.id.trip_traffic_start_time);
		final TextView trip_traffic_start_location = (TextView) view.findViewById(R.id.trip_traffic_start_location);
		final TextView trip_traffic_end_location = (TextView) view.findViewById(R.id.trip_traffic_end_location);
		final RelativeLayout trip_traffic_show_or_hide_container = (RelativeLayout) view.findViewById(R.id.trip_traffic_show_or_hide_container);
		final ImageView trip_traffic_show_or_hide = (ImageView) view.findViewById(R.id.trip_traffic_show_or_hide);
		final RelativeLayout trip_traffic_content = (RelativeLayout) view.findViewById(R.id.trip_traffic_content);
		trip_traffic_show_or_hide_container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles between VISIBLE and GONE and swaps the arrow icon; any other visibility
				// is left alone.
				if (trip_traffic_content.getVisibility() == View.VISIBLE)
				{
					trip_traffic_show_or_hide.setImageResource(R.drawable.trip_traffic_show);
					trip_traffic_content.setVisibility(View.GONE);
				}
				else if (View.GONE == trip_traffic_content.getVisibility())
				{
					trip_traffic_show_or_hide.setImageResource(R.drawable.trip_traffic_hide);
					trip_traffic_content.setVisibility(View.VISIBLE);
				}
			}
		});
		
		final RelativeLayout trip_traffic_delete_container = (RelativeLayout) view.findViewById(R.id.trip_traffic_delete_container);
		final TextView trip_traffic_plus_traffic = (TextView) view.findViewById(R.id.trip_traffic_plus_traffic);
		
		trip_traffic_delete_container.setVisibility(View.VISIBLE);
		trip_traffic_delete_container.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// position is fixed when the row is built and is not updated after removals. A row
				// is removed unless it is the only one left; that lone row is cleared instead.
				if(models.size() > 1)
				{
					// Removes the model by identity, not by the stored position, so earlier
					// deletions do not shift the target. Example: with three rows, deleting the
					// last leaves two, and the loop below shows the add button on the second.
					models.remove(tranModel);
					trafficContainer.removeView(view);
					plusList.remove(trip_traffic_plus_traffic);
					for(int i = 0; i < plusList.size(); i++)
					{
						if(i == plusList.size() - 1)
						{
							plusList.get(i).setVisibility(View.VISIBLE);
						}
						else
						{
							plusList.get(i).setVisibility(View.GONE);
						}
					}
				}
				else
				{
					// The last remaining row is reset instead: model fields are emptied, checkIsOk
					// runs again, the vehicle ticks are cleared and the placeholder texts come
					// back.
					tranModel.setEndLocation("");
					tranModel.setIcon("");
					tranModel.setId("");
					tranModel.setNum("");
					tranModel.setStartLocation("");
					tranModel.setStartTime("");
					tranModel.checkIsOk();
					for(int i = 0; i < list.size(); i++)
					{
						list.get(i).setSelected(false);
					}
					adapter.notifyDataSetChanged();
					trip_traffic_num.setText("");
					trip_traffic_start_time.setText("请选择起始时间");
					trip_traffic_start_location.setText("请选择出发地");
					trip_traffic_end_location.setText("请选择目的地");
				}
			}
		});
		
		final String id = tranModel.getId();
		// Example: a model with id "2" marks the vehicle whose id is "2" as selected; an empty id
		// leaves every vehicle unselected.
		for(int i = 0; i < context.vehicleList.size(); i++)
		{
			final VehicleModel model = new VehicleModel();
			model.setId(context.vehicleList.get(i).getId());
			model.setVehicleName(context.vehicleList.get(i).getVehicleName());
			model.setVehicleIcon(context.vehicleList.get(i).getVehicleIcon());
			if(TextUtils.isEmpty(id))
			{
				model.setSelected(false);
			}
			else if(id.equals(model.getId()))
			{
				model.setSelected(true);
			}
			else
			{
				model.setSelected(false);
			}
			list.add(model);
		}
		trip_traffic_way.setAdapter(adapter);
		trip_traffic_way.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id)
			{
				// Tapping the selected vehicle clears the model's id and icon; tapping another
				// selects it alone and copies its id and icon into the model.
				if(list.get(position).isSelected())
				{
					tranModel.setId("");
					tranModel.setIcon("");
					list.get(position).setSelected(false);
				}
				else
				{
					tranModel.setId(list.get(position).getId());
					tranModel.setIcon(list.get(position).getVehicleIcon());
					for(int i = 0; i < list.size(); i++)
					{
						if(position != i)
						{
							list.get(i).setSelected(false);
						}
						else
						{
							list.get(i).setSelected(true);
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		
		// Saved values are shown only when non-empty, so the layout's placeholder text stays
		// otherwise.
		if(!TextUtils.isEmpty(tranModel.getNum()))
		{
			trip_traffic_num.setText(tranModel.getNum());
		}
		trip_traffic_num.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// Every edit writes the whole current text into the model, so it never lags behind
				// the field.
				final String num = trip_traffic_num.getText().toString();
				tranModel.setNum(num);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		
		if(!TextUtils.isEmpty(tranModel.getStartTime()))
		{
			trip_traffic_start_time.setText(tranModel.getStartTime());
		}
		trip_traffic_start_time.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Uses the type 1 chooser; on failure the model and label stay as they were.
				TripUtils.chooseDataByType(context, 1, new TripUtils.TripHandler()
				{
					@Override
					public void handlerSuccess(String data)
					{
						tranModel.setStartTime(data);
						trip_traffic_start_time.setText(data);
					}
					@Override
					public void handlerDefeat(String data)
					{
						
					}
				});
			}
		});
		
		
		if(!TextUtils.isEmpty(tranModel.getStartLocation()))
		{
			trip_traffic_start_location.setText(tranModel.getStartLocation());
		}
		trip_traffic_start_location.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// These shared activity fields name the target label and model and mark a start
				// location; they are set before getLocationData is called.
				context.currentLocationTV = trip_traffic_start_location;
				context.isAttraction = false;
				context.isStartLocation = true;
				context.currentTransportationModel = tranModel;
				context.getLocationData(0, TITLE_START_LOCATION);
			}
		});
		
		if(!TextUtils.isEmpty(tranModel.getEndLocation()))
		{
			trip_traffic_end_location.setText(tranModel.getEndLocation());
		}
		trip_traffic_end_location.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same as for the start location, but with isStartLocation false.
				context.currentLocationTV = trip_traffic_end_location;
				context.isAttraction = false;
				context.isStartLocation = false;
				context.currentTransportationModel = tranModel;
				context.getLocationData(0, TITLE_END_LOCATION);
			}
		});
		
		trip_traffic_plus_traffic.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean isOk = true;
				// A row is added only when every existing model reports isDataOver; the first
				// incomplete one stops the check and a toast is shown instead.
				for(int i = 0; i < models.size(); i++)
				{
					if(!models.get(i).isDataOver())
					{
						isOk = false;
						break;
					}
				}
				if(isOk)
				{
					final TransportationModel model = new TransportationModel();
					model.checkIsOk();
					models.add(model);
					// The index is models.size() - 1, so the new row is never row 0.
					initLayoutWithModel(model, models.size() - 1, inflater);
					// Scrolls the activity's scroll view 30 px horizontally and 0 vertically.
					context.create_trip_scroll.scrollBy(30, 0);
				}
				else
				{
					context.toastInfo("请填写全部数据！");
				}
			}
		});
		
		
		// 只在最后一个交通工具上显示添加按钮
		plusList.add(trip_traffic_plus_traffic);
		// Hides every add button except the newest, which belongs to the row just built.
		for(int i = 0; i < plusList.size(); i++)
		{
			if(i == plusList.size() - 1)
			{
				plusList.get(i).setVisibility(View.VISIBLE);
			}
			else
			{
				plusList.get(i).setVisibility(View.GONE);
			}
		}
		// Appended at the end, so the container's row order matches the order of models.
		trafficContainer.addView(view);
	}
	
	
	
	/**
	 * 
	 * <p>Title: setVisible</p> 
	 * <p>Description: 设置容器的显示状态</p> 
	 * @param visible
	 */
	public void setVisible(int visible)
	{
		// 0 shows the section and 1 hides it; any other value leaves it unchanged.
		if(visible == 0)
		{
			trafficContainer.setVisibility(View.VISIBLE);
		}
		else if(visible == 1)
		{
			trafficContainer.setVisibility(View.GONE);
		}
	}
	
	
	
	/**
	 * <p>Title: checkData</p> 
	 * <p>Description: 检查交通工具中的各项数据是否齐全</p> 
	 * @return
	 */
	public String checkData()
	{
		// Returns "1" when all rows are complete, "-1" when there is no model list, otherwise a
		// message naming the first incomplete row, counting from 1; for example, an incomplete
		// second row gives "第2个交通工具的内容没有填写完整！".
		String msg = "1";
		if(models == null)
		{
			msg = "-1";
			return msg;
		}
		
		for(int i = 0; i < models.size(); i++)
		{
			// checkIsOk is run again before isOk is read, so the check reflects the latest edits.
			models.get(i).checkIsOk();
			if(!models.get(i).isOk())
			{
				msg = "第" + (i + 1) + "个交通工具的内容没有填写完整！";
				return msg;
			}
		}
		return msg;
	}
}

/*
 * Shows a centered dialog that lists the given destination names as rows the user can tick and
 * untick. Confirming collects the ticked names in list order and passes them to
 * DialogDeleteResponse, but only if at least one is ticked. The list view's adapter and its
 * item-click listener share one list of SightDeleteModel objects, so a toggle shows up as soon as
 * the adapter is notified. The dialog is held in a static field, so dismissDialog acts on
 * whichever dialog any instance showed last.
 */
package com.android.travelorange.activity.trip.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.travelorange.R;
import com.android.travelorange.activity.trip.model.SightDeleteModel;
import com.android.travelorange.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/** 
 * 删除自定义的外层目的地对话框
 */
public class SightDeleteDialogUtil
{

	/**
	 * Static and shared by every instance; each showDialog call overwrites it, so dismissDialog on
	 * any instance closes only the most recent dialog.
	 */
	private static Dialog dialog = null;
	
	
	public void showDialog(final Activity activity, List<String> sightName,
			final DialogDeleteResponse handler)
	{
		dialog = new Dialog(activity, R.style.CustomProgressDialog);
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_sight_delete, null);
		TextView dialog_sight_delete_cancel = (TextView) view.findViewById(R.id.dialog_sight_delete_cancel);
		dialog_sight_delete_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismissDialog();
			}
		});
		
		// Created before the confirm listener so that listener can read it; it is filled further
		// down, and stays empty when sightName is null.
		final List<SightDeleteModel> listForSight = new ArrayList<SightDeleteModel>();
		
		TextView dialog_sight_delete_confirm = (TextView) view.findViewById(R.id.dialog_sight_delete_confirm);
		dialog_sight_delete_confirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With no handler, confirm just closes the dialog without checking the selection.
				if(handler != null)
				{
					List<String> selectedSightNames = new ArrayList<String>();
					for(int i = 0; i < listForSight.size(); i++)
					{
						if(listForSight.get(i).isDelete())
						{
							selectedSightNames.add(listForSight.get(i).getSightName());
						}
					}
					// Example: names ["A","B","C"] with only B ticked gives ["B"]; with nothing
					// ticked a toast is shown and the dialog stays open.
					if(selectedSightNames.size() == 0)
					{
						Toast.makeText(activity, "请选择至少一个目的地！", Toast.LENGTH_SHORT).show();
						return;
					}
					handler.responseDialogConfirm(selectedSightNames);
					dismissDialog();
				}
				else
				{
					dismissDialog();
				}
			}
		});
		ListView dialog_sight_delete_listview = (ListView) view.findViewById(R.id.dialog_sight_delete_listview);
		// A null name list leaves the list view without an adapter, and confirm then always hits
		// the empty-selection toast.
		if(sightName != null)
		{
			for(int i = 0; i < sightName.size(); i++)
			{
				SightDeleteModel model = new SightDeleteModel();
				model.setSightName(sightName.get(i));
				// Every row starts unticked, so the user must tick at least one before confirm
				// succeeds.
				model.setDelete(false);
				listForSight.add(model);
			}
			final MyAdapter adapter = new MyAdapter(listForSight, activity);
			dialog_sight_delete_listview.setAdapter(adapter);
			dialog_sight_delete_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) 
				{
					// Flips the flag on the same model object the adapter renders, and
					// notifyDataSetChanged redraws the tick icon.
					if(listForSight.get(position).isDelete())
					{
						listForSight.get(position).setDelete(false);
					}
					else
					{
						listForSight.get(position).setDelete(true);
					}
					adapter.notifyDataSetChanged();
				}
			});
		}
		dialog.setContentView(view);
		//设置dialog的高度为300dp
		dialog.getWindow().getAttributes().height = ScreenUtils.dipToPx(activity, 300);
		//设置dialog布局的对齐方式，这里是水平、垂直都居中
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		//设置dialog窗口可以通过点击它外部区域关闭
		dialog.setCanceledOnTouchOutside(true);
		//显示dialog
		dialog.show();
	}
	
	
	/**
	 * Does nothing when no dialog was shown or it is already closed, so calling it twice has no
	 * further effect.
	 */
	public void dismissDialog()
	{
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}
	
	
	public interface DialogDeleteResponse
	{
		/**
		 * Receives only the ticked names, in the order they were passed to showDialog.
		 */
		public void responseDialogConfirm(List<String> sightName);
	}
	
	
	
	/* ====================================内部类(Start)================================== */
	/** 
	 * 自定义ListView的Adapter
	 */
	class MyAdapter extends BaseAdapter
	{
		
		private Context context = null;
		/**
		 * Holds the caller's list itself, not a copy, so changes made by the click listener show
		 * up on the next redraw.
		 */
		private List<SightDeleteModel> list = null;
		
		
		public MyAdapter(List<SightDeleteModel> list, Context context)
		{
			this.context = context;
			this.list = list;
		}
		
		

		public int getCount()
		{
			return list.size();
		}



		public Object getItem(int position)
		{
			return list.get(position);
		}



		public long getItemId(int position)
		{
			// The row position doubles as the item id.
			return position;
		}



		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// Inflates a row only when no recycled view is offered; recycled rows reuse the
			// ViewHolder stored in their tag.
			if(convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_sight_delete, null);
				holder.item_sight_delete_name = (TextView) convertView.findViewById(R.id.item_sight_delete_name);
				holder.item_sight_delete_select = (ImageView) convertView.findViewById(R.id.item_sight_delete_select);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.item_sight_delete_name.setText(list.get(position).getSightName());
			// The icon reflects the current delete flag, so every redraw after a toggle shows the
			// new state.
			if(list.get(position).isDelete())
			{
				holder.item_sight_delete_select.setImageResource(R.drawable.trip_vehicle_selected);
			}
			else
			{
				holder.item_sight_delete_select.setImageResource(R.drawable.trip_vehicle_unselected);
			}
			
			return convertView;
		}
		
	}
	/* ====================================内部类(End)================================== */
	
	
	
	/* ====================================内部类(Start)================================== */
	class ViewHolder
	{
		/**
		 * Cached row views, filled once per inflated row so findViewById is not repeated on reuse.
		 */
		TextView item_sight_delete_name;
		ImageView item_sight_delete_select;
	}
	/* ====================================内部类(End)================================== */
	
	
	
}

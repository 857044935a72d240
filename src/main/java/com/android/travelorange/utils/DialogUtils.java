/*
 * Builds and shows four kinds of custom dialogs: a star rating, a bottom list, a text input and a
 * message with confirm. Each show method creates a new Dialog in the CustomProgressDialog style
 * and inflates its own layout. It then wires the buttons to the caller's callback, sets the window
 * gravity, lets a touch outside cancel the dialog, and shows it. Each kind is kept in its own
 * field so the matching dismiss and isShowing methods can reach it. Calling a show method again
 * replaces that field, so those methods only act on the most recent dialog of that kind.
 */
package com.android.travelorange.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.travelorange.R;

import java.util.ArrayList;

public class DialogUtils {
	/**
	 * Each field holds the latest dialog of its kind and stays null until the first show call.
	 */
	private Dialog inputDialog;
	private Dialog dialog;
	private Dialog bottomListDialog;
	private Dialog evaluateDialog;
	
	/**
	 * Confirm only reports the rating; it does not close the dialog, so the caller has to call
	 * dismissEvaluateDialog.
	 */
	public void showEvaluateDialog(final Activity activity, final DialogEvaluateResponse handler) {
		evaluateDialog = new Dialog(activity, R.style.CustomProgressDialog);
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_evaluate, null);
		final RatingBar dialog_evaluate_rate = (RatingBar) view.findViewById(R.id.dialog_evaluate_rate);
		
		Button dialog_evaluate_confirm = (Button) view.findViewById(R.id.dialog_evaluate_confirm);
		dialog_evaluate_confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				float rate = dialog_evaluate_rate.getRating();
				
				// A rating of zero means no star was chosen, so a toast asks the user to rate
				// first and the handler is not called.
				if(rate == 0) {
					Toast.makeText(activity, "请先评价！", Toast.LENGTH_SHORT).show();
				} else {
					if(handler != null) {
						handler.responseDialogConfirm(rate);
					}
				}
			}
		});
		
		evaluateDialog.setContentView(view);
		evaluateDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		evaluateDialog.setCanceledOnTouchOutside(true);
		evaluateDialog.show();
	}
	public void dismissEvaluateDialog() {
		if (evaluateDialog != null && evaluateDialog.isShowing()) {
			evaluateDialog.dismiss();
		}
	}
	
	/**
	 * Shows the list anchored to the bottom of the window; a null or empty title hides both the
	 * title and its divider line.
	 */
	public void showBottomListDialog(Activity activity, String title, 
			ArrayList<String> items, final DialogBottomListResponse handler) {
		bottomListDialog = new Dialog(activity, R.style.CustomProgressDialog);
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_bottom_list, null);
		
		TextView dialog_bottom_list_title = (TextView) view.findViewById(R.id.dialog_bottom_list_title);
		View title_line = view.findViewById(R.id.title_line);
		if(!TextUtils.isEmpty(title)) {
			dialog_bottom_list_title.setText(title);
			dialog_bottom_list_title.setVisibility(View.VISIBLE);
			title_line.setVisibility(View.VISIBLE);
		} else {
			dialog_bottom_list_title.setVisibility(View.GONE);
			title_line.setVisibility(View.GONE);
		}
		
		// With null items the list gets no adapter and no click listener, so the dialog shows only
		// the title and nothing can be selected.
		if(items != null) {
			ListView dialog_bottom_list_content = (ListView) view.findViewById(R.id.dialog_bottom_list_content);
			BottomListAdapter adapter = new BottomListAdapter(activity, items);
			dialog_bottom_list_content.setAdapter(adapter);
			dialog_bottom_list_content.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The dialog is closed before the callback runs. If the handler opens another
					// bottom list, the field already points at the new dialog, and a later dismiss
					// would close that one.
					disMissDialogBottomList();
					
					if(handler != null) {
						// position is the row index in items; tapping the second row passes 1.
						handler.responseDialogSelected(position);
					}
				}
			});
		}
		
		bottomListDialog.setContentView(view);
		bottomListDialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
		bottomListDialog.setCanceledOnTouchOutside(true);
		bottomListDialog.show();
	}
	public void disMissDialogBottomList() {
		if (bottomListDialog != null && bottomListDialog.isShowing()) {
			bottomListDialog.dismiss();
		}
	}
	
	/**
	 * inputType 1 switches the field to a numeric keyboard, and any other value keeps the layout's
	 * input type.
	 */
	public void showInputDialog(int inputType, boolean isNeedCancel, final Activity activity, 
			String title, String defaultInputContent, final DialogInputSureResponse response){
		inputDialog = new Dialog(activity, R.style.CustomProgressDialog);
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_input, null);
		
		TextView dialog_input_title = (TextView) view.findViewById(R.id.dialog_input_title);
		dialog_input_title.setText(title);
		final EditText dialog_input = (EditText) view.findViewById(R.id.dialog_input);
		switch (inputType) {
		case 1:
			dialog_input.setInputType(InputType.TYPE_CLASS_NUMBER);
			
			break;

		default:
			break;
		}
		
		if(!TextUtils.isEmpty(defaultInputContent)) {
			dialog_input.setText(defaultInputContent);
			// Puts the cursor after the prefilled text so typing continues at its end.
			dialog_input.setSelection(defaultInputContent.length());
		}
		
		TextView dialog_input_cancel = (TextView)view.findViewById(R.id.dialog_input_cancel);
		// Even with cancel hidden, touching outside still closes the dialog, and no callback runs
		// in that case.
		if(isNeedCancel) {
			dialog_input_cancel.setVisibility(View.VISIBLE);
			dialog_input_cancel.setVisibility(View.VISIBLE);
			dialog_input_cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					dismissInputDialog();
				}
			});
		} else {
			dialog_input_cancel.setVisibility(View.GONE);
			dialog_input_cancel.setVisibility(View.GONE);
		}
		TextView dialog_input_confirm = (TextView)view.findViewById(R.id.dialog_input_confirm);
		dialog_input_confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String inputContent = dialog_input.getText().toString();
				// Empty input keeps the dialog open with a toast. Otherwise the callback gets the
				// text first, and then the dialog closes.
				if(!TextUtils.isEmpty(inputContent)) {
					if(response != null) {
						response.responseDialogInputSure(inputContent);
					}
					dismissInputDialog();
				} else {
					Toast.makeText(activity, "请先输入您要填写的内容！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		inputDialog.setContentView(view);
		inputDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		inputDialog.setCanceledOnTouchOutside(true);
		inputDialog.show();
	}
	
	/**
	 * Shows a message with a confirm button and an optional cancel button and divider; cancel only
	 * closes the dialog.
	 */
	public void showSureDialog(boolean isNeedCancel, Activity activity, String title, String content, final DialogSureResponse sureResponse) {
		dialog = new Dialog(activity, R.style.CustomProgressDialog);
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_show_infomation, null);

		TextView dialog_si_title = (TextView)view.findViewById(R.id.dialog_si_title);
		dialog_si_title.setText(title);
		
		TextView dialog_si_content = (TextView)view.findViewById(R.id.dialog_si_content);
		dialog_si_content.setText(content);
		
		TextView dialog_si_cancel = (TextView)view.findViewById(R.id.dialog_si_cancel);
		View dialog_si_line = view.findViewById(R.id.dialog_si_line);
		
		if(isNeedCancel) {
			dialog_si_line.setVisibility(View.VISIBLE);
			dialog_si_cancel.setVisibility(View.VISIBLE);
			dialog_si_cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			});
		} else {
			dialog_si_line.setVisibility(View.GONE);
			dialog_si_cancel.setVisibility(View.GONE);
		}
		TextView dialog_si_confirm = (TextView)view.findViewById(R.id.dialog_si_confirm);
		dialog_si_confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing first matters because dismissDialog reads the dialog field. If
				// sureResponse opens a new sure dialog, closing afterwards would dismiss the new
				// one instead.
				dismissDialog();
				if(sureResponse != null) {
					sureResponse.responseDialogSure();
				}
			}
		});
		
		dialog.setContentView(view);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	public void dismissInputDialog() {
		if (inputDialog != null && inputDialog.isShowing()) {
			inputDialog.dismiss();
		}
	}
	/**
	 * True only while the latest input dialog is on screen; it is false before any show call.
	 */
	public boolean isInputDialogShowing() {
		boolean isShowing = false;
		if (inputDialog != null && inputDialog.isShowing()) {
			isShowing = true;
		}
		
		return isShowing;
	}
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	/**
	 * Reports only the message dialog from showSureDialog, not the other three kinds.
	 */
	public boolean isShowing() {
		boolean isShowing = false;
		if (dialog != null && dialog.isShowing()) {
			isShowing = true;
		}
		
		return isShowing;
	}
	
	/**
	 * Callbacks passed to the show methods. Each may be null, and then the matching button only
	 * closes the dialog or does nothing.
	 */
	public interface DialogBottomListResponse{
		public void responseDialogSelected(int index);
	}
	public interface DialogInputSureResponse{
		public void responseDialogInputSure(String inputContent);
		public void responseDialogInputUnsure();
	}
	public interface DialogSureResponse{
		public void responseDialogSure();
		public void responseDialogUnsure();
	}
	public interface DialogEvaluateResponse{
		public void responseDialogConfirm(float starValue);
	}
	
	/**
	 * Shows each string of the caller's list in an item_search row. It keeps a reference to that
	 * list, not a copy.
	 */
	class BottomListAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<String> items;

		public BottomListAdapter(Context context, ArrayList<String> items) {
			this.context = context;
			this.items = items;
		}
		@Override
		public int getCount() {
			
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// A row's id is simply its position.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row already carries its ViewHolder in the tag, which saves a findViewById
			// on every scroll.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.item_search, null);
				holder.item_search_content = (TextView)view.findViewById(R.id.item_search_content);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.item_search_content.setText(items.get(position));

			return view;
		}
	}
	
	/**
	 * Caches the row's text view so it is looked up once per inflated row.
	 */
	class ViewHolder {
		TextView item_search_content;
	}
}

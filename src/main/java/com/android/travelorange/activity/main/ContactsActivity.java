/*
 * Lets the user pick phone contacts and invite them by phone number to the group whose id comes in
 * the "groupId" intent extra. A background thread reads contacts from the contacts provider in
 * sort_key order, tags each with an uppercase initial, and hands the list to the adapter on the UI
 * thread. Tapping a row toggles its selected flag. Confirm sends the selected numbers as a
 * bracketed list of quoted strings to the group/invite endpoint, and the add button sends one
 * typed 11-character number the same way. A side alphabet bar scrolls to the first contact with
 * the touched initial.
 */
package com.android.travelorange.activity.main;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.travelorange.BaseActivity;
import com.android.travelorange.R;
import com.android.travelorange.utils.DialogUtils;
import com.android.travelorange.utils.PinYinUtil;
import com.garrivo.net.ServerApi;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ContactsActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout contacts_back;
	private TextView contacts_title;
	private Button contacts_confirm;
	private ListView contacts_listview;
	/**
	 * Backing list for MyAdapter. Loaded contacts are appended only inside the runOnUiThread
	 * block, and selection flags change only in click handlers, so the list is never changed off
	 * the UI thread.
	 */
	private List<ContactsEntity> listForContacts;
	private MyAdapter adapter;
	private Button contacts_add;
	private DisplayImageOptions options;
	private RelativeLayout sectionToastLayout;// 右方中间显示的字母框
	private TextView sectionToastText;// 右方中间显示的字母
	private Button alphabetButton;// 侧边选择框
	/**
	 * 27 section letters with '#' first; '#' marks names whose first letter is not A to Z. The
	 * touch handler maps the bar height onto indices 0 to 26 of this string.
	 */
	private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	
	private String groupId ;
	
	/**
	 * The column order here fixes the *_INDEX constants below, so changing one means changing the
	 * other.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {  
        Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,Phone.CONTACT_ID };  
  
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;  
	  
	private static final int PHONES_NUMBER_INDEX = 1;  
	  
	private static final int PHONES_PHOTO_ID_INDEX = 2;
	
	private static final int PHONES_CONTACT_ID_INDEX = 3;  
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		listForContacts = new ArrayList<ContactsEntity>();		
		groupId = getIntent().getStringExtra("groupId");
		
		options = new DisplayImageOptions.Builder()  
        .resetViewBeforeLoading(true)//在加载前是否重置ImageView
        .showImageOnLoading(R.drawable.default_avator) //设置图片在下载期间显示的图片  
        .showImageForEmptyUri(R.drawable.default_avator)//设置图片Uri为空或是错误的时候显示的图片  
        .showImageOnFail(R.drawable.default_avator) //设置图片加载/解码过程中错误时候显示的图片  
        .cacheInMemory(true)//设置下载的图片是否缓存在内存中
        .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中  
        .displayer(new RoundedBitmapDisplayer(10))//设置图片的显示方式
        .bitmapConfig(Bitmap.Config.RGB_565)  
        .build();//构建完成 
		
		initView();
		contacts_add  = (Button) findViewById(R.id.contacts_add);
		contacts_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtils du = new DialogUtils();
		    	du.showInputDialog(1, true, ContactsActivity.this, "请输入电话号", "", new DialogUtils.DialogInputSureResponse() {
		    		
		    		@Override
		    		public void responseDialogInputUnsure() {
		    			// do nothing
		    		}
					
		    		@Override
					public void responseDialogInputSure(String inputContent) {
						// Rejects empty input and any input that is not exactly 11 characters
						// long. It then wraps the number as a one-element list, for example
						// ["12345678901"], which is the same format confirmClick builds.
						if( TextUtils.isEmpty(inputContent)){
							toastInfo("请输入您的电话号！");
							return ;
						}
						if(inputContent.length() != 11){
							toastInfo("电话号不是11位！");
							return ;
						}
						groupInvite("[\""+inputContent +"\"]");
					}
				});
			}
		});
	}

	private void initView() {
		sectionToastLayout = (RelativeLayout) findViewById(R.id.section_toast_layout);
        sectionToastText = (TextView) findViewById(R.id.section_toast_text);
        alphabetButton = (Button) findViewById(R.id.alphabetButton);
		// 返回按钮
		contacts_back = (RelativeLayout) findViewById(R.id.contacts_back);
		contacts_back.setOnClickListener(this);
		contacts_title = (TextView) findViewById(R.id.contacts_title);
		contacts_confirm = (Button) findViewById(R.id.contacts_confirm);
		contacts_confirm.setOnClickListener(this);
		contacts_listview = (ListView) findViewById(R.id.contacts_listview);
		adapter = new MyAdapter();
		contacts_listview.setAdapter(adapter);
		contacts_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Flips the tapped contact's flag and redraws the list, so the row icon follows
				// the new state.
				if(listForContacts.get(position).isSelected()){
					listForContacts.get(position).setSelected(false);
				}else{
					listForContacts.get(position).setSelected(true);
				}
				adapter.notifyDataSetChanged();
			}
		});
		// Loading starts only after the adapter is attached, so the worker's result can appear
		// through notifyDataSetChanged.
		getContacts();
		setAlpabetListener();
	}
	
	@SuppressLint("ClickableViewAccessibility") 
	private void setAlpabetListener(){
		alphabetButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                float y = event.getY(); // 点击处 纵坐标
                float height = alphabetButton.getHeight(); // 浮动块高度
                // Splits the bar into 27 equal bands. For example, with a height of 540 each band
                // is 20 px, so y = 45 gives 45 / 540 * 27 = 2.25, index 2, letter 'B'. Touches
                // above or below the bar are clamped to '#' or 'Z'.
                int index = (int) (y / height / (1F / 27));
                if (index < 0)
                	index = 0;
                else if (index > 26)
                	index = 26;
                String c = String.valueOf(alphabet.charAt(index));
                
                // Finds the first contact whose sort key equals the letter. If none matches, the
                // value stays -1: the letter is still shown, but the list does not scroll.
                int sectionPosition = -1;
                
                for(int i = 0 ; i < listForContacts.size(); i++){
                	if(c.equals(listForContacts.get(i).getSortKey())){
                		sectionPosition = i;
                		break;
                	}
                }
                // DOWN highlights the bar and shows the letter box, MOVE only updates the letter
                // and position, and any other action, such as up or cancel, restores the bar and
                // hides the box.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                	alphabetButton.setBackgroundResource(R.drawable.a_z_click);
                	sectionToastLayout.setVisibility(View.VISIBLE);
                	sectionToastText.setText(c);
                	if (sectionPosition != -1)
						contacts_listview.setSelection(sectionPosition);
                	break;
				case MotionEvent.ACTION_MOVE:
					sectionToastText.setText(c);
					if (sectionPosition != -1)
						contacts_listview.setSelection(sectionPosition);
					break;
				default:
					alphabetButton.setBackgroundResource(R.drawable.a_z);
					sectionToastLayout.setVisibility(View.GONE);
					break;
				}
                // Returning true consumes the touch, so the bar keeps receiving the MOVE events of
                // the same gesture.
                return true;
            }
        });
	}
	private void getContacts(){
		// The progress dialog shown here is dismissed in the finally block of getPhoneContacts,
		// after loading ends.
		showProgressDialog("正在加载联系人。。。。");
		new Thread(){
			public void run(){
				getPhoneContacts();
			}
		}.start();	
	}

	private void getPhoneContacts() {
		// Contacts are gathered into this local list and published only on the UI thread, so the
		// adapter never sees listForContacts change during a layout pass.
		final List<ContactsEntity> loaded = new ArrayList<ContactsEntity>();
		try {
        ContentResolver resolver = getContentResolver();  
        // 获取手机联系人  
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, null, null, "sort_key");  
        
        if (phoneCursor != null) {  
        	while (phoneCursor.moveToNext()) {  
        		  
                //得到手机号码  
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);  
                //当手机号码为空的或者为空字段 跳过当前循环  
                if (TextUtils.isEmpty(phoneNumber))  
                    continue;  
                  
                //得到联系人名称  
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);           
                // PinYinUtil supplies a spelling whose first character getSortKey reduces to a
                // single section letter.
                String first = PinYinUtil.getFirstSpellletter(contactName);
      	
					ContactsEntity contactsEntity = new ContactsEntity();
					contactsEntity.setPhoneNumber(phoneNumber);
					contactsEntity.setContactName(contactName);
					contactsEntity.setSortKey(getSortKey(first));
					contactsEntity.setSelected(false);
					loaded.add(contactsEntity);
					
                	
            }
        	phoneCursor.close();
        }
		} catch (Exception e) {
			// A failure is only logged; the contacts collected before it are still shown.
			Log.e("ContactsActivity", "load contacts failed", e);
		} finally {
        	// Runs whether loading succeeded or failed, so the dialog always closes and any
        	// partial result is shown.
        	runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
		        	dismissProgressDialog();
		        	listForContacts.addAll(loaded);
		        	adapter.notifyDataSetChanged();
				}
			});
        }
	}
    /* 
     * 获取第一个字符作为sortKey，非字母时为"#" 
     */  
	@SuppressLint("DefaultLocale")
	private String getSortKey(String sortKeyString) {
		// Uppercases the first character and returns it only if it is A to Z; otherwise it returns
		// "#". Null or empty input also gives "#", because the thrown exception is caught. For
		// example, "zhang" gives "Z" and "1abc" gives "#".
		String key = "#";
		try {
			key = sortKeyString.substring(0, 1).toUpperCase();
			if (key.matches("[A-Z]"))
				return key;
		} catch (Exception e) {
		}
		return "#";
	}
	
    private void getSIMContacts() {  
        ContentResolver resolver = getContentResolver();  
        // 获取Sims卡联系人  
        Uri uri = Uri.parse("content://icc/adn");  
        Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null,  
                null);  
  
        if (phoneCursor != null) {  
            while (phoneCursor.moveToNext()) {  
  
                //得到手机号码  
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);  
                //当手机号码为空的或者为空字段 跳过当前循环  
                if (TextUtils.isEmpty(phoneNumber))  
                    continue;  
                //得到联系人名称  
                String contactName = phoneCursor  
                        .getString(PHONES_DISPLAY_NAME_INDEX);  
                
                Log.d("123123123", phoneNumber);
                Log.d("123123123", contactName);
                  
            }  
  
            phoneCursor.close();  
        }  
    }  
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.contacts_back:
			finish();
			break;
		case R.id.contacts_confirm:
			confirmClick();
			break;
		default:
			break;
		}
	}
	/**
	 * Removes spaces from each selected number and joins the numbers as a bracketed list of quoted
	 * strings. For example, "123 4567 8901" and "10987654321" give ["12345678901","10987654321"].
	 * With nothing selected it shows a prompt and sends no request.
	 */
	private void confirmClick(){
		List<String> selectedList = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for(int i =0 ; i < listForContacts.size(); i ++){
			if(listForContacts.get(i).isSelected()){
				selectedList.add(listForContacts.get(i).getPhoneNumber().replaceAll(" ", ""));
			}
		}
		if(selectedList.size() !=0){
			for(int i = 0 ; i < selectedList.size(); i++){
				sb.append("\"");
				sb.append(selectedList.get(i));
				sb.append("\"");
				if(i < selectedList.size() -1){
					sb.append(",");
				}
			}
			sb.append("]");
		}else{
			dismissProgressDialog();
			toastInfo("请至少选择一个联系人！");
			return ;
		}
		groupInvite(sb.toString());
	}
	
	
	/**
	 * Sends the group id and the invite list as form parameters. Both callbacks dismiss the dialog
	 * opened here and show a message.
	 */
	private void groupInvite(String phoneNumbers){
		showProgressDialog("正在邀请通讯录好友....");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("groupId", groupId ));
		params.add(new BasicNameValuePair("invites", phoneNumbers));
		ServerApi.request("group/invite", params, new ServerApi.ServerApiHandler() {
			
			@Override
			public void handleSuccess(JSONObject dataJob) {
				dismissProgressDialog();
				toastInfo("邀请已发送....");
			}
			
			@Override
			public void handleFailed(String errMessage) {
				dismissProgressDialog();
				toastInfo(errMessage);
			}
		});
	}
	
	/**
	 * Reads listForContacts directly, so each list position equals an index into it, and that
	 * index is also used as the item id.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return listForContacts.size();
		}

		@Override
		public Object getItem(int position) {
			return listForContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContactsEntity contactsEntity = (ContactsEntity) getItem(position);
			ViewHolder holder = null;
			// Inflates a row only when no recycled view is available, and caches its child views
			// in a ViewHolder stored as the view's tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ContactsActivity.this).inflate(R.layout.item_contacts, null);
				holder.item_contacts_isselected = (ImageView) convertView.findViewById(R.id.item_contacts_isselected);
				holder.item_contacts_name = (TextView) convertView.findViewById(R.id.item_contacts_name);
				holder.item_contacts_number = (TextView) convertView.findViewById(R.id.item_contacts_number);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Both branches set the icon because a recycled row still shows the previous contact's
			// selection.
			if(contactsEntity.isSelected()){
				holder.item_contacts_isselected.setImageResource(R.drawable.garrivo_photo_yes);
			}else{
				holder.item_contacts_isselected.setImageResource(R.drawable.garrivo_photo_no);
			}
			holder.item_contacts_name.setText(contactsEntity.getContactName());
			holder.item_contacts_number.setText(contactsEntity.getPhoneNumber());
			return convertView;
		}
		
	}
	/**
	 * Holds the three child views of a row so that getView does not look them up again on each
	 * bind.
	 */
	class ViewHolder{
		ImageView item_contacts_isselected;
		TextView item_contacts_name;
		TextView item_contacts_number;
		
	}
}

/*
 * Lists the phone's contacts that have a number and sends a group-transfer request for the group
 * id passed in the intent, using either a tapped contact or a typed 11-digit number. onCreate
 * reads the intent extras, then setUp configures the title bar, and initListView attaches the
 * adapter and starts a background thread. That thread reads the contacts provider into
 * tempListForContacts, and the rows are moved into listForContacts on the UI thread before the
 * adapter is refreshed. The right-hand alphabet bar maps a touch position to a letter and jumps
 * the list to the first contact filed under it. A successful transfer returns result -1 with
 * isOk=true and finishes.
 */
package com.android.travelorange.activity.main;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garrivo.net.ServerApi;
import com.garrivo.widgets.common.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 通讯录页面
 */
public class ContactsForGroupTransferActivity extends BaseActivity {

	/**
	 * Built in onCreate: a rounded-corner display with the default avatar shown while loading, for
	 * an empty URI and on failure, cached in memory and on disk.
	 */
	private DisplayImageOptions options;
	@ViewInject(R.id.contacts_title)
	private TextView contacts_title;
	/**
	 * Not injected; setUp looks it up with findViewById before setting its visibility and
	 * listener.
	 */
	private Button contacts_add;
	@ViewInject(R.id.contacts_confirm)
	private Button contacts_confirm;

	/**
	 * listview组件
	 */
	private ListView contacts_listview;
	/**
	 * 是否还能点击
	 */
	private boolean itemClick = true;
	/**
	 * 用来存放联系人的集合
	 */
	private List<ContactsEntity> listForContacts = new ArrayList<ContactsEntity>();
	/**
	 * 临时存放联系人的集合
	 */
	private List<ContactsEntity> tempListForContacts = new ArrayList<ContactsEntity>();
	/**
	 * 适配器
	 */
	private MyAdapter adapter;

	/**
	 * 改变滚动条所在位置索引的字母
	 */
	private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * 显示当前位置首字母
	 */
	private RelativeLayout sectionToastLayout;
	/**
	 * 首字母文本域
	 */
	private TextView sectionToastText;
	/**
	 * 右侧滚动条的按钮
	 */
	private Button alphabetButton;
	/**
	 * Group to hand over, from the "groupId" intent extra; sent unchanged with every transfer
	 * request.
	 */
	private String groupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		// Fills the @ViewInject fields and binds the @OnClick methods, so it must follow
		// setContentView and precede setUp, which uses contacts_title.
		ViewUtils.inject(this);

		sectionToastLayout = (RelativeLayout) findViewById(R.id.section_toast_layout);
		sectionToastText = (TextView) findViewById(R.id.section_toast_text);
		alphabetButton = (Button) findViewById(R.id.alphabetButton);

		// Read before setUp and initListView because both depend on it: when false the add button
		// is hidden and rows get no click listener, so the list can only be browsed.
		itemClick = getIntent().getBooleanExtra("itemClick", true);
		groupId = getIntent().getStringExtra("groupId");

		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.default_avator)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.default_avator)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.default_avator)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(10))// 是否圆角
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Order matters: initListView creates contacts_listview, which the alphabet listener
		// scrolls.
		setUp();
		initListView();
		setAlpabetListener();
	}

	/**
	 * 监听滚动条
	 */
	private void setAlpabetListener() {
		alphabetButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// event.getY() is relative to the button, so dividing by its height gives the
				// fraction of the bar that was touched.
				float jointHeight = alphabetButton.getHeight();

				float y = event.getY();

				// 每个字母占滚动条高度的1/27
				int x = (int) (y / jointHeight / 0.037037037F);

				// Clamp because a drag can leave the bar. Example: height 540 and y=100 give
				// 100/540/0.037037 = 5, which is 'E' in alphabet; a negative y maps to '#', and
				// anything past the bottom maps to 'Z'.
				if (x < 0) {
					x = 0;
				} else if (x > 26) {
					x = 26;
				}

				// 要选中的字母
				String currentAlphabet = String.valueOf(alphabet.charAt(x));

				// 用于存放匹配的索引
				int index = -1;

				// 遍历联系人集合查找匹配的索引
				for (int i = 0; i < listForContacts.size(); i++) {
					// Linear scan for the first contact with this letter; the provider returns
					// rows ordered by sort_key. If none matches, index stays -1 and the list does
					// not move, though the letter toast still updates.
					if (currentAlphabet.equals(listForContacts.get(i)
							.getSortKey())) {
						index = i;
						break;
					}
				}

				// The default branch catches ACTION_UP and ACTION_CANCEL, restoring the bar
				// background and hiding the letter toast.
				switch (event.getAction()) {
				// 手势按下
				case MotionEvent.ACTION_DOWN:
					alphabetButton.setBackgroundResource(R.drawable.a_z_click);
					sectionToastLayout.setVisibility(View.VISIBLE);
					sectionToastText.setText(currentAlphabet);

					if (index != -1) {
						contacts_listview.setSelection(index);
					}

					break;

				// 手势移动
				case MotionEvent.ACTION_MOVE:
					sectionToastText.setText(currentAlphabet);

					if (index != -1) {
						contacts_listview.setSelection(index);
					}

					break;

				// 手势抬起等：
				default:
					alphabetButton.setBackgroundResource(R.drawable.a_z);
					sectionToastLayout.setVisibility(View.GONE);
					break;
				}

				// Consuming every event keeps MOVE and UP events coming to this listener for the
				// whole gesture.
				return true;
			}
		});
	}

	private void setUp() {
		contacts_title.setText("联系人列表");
		contacts_confirm.setVisibility(View.GONE);
		contacts_add = (Button) findViewById(R.id.contacts_add);
		// Manual entry is offered only when rows are clickable, matching the rule in initListView.
		if (itemClick) {
			contacts_add.setVisibility(View.VISIBLE);
		} else {
			contacts_add.setVisibility(View.GONE);
		}
		contacts_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils du = new DialogUtils();
				du.showInputDialog(1, true, ContactsForGroupTransferActivity.this,
						"请输入电话号", "",
						new DialogUtils.DialogInputSureResponse() {

							@Override
							public void responseDialogInputUnsure() {
							}

							@Override
							public void responseDialogInputSure(
									String inputContent) {
								// An empty entry only shows a toast; the dialog result is not
								// retried.
								if (TextUtils.isEmpty(inputContent)) {
									toastInfo("请输入您的电话号！");
								} else {
									// Only the length is checked here, ignoring the spaces that
									// are removed in groupTransfer. Numbers picked from the list skip
									// this check.
									if (inputContent.replaceAll(" ", "").length() != 11) {
										toastInfo("电话号不是11位！");
									} else {
										// The raw input, spaces included, is passed on;
										// groupTransfer strips the spaces before sending.
										groupTransfer(inputContent);
									}
								}
							}
						});
			}
		});
	}

	/**
	 * 初始化listView
	 */
	private void initListView() {
		contacts_listview = (ListView) findViewById(R.id.contacts_listview);

		adapter = new MyAdapter();
		contacts_listview.setAdapter(adapter);

		// Without this listener, tapping a row does nothing.
		if (itemClick) {
			contacts_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes listForContacts directly, which matches the adapter's rows
					// because getItem reads the same list.
					String phoneNumber = listForContacts.get(position)
							.getPhoneNumber();
					groupTransfer(phoneNumber);					
				}
			});
		}

		// Dismissed in the runnable that getPhoneContacts posts once loading ends, whether or not
		// the cursor was null.
		showProgressDialog("正在加载联系人....");
		// The provider query runs off the main thread; results are published back to it through
		// runOnUiThread.
		new Thread() {
			@Override
			public void run() {
				getPhoneContacts();
			}
		}.start();
	}

	/**
	 * platformId is the phone number. Spaces are removed before sending, so "138 0013 8000" goes
	 * out as "13800138000". The progress dialog is dismissed in both callbacks.
	 */
	private void groupTransfer(String platformId) {
		showProgressDialog("正在转让团....");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("groupId", groupId));
		params.add(new BasicNameValuePair("platformId", platformId.replaceAll(" ", "")));
		Log.d("123123123", platformId);
		ServerApi.request("group/transferGroup", params, new ServerApi.ServerApiHandler() {
			
			@Override
			public void handleSuccess(JSONObject dataJob) {
				dismissProgressDialog();
				toastInfo("转让成功！");
				Intent intent = new Intent();
				intent.putExtra("isOk", true);
				// -1 is Activity.RESULT_OK, so the caller can check the code as well as the isOk
				// extra.
				setResult(-1, intent);
				finish();
				
			}
			
			@Override
			public void handleFailed(String errMessage) {
				dismissProgressDialog();
				toastInfo(errMessage);
				
			}
		});
		
	}

	/**
	 * 适配器
	 */
	class MyAdapter extends BaseAdapter {
		ContentResolver resolver = getContentResolver();

		@Override
		public int getCount() {
			// listForContacts changes only on the UI thread, so getCount and getView see the same
			// list.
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

			ContactsEntity entity = (ContactsEntity) getItem(position);

			ViewHolder holder = null;

			// Rows are inflated once and then recycled; the ViewHolder in the tag saves repeated
			// findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						ContactsForGroupTransferActivity.this).inflate(
						R.layout.item_contacts, null);

				holder.item_contacts_isselected = (ImageView) convertView
						.findViewById(R.id.item_contacts_isselected);
				holder.item_contacts_icon = (CircleImageView) convertView
						.findViewById(R.id.item_contacts_icon);
				holder.item_contacts_name = (TextView) convertView
						.findViewById(R.id.item_contacts_name);
				holder.item_contacts_number = (TextView) convertView
						.findViewById(R.id.item_contacts_number);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The selection marker stays hidden on every row; its image still follows the entity
			// flag, which getPhoneContacts sets to false.
			holder.item_contacts_isselected.setVisibility(View.GONE);
			if (entity.isSelected()) {
				holder.item_contacts_isselected.setImageResource(R.drawable.garrivo_photo_yes);
			} else {
				holder.item_contacts_isselected.setImageResource(R.drawable.garrivo_photo_no);
			}

			holder.item_contacts_name.setText(entity.getContactName());
			holder.item_contacts_number.setText(entity.getPhoneNumber());

			return convertView;
		}

	}

	/**
	 * 用来优化listView
	 */
	class ViewHolder {
		CircleImageView item_contacts_icon;
		ImageView item_contacts_isselected;
		TextView item_contacts_name;
		TextView item_contacts_number;
	}

	// 获取库Phone表字段
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID,
			Phone.SORT_KEY_PRIMARY };

	// 联系人显示名称
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;

	// 电话号码
	private static final int PHONES_NUMBER_INDEX = 1;

	// 头像ID
	private static final int PHONES_PHOTO_ID_INDEX = 2;

	// 联系人的ID
	private static final int PHONES_CONTACT_ID_INDEX = 3;

	// 联系人名称拼音
	private static final int PHONES_SORTKEY_INDEX = 4;

	/**
	 * 得到手机通讯录联系人信息
	 **/
	private void getPhoneContacts() {
		// Runs on the worker thread from initListView and must not touch views or listForContacts
		// directly.
		ContentResolver resolver = getContentResolver();

		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, "sort_key");

		// With a null cursor nothing is added, but the UI runnable below still runs and dismisses
		// the progress dialog.
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				// 得到手机号码
				String phoneNumber = phoneCursor
						.getString(PHONES_NUMBER_INDEX);
				// 当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;

				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);

				// 得到联系人ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);

				// 得到联系人名字拼音
				String sortKey = PinYinUtil.getFirstSpellletter(contactName);

				// The sort letter comes from the display name via PinYinUtil and is then reduced
				// by getSortKey to a single A–Z letter or "#".
				ContactsEntity entity = new ContactsEntity();
				entity.setPhoneNumber(phoneNumber);
				entity.setContactName(contactName);
				entity.setContactid(contactid);
				entity.setSortKey(getSortKey(sortKey));
				entity.setSelected(false);

				// Rows go into the temp list so the adapter's list is never changed from this
				// thread.
				tempListForContacts.add(entity);
			}
			phoneCursor.close();
		}

			// Merges on the UI thread: the rows are appended to listForContacts, the temp list is
			// emptied, and the adapter is notified.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listForContacts.addAll(tempListForContacts);
					tempListForContacts.clear();
					dismissProgressDialog();
					adapter.notifyDataSetChanged();
				}
			});
	}

	/**
	 * 获取sortKey的首字母
	 * 
	 * @param sortKeyString
	 *            联系人名字的拼音首字母
	 */
	private String getSortKey(String sortKeyString) {
		// Takes the first character in upper case and keeps it only if it is A–Z. "zhang" gives
		// "Z"; "1abc", an empty string or null give "#", and so does any exception, which is
		// swallowed.
		try {
			if (!TextUtils.isEmpty(sortKeyString)) {
				String key = sortKeyString.substring(0, 1).toUpperCase();

				if (key.matches("[A-Z]")) {
					return key;
				}
			}
		} catch (Exception e) {
		}
		return "#";
	}

	/**
	 * Leaves without setting a result.
	 */
	@OnClick(R.id.go_back)
	private void backClick(View v) {
		finish();
	}

	@OnClick(R.id.contacts_confirm)
	private void confirmClick(View v) {
		
	}
}

/*
 * Shows the user's SOS contacts in a list loaded from the server and lets the user delete, edit or
 * add contacts, with the add limit depending on a vip flag read from preferences. onCreate starts
 * the getSosContact.do request, and its reply arrives in onRequestSuccess or onRequestFail. Those
 * handlers refill mData, refresh MyAdater, copy the first contacts into preference slots through
 * saveInPre and update the add counter through howManyAdd. Deleting goes through
 * showDialogConfirm, which clears the matching slot at once and sends delSosContact.do; a
 * successful reply removes the contact and reloads the list, and a failed one rewrites the slots
 * from the unchanged list. Edit and add hand control to Fragment_SOS_add through MainActivity.
 */
package com.braveto.w22.fragment.sos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvotro.w22.R;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.constant.EntitySosContact;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.MyUtil;
import com.braveto.w22.utils.PhoneUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2SaveObj;
import com.braveto.w22.utils.TextViewUtil;
import com.braveto.w22.utils.UserInformationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_SOS_list extends Fragment implements View.OnClickListener,
		NetWorkAccessTools.RequestTaskListener<JSONObject> {
	private View view;
	private ListView listView;
	/**
	 * Backs MyAdater directly, so every change must be followed by notifyDataSetChanged; a
	 * successful load replaces its whole content.
	 */
	private List<EntitySosContact> mData = null;
	private ImageView iv_addContact;
	private MyAdater adapter;
	/**
	 * One listener receives the callbacks of every request, so these codes tell delete, list and
	 * alert replies apart in onRequestSuccess and onRequestFail.
	 */
	private static final int REQUEST_CODE_DELETE_GUARDIAN_SOS = 0x125;
	private static final int REQUEST_CODE_SEARCH_GUARDIAN_SOS = 0x126;
	private static final int RESQUEST_SOS = 0x127;
	/**
	 * Set when the user confirms a deletion and read in the delete reply to remove that same
	 * object from mData; only the latest confirmed contact is held.
	 */
	private EntitySosContact deleteEntitySosContact = null;
	/**
	 * Preference keys for three slots, where slot n copies mData position n-1 and an empty string
	 * marks a cleared slot; NUMBER and PREFIX keys hold strings, the USER_SOS keys hold whole
	 * contact objects through PrefUtils2SaveObj.
	 */
	private static final String USER_INFO_SOS_NUMBER1 = "User_info_sos_number1";
	private static final String USER_INFO_SOS_NUMBER2 = "User_info_sos_number2";
	private static final String USER_INFO_SOS_NUMBER3 = "User_info_sos_number3";
	private static final String USER_INFO_SOS_PREFIX1 = "User_info_sos_prefix1";
	private static final String USER_INFO_SOS_PREFIX2 = "User_info_sos_prefix2";
	private static final String USER_INFO_SOS_PREFIX3 = "User_info_sos_prefix3";
	private static final String USER_SOS_ONE = "User_sos_one";
	private static final String USER_SOS_TWO = "User_sos_two";
	private static final String USER_SOS_THREE = "User_sos_three";
	private TextView tv_addNumber_avaiable;
	private TextView tv_sos_vip;
	private TextView tv_sos_upgrade;
	/**
	 * Read in initView from preferences with default 0, so a missing value counts as non-vip.
	 */
	private int vip;// 1表示是vip 0表示不是vip
	private int flag_trail_vip = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// mData must exist before onCreateView builds the adapter that reads it; the list request
		// is also started here, before initView has created the views its reply handlers use.
		initData();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The sliding menu gets touch mode 2 while this list is shown, and onDestroy sets it back
		// to 1; the cast assumes the host is MainActivity.
		MainActivity.isSOS = true;
		view = inflater.inflate(R.layout.fragment_sos_list, container, false);
		initView();
		MainActivity c = (MainActivity) getActivity();
		c.getSlidingMenu().setTouchModeAbove(2);
		return view;
	}

	private void showFlagTrailVip() {
		// Reads FLAG_TRAIL_VIP_KEY_FIRST from the arguments, leaving 0 when there are none.
		Bundle arguments = getArguments();
		int first = 0;
		if (arguments != null) {
			first = getArguments().getInt("FLAG_TRAIL_VIP_KEY_FIRST");
		}
		flag_trail_vip = 0;
		if (flag_trail_vip == 1) {
			if (first == 1) {// 第一次进
            }
		}

	}

	private void initData() {
		mData = new ArrayList<EntitySosContact>();
		searchDataFromServer();
	}

	private void searchDataFromServer() {
		// The local user id is the only parameter; the reply comes back tagged with
		// REQUEST_CODE_SEARCH_GUARDIAN_SOS.
		Map<String, String> map = NetWorkAccessTools.getParameterMap(new String[] {"userID" }, UserInformationUtils.getUserIDLocal(getActivity()));
		System.out.println("--->> userId" + UserInformationUtils.getUserIDLocal(getActivity()));
		NetWorkAccessTools.initNetWorkAccessTools(getActivity()).getRequest(
				HttpUtil.getURLWithActionNameRead("getSosContact.do"), map,
				REQUEST_CODE_SEARCH_GUARDIAN_SOS, Fragment_SOS_list.this);
	}

	// 获取已经存储在pre中的数据,只存前三个
	private void getSharePre() {
		System.out.println("--->>从Pre获取数据");
		// The default "" marks an empty slot: its toString is empty, so the slot is skipped, while
		// any other stored value is cast to EntitySosContact and appended in slot order.
		Object obj_number_one = PrefUtils2SaveObj.getObject(getActivity(),
				USER_SOS_ONE, "");
		Object obj_number_two = PrefUtils2SaveObj.getObject(getActivity(),
				USER_SOS_TWO, "");
		Object obj_number_three = PrefUtils2SaveObj.getObject(getActivity(),
				USER_SOS_THREE, "");

		if (!TextUtils.isEmpty(obj_number_one.toString())) {
			EntitySosContact entity = (EntitySosContact) obj_number_one;
			mData.add(entity);
			System.out.println("--->>Pre中的数据" + entity.toString());
		}
		if (!TextUtils.isEmpty(obj_number_two.toString())) {
			EntitySosContact entity = (EntitySosContact) obj_number_two;
			mData.add(entity);
		}
		if (!TextUtils.isEmpty(obj_number_three.toString())) {
			EntitySosContact entity = (EntitySosContact) obj_number_three;
			mData.add(entity);
		}
		System.out.println("--->> number1"
				+ PrefUtils.getString(getActivity(), USER_INFO_SOS_PREFIX1, "")
				+ PrefUtils.getString(getActivity(), USER_INFO_SOS_NUMBER1, ""));

		System.out.println("--->> number2"
				+ PrefUtils.getString(getActivity(), USER_INFO_SOS_PREFIX1, "")
				+ PrefUtils.getString(getActivity(), USER_INFO_SOS_NUMBER2, ""));
		System.out.println("--->> number3"
				+ PrefUtils.getString(getActivity(), USER_INFO_SOS_NUMBER3, ""));

	}

	private void initView() {
		listView = (ListView) view.findViewById(R.id.lv_contact);
		tv_addNumber_avaiable = (TextView) view
				.findViewById(R.id.tv_addNumber_avaiable);
		iv_addContact = (ImageView) view.findViewById(R.id.iv_addContact);
		iv_addContact.setOnClickListener(this);

		// The adapter reads mData itself rather than a copy, so later edits to the list show once
		// notifyDataSetChanged is called.
		adapter = new MyAdater(getActivity());
		listView.setAdapter(adapter);

		tv_sos_vip = (TextView) view.findViewById(R.id.tv_sos_vip);

		SpannableStringBuilder tv_privacy_sb = TextViewUtil.setSOS_SpanString(
				getActivity(), getString(R.string.sos_vip_message1),
				getString(R.string.sos_vip_message2),
				getString(R.string.sos_vip_message3));
		tv_sos_vip.setText(tv_privacy_sb);

		tv_sos_upgrade = (TextView) view.findViewById(R.id.tv_sos_upgrade);
		tv_sos_upgrade.setOnClickListener(this);

		// A non-vip sees the upgrade prompt and starts with the add button disabled.
		vip = PrefUtils.getInt(getActivity(),
				"VIP_HELO_WORLD_ACCOUNT", 0);
		Log.d("sqs", "SOS从sp取出vip为:" + vip);
		if (vip == 0) {
			showVipView();
		} else {
			hideVipView();
			showFlagTrailVip();
		}
	}

	private void showVipView() {
		tv_sos_vip.setVisibility(View.VISIBLE);
		tv_sos_upgrade.setVisibility(View.VISIBLE);
		tv_sos_upgrade.setEnabled(true);
		// howManyAdd re-enables the add button for a non-vip who has no contacts yet, so this is
		// only the state until the list loads.
		iv_addContact.setEnabled(false);
	}

	private void hideVipView() {
		// INVISIBLE keeps the prompt's space in the layout.
		tv_sos_vip.setVisibility(View.INVISIBLE);
		tv_sos_upgrade.setVisibility(View.INVISIBLE);
		tv_sos_upgrade.setEnabled(false);
		iv_addContact.setEnabled(true);
	}

	/**
	 * Holds one row's views so a recycled row is rebound without repeating findViewById; getView
	 * stores it as the row's tag.
	 */
	public final class ViewHolder {
		public LinearLayout ll_item_sos_vip;
		public ImageView iv_iconContact;
		public ImageView iv_editContact;
		public ImageView iv_deleteContact;
		public TextView tv_name;
		public TextView tv_number;
		public TextView tv_email;
		public ImageView iv_iconsome_one;
	}

	private void showDialogConfirm(final EntitySosContact entity,
			final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.dialog_sos_message);
		builder.setTitle(R.string.dialog_sos_title);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The chosen contact is remembered so the delete reply can remove it from
						// mData.
						deleteEntitySosContact = entity;
						Map<String, String> map = NetWorkAccessTools
								.getParameterMap(
										new String[] {"sosContactId" },
										entity.getContactId());
						NetWorkAccessTools
								.initNetWorkAccessTools(getActivity())
								.getRequest(
										HttpUtil.getURLWithActionNameWrite("delSosContact.do"),
										map, REQUEST_CODE_DELETE_GUARDIAN_SOS,
										Fragment_SOS_list.this);

						// 删除后对sp里的数据进行覆盖
						switch (position) {
						case 0:
							PrefUtils2SaveObj.setObject(getActivity(),
									USER_SOS_ONE, "");
							PrefUtils.setString(getActivity(),
									USER_INFO_SOS_NUMBER1, "");
							PrefUtils.setString(getActivity(),
									USER_INFO_SOS_PREFIX1, "");
							break;
						case 1:
							PrefUtils2SaveObj.setObject(getActivity(),
									USER_SOS_TWO, "");
							PrefUtils.setString(getActivity(),
									USER_INFO_SOS_NUMBER2, "");
							PrefUtils.setString(getActivity(),
									USER_INFO_SOS_PREFIX2, "");
							break;
						case 2:
							PrefUtils2SaveObj.setObject(getActivity(),
									USER_SOS_THREE, "");
							PrefUtils.setString(getActivity(),
									USER_INFO_SOS_NUMBER3, "");
							PrefUtils.setString(getActivity(),
									USER_INFO_SOS_PREFIX3, "");
							break;
						}

					}

				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					// AlertDialog closes itself after a button press, so cancelling needs no code.
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	class MyAdater extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		public MyAdater(Context context) {
			mLayoutInflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			// Count and items are read from mData at call time, and the row position serves as the
			// id.
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mLayoutInflater.inflate(
						R.layout.fragment_sos_list_item, null);

				holder.ll_item_sos_vip = (LinearLayout) convertView
						.findViewById(R.id.ll_item_sos_vip);
				holder.iv_iconContact = (ImageView) convertView
						.findViewById(R.id.iv_iconContact);
				holder.iv_editContact = (ImageView) convertView
						.findViewById(R.id.iv_editContact);
				// Applied only when a row is first inflated: for a non-vip, every row but the
				// first gets a grey background and a disabled edit icon, and a recycled row keeps
				// the look it was inflated with.
				if (vip == 0 && position != 0) {
					Log.d("sqs", "vip设置透明度.");
					if (holder.ll_item_sos_vip != null) {
						Log.d("sqs", "ll_item_sos_vip不为空");
					} else {
						Log.d("sqs", "ll_item_sos_vip为空");
					}
					holder.iv_editContact.setEnabled(false);
					holder.ll_item_sos_vip.setBackgroundColor(getResources()
							.getColor(R.color.color_gray_title));
					// Drawable alpha runs from 0 to 255, so 30 leaves the grey at about 12 percent
					// opacity (30 / 255 ≈ 0.12).
					holder.ll_item_sos_vip.getBackground().setAlpha(30);
				}
				
				holder.iv_deleteContact = (ImageView) convertView
						.findViewById(R.id.iv_deleteContact);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_number = (TextView) convertView
						.findViewById(R.id.tv_number);
				holder.tv_email = (TextView) convertView
						.findViewById(R.id.tv_email);
				holder.iv_iconsome_one = (ImageView) convertView
						.findViewById(R.id.iv_iconsome_one);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_email.setText(mData.get(position).getEmail());

			if (mData.get(position).getName() != null
					&& !"".equals(mData.get(position).getName())) {
				// Names pass through MyUtil.unicodeToUtf8; a null or empty name clears the text so
				// a recycled row shows no old name.
				String unicodeToUtf8_name = MyUtil.unicodeToUtf8(mData
						.get(position).getName());
				holder.tv_name.setText(unicodeToUtf8_name);
			} else {
				holder.tv_name.setText("");
			}
			// Prefix and number are joined without a separator, so prefix "86" and number "123"
			// show as "86123"; a null part prints as "null".
			holder.tv_number.setText(mData.get(position).getPrefix()
					+ mData.get(position).getNumber());

			// Only "0" and "1" change the icon; any other value, including an isHelo the server
			// did not send, leaves whatever visibility the row already had.
			if ("0".equals(mData.get(position).getIsHelo())) {
				holder.iv_iconsome_one.setVisibility(View.INVISIBLE);
			} else if ("1".equals(mData.get(position).getIsHelo())) {
				holder.iv_iconsome_one.setVisibility(View.VISIBLE);
			}

			// Listeners are set on every bind so they capture this position, not the one a
			// recycled row was inflated for.
			holder.iv_deleteContact.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialogConfirm(mData.get(position), position);

				}
			});

			holder.iv_editContact.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Edit hands the contact to MainActivity before switching, while changeToAdd
					// hands over null.
					MainActivity.isSos2 = true;
					Fragment_SOS_add fragment_SOS_add = new Fragment_SOS_add();

					MainActivity fca = (MainActivity) getActivity();
					fca.setSos_date(mData.get(position));
					fca.switchConent(fragment_SOS_add, false);
				}
			});
			return convertView;
		}
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_addContact:
			// Three is the most the list accepts; a disabled button delivers no clicks, so a
			// non-vip reaches here only after howManyAdd has enabled it.
			if (mData.size() == 3) {
				// 提示已经加满
				Toast.makeText(getActivity(),
						getString(R.string.sos_new_toast9),
						Toast.LENGTH_SHORT).show();
			} else {
				changeToAdd();
				System.out.println("--->>点击了增加人员");
			}

			break;
		case R.id.tv_sos_upgrade:
			// Opens the store page in whichever app handles ACTION_VIEW for this URI.
			Uri uri = Uri.parse("https://my.vendor.example/store");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		}
	}

	private void changeToAdd() {
		// Does nothing when the host is not MainActivity.
		if (getActivity() instanceof MainActivity) {
			MainActivity fca = (MainActivity) getActivity();
			MainActivity.isSos2 = true;
			fca.setSos_date(null);
			Fragment_SOS_add fragment_SOS_add = new Fragment_SOS_add();
			fca.switchConent(fragment_SOS_add, false);
		}
	}

	@Override
	public void onRequestStart(int requestCode) {
		if (getActivity() != null) {
			// Shows a non-cancelable progress dialog kept in pd until onRequestFinish dismisses
			// it; skipped when the fragment has no activity.
			pd = new ProgressDialog(getActivity());
			pd.setTitle(getString(R.string.loading));
			pd.setMessage(getString(R.string.text_text_dialog_registration));
			pd.setCancelable(false);
			pd.setIndeterminate(true);//不准备确定信息有多少  
			pd.show();
		}
		Log.d("sqs", "SOS联系人list网络访问开始");
	}

	@Override
	public void onRequestLoading(int requestCode, long current, long count) {

	}

	@Override
	public void onRequestSuccess(JSONObject response, int requestCode) {
		// Starts at -1 so a missing or non-integer statusCode is handled as a failure.
		int retCode = -1;
		switch (requestCode) {
		case REQUEST_CODE_DELETE_GUARDIAN_SOS:
			try {
				retCode = response.getInt("statusCode");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (retCode == 1) {
				Toast.makeText(getActivity(),
						R.string.guardian_sos_delete, Toast.LENGTH_SHORT)
						.show();
				// List.remove matches by equals, here the object the dialog took from mData.
				mData.remove(deleteEntitySosContact);
				adapter.notifyDataSetChanged();

				// 对删除后的联系人数目进行判断
				int sosNumber = mData.size();
				howManyAdd(sosNumber);

			// Reloading replaces mData with the server's list and rewrites every preference slot.
			searchDataFromServer();
			
			} else {
				// The list is unchanged here, so this restores the slot the dialog cleared.
				saveInPre(mData);
			}
			break;
		case REQUEST_CODE_SEARCH_GUARDIAN_SOS:
			try {
				retCode = response.getInt("statusCode");
				Log.d("sqs", "SOS联系人list访问成功" + response.toString());
			} catch (Exception e1) {
			}
			if (retCode == 1) {

				// Rows go into a separate list and replace mData only after every row has parsed.
				List<EntitySosContact> loaded = new ArrayList<EntitySosContact>();
				try {
					JSONArray jsonArray = response.getJSONArray("info");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						EntitySosContact entityJosn = new EntitySosContact();
						// Every key except isHelo is read with getString, so one missing key
						// throws and ends the loop. That skips saveInPre and notifyDataSetChanged,
						// while mData keeps its previous rows.
						entityJosn.setContactId(jsonObject.getString("id"));
						entityJosn.setName(jsonObject.getString("sosUserName"));
						entityJosn.setNumber(jsonObject
								.getString("sosPhoneNumber"));
						entityJosn.setPrefix(jsonObject.getString("prefix"));
						entityJosn.setEmail(jsonObject.getString("email"));
						entityJosn.setCountry(jsonObject.getString("country"));
						// isHelo is optional; when it is absent the contact's isHelo is left
						// unset.
						try {
							entityJosn.setIsHelo(jsonObject
									.getString("isHelo"));
						} catch (Exception e) {
						}

						loaded.add(entityJosn);
						System.out.println("--->>\n" + entityJosn.toString());
						
					}
					mData.clear();
					mData.addAll(loaded);
					saveInPre(mData);
					adapter.notifyDataSetChanged();

					int sosNumber = mData.size();
					howManyAdd(sosNumber);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else{
				// A status other than 1 keeps the previous rows and only refreshes the add
				// counter.
				int sosNumber = mData.size();
				howManyAdd(sosNumber);
			}

			break;
		case RESQUEST_SOS:
			try {
				// Reply to sendSosRequestToServer; status 1 is only logged.
				retCode = response.getInt("statusCode");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (retCode == 1) {
				System.out.println("--->>SOS警报发送成功");
			}
			break;
		}
	}

	// 在请求结束后将前3个联系人信息同时更新到pre中
	private void saveInPre(List<EntitySosContact> mData) {
		// The parameter shadows the field of the same name. A non-vip keeps only the first
		// contact, in slot one, and slots two and three are cleared even when more contacts exist.
		if (vip == 0) {
			if (mData.size() == 0) {
				// 清空数据
				PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_ONE, "");
				PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_TWO, "");
				PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_THREE, "");
				PrefUtils
						.setString(getActivity(), USER_INFO_SOS_NUMBER1, "");
				PrefUtils
						.setString(getActivity(), USER_INFO_SOS_NUMBER2, "");
				PrefUtils
						.setString(getActivity(), USER_INFO_SOS_NUMBER3, "");
				PrefUtils
						.setString(getActivity(), USER_INFO_SOS_PREFIX1, "");
				PrefUtils
						.setString(getActivity(), USER_INFO_SOS_PREFIX2, "");
				PrefUtils
						.setString(getActivity(), USER_INFO_SOS_PREFIX3, "");
			} else if (mData.size() > 0) {
				PrefUtils2SaveObj
						.setObject(getActivity(), USER_SOS_ONE, mData.get(0));
				PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_TWO, "");
				PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_THREE, "");
				PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER1, mData
						.get(0).getNumber());
				PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER2, "");
				PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER3, "");
				PrefUtils.setString(getActivity(), USER_INFO_SOS_PREFIX1,
						mData.get(0).getPrefix());
				PrefUtils.setString(getActivity(), USER_INFO_SOS_PREFIX2, "");
				PrefUtils.setString(getActivity(), USER_INFO_SOS_PREFIX3, "");
			}
		} else {
			// A vip gets one slot per contact in order, with the rest cleared; two contacts fill
			// slots one and two and clear three. A size above 3 matches no case and leaves
			// preferences as they were.
			switch (mData.size()) {
			case 0: // 清空数据
				PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_ONE, "");
				PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_TWO, "");
				PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_THREE, "");
				PrefUtils
						.setString(getActivity(), USER_INFO_SOS_NUMBER1, "");
				PrefUtils
						.setString(getActivity(), USER_INFO_SOS_NUMBER2, "");
				PrefUtils
						.setString(getActivity(), USER_INFO_SOS_NUMBER3, "");
				PrefUtils
						.setString(getActivity(), USER_INFO_SOS_PREFIX1, "");
				PrefUtils
						.setString(getActivity(), USER_INFO_SOS_PREFIX2, "");
				PrefUtils
						.setString(getActivity(), USER_INFO_SOS_PREFIX3, "");
				break;
			case 1:
				PrefUtils2SaveObj
						.setObject(getActivity(), USER_SOS_ONE, mData.get(0));
				PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_TWO, "");
				PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_THREE, "");
				PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER1, mData
						.get(0).getNumber());
				PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER2, "");
				PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER3, "");
				PrefUtils.setString(getActivity(), USER_INFO_SOS_PREFIX1,
						mData.get(0).getPrefix());
				PrefUtils.setString(getActivity(), USER_INFO_SOS_PREFIX2, "");
				PrefUtils.setString(getActivity(), USER_INFO_SOS_PREFIX3, "");
				break;
			case 2:
				PrefUtils2SaveObj
						.setObject(getActivity(), USER_SOS_ONE, mData.get(0));
				PrefUtils2SaveObj
						.setObject(getActivity(), USER_SOS_TWO, mData.get(1));
				PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_THREE, "");
				PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER1, mData
						.get(0).getNumber());
				PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER2, mData
						.get(1).getNumber());
				PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER3, "");
				PrefUtils.setString(getActivity(), USER_INFO_SOS_PREFIX1,
						mData.get(0).getPrefix());
				PrefUtils.setString(getActivity(), USER_INFO_SOS_PREFIX2,
						mData.get(1).getPrefix());
				PrefUtils.setString(getActivity(), USER_INFO_SOS_PREFIX3, "");
				break;
			case 3:
				PrefUtils2SaveObj
						.setObject(getActivity(), USER_SOS_ONE, mData.get(0));
				PrefUtils2SaveObj
						.setObject(getActivity(), USER_SOS_TWO, mData.get(1));
				PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_THREE,
						mData.get(2));
				PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER1, mData
						.get(0).getNumber());
				PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER2, mData
						.get(1).getNumber());
				PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER3, mData
						.get(2).getNumber());
				PrefUtils.setString(getActivity(), USER_INFO_SOS_PREFIX1,
						mData.get(0).getPrefix());
				PrefUtils.setString(getActivity(), USER_INFO_SOS_PREFIX2,
						mData.get(1).getPrefix());
				PrefUtils.setString(getActivity(), USER_INFO_SOS_PREFIX3,
						mData.get(2).getPrefix());
				break;
			}
		}
	}

	@Override
	public void onRequestFail(int requestCode) {
		switch (requestCode) {
		case REQUEST_CODE_DELETE_GUARDIAN_SOS:
			// Delete failed: rewriting the slots from the unchanged list undoes the clearing done
			// in the dialog.
			Toast.makeText(getActivity(), R.string.net_work_error_,
					Toast.LENGTH_SHORT).show();
			saveInPre(mData);
			break;
		case REQUEST_CODE_SEARCH_GUARDIAN_SOS:
			Toast.makeText(getActivity(), R.string.net_work_error_,
					Toast.LENGTH_SHORT).show();
			Log.d("sqs", "SOS联系人list访问失败");
			// Sets the counter text from the current mData without touching the add button: a vip
			// with no rows loaded sees 3 - 0 = 3, a non-vip always sees 1, and other vip values
			// leave the text alone.
			int sosNumber = mData.size();
			if (vip==1) {
				tv_addNumber_avaiable.setText(getResources().getString(
						R.string.sos_list_add)
						+ " "
						+ (3 - sosNumber)
						+ " "
						+ getResources().getString(R.string.sos_list_more));
			} else if(vip==0){
				tv_addNumber_avaiable.setText(getResources().getString(
						R.string.sos_list_add)
						+ " 1 "
						+ getResources().getString(R.string.sos_list_more));
				
			}
			
			break;
		}
	}

	/**
	 * Shared by onRequestStart and onRequestFinish; null while no dialog is showing.
	 */
	protected ProgressDialog pd;

	@Override
	public void onRequestFinish() {
		// The null check covers starts that showed no dialog because the fragment had no activity.
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}


	private void sendSosRequestToServer(Context context) {

		// Sends the user id, the fixed HttpUtil.ORIG_TOKEN, the device id and action "get_profile"
		// to sendMail.do, so the reply lands in the RESQUEST_SOS branch.
		Map<String, String> map = NetWorkAccessTools.getParameterMap(

		new String[] { "userID", "token", "deviceid", "action" }, UserInformationUtils.getUserIDLocal(context),
				HttpUtil.ORIG_TOKEN, PhoneUtil.getDeviceID(context), "get_profile");
		NetWorkAccessTools.initNetWorkAccessTools(context).getRequest(
				HttpUtil.getURLWithActionNameRead("sendMail.do"), map,
				RESQUEST_SOS, Fragment_SOS_list.this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MainActivity c = (MainActivity) getActivity();
		// Puts back the touch mode that onCreateView set to 2.
		c.getSlidingMenu().setTouchModeAbove(1);
	}
	// 判断还有多少人可以添加
	private void howManyAdd(int sosNumber) {
		// Updates the counter text and add icon from sosNumber: a vip with 2 contacts sees 3 - 2 =
		// 1 and the normal icon, and with 3 sees 0 and the transparent icon.
		Log.d("sqs", "判断还有多少人可以添加-已经有" + sosNumber + "人");
		if (vip == 1) {
			tv_addNumber_avaiable.setText(getResources().getString(
					R.string.sos_list_add)
					+ " "
					+ (3 - sosNumber)
					+ " "
					+ getResources().getString(R.string.sos_list_more));
			// The button stays enabled at three, so a press reaches the full-list toast in
			// onClick.
			if(sosNumber==3){
				iv_addContact.setImageResource(R.drawable.wecare_add_touming);
			}else{
				iv_addContact.setImageResource(R.drawable.wecare_add);
			}
			
		} else {
			// A non-vip may hold one contact: with any, the counter shows 0 and the button is
			// disabled; with none it shows 1 and the button is enabled.
			if (sosNumber >= 1) {
				tv_addNumber_avaiable.setText(getResources().getString(
						R.string.sos_list_add)
						+ " "
						+ 0
						+ " "
						+ getResources().getString(R.string.sos_list_more));
				iv_addContact.setEnabled(false);
				iv_addContact.setImageResource(R.drawable.wecare_add_touming);
			} else {
				tv_addNumber_avaiable.setText(getResources().getString(
						R.string.sos_list_add)
						+ " "
						+ 1
						+ " "
						+ getResources().getString(R.string.sos_list_more));
				iv_addContact.setEnabled(true);
				iv_addContact.setImageResource(R.drawable.wecare_add);
			}
		}
	}

}

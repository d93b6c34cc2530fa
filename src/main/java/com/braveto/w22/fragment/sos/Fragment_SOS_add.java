/*
 * Shows a form for adding a new SOS contact or editing an existing one, with name, country code,
 * phone number and email. On creation it counts how many contact slots are left, loads the country
 * list from an asset file, and pre-fills the form when MainActivity holds a contact to edit.
 * Submitting validates the fields, then posts a lookup request by phone or email. When that lookup
 * succeeds, its result is stored in the isHelo fields and the add or update request is sent. The
 * isFinish field carries each request's outcome to onRequestFinish, which either returns to the
 * contact list or shows a failure message.
 */
package com.braveto.w22.fragment.sos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.calvotro.w22.R;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.constant.CountrySpinnerItem;
import com.braveto.w22.constant.EntitySosContact;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.MyUtil;
import com.braveto.w22.utils.PhoneUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.UserInformationUtils;
import com.braveto.w22.view.MySpinner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the listener for all three of its own requests, so every callback switches on the
 * request code; the fields below carry state from one request to the next.
 */
public class Fragment_SOS_add extends Fragment implements View.OnClickListener,
		NetWorkAccessTools.RequestTaskListener<JSONObject> {

	private MySpinner sp_country;
	private EditText et_name;
	private TextView tv_prefix;
	private EditText et_phoneNumber;
	private EditText et_Email;
	private TextView tv_country;
	private TextView bt_button;
	private TextView add_phoneContact;
	private View view;
	private TextView tv_availableNumber;
	// 显示可以添加的联系人个数

	private String prefix = "";

	/**
	 * Backs the country spinner; countrySpinnerItems must be filled by initData before initView
	 * builds this adapter.
	 */
	private ArrayAdapter<CountrySpinnerItem> adapterCountry;
	private List<CountrySpinnerItem> countrySpinnerItems;
	private String countryName;
	private static final String USER_INFO_SOS_NUMBER1 = "User_info_sos_number1";
	private static final String USER_INFO_SOS_NUMBER2 = "User_info_sos_number2";
	private static final String USER_INFO_SOS_NUMBER3 = "User_info_sos_number3";
	/**
	 * Null means add mode and non-null means edit mode; onRequestSuccess uses this to choose
	 * between addToServer and updateToServer after the lookup.
	 */
	private EntitySosContact entitySosContact = null;

	// 邮箱
	private static final String Email = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";

	// 电话号
	private static final String Phone = "\\d*";
	/**
	 * Starts at 3, loses one for each stored SOS number in initData, and is then capped to 1 or 0
	 * when vip is 0; it is only shown in the label.
	 */
	private int availableNumber = 0;
	// 联系人的可用值

	private int isFinish = 0;

	/**
	 * 添加联系人
	 */
	private final static int REQUEST_CODE_COMMIT_GUARDIAN_SOS = 291;

	/**
	 * 编辑联系人
	 */
	private final static int REQUEST_CODE_EDIT_GUARDIAN_SOS = 292;

	/**
	 * 是否有对应的手机号
	 */
	private final static int REQUEST_CODE_USERQUREY_GUARDIAN_SOS = 100;
	protected ProgressDialog pd;
	private TextView mAdd_contactItem_sos;

	/**
	 * Both start as "0" and are sent with every add or update; only a successful lookup changes
	 * them, and isHeloIdStr keeps its last non-empty value for later submissions.
	 */
	private String isHeloStr = "0";
	private String isHeloIdStr = "0";
	/**
	 * Read from preferences with default 0; it changes both the slot count and which label string
	 * is shown.
	 */
	private int vip = 0;

	/**
	 * The order matters: initData fills the country list and slot count that initView needs, and
	 * checkSOSdata writes into views that exist only after initView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_sos_add, container, false);
		vip = PrefUtils.getInt(getActivity(), "VIP_HELO_WORLD_ACCOUNT", 0);
		handler = new Handler();
		initData();
		initView();
		checkSOSdata();

		MainActivity context = (MainActivity) getActivity();
		// Changes the sliding menu's touch mode while the form is open; onDestroy sets it back to
		// 1.
		context.getSlidingMenu().setTouchModeAbove(2);// 修改侧滑菜单的触摸模式
		return view;
	}

	/**
	 * Edit mode: copies the stored contact into the fields and relabels the button. The prefix
	 * text is set directly, so the spinner selection is not moved to match it.
	 */
	private void checkSOSdata() {
		// 联系人对象有内容表示是从详情界面过来想要修改联系人资料
		MainActivity mainActivity = (MainActivity) getActivity();
		entitySosContact = mainActivity.getSos_date();
		if (entitySosContact != null) {
			EntitySosContact entitySosContact = mainActivity.getSos_date();
			String unicodeToUtf8_name = MyUtil.unicodeToUtf8(entitySosContact.getName());

			et_name.setText(unicodeToUtf8_name);
			et_Email.setText(entitySosContact.getEmail());
			et_phoneNumber.setText(entitySosContact.getNumber());
			tv_prefix.setText(entitySosContact.getPrefix());
			tv_country.setText(entitySosContact.getCountry());
			bt_button.setText(R.string.sos_editUser);
			System.out.println("--->>" + entitySosContact.toString());
		}
	}

	// 初始化控件
	private void initView() {

		tv_availableNumber = (TextView) view.findViewById(R.id.tv_availableNumber);

		// 可以添加的联系人的个数，刚开始有3个。
		if (vip == 0) {
			// The number is followed by a vip-dependent string resource.
			tv_availableNumber.setText(availableNumber + " " + getResources().getString(R.string.sos_vip_add_available));
		} else {
			tv_availableNumber.setText(availableNumber + " " + getResources().getString(R.string.sos_add_available));
		}

		mAdd_contactItem_sos = (TextView) view.findViewById(R.id.add_contactItem_sos);
		mAdd_contactItem_sos.setOnClickListener(this);

		sp_country = (MySpinner) view.findViewById(R.id.sp_country);
		et_name = (EditText) view.findViewById(R.id.et_name);
		tv_prefix = (TextView) view.findViewById(R.id.tv_prefix);
		et_phoneNumber = (EditText) view.findViewById(R.id.et_phoneNumber);
		et_Email = (EditText) view.findViewById(R.id.et_Email);
		tv_country = (TextView) view.findViewById(R.id.tv_country);
		bt_button = (TextView) view.findViewById(R.id.bt_button);
		add_phoneContact = (TextView) view.findViewById(R.id.add_phoneContact);

		adapterCountry = new ArrayAdapter<CountrySpinnerItem>(getActivity(), R.layout.spinner_item, countrySpinnerItems);
		adapterCountry.setDropDownViewResource(R.layout.spinner_item_dropdown);

		sp_country.setAdapter(adapterCountry);
		// Any selection after the first updates prefix, the country label and, for codes that
		// start with "00", the shown prefix.
		sp_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int pos, long id) {
				// The first callback with pos 0 while position is still 0 only bumps position.
				// This skips the initial selection the spinner reports, so an empty form does not
				// get the first country filled in.
				if (pos == 0 && position == 0) {
					position++;
				} else {
					prefix = ((CountrySpinnerItem) sp_country.getSelectedItem()).getCode();

					countryName = ((CountrySpinnerItem) sp_country.getSelectedItem()).getName();
					tv_country.setText(countryName);
					// 判断prefix的值是不是-1如果不时判断是不是00开头，如果是-1或者不是00开头，则不进入if。
					if (!prefix.equals("-1") && prefix.substring(0, 2).equals("00")) {
						// Example: code "0044" becomes "+44" in both prefix and tv_prefix. A code
						// of "-1" or one not starting with "00" updates the country name only.
						prefix = "+" + prefix.substring(2);
						tv_prefix.setText(prefix);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 添加按钮
		bt_button.setOnClickListener(this);
		// 添加手机联系人
		add_phoneContact.setOnClickListener(this);
	}

	/**
	 * Counter the spinner listener uses to skip its first callback; initData resets it to 0.
	 */
	private int position;

	// 初始化数据
	private void initData() {

		// Each non-empty stored number uses one of the three slots.
		String string1 = PrefUtils.getString(getActivity(), USER_INFO_SOS_NUMBER1, "");
		String string2 = PrefUtils.getString(getActivity(), USER_INFO_SOS_NUMBER2, "");
		String string3 = PrefUtils.getString(getActivity(), USER_INFO_SOS_NUMBER3, "");

		availableNumber = 3;// 当前可用的联系人

		if (!TextUtils.isEmpty(string1)) {
			availableNumber--;
		}

		if (!TextUtils.isEmpty(string2)) {
			availableNumber--;
		}

		if (!TextUtils.isEmpty(string3)) {
			availableNumber--;
		}

		// Example for vip 0: with no stored numbers, 3 becomes 1; with one stored number, 2
		// becomes 0. For other vip values the plain count is kept, so one stored number leaves 2.
		if (vip == 0) {
			if (availableNumber == 3) {
				availableNumber = 1;
			} else {
				availableNumber = 0;
			}
		}

		position = 0;
		countrySpinnerItems = new ArrayList<CountrySpinnerItem>();

		// 读取本地文件
		try (InputStream in = getActivity().getAssets().open("PrefissIntern.txt")) {
			BufferedReader re = new BufferedReader(new InputStreamReader(in));
			String temp;
			// Each asset line is split on ";" and kept only if it gives exactly two fields,
			// trimmed; other lines are skipped. A read error is printed, and the list keeps
			// whatever lines were read before it.
			while ((temp = re.readLine()) != null) {
				String[] tempArr = temp.split(";");
				if (tempArr.length == 2) {
					countrySpinnerItems.add(new CountrySpinnerItem(tempArr[0].trim(), tempArr[1].trim()));
				}

			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_contactItem_sos:

			Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			// The picker result comes back to onActivityResult under this request code.
			startActivityForResult(contactPickerIntent, FromContactList);

			break;

		// Checks run in order: email format (only if an email is entered), country prefix when a
		// phone number is entered, non-empty name, then phone validity. The first check that fails
		// shows a toast and stops.
		case R.id.bt_button: // 信息通过校验，对服务器数据进行提交或更换。

			// 1设了Email但是Email不符合规则
			if (!TextUtils.isEmpty(et_Email.getText().toString().trim()) && !checkEmail()) {
				Toast.makeText(getActivity(), R.string.sos_wrong_email, Toast.LENGTH_SHORT).show();
				return;
			} else {
				// A shown prefix (always in "+" form when set by the spinner or lookcountry)
				// overwrites the prefix field, so the lookup sends the same prefix the user sees.
				if (!TextUtils.isEmpty(tv_prefix.getText().toString())) {
					prefix = tv_prefix.getText().toString();
				} else {
					// 2填了PhoneNmuber但是前缀号码未选择
					if (!TextUtils.isEmpty(et_phoneNumber.getText().toString().trim())
							&& TextUtils.isEmpty(tv_prefix.getText().toString())) {
						Toast.makeText(getActivity(), R.string.sos_wrong_country, Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}

			// 3名字为空时
			if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
				Toast.makeText(getActivity(), R.string.sos_wrong_name, Toast.LENGTH_SHORT).show();
				return;
			}

			// phoneStringnumber 组合号码

			if (!TextUtils.isEmpty(et_phoneNumber.getText().toString().trim())
					&& !TextUtils.isEmpty(tv_prefix.getText().toString())) {

				// Example: "+44" and "7911123456" give "+447911123456". With an empty default
				// region the parser can only read the country from this leading "+" form; a failed
				// parse leaves phoneNumber null and leads to the invalid-number toast.
				String phoneStringnumber = tv_prefix.getText().toString()
						+ et_phoneNumber.getText().toString().trim();

				PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
				Phonenumber.PhoneNumber phoneNumber = null;// 号码
				try {
					phoneNumber = phoneUtil.parse(phoneStringnumber, "");

				} catch (Exception e) {
					System.err.println("NumberParseException was thrown: " + e.toString());
				}

				// 号码无法解析或不是有效号码时提示
				if (phoneNumber == null || !phoneUtil.isValidNumber(phoneNumber)) {
					Toast.makeText(getActivity(), R.string.valid_sos_contact_number, Toast.LENGTH_SHORT).show();
					return;
				}
			}

			// 以上都通过后，先走搜索用户接口，再走添加到服务器接口
			// 判断手机，和邮箱的哪一个不为空。

			if (!TextUtils.isEmpty(et_phoneNumber.getText().toString().trim())) {
				// Phone takes priority over email. The lookup sends the prefix field with the
				// number text.
				serchFrendByPhoneOrEmail(et_phoneNumber.getText().toString(), REQUEST_CODE_USERQUREY_GUARDIAN_SOS);

			} else if (TextUtils.isEmpty(et_phoneNumber.getText().toString().trim())
					&& !TextUtils.isEmpty(et_Email.getText().toString().trim())) {
				// 100 + 100 = 200 selects the email branch of serchFrendByPhoneOrEmail; the reply
				// still arrives under REQUEST_CODE_USERQUREY_GUARDIAN_SOS.
				serchFrendByPhoneOrEmail(et_Email.getText().toString(), REQUEST_CODE_USERQUREY_GUARDIAN_SOS + 100);

			} else if (TextUtils.isEmpty(et_phoneNumber.getText().toString().trim())
					&& TextUtils.isEmpty(et_Email.getText().toString().trim())) {
				// 使用soshelo时。手机号码和EMAIL最少填一项。
				Toast.makeText(getActivity(), R.string.sos_must_phone_or_email, Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		}
	}

	// 号码是否来自联系人选择
	boolean isContactPickerNumber = false;
	/**
	 * Request code for the system contact picker started from add_contactItem_sos.
	 */
	private final static int FromContactList = 1021;// 从本地联系人选择

	// 接收结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case FromContactList:// 从本地联系人选择
			// Only results that carry an Intent are handled; the result code itself is not
			// checked.
			if (data != null) {
				showContactsPicker(data);
			}
			break;

		}

	}

	/**
	 * Fills the phone and name fields from the picked contact. The whole lookup is wrapped in a
	 * try block, so any error is logged and the cursor is still closed.
	 */
	private void showContactsPicker(Intent data) {

		Cursor c = null;
		try {
			Uri result = data.getData();
			// Looks up the phone row whose _id is the last segment of the returned URI.
			c = getActivity().getContentResolver()
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "_id=?",
							new String[] { result.getLastPathSegment() }, null);
			if (c.getCount() >= 1) {
				if (c.moveToFirst()) {
					String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
					try {

						// Numbers without a "+" are read in the device locale's country.
						Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(number,
								Locale.getDefault().getCountry());

						if (phoneNumberUtil.isValidNumber(phoneNumber)) {
							isContactPickerNumber = true;
							// Example: "+44 7911 123456" puts 7911123456 in the field and gives
							// country code 44.
							et_phoneNumber.setText("" + phoneNumber.getNationalNumber());
							int countrycode = phoneNumber.getCountryCode();
							// "00" + 44 gives "0044", the code format used by the asset list.
							// lookcountry is posted to the handler to run on a later pass of the
							// main thread instead of inline.
							final String cc = "00" + countrycode;
							// 需要延时
							handler.post(new Runnable() {

								@Override
								public void run() {
									lookcountry(cc);
								}
							});

						} else {

							isContactPickerNumber = true;
							isContactPickerNumber = true;
							// A number that parses but is not valid keeps only its dialable
							// characters, and the country and prefix are left as they were.
							String formattedNumber = PhoneNumberUtils.stripSeparators(number);
							et_phoneNumber.setText(formattedNumber);

						}
					} catch (Exception e) {
						// Same fallback when parsing throws.
						isContactPickerNumber = true;
						String formattedNumber = PhoneNumberUtils.stripSeparators(number);
						et_phoneNumber.setText(formattedNumber);
					}

					// The name is filled in whichever branch the number took.
					String name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					et_name.setText(name);
				}
			}
		} catch (Exception e) {
			LoggingManager.getInstance().log(e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}

	}

	/**
	 * Created in onCreateView, so it exists before any picker result arrives.
	 */
	Handler handler;

	/**
	 * Linear scan for the first item whose code equals cc exactly. With no match, the country and
	 * prefix stay unchanged.
	 */
	private void lookcountry(String cc) {
		for (int i = 0; i < countrySpinnerItems.size(); i++) {
			CountrySpinnerItem countrySpinnerItem = countrySpinnerItems.get(i);
			if (countrySpinnerItem.getCode().equals(cc)) {
				tv_country.setText(countrySpinnerItem.getName());
				prefix = countrySpinnerItem.getCode();
				// The prefix field keeps the "00" form here while tv_prefix shows "+44"; onClick
				// later reloads prefix from tv_prefix.
				if (!prefix.equals("-1") && prefix.substring(0, 2).equals("00")) {
					tv_prefix.setText("+" + prefix.substring(2));
				}
				break;
			}
		}
	}

	// 判断邮箱
	private boolean checkEmail() {
		String str = et_Email.getText().toString().trim();

		String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

		Pattern pattern2 = Pattern.compile(regex);

		Matcher matcher2 = pattern2.matcher(str);
		System.out.println("--->>邮箱是否正确 : " + matcher2.matches());
		return matcher2.matches();

	}

	// 判断电话
	private boolean checkPhone() {
		String str = et_phoneNumber.getText().toString().trim();
		String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern pattern2 = Pattern.compile(regex);
		Matcher matcher2 = pattern2.matcher(str);
		System.out.println("--->>电话号码是否正确 : " + matcher2.matches());
		return matcher2.matches();
	}

	// 添加联系人到服务器
	private void addToServer() {
		// 拼装信息,向服务器提交联系人
		EntitySosContact entity = new EntitySosContact();
		// Builds the request from the current field values rather than from the loaded contact.
		entity.setCountry(tv_country.getText().toString());
		entity.setEmail(et_Email.getText().toString().trim());
		entity.setName(et_name.getText().toString().trim());
		entity.setNumber(et_phoneNumber.getText().toString().trim());
		entity.setPrefix(tv_prefix.getText().toString());

		System.out.println("--->> 发给服务器的信息是 " + entity.toString());
		System.out.println("--->>myId" + UserInformationUtils.getUserIDLocal(getActivity()));

		Map<String, String> params = null;
		// Values are listed in the same order as the key array, with isHeloStr and isHeloIdStr
		// taken from the last lookup.
		params = NetWorkAccessTools.getParameterMap(
				new String[] { "userID", "sosUserName", "prefix", "sosPhoneNumber", "country", "email", "isHelo",
						"userIDHelo" },
				UserInformationUtils.getUserIDLocal(getActivity()), entity.getName().trim(), entity.getPrefix(),
				entity.getNumber(), entity.getCountry(), entity.getEmail().trim(), isHeloStr, isHeloIdStr);

		// The reply comes back under REQUEST_CODE_COMMIT_GUARDIAN_SOS, where statusCode 1 marks
		// success.
		NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(
				HttpUtil.getURLWithActionNameWrite("addSosContact.do"), params, null,
				REQUEST_CODE_COMMIT_GUARDIAN_SOS, this);

	}

	// 编辑联系人到服务器
	private void updateToServer() {
		// 拼装信息,向服务器提交联系人
		EntitySosContact entity = new EntitySosContact();
		// Same field snapshot as addToServer; only the action name, the request code and the extra
		// contact id differ.
		entity.setCountry(tv_country.getText().toString());
		entity.setEmail(et_Email.getText().toString().trim());
		entity.setName(et_name.getText().toString().trim());
		entity.setNumber(et_phoneNumber.getText().toString().trim());
		entity.setPrefix(tv_prefix.getText().toString());

		System.out.println("--->> 编辑了新的信息" + entity.toString());

		Map<String, String> params = null;
		// sosContactId comes from the contact loaded in checkSOSdata, which is non-null on this
		// path.
		params = NetWorkAccessTools.getParameterMap(
				new String[] { "userID", "sosContactId", "sosUserName", "prefix", "sosPhoneNumber", "country", "email",
						"isHelo", "userIDHelo" },
				UserInformationUtils.getUserIDLocal(getActivity()), entitySosContact.getContactId(),
				entity.getName().trim(), entity.getPrefix(), entity.getNumber(), entity.getCountry(),
				entity.getEmail().trim(), isHeloStr, isHeloIdStr);
		System.out.println("--->>contactId" + entity.getContactId());
		NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(
				HttpUtil.getURLWithActionNameWrite("updateSosContact.do"), params, null,
				REQUEST_CODE_EDIT_GUARDIAN_SOS, this);
	}

	/**
	 * Any open dialog is dismissed first, so the lookup followed by the add or update request does
	 * not stack two dialogs. The dialog cannot be cancelled by the user.
	 */
	@Override
	public void onRequestStart(int requestCode) {
		if (pd != null) {
			pd.dismiss();
		}
		pd = new ProgressDialog(getActivity());
		pd.setTitle(this.getString(R.string.loading));
		pd.setMessage(this.getString(R.string.text_text_dialog_registration));
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
	}

	@Override
	public void onRequestLoading(int requestCode, long current, long count) {

	}

	/**
	 * Only the add and edit replies can set isFinish to 1. Any statusCode other than 1, including
	 * a missing one (left at -1), keeps it at 0.
	 */
	@Override
	public void onRequestSuccess(JSONObject t, int requestCode) {
		switch (requestCode) {
		case REQUEST_CODE_COMMIT_GUARDIAN_SOS:
			Log.d("sqs", "33333333333333333333333333");
			Log.d("sqs", "==== 成功jsonSOS:" + t.toString());
			int retCode = -1;
			isFinish = 0;
			try {
				retCode = t.getInt("statusCode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (retCode == 1) {
				Toast.makeText(getActivity(), R.string.guardian_sos_success_, Toast.LENGTH_SHORT).show();
				isFinish = 1;
			}
			break;
		case REQUEST_CODE_EDIT_GUARDIAN_SOS:
			Log.d("sqs", "22222222222222");
			Log.d("sqs", "==== 成功jsonSOS:" + t.toString());
			retCode = -1;
			isFinish = 0;
			try {
				retCode = t.getInt("statusCode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (retCode == 1) {
				Toast.makeText(getActivity(), R.string.guardian_sos_edit_success, Toast.LENGTH_SHORT).show();
				isFinish = 1;
			}
			break;
		case REQUEST_CODE_USERQUREY_GUARDIAN_SOS:
			Log.d("sqs", "111111111111111111111111111111");
			Log.d("sqs", "==== 成功jsonSOS:" + t.toString());
			// A value of 2 marks a lookup reply, so onRequestFinish neither leaves the form nor
			// reports a failure; the add or update request sent below reports the outcome.
			isFinish = 2;
			int success = 0;
			try {
				success = t.getInt("success");
				if (success == 1) {
					isHeloStr = "1";
				} else {
					isHeloStr = "0";
				}

				// getString throws when "UserIDHelo" is absent, so the catch is reached and
				// isHeloIdStr keeps its previous value. A missing "success" key jumps to the catch
				// before this line.
				if (t.getString("UserIDHelo") != null && t.getString("UserIDHelo").length() != 0) {
					isHeloIdStr = t.getString("UserIDHelo");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 查询完毕后，开始增加或修改联系人。
			if (entitySosContact == null) {
				// This runs even after a JSON error in the lookup reply, using whatever isHelo
				// values are set.
				addToServer();
			} else {
				updateToServer();
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestFail(int requestCode) {
		// Any failure resets isFinish to 0, so onRequestFinish then shows the save-failure toast.
		isFinish = 0;
		switch (requestCode) {
		case REQUEST_CODE_COMMIT_GUARDIAN_SOS:
			Log.d("sqs", "====COMMIT失败！" + requestCode);
			Toast.makeText(getActivity(), R.string.net_work_error_, Toast.LENGTH_SHORT).show();
			break;
		case REQUEST_CODE_EDIT_GUARDIAN_SOS:
			Log.d("sqs", "====EDIT失败！" + requestCode);
			break;
		case REQUEST_CODE_USERQUREY_GUARDIAN_SOS:
			Log.d("sqs", "====USERQUREY失败！" + requestCode);
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the isFinish states: 1 returns to the contact list, 0 shows the failure toast, and 2
	 * (lookup done) only logs. The progress dialog is closed in every case.
	 */
	@Override
	public void onRequestFinish() {

		Log.d("sqs", "isFinish=" + isFinish);

		// 关闭进度条
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}

		// 相当于回退。
		if (isFinish == 1) {
			MainActivity mainActivity = (MainActivity) getActivity();
			MainActivity.isSos2 = false;
			mainActivity.switchConent(new Fragment_SOS_list(), false);
		} else if (isFinish == 0) {// 保存失败
			Toast.makeText(getActivity(), R.string.sos_add_fail, Toast.LENGTH_LONG).show();
		} else {
			Log.d("sqs", "isFinish=2?" + isFinish);
		}
	}

	/**
	 * Sets back the touch mode that onCreateView changed to 2.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 退回再设置横向可滑出
		MainActivity context = (MainActivity) getActivity();
		context.getSlidingMenu().setTouchModeAbove(1);// 恢复侧滑菜单的触摸模式
	}

	/**
	 * 通过电话号码或者邮箱搜索是否有注册的好友
	 * 
	 *            EMAIL PHONE都使用这一个方法 flag=100使用电话号码搜索时 flag=200使用邮箱搜索时
	 */
	private void serchFrendByPhoneOrEmail(String phoneOrEmail, int flag) {

		// Only flags 100 (phone, with the current prefix) and 200 (email) send a request; any
		// other value sends nothing. Both branches post to the same endpoint under the same
		// request code.
		if (flag == 100) {// 使用电话号码搜索时
			Map<String, String> params = NetWorkAccessTools.getParameterMap(
					new String[] { "key_check", "deviceid", "prefix", "number", "action" },
					HttpUtil.getOrigKeyCheck(getActivity()), PhoneUtil.getDeviceID(getActivity()), prefix,
					phoneOrEmail, "we-care");

			NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(
					HttpUtil.getAccountURL("registrationhelo.php"), params, null, REQUEST_CODE_USERQUREY_GUARDIAN_SOS,
					this);
		} else if (flag == 200) {// 使用邮箱搜索时
			Map<String, String> params = NetWorkAccessTools.getParameterMap(
					new String[] { "key_check", "deviceid", "email", "action" },
					HttpUtil.getOrigKeyCheck(getActivity()), PhoneUtil.getDeviceID(getActivity()), phoneOrEmail,
					"we-care");

			NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(
					HttpUtil.getAccountURL("registrationhelo.php"), params, null, REQUEST_CODE_USERQUREY_GUARDIAN_SOS,
					this);
		}
	}
}

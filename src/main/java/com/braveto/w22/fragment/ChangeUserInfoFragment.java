/*
 * Fills the profile form from the stored UserInfo, then asks the account service for the current
 * profile; a successful reply is stored and the form is refilled from the store. The commit button
 * validates the fields in a fixed order, builds commitInfo and posts it with action personal_info.
 * commitInfo is stored only when that reply reports success, and then the screen goes back. Both
 * requests report to this fragment, which tells them apart by request code and shares one progress
 * dialog, pd, between them. The sliding menu's touch mode is set to 2 while the page is open and
 * back to 1 in onDestroy.
 */
package com.braveto.w22.fragment;

import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.adpter.BloodGroupListAdapter;
import com.braveto.w22.constant.CountrySpinnerItem;
import com.braveto.w22.constant.PerInfo;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.PhoneUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefixUtil;
import com.braveto.w22.utils.UserInformationUtils;
import com.braveto.w22.view.picker.wheelpicker.picker.DatePicker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人信息: edits the profile from the left menu, with the form of the registration screen
 * (RegistrationPersonalInfoActivity). It shows the stored profile, refreshes it from the account
 * service (action get_profile) and sends changes with action personal_info; once the service
 * accepts them they are stored and the home screen comes back.
 */
public class ChangeUserInfoFragment extends Fragment implements View.OnClickListener,
		NetWorkAccessTools.RequestTaskListener<JSONObject> {
	private static final String TAG = ChangeUserInfoFragment.class.getSimpleName();
	/**
	 * Routes the get_profile reply in onRequestSuccess.
	 */
	private static final int REQUEST_CODE_GET_PERSONAL_INFO = 291;
	/**
	 * Routes the personal_info reply; only this code shows a toast when the request fails.
	 */
	private static final int RETURN_CODE_PERSONAL_INFO_COMMIT = 294;
	/**
	 * The popup list is built from this array, and onItemClick indexes back into it, so both must
	 * keep the same order.
	 */
	private static final String[] BLOOD_GROUPS = { "A+", "O+", "B+", "AB+", "A-", "O-", "B-", "AB-" };

	private View view;
	private EditText nameEditText, surNameEditText, emailEditText, phoneEditText, et_weight, et_height;
	private TextView birthdayTextView, mTv_bloodGroup, tv_Country, tv_Prefix, tv_Orientation;
	private Spinner countrySpinner, prefixSpinner, orientationSpinner, raceSpinner, mSp_sysMax, mSp_diaMin;
	private RadioGroup genderRadioGroup, weightRadioGroup, heightRadioGroup, handRadioGroup;
	private List<CountrySpinnerItem> countryItems, prefixItems;
	/**
	 * Built in toCommit and stored only after a successful personal_info reply; a second commit
	 * before that reply replaces it.
	 */
	private UserInformationUtils.UserInfo commitInfo;
	/**
	 * Stays "" until a group is picked or a stored one is found, and is sent as it stands, so an
	 * empty value can reach the server.
	 */
	private String bloodGroup = "";
	private PopupWindow mPopupWindow;
	/**
	 * Non-null while a dialog is showing; the first onRequestFinish dismisses it, even if another
	 * request is still running.
	 */
	private ProgressDialog pd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.update_personal_infos, container, false);
		// initView must run first, because showUserInfo looks items up in countryItems and
		// prefixItems and selects in the adapters set there.
		initView();
		showUserInfo(UserInformationUtils.getUserInfoFromSP(getActivity()));

		// Names and values are paired by position, so the two lists must stay in step.
		Map<String, String> params = NetWorkAccessTools.getParameterMap(
				new String[] { "key_check", "deviceid", "action", "UserIDHelo" },
				HttpUtil.getOrigKeyCheck(getActivity()), PhoneUtil.getDeviceID(getActivity()), "get_profile",
				UserInformationUtils.getUserIDOrig(getActivity()));
		// The reply comes back through onRequestSuccess with REQUEST_CODE_GET_PERSONAL_INFO; until
		// then the form shows the stored values.
		NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(
				HttpUtil.getAccountURL("registrationhelo.php"), params, null, REQUEST_CODE_GET_PERSONAL_INFO, this);

		MainActivity context = (MainActivity) getActivity();
		context.getSlidingMenu().setTouchModeAbove(2);
		return view;
	}

	private void initView() {
		nameEditText = (EditText) view.findViewById(R.id.regist_info_et_name);
		surNameEditText = (EditText) view.findViewById(R.id.regist_info_et_suname);
		emailEditText = (EditText) view.findViewById(R.id.regist_personal_info_et_email);
		phoneEditText = (EditText) view.findViewById(R.id.regist_personal_info_et_phone);
		et_weight = (EditText) view.findViewById(R.id.regist_info_et_weight);
		et_height = (EditText) view.findViewById(R.id.regist_personal_info_et_height);
		birthdayTextView = (TextView) view.findViewById(R.id.regist_personal_info_tv_birthday);
		mTv_bloodGroup = (TextView) view.findViewById(R.id.regist_personal_info_tv_bloodGroup);
		tv_Country = (TextView) view.findViewById(R.id.tv_country);
		tv_Prefix = (TextView) view.findViewById(R.id.tv_prefix);
		tv_Orientation = (TextView) view.findViewById(R.id.tv_orientation);
		countrySpinner = (Spinner) view.findViewById(R.id.regist_personal_info_sp_country);
		prefixSpinner = (Spinner) view.findViewById(R.id.regist_personal_info_sp_prefix);
		orientationSpinner = (Spinner) view.findViewById(R.id.regist_personal_info_sp_orientation);
		raceSpinner = (Spinner) view.findViewById(R.id.regist_personal_info_sp_race);
		mSp_sysMax = (Spinner) view.findViewById(R.id.regist_personal_info_tv_sysMax);
		mSp_diaMin = (Spinner) view.findViewById(R.id.regist_personal_info_tv_diaMin);
		genderRadioGroup = (RadioGroup) view.findViewById(R.id.regi_info_gender_rg);
		weightRadioGroup = (RadioGroup) view.findViewById(R.id.regi_info_weight_rg);
		heightRadioGroup = (RadioGroup) view.findViewById(R.id.regi_info_height_rg);
		handRadioGroup = (RadioGroup) view.findViewById(R.id.regi_info_hand_rg);
		// Only the section is hidden; toCommit still reads and sends the two blood pressure
		// spinners.
		if (!GlobalData.ENABLE_BP) {
			view.findViewById(R.id.ll_bp_plugins).setVisibility(View.GONE);
		}

		// countrys.txt lines are "code;name", PrefissIntern.txt lines "name;code".
		countryItems = readItems("countrys.txt", 1, 0);
		prefixItems = readItems("PrefissIntern.txt", 0, 1);
		countrySpinner.setAdapter(adapter(countryItems));
		prefixSpinner.setAdapter(adapter(prefixItems));
		// Each spinner's label shows the entry's toString, which for CountrySpinnerItem is the
		// name.
		countrySpinner.setOnItemSelectedListener(new LabelListener(tv_Country));
		prefixSpinner.setOnItemSelectedListener(new LabelListener(tv_Prefix));
		orientationSpinner.setAdapter(resourceAdapter(R.array.string_orientation_spinner));
		orientationSpinner.setOnItemSelectedListener(new LabelListener(tv_Orientation));
		raceSpinner.setAdapter(resourceAdapter(R.array.string_race_spinner));

		weightRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The field still holds the old unit's number. Switching to kg multiplies pounds
				// by 0.4535924: 154 lb gives 69.85, which rounds to 70. Switching to lb multiplies
				// by 2.2046226: 70 gives 154.32, which rounds to 154.
				boolean kg = checkedId == R.id.regi_info_weight_kg_rb;
				((TextView) view.findViewById(R.id.regist_info_tv_weight_unit)).setText(kg ? R.string.kg : R.string.lb);
				// Rounding on every switch means repeated toggling can drift by a unit.
				convert(et_weight, kg ? 0.4535924 : 2.2046226);
			}
		});
		heightRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching to the cm button multiplies inches by 2.54: 70 gives 177.8, which
				// rounds to 178. Switching back multiplies by 0.3937008: 178 gives 70.08, which
				// rounds to 70.
				boolean cm = checkedId == R.id.regi_info_height_m;
				((TextView) view.findViewById(R.id.regist_personal_info_tv_height_unit)).setText(cm ? R.string.cm : R.string.inch);
				convert(et_height, cm ? 2.54 : 0.3937008);
			}
		});

		birthdayTextView.setOnClickListener(this);
		mTv_bloodGroup.setOnClickListener(this);
		view.findViewById(R.id.regist_commit).setOnClickListener(this);
		view.findViewById(R.id.person_info_back_image).setVisibility(View.VISIBLE);
		view.findViewById(R.id.person_info_back_image).setOnClickListener(this);
		view.findViewById(R.id.person_info_back_tv).setVisibility(View.GONE);
	}

	/**
	 * Builds spinner items from an asset file. nameIndex and codeIndex pick which of the two
	 * fields is the name and which is the code. An IOException leaves the items read before it and
	 * returns them.
	 */
	private List<CountrySpinnerItem> readItems(String asset, int nameIndex, int codeIndex) {
		List<CountrySpinnerItem> items = new ArrayList<CountrySpinnerItem>();
		try {
			BufferedReader re = new BufferedReader(new InputStreamReader(getActivity().getAssets().open(asset)));
			String temp;
			while ((temp = re.readLine()) != null) {
				String[] tempArr = temp.split(";");
				// Lines without exactly one ';' are skipped; split drops a trailing empty field,
				// so "code;" yields one part and is ignored.
				if (tempArr.length == 2) {
					items.add(new CountrySpinnerItem(tempArr[nameIndex].trim(), tempArr[codeIndex].trim()));
				}
			}
			re.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return items;
	}

	private ArrayAdapter<CountrySpinnerItem> adapter(List<CountrySpinnerItem> items) {
		ArrayAdapter<CountrySpinnerItem> adapter = new ArrayAdapter<CountrySpinnerItem>(getActivity(),
				R.layout.spinner_item, items);
		adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
		return adapter;
	}

	private ArrayAdapter<CharSequence> resourceAdapter(int arrayId) {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), arrayId,
				R.layout.spinner_item);
		adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
		return adapter;
	}

	/** Shows the picked entry's text next to its spinner. */
	private static class LabelListener implements AdapterView.OnItemSelectedListener {
		private final TextView label;

		LabelListener(TextView label) {
			this.label = label;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			label.setText(parent.getItemAtPosition(position).toString());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/** Rewrites the number in the field in the other unit, rounded to a whole number. */
	private static void convert(EditText field, double factor) {
		// Empty fields are left alone. Math.round returns a long, so the result never has
		// decimals. Text that is not a number is only logged and stays as it was.
		String value = field.getText().toString().trim();
		if (!TextUtils.isEmpty(value)) {
			try {
				field.setText("" + Math.round(Double.parseDouble(value) * factor));
			} catch (NumberFormatException e) {
				Log.w(TAG, "not a number: " + value);
			}
		}
	}

	private void showUserInfo(UserInformationUtils.UserInfo info) {
		nameEditText.setText(info.getName());
		surNameEditText.setText(info.getSurName());
		// Country codes are compared exactly. The loop does not stop at a match, so if two items
		// share a code the last one is selected.
		for (int i = 0; i < countryItems.size(); i++) {
			if (TextUtils.equals(countryItems.get(i).getCode(), info.getCountryCode())) {
				countrySpinner.setSelection(i);
			}
		}
		for (int i = 0; i < prefixItems.size(); i++) {
			// Both sides pass through PrefixUtil.formatPrefix, so stored and asset codes are
			// compared in the same form. An empty stored prefix selects nothing and leaves the
			// spinner where it is.
			if (!TextUtils.isEmpty(info.getPrefixCode()) && TextUtils.equals(
					PrefixUtil.formatPrefix(prefixItems.get(i).getCode()), PrefixUtil.formatPrefix(info.getPrefixCode()))) {
				prefixSpinner.setSelection(i);
			}
		}
		select(orientationSpinner, info.getOrientation());
		// UserInfo has no getters for race and blood group; they are read from its store.
		select(raceSpinner, PrefUtils.getString(getActivity(), PerInfo.SP_USER_RACE_CODE, ""));
		// Stored values are matched against the entries' displayed text; for example, a stored
		// "140" selects an entry reading "140" if one exists.
		select(mSp_sysMax, info.getBloodPressureMax());
		select(mSp_diaMin, info.getBloodPressureMin());
		// A gender other than "M" or "F" leaves both buttons as they were; the same holds for
		// hand.
		if (TextUtils.equals(info.getGender(), "M")) {
			((RadioButton) view.findViewById(R.id.regi_info_gender_male_rb)).setChecked(true);
		} else if (TextUtils.equals(info.getGender(), "F")) {
			((RadioButton) view.findViewById(R.id.regi_info_gender_female_rb)).setChecked(true);
		}
		if (TextUtils.equals(info.getHand(), "L")) {
			((RadioButton) view.findViewById(R.id.regi_info_hand_left_rb)).setChecked(true);
		} else if (TextUtils.equals(info.getHand(), "R")) {
			((RadioButton) view.findViewById(R.id.regi_info_hand_right_rb)).setChecked(true);
		}
		// The units are checked before the values are shown, so no conversion touches them.
		((RadioButton) view.findViewById(TextUtils.equals(info.getUmWeight(), "LB")
				? R.id.regi_info_weight_lb_rb : R.id.regi_info_weight_kg_rb)).setChecked(true);
		((RadioButton) view.findViewById(TextUtils.equals(info.getUmHeight(), "FT")
				? R.id.regi_info_height_ft : R.id.regi_info_height_m)).setChecked(true);
		// The stored numbers are shown unconverted, in the unit just checked above.
		et_weight.setText(info.getWeight());
		et_height.setText(info.getHeight());
		birthdayTextView.setText(info.getBirthday());
		emailEditText.setText(info.getEmail());
		phoneEditText.setText(info.getPhone());
		String storedBloodGroup = PrefUtils.getString(getActivity(), PerInfo.SP_USER_BLOOD_GROUP, "");
		// Overwritten only when a non-empty group is stored, so a group picked in the popup
		// survives the refresh after get_profile when none is stored.
		if (!TextUtils.isEmpty(storedBloodGroup)) {
			bloodGroup = storedBloodGroup;
			mTv_bloodGroup.setText(bloodGroup);
		}
	}

	/**
	 * Selects the first entry whose text equals value. A null or empty value, or no match, leaves
	 * the selection unchanged.
	 */
	private static void select(Spinner spinner, String value) {
		for (int i = 0; !TextUtils.isEmpty(value) && i < spinner.getCount(); i++) {
			if (value.equals(spinner.getItemAtPosition(i).toString())) {
				spinner.setSelection(i);
				return;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_commit:
			toCommit();
			break;
		case R.id.person_info_back_image:
			getActivity().onBackPressed();
			break;
		case R.id.regist_personal_info_tv_birthday:
			showBirthdaySelector();
			break;
		case R.id.regist_personal_info_tv_bloodGroup:
			showBloodGroups(v);
			break;
		default:
			break;
		}
	}

	private void showBirthdaySelector() {
		Calendar calendar = Calendar.getInstance();
		DatePicker picker = new DatePicker(getActivity());
		// The picker offers years from 1900 through the current year.
		picker.setRange(1900, calendar.get(Calendar.YEAR));
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		try {
			// Empty or malformed text throws ParseException, and the picker then opens on 1
			// January, thirty years before the current year.
			calendar.setTime(dateFormat.parse(birthdayTextView.getText().toString().trim()));
			// Calendar.MONTH counts from 0 while the picker counts from 1, hence the +1 here and
			// the -1 when a date is picked.
			picker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DATE));
		} catch (ParseException e) {
			picker.setSelectedItem(calendar.get(Calendar.YEAR) - 30, 1, 1);
		}
		picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
			@Override
			public void onDatePicked(String year, String month, String day) {
				Calendar picked = Calendar.getInstance();
				// set keeps the current time of day, but only the date is formatted, so the time
				// never reaches the text.
				picked.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
				birthdayTextView.setText(dateFormat.format(picked.getTime()));
			}
		});
		picker.show();
	}

	private void showBloodGroups(View anchor) {
		View popView = View.inflate(getActivity(), R.layout.popupwindow_bloodgroup, null);
		// Fixed 400 by 400 pixels and focusable. The background drawable is what lets
		// setOutsideTouchable dismiss it on older Android versions.
		mPopupWindow = new PopupWindow(popView, 400, 400, true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// The y offset subtracts the popup height, so its bottom edge sits at the anchor's top.
		mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - mPopupWindow.getHeight());
		ListView lv_bloodGroup = (ListView) popView.findViewById(R.id.popwindow_listview);
		lv_bloodGroup.setAdapter(new BloodGroupListAdapter(getActivity(), Arrays.asList(BLOOD_GROUPS)));
		lv_bloodGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPopupWindow.dismiss();
				bloodGroup = BLOOD_GROUPS[position];
				mTv_bloodGroup.setText(bloodGroup);
			}
		});
	}

	private void toCommit() {
		String name = nameEditText.getText().toString().trim();
		String surName = surNameEditText.getText().toString().trim();
		String weight = et_weight.getText().toString().trim();
		String height = et_height.getText().toString().trim();
		String birthday = birthdayTextView.getText().toString().trim();
		String email = emailEditText.getText().toString().trim();
		String phone = phoneEditText.getText().toString().trim();
		// A missing selection is treated as "-1", the same code as the "no choice" entry, so the
		// check below rejects both.
		String prefixCode = prefixSpinner.getSelectedItem() == null ? "-1"
				: ((CountrySpinnerItem) prefixSpinner.getSelectedItem()).getCode();
		// The same checks, in the same order, as the registration screen.
		if (TextUtils.isEmpty(name)) {
			nameEditText.setError(getString(R.string.reg_reget_name_cannt_null));
			return;
		}
		if (TextUtils.isEmpty(surName)) {
			surNameEditText.setError(getString(R.string.reg_reget_surname_cannt_null));
			return;
		}
		if (TextUtils.isEmpty(weight)) {
			toast(R.string.reg_reget_weight_cannt_null);
			return;
		}
		if (TextUtils.isEmpty(height)) {
			toast(R.string.reg_reget_height_cannt_null);
			return;
		}
		if (TextUtils.isEmpty(birthday)) {
			toast(R.string.reg_reget_birthday_cannt_null);
			return;
		}
		if (TextUtils.isEmpty(email)) {
			emailEditText.setError(getString(R.string.reg_reget_email_cannt_null));
			return;
		}
		if (TextUtils.equals(prefixCode, "-1")) {
			toast(R.string.reg_reget_international_prefix_cannt_null);
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			phoneEditText.setError(getString(R.string.reg_reget_phone_cannt_null));
			return;
		}
		// Formatted only after the "-1" check, so the placeholder is never formatted or sent.
		prefixCode = PrefixUtil.formatPrefix(prefixCode);
		// The country is not validated and is sent as "" when nothing is selected.
		String countryCode = countrySpinner.getSelectedItem() == null ? ""
				: ((CountrySpinnerItem) countrySpinner.getSelectedItem()).getCode();
		// An unchecked group reports -1, which falls to the second choice: "F", "R", "KG" or "CM".
		String gender = genderRadioGroup.getCheckedRadioButtonId() == R.id.regi_info_gender_male_rb ? "M" : "F";
		String hand = handRadioGroup.getCheckedRadioButtonId() == R.id.regi_info_hand_left_rb ? "L" : "R";
		String umWeight = weightRadioGroup.getCheckedRadioButtonId() == R.id.regi_info_weight_lb_rb ? "LB" : "KG";
		String umHeight = heightRadioGroup.getCheckedRadioButtonId() == R.id.regi_info_height_ft ? "FT" : "CM";
		// String.valueOf turns a missing selection into the text "null".
		String orientation = String.valueOf(orientationSpinner.getSelectedItem());
		String race = String.valueOf(raceSpinner.getSelectedItem());
		String bloodPressureMax = String.valueOf(mSp_sysMax.getSelectedItem());
		String bloodPressureMin = String.valueOf(mSp_diaMin.getSelectedItem());

		// The same values sent below are kept here so they can be stored if the service accepts
		// them.
		commitInfo = new UserInformationUtils.UserInfo(name, surName, email, phone, weight, height, birthday,
				countryCode, gender, orientation, umWeight, umHeight, hand, race, prefixCode, bloodGroup);
		commitInfo.setBloodPressure(bloodPressureMax, bloodPressureMin);
		// There are 22 names and 22 values, paired by position, so any change must add or remove
		// one from each list at the same index.
		Map<String, String> params = NetWorkAccessTools.getParameterMap(
				new String[] { "key_check", "deviceid", "UserIDHelo", "name", "surname", "datebirth", "weight",
						"um_weight", "height", "um_height", "country", "race", "gender", "orientation", "hand",
						"email", "intPhonePrefix", "phoneNumber", "action", "bloodGroup", "bloodPressureMax",
						"bloodPressureMin" },
				HttpUtil.getOrigKeyCheck(getActivity()), PhoneUtil.getDeviceID(getActivity()),
				UserInformationUtils.getUserIDOrig(getActivity()), name, surName, birthday, weight, umWeight, height,
				umHeight, countryCode, race, gender, orientation, hand, email, prefixCode, phone, "personal_info",
				bloodGroup, bloodPressureMax, bloodPressureMin);
		NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(
				HttpUtil.getAccountURL("registrationhelo.php"), params, null, RETURN_CODE_PERSONAL_INFO_COMMIT, this);
	}

	private void toast(int resId) {
		Toast.makeText(getActivity(), getString(resId), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRequestStart(int requestCode) {
		// isAdded keeps a detached fragment from opening a dialog, and the null check stops a
		// second request from opening another one.
		if (pd == null && isAdded()) {
			pd = new ProgressDialog(getActivity());
			pd.setTitle(getString(R.string.loading));
			pd.setMessage(getString(R.string.text_text_dialog_registration));
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}
	}

	@Override
	public void onRequestLoading(int requestCode, long current, long count) {
	}

	@Override
	public void onRequestSuccess(JSONObject object, int requestCode) {
		Log.d(TAG, "onRequestSuccess " + object.toString());
		// The page may have been left while the request ran.
		if (!isAdded()) {
			return;
		}
		// optInt returns -1 when "success" is missing or not a number, so such replies count as
		// failures. A numeric string "1" still counts as success.
		boolean success = object.optInt("success", -1) == 1;
		switch (requestCode) {
		case REQUEST_CODE_GET_PERSONAL_INFO:
			if (success) {
				// optString gives "" for missing keys, so absent fields are stored as empty
				// strings and clear the matching stored values.
				UserInformationUtils.UserInfo fetched = new UserInformationUtils.UserInfo(
						object.optString("name"), object.optString("surname"), object.optString("email"),
						object.optString("phoneNumber"), object.optString("weight"), object.optString("height"),
						object.optString("datebirth"), object.optString("country"), object.optString("gender"),
						object.optString("orientation"), object.optString("um_weight"),
						object.optString("um_height"), object.optString("hand"), object.optString("race"),
						object.optString("intPhonePrefix"), object.optString("bloodGroup"));
				fetched.setBloodPressure(object.optString("bloodPressureMax"), object.optString("bloodPressureMin"));
				UserInformationUtils.persistenceUserInfo(getActivity(), fetched);
				// Reading back from the store means the form shows exactly what was saved, through
				// the same path as the first display.
				showUserInfo(UserInformationUtils.getUserInfoFromSP(getActivity()));
			}
			break;
		case RETURN_CODE_PERSONAL_INFO_COMMIT:
			if (success) {
				// commitInfo holds the values from the most recent toCommit.
				UserInformationUtils.persistenceUserInfo(getActivity(), commitInfo);
				toast(R.string.personal_info_saved);
				getActivity().onBackPressed();
			} else {
				// The form stays filled, so the user can correct it and commit again.
				toast(R.string.reg_have_error);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestFail(int requestCode) {
		// A failed get_profile is silent, and the form keeps the stored values.
		if (isAdded() && requestCode == RETURN_CODE_PERSONAL_INFO_COMMIT) {
			toast(R.string.net_work_error_);
		}
	}

	@Override
	public void onRequestFinish() {
		if (pd != null) {
			pd.dismiss();
			// Clearing pd lets the next request create a fresh dialog.
			pd = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses any open dialog so it does not outlive the page, then restores the touch mode
		// set in onCreateView.
		onRequestFinish();
		MainActivity context = (MainActivity) getActivity();
		context.getSlidingMenu().setTouchModeAbove(1);
	}
}

/*
 * Collects a user's personal profile (names, country, gender, orientation, race, body measures
 * with units, hand, birthday, contact details, blood group and blood pressure), fills the form
 * from locally stored user info, and posts it to the account endpoint. onCreate builds the views,
 * reads the country and phone-prefix lists from assets, wires adapters and listeners and builds
 * the blood-compatibility tables, in that order, because each step uses fields set by an earlier
 * one. onResume fills the form once and, when the launching intent asks for it, also fetches the
 * profile from the server. Both network requests report back through the RequestTaskListener
 * callbacks, which store the result locally and then either refill the form or close the screen.
 * Destroying the activity always starts MainActivity.
 */
package com.braveto.w22.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.adpter.BloodGroupListAdapter;
import com.braveto.w22.constant.CountrySpinnerItem;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.PhoneUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefixUtil;
import com.braveto.w22.utils.UserInformationUtils;
import com.braveto.w22.view.MySpinner;
import com.braveto.w22.view.picker.wheelpicker.picker.DatePicker;
import com.braveto.w22.view.picker.wheelpicker.picker.NumberPicker;
import com.braveto.w22.view.picker.wheelpicker.picker.OptionPicker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the commit, back and blood-group views, and as the callback
 * target of both server requests, which it tells apart by request code.
 */
public class RegistrationPersonalInfoActivity extends Activity implements
		View.OnClickListener, NetWorkAccessTools.RequestTaskListener<JSONObject> {
	private final static String TAG = RegistrationPersonalInfoActivity.class
			.getSimpleName();
	/**
	 * Created in onRequestStart for either request and dismissed and cleared in onRequestFinish,
	 * so it is null whenever no request is running.
	 */
	protected ProgressDialog pd;
	/**
	 * Filled from asset files in initSpinner; list positions equal spinner positions, which
	 * initShow and initAdapter rely on when selecting items.
	 */
	private List<CountrySpinnerItem> countrySpinnerItems, prefixSpinnerItems;
	private EditText nameEditText, surNameEditText, emailEditText, et_weight,
			et_height, phoneEditText;
	private TextView weightTextView, heightTextView, birthdayTextView,
			mTv_bloodGroup, mTv_canGiveBlood, mTv_canReceiveBlood,
			mTv_bloodPressureError;
	private Spinner mEt_sysMax, mEt_diaMin;
	private int mBloodPressureMaxInt, mBloodPressureMinInt;
	/**
	 * Set from the form in toCommit, or from the server reply in onRequestSuccess, and then stored
	 * in the persisted user info; bloodPressureMax and bloodPressureMin are also set by the
	 * spinner listeners installed in initShow.
	 */
	private String name, surName, countryCode, gender, orientation,
			umWeight, umHeight, race, birthday, email, prefixCode, phone,
			hand, weight, height, bloodGroup, bloodPressureMax,
			bloodPressureMin;

	private PopupWindow mPopupWindow;
	private List<String> mBloodGroupList;
	/**
	 * Blood-compatibility lookups keyed by the eight group labels offered in the blood-group
	 * popup; built in initBloodGroup and cleared in onDestroy.
	 */
	private Map<String, String> mCanGiveMap;
	private Map<String, String> mCanReceiveMap;
	private MySpinner countrySpinner, orientationSpinner, prefixSpinner;
	private Spinner raceSpinner;
	private RadioGroup genderRadioGroup, weightRadioGroup, heightRadioGroup,
			handRadioGroup;
	private String[] stringArray;
	private TextView tv_Country, tv_Orientation, tv_Prefix;
	/**
	 * One-based positions of the entries that matched the intent's country name and prefix;
	 * initAdapter subtracts one to turn them into spinner indexes.
	 */
	private int CurrentCountry, CurrentPrefix;
	/**
	 * Passed to postRequest and handed back to onRequestSuccess, where they separate the profile
	 * fetch from the profile commit.
	 */
	private static final int REQUEST_CODE_GET_PERSONAL_INFO = 291;
	private static final int RETURN_CODE_PERSONAL_INFO_COMMIT = 294;
	private static final String regexp_email = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";// 邮箱的正则表达式
	private static final String regexp_phone = "\\d*";
	private ImageView person_info_back_image;
	private TextView person_info_back_tv;
	/**
	 * Bounds for the number pickers, also used to derive their default values (160 for height, 60
	 * for weight).
	 */
	private int weightmin = 30, weightmax = 300, heightmin = 30,
			heightmax = 300;
	private String prefix, countryName;
	private boolean isSysMaxValid = true, isDiaMinValid = true,
			is_phone = false;
	/**
	 * Each flag records whether its spinner's first position-0 selection event has been skipped,
	 * so the placeholder text set in initView survives the selection a Spinner reports when it is
	 * first laid out.
	 */
	private int flag_country = 0;
	private int flag_prefix = 0;
	private int flag_Orientation = 0;
	/**
	 * Set on the first onResume so later resumes neither overwrite the user's edits with stored
	 * values nor repeat the profile fetch.
	 */
	private boolean isInfoShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_personal_infos);
		stringArray = getResources().getStringArray(
				R.array.string_orientation_spinner);
		// A non-empty phone extra switches the screen to phone mode, in which the prefix and
		// countryName extras preselect spinner entries; otherwise the email extra is read instead.
		prefix = getIntent().getStringExtra("prefix");
		countryName = getIntent().getStringExtra("countryName");
		phone = getIntent().getStringExtra("phone");
		if (!TextUtils.isEmpty(phone)) {
			is_phone = true;
		} else
			email = getIntent().getStringExtra("email");
		Log.i(TAG, "prefix = " + prefix + " countryName = " + countryName
				+ " email = " + email + "  phone = " + phone);
		// The init calls must keep this order: initSpinner reads is_phone, prefix and countryName,
		// initAdapter needs both the spinners found by initView and the lists built by
		// initSpinner, and initListener and initShow assume the views exist.
		initView();
		initSpinner();
		initAdapter();
		initListener();
		initBloodGroup();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning early here keeps the form from being refilled every time the activity comes
		// back to the foreground.
		if (isInfoShown)
			return;
		isInfoShown = true;
		initShow();
		// When the launching intent sets getPerInfoPre, the profile is also requested with action
		// get_profile; the reply arrives in onRequestSuccess under REQUEST_CODE_GET_PERSONAL_INFO,
		// is persisted and then refills the form.
		if (getIntent().getBooleanExtra("getPerInfoPre", false)) {
			Map<String, String> params = NetWorkAccessTools
					.getParameterMap(new String[] { "key_check", "deviceid",
							"action", "UserIDHelo" },
							HttpUtil.getOrigKeyCheck(this),
							PhoneUtil.getDeviceID(this),
							"get_profile",
							PrefUtils.getString(this, "User_Info_UserId_Helo", ""));
			NetWorkAccessTools.initNetWorkAccessTools(this).postRequest(
					HttpUtil.getAccountURL("registrationhelo.php"), params, null,
					REQUEST_CODE_GET_PERSONAL_INFO,
					RegistrationPersonalInfoActivity.this);
		}
	}

	/**
	 * Copies the locally stored user info into every form control and does nothing when no info is
	 * stored, in which case the blood-pressure spinners also get no selection listeners; it runs
	 * from onResume and again after a successful profile fetch.
	 */
	private void initShow() {
		UserInformationUtils.UserInfo userInfoFromSP = UserInformationUtils
				.getUserInfoFromSP(this);
		if (userInfoFromSP != null) {
			if (!TextUtils.isEmpty(userInfoFromSP.getName())) {
				String name = userInfoFromSP.getName();
				Log.i(TAG, "initShowinitShowinitShow name = " + name);
				// Only the first character is upper-cased with the default locale and the rest is
				// kept, e.g. "anna" becomes "Anna"; the empty check keeps substring from failing
				// on an empty name.
				userInfoFromSP.setName(name.substring(0, 1).toUpperCase(
						Locale.getDefault())
						+ name.substring(1));
			}
			nameEditText.setText(userInfoFromSP.getName());
			if (!TextUtils.isEmpty(userInfoFromSP.getSurName())) {
				String surname = userInfoFromSP.getSurName();
				userInfoFromSP.setSurName(surname.substring(0, 1).toUpperCase(
						Locale.getDefault())
						+ surname.substring(1));
			}
			surNameEditText.setText(userInfoFromSP.getSurName());

			// There is no break, so if several items share the stored country code the last
			// matching position is the one left selected.
			for (int i = 0; i < countrySpinnerItems.size(); i++) {
				if (TextUtils.equals(countrySpinnerItems.get(i).getCode(),
						userInfoFromSP.getCountryCode())) {
					countrySpinner.setSelection(i);
				}
			}
			// Gender and hand buttons are checked only for "M"/"F" and "L"/"R"; any other stored
			// value leaves the group as the layout defines it.
			if (TextUtils.equals(userInfoFromSP.getGender(), "M")) {
				((RadioButton) findViewById(R.id.regi_info_gender_male_rb))
						.setChecked(true);
			} else if (TextUtils.equals(userInfoFromSP.getGender(), "F")) {
				((RadioButton) findViewById(R.id.regi_info_gender_female_rb))
						.setChecked(true);
			}

			// Orientation is matched by the displayed text of each adapter item, not by a code.
			SpinnerAdapter adapter = orientationSpinner.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				if (TextUtils.equals(adapter.getItem(i).toString(),
						userInfoFromSP.getOrientation())) {
					orientationSpinner.setSelection(i);
				}
			}
			// Any weight unit other than "KG", null included, checks the pound button; likewise
			// any height unit other than "CM" checks the feet button.
			if (TextUtils.equals(userInfoFromSP.getUmWeight(), "KG")) {
				((RadioButton) findViewById(R.id.regi_info_weight_kg_rb))
						.setChecked(true);
			} else {
				((RadioButton) findViewById(R.id.regi_info_weight_lb_rb))
						.setChecked(true);
			}
			et_weight.setText(userInfoFromSP.getWeight());

			if (TextUtils.equals(userInfoFromSP.getUmHeight(), "CM")) {
				((RadioButton) findViewById(R.id.regi_info_height_m))
						.setChecked(true);
			} else {
				((RadioButton) findViewById(R.id.regi_info_height_ft))
						.setChecked(true);
			}
			et_height.setText(userInfoFromSP.getHeight());

			if (TextUtils.equals(userInfoFromSP.getHand(), "L")) {
				((RadioButton) findViewById(R.id.regi_info_hand_left_rb))
						.setChecked(true);
			} else if (TextUtils.equals(userInfoFromSP.getHand(), "R")) {
				((RadioButton) findViewById(R.id.regi_info_hand_right_rb))
						.setChecked(true);
			}

			birthdayTextView.setText(userInfoFromSP.getBirthday());
			if (!TextUtils.isEmpty(userInfoFromSP.getEmail()))
				emailEditText.setText(userInfoFromSP.getEmail());
			// Each item's code goes through PrefixUtil.formatPrefix before comparison, so the
			// stored prefix must be in that formatted form, which is the form toCommit sends.
			for (int i = 0; i < prefixSpinnerItems.size(); i++) {
				if (TextUtils.equals(
						PrefixUtil.formatPrefix(prefixSpinnerItems.get(i).getCode()),
						userInfoFromSP.getPrefixCode())) {
					prefixSpinner.setSelection(i);
				}
			}
			if (!TextUtils.isEmpty(userInfoFromSP.getPhone()))
				phoneEditText.setText(userInfoFromSP.getPhone());
			// bloodPressure

			String[] highArray = getResources().getStringArray(R.array.high);
			// The stored blood-pressure values are looked up by their text in the high and low
			// string arrays that back the two spinners; when nothing is stored the spinners fall
			// back to positions 20 and 15 of those arrays.
			String[] lowArray = getResources().getStringArray(R.array.low);
			List<String> hightList = new ArrayList<String>();
			List<String> lowtList = new ArrayList<String>();
			int index;
			for (int i = 0; i < highArray.length; i++) {
				hightList.add(highArray[i]);
			}
			for (int i = 0; i < lowArray.length; i++) {
				lowtList.add(lowArray[i]);
			}

			String hightvalue = userInfoFromSP.getBloodPressureMax();
			if (hightvalue != null && !hightvalue.equals("")) {
				index = hightList.indexOf(hightvalue);
				mEt_sysMax.setSelection(index, true);
			} else {
				mEt_sysMax.setSelection(20, true);
			}
			// Keeps bloodPressureMax in step with the chosen position by reading the same array;
			// toCommit reads the selected item again before sending, so both sources agree.
			mEt_sysMax
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							String[] highArray = getResources()
									.getStringArray(R.array.high);
							bloodPressureMax = highArray[position];
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

			String lowtvalue = userInfoFromSP.getBloodPressureMin();
			if (lowtvalue != null && !lowtvalue.equals("")) {
				index = lowtList.indexOf(lowtvalue);
				mEt_diaMin.setSelection(index, true);
			} else {
				mEt_diaMin.setSelection(15, true);
			}
			// Same as above for the diastolic spinner, reading the low array into
			// bloodPressureMin.
			mEt_diaMin
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							String[] highArray = getResources()
									.getStringArray(R.array.low);
							bloodPressureMin = highArray[position];
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		}
	}

	/**
	 * Registers the click targets and the unit toggles; it runs after initAdapter and before
	 * initShow, so checking a unit button in initShow already triggers the conversions below.
	 */
	private void initListener() {
		birthdayTextView.setOnClickListener(RegistrationPersonalInfoActivity.this);
		mTv_bloodGroup.setOnClickListener(this);

		// Switching the weight unit converts the number already typed: to kilograms it is
		// multiplied by 0.4535924 and rounded, e.g. 150 becomes 68; to pounds by 2.2046226, so 68
		// becomes 150. The field must hold a whole number because Integer.parseInt reads it, and
		// an empty field is left untouched.
		weightRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						String weightStr = et_weight.getText().toString()
								.trim();
						if (checkedId == R.id.regi_info_weight_kg_rb) {
							((TextView) findViewById(R.id.regist_info_tv_weight_unit))
									.setText(getString(R.string.kg));
							if (!"".equals(weightStr)) {
								int weight = Integer.parseInt(weightStr);
								et_weight.setText(""
										+ Math.round(weight * 0.4535924));
							}
						} else {
							((TextView) findViewById(R.id.regist_info_tv_weight_unit))
									.setText(getString(R.string.lb));
							if (!"".equals(weightStr)) {
								int weight = Integer.parseInt(weightStr);
								et_weight.setText(""
										+ Math.round(weight * 2.2046226));
							}
						}
					}
				});
		// Switching to centimetres treats the typed number as inches and rounds, e.g. 70 becomes
		// 178; switching away multiplies by 0.3937008 without rounding, so 178 becomes about
		// 70.07874, and Float.parseFloat accepts those decimals on the next switch.
		heightRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						String heightStr = et_height.getText().toString()
								.trim();
						if (checkedId == R.id.regi_info_height_m) {
							((TextView) findViewById(R.id.regist_personal_info_tv_height_unit))
									.setText(getString(R.string.cm));
							if (!"".equals(heightStr)) {
								float height = Float.parseFloat(heightStr);
								et_height.setText(""
										+ Math.round(height * 2.54));
							}
						} else {
							((TextView) findViewById(R.id.regist_personal_info_tv_height_unit))
									.setText(getString(R.string.inch));
							if (!"".equals(heightStr)) {
								float height = Float.parseFloat(heightStr);
								et_height.setText(""
										+ (height * 0.3937008));
							}
						}
					}
				});
		// The back image is hidden and the back text shown instead; in onClick both ids just
		// finish the activity.
		findViewById(R.id.regist_commit).setOnClickListener(this);
		person_info_back_image = (ImageView) findViewById(R.id.person_info_back_image);
		person_info_back_image.setVisibility(View.GONE);
		person_info_back_tv = (TextView) findViewById(R.id.person_info_back_tv);
		person_info_back_tv.setOnClickListener(this);
		person_info_back_tv.setVisibility(View.VISIBLE);
	}

	/**
	 * Each non-blank asset line is split on ';' and kept only when it has exactly two fields; on
	 * an IOException the stack trace is printed and the list keeps whatever lines were read before
	 * the failure.
	 */
	private void initSpinner() {
		countrySpinnerItems = new ArrayList<CountrySpinnerItem>();
		try (InputStream in = getAssets()
					.open("countrys.txt");
			 BufferedReader re = new BufferedReader(new InputStreamReader(in))) {
			String temp;
			while ((temp = re.readLine()) != null) {
				if (!TextUtils.isEmpty(temp)) {
					String[] tempArr = temp.split(";");
					if (tempArr.length == 2) {
						countrySpinnerItems.add(new CountrySpinnerItem(tempArr[1].trim(),
								tempArr[0].trim()));
						// In phone mode this records the one-based position of the line whose
						// second field equals countryName; a later matching line overwrites an
						// earlier one.
						if (is_phone
								&& tempArr[1].trim().equals(countryName)) {
							Log.i(TAG, " countrySpinnerItems.size() = "
									+ countrySpinnerItems.size()
									+ " tempArr[1].trim() = " + tempArr[1].trim());
							CurrentCountry = countrySpinnerItems.size();

						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		prefixSpinnerItems = new ArrayList<CountrySpinnerItem>();
		try (InputStream in = getAssets().open("PrefissIntern.txt");
			 BufferedReader re = new BufferedReader(new InputStreamReader(in))) {
			String temp;
			while ((temp = re.readLine()) != null) {
				if (!TextUtils.isEmpty(temp)) {
					String[] tempArr = temp.split(";");
					if (tempArr.length == 2) {
						prefixSpinnerItems.add(new CountrySpinnerItem(tempArr[0].trim(),
								tempArr[1].trim()
								));
						// The '+' is stripped from the intent prefix and both sides go through
						// PrefixUtil.formatPrefix, so a leading plus in the intent value does not
						// prevent a match.
						if (is_phone && prefix != null
								&& PrefixUtil.formatPrefix(tempArr[1].trim()).equals(PrefixUtil.formatPrefix(prefix.replace("+", "")))) {
							Log.i(TAG, "prefixSpinnerItems.size() = "
									+ prefixSpinnerItems.size()
									+ " tempArr[1].trim() = " + tempArr[1].trim());

							CurrentPrefix = prefixSpinnerItems.size();
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Binds each spinner to its data: country and prefix to the lists from initSpinner,
	 * orientation and race to string-array resources; only country, orientation and prefix update
	 * a label when the selection changes.
	 */
	private void initAdapter() {

		ArrayAdapter<CountrySpinnerItem> adapterCountry = new ArrayAdapter<CountrySpinnerItem>(
				this, R.layout.spinner_item, countrySpinnerItems);
		adapterCountry
				.setDropDownViewResource(R.layout.spinner_item_dropdown);
		countrySpinner.setAdapter(adapterCountry);
		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The first position-0 event is skipped so the "select your country" placeholder
				// stays; every later selection, position 0 included, shows the item's name.
				if (position == 0 && flag_country == 0) {
					flag_country++;
				} else {
					tv_Country
							.setText(countrySpinnerItems.get(position).getName());
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		ArrayAdapter<CharSequence> adapterOrientation = ArrayAdapter
				.createFromResource(this, R.array.string_orientation_spinner,
						R.layout.spinner_item);
		adapterOrientation
				.setDropDownViewResource(R.layout.spinner_item_dropdown);

		orientationSpinner.setAdapter(adapterOrientation);
		orientationSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (position == 0 && flag_Orientation == 0) {
							flag_Orientation++;
						} else {
							// stringArray was loaded in onCreate from the same resource as
							// adapterOrientation, so the positions line up.
							tv_Orientation.setText(stringArray[position]);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

		ArrayAdapter<CharSequence> adapterRace = ArrayAdapter
				.createFromResource(this, R.array.string_race_spinner,
						R.layout.spinner_item);
		adapterRace.setDropDownViewResource(R.layout.spinner_item_dropdown);
		// Race has no listener; its value is read only from the selected item in toCommit.
		raceSpinner.setAdapter(adapterRace);
		ArrayAdapter<CountrySpinnerItem> adapterPrefix = new ArrayAdapter<CountrySpinnerItem>(
				this, R.layout.spinner_item, prefixSpinnerItems);
		adapterPrefix
				.setDropDownViewResource(R.layout.spinner_item_dropdown);
		prefixSpinner.setAdapter(adapterPrefix);
		prefixSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0 && flag_prefix == 0) {
					flag_prefix++;
				} else {
					tv_Prefix.setText(prefixSpinnerItems.get(position)
							.getName());
				}
			}


			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		// Converts the one-based positions recorded by initSpinner into spinner indexes to
		// preselect the matched country and prefix in phone mode.
		if (is_phone) {
			countrySpinner.setSelection(CurrentCountry - 1);
			prefixSpinner.setSelection(CurrentPrefix - 1);
		}
	}

	/**
	 * Looks up every control and sets the placeholder labels; the contact field that matches the
	 * mode receives the value from the intent.
	 */
	private void initView() {
		nameEditText = (EditText) findViewById(R.id.regist_info_et_name);
		surNameEditText = (EditText) findViewById(R.id.regist_info_et_suname);
		emailEditText = (EditText) findViewById(R.id.regist_personal_info_et_email);
		phoneEditText = (EditText) findViewById(R.id.regist_personal_info_et_phone);
		if (is_phone)
			phoneEditText.setText(phone);
		else
			emailEditText.setText(email);
		weightTextView = (TextView) findViewById(R.id.regist_info_tv_weight);
		heightTextView = (TextView) findViewById(R.id.regist_personal_info_tv_height);
		countrySpinner = (MySpinner) findViewById(R.id.regist_personal_info_sp_country);
		orientationSpinner = (MySpinner) findViewById(R.id.regist_personal_info_sp_orientation);
		raceSpinner = (Spinner) findViewById(R.id.regist_personal_info_sp_race);
		prefixSpinner = (MySpinner) findViewById(R.id.regist_personal_info_sp_prefix);
		genderRadioGroup = (RadioGroup) findViewById(R.id.regi_info_gender_rg);
		weightRadioGroup = (RadioGroup) findViewById(R.id.regi_info_weight_rg);
		heightRadioGroup = (RadioGroup) findViewById(R.id.regi_info_height_rg);
		handRadioGroup = (RadioGroup) findViewById(R.id.regi_info_hand_rg);
		birthdayTextView = (TextView) findViewById(R.id.regist_personal_info_tv_birthday);
		tv_Country = (TextView) findViewById(R.id.tv_country);
		tv_Orientation = (TextView) findViewById(R.id.tv_orientation);
		tv_Prefix = (TextView) findViewById(R.id.tv_prefix);
		tv_Orientation.setText(R.string.select_your_orientation);
		tv_Country.setText(R.string.select_your_country);
		tv_Prefix.setText(R.string.select_your_prefix);
		mTv_bloodGroup = (TextView) findViewById(R.id.regist_personal_info_tv_bloodGroup);
		mTv_canGiveBlood = (TextView) findViewById(R.id.regist_personal_info_tv_canGiveBlood);
		mTv_canReceiveBlood = (TextView) findViewById(R.id.regist_personal_info_tv_canReceiveBlood);
		mEt_sysMax = (Spinner) findViewById(R.id.regist_personal_info_tv_sysMax);
		mEt_diaMin = (Spinner) findViewById(R.id.regist_personal_info_tv_diaMin);
		mTv_bloodPressureError = (TextView) findViewById(R.id.regist_personal_info_tv_bloodPressure_error);
		et_weight = (EditText) findViewById(R.id.regist_info_et_weight);
		et_height = (EditText) findViewById(R.id.regist_personal_info_et_height);
		// With ENABLE_BP off the blood-pressure section is only hidden; toCommit still reads and
		// sends its spinners' selections.
		if (!GlobalData.ENABLE_BP) {
			findViewById(R.id.ll_bp_plugins).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// MainActivity is started whenever this activity is destroyed, whether after a successful
		// commit, after the back text, or by the system.
		Intent main = new Intent(this, MainActivity.class);
		startActivity(main);
		super.onDestroy();
		// The tables are dropped after super.onDestroy; they are rebuilt only by a new onCreate.
		mCanGiveMap = null;
		mCanReceiveMap = null;
	}

	/**
	 * 给血类型初始化数据
	 */
	private void initBloodGroup() {
		// Each value is comma-separated text shown as is in the give and receive views; "EVERYONE"
		// marks O- as able to give to all groups and AB+ as able to receive from all groups.
		mCanGiveMap = new HashMap<String, String>();
		mCanGiveMap.put("A+", "A+,AB+");
		mCanGiveMap.put("O+", "O+,A+,B+,AB+");
		mCanGiveMap.put("B+", "B+,AB+");
		mCanGiveMap.put("AB+", "AB+");
		mCanGiveMap.put("A-", "A+,A-,AB+,AB-");
		mCanGiveMap.put("O-", "EVERYONE");
		mCanGiveMap.put("B-", "B+,B-,AB+,AB-");
		mCanGiveMap.put("AB-", "AB+,AB-");
		mCanReceiveMap = new HashMap<String, String>();
		mCanReceiveMap.put("A+", "A+,A-,O+,O-");
		mCanReceiveMap.put("O+", "O+,O-");
		mCanReceiveMap.put("B+", "B+,B-,O+,O-");
		mCanReceiveMap.put("AB+", "EVERYONE");
		mCanReceiveMap.put("A-", "A-,O-");
		mCanReceiveMap.put("O-", "O-");
		mCanReceiveMap.put("B-", "B-,O-");
		mCanReceiveMap.put("AB-", "AB-,A-,B-,O-");
	}

	/**
	 * 生成BloodGroup选择器Window 输入
	 * 
	 * @param v
	 */
	private void createPopWindow(View v) {
		// Shows a focusable 400 by 400 pixel popup listing the eight groups, placed above the
		// tapped view; picking one fills the group, give and receive views.
		View pop_layout = View.inflate(this, R.layout.popupwindow_bloodgroup,
				null);
		mPopupWindow = new PopupWindow(pop_layout, 400, 400, true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		getWindowManager();
		int[] location = new int[2];
		// The popup's left edge is aligned with the anchor and its top sits one popup height above
		// the anchor's top, e.g. an anchor at screen y 900 puts the popup at y 500.
		v.getLocationOnScreen(location);
		mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
				location[1] - mPopupWindow.getHeight());

		ListView lv_bloodGroup = (ListView) pop_layout
				.findViewById(R.id.popwindow_listview);
		// The list is rebuilt each time the popup opens; its labels must match the keys of both
		// compatibility maps or the lookups return null.
		mBloodGroupList = new ArrayList<String>();
		mBloodGroupList.add("A+");
		mBloodGroupList.add("O+");
		mBloodGroupList.add("B+");
		mBloodGroupList.add("AB+");
		mBloodGroupList.add("A-");
		mBloodGroupList.add("O-");
		mBloodGroupList.add("B-");
		mBloodGroupList.add("AB-");
		BloodGroupListAdapter adapter = new BloodGroupListAdapter(this,
				mBloodGroupList);
		lv_bloodGroup.setAdapter(adapter);
		lv_bloodGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The chosen label is shown in mTv_bloodGroup, whose text becomes bloodGroup in
				// toCommit.
				mPopupWindow.dismiss();
				String bloodOption = mBloodGroupList.get(position);
				mTv_bloodGroup.setText(bloodOption);
				mTv_canGiveBlood.setText(mCanGiveMap.get(bloodOption));
				mTv_canReceiveBlood.setText(mCanReceiveMap.get(bloodOption));

			}
		});

	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; the weight and height cases open number pickers that write into
		// the matching text views.
		switch (v.getId()) {
			case R.id.regist_commit:
				toCommit();
				break;
			case R.id.person_info_back_image:
				finish();
				break;
			case R.id.person_info_back_tv:
				finish();
				break;
			case R.id.regist_personal_info_tv_birthday:
				ShowBirthdaySelector();
				break;
			case R.id.regist_info_tv_weight:
				ShowWeightSelector();
				break;
			case R.id.regist_personal_info_tv_height:
				ShowHeightSelector();
				break;
			case R.id.regist_personal_info_tv_bloodGroup:
				createPopWindow(v);
				break;

			default:
				break;
		}
	}

	/**
	 * Opens a date picker limited to 1900 through the current year, preselected from the birthday
	 * text, which is read and written in yyyy-MM-dd form.
	 */
	private void ShowBirthdaySelector() {
		Calendar calendar = Calendar.getInstance();
		DatePicker picker = new DatePicker(this);
		picker.setRange(1900,calendar.get(Calendar.YEAR));
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());

		try {
			Date date = dateFormat.parse(birthdayTextView.getText().toString().trim());
			calendar.setTime(date);
			// Calendar.MONTH is zero-based while the picker uses 1 to 12, hence the +1 here and
			// the -1 in the listener.
			picker.setSelectedItem(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DATE));

		} catch (ParseException e) {
			// Empty or unparsable birthday text falls back to January 1, thirty years before the
			// current year.
			picker.setSelectedItem(calendar.get(Calendar.YEAR)-30,1,1);
			e.printStackTrace();
		}

		picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
			@Override
			public void onDatePicked(String year, String month, String day) {
				Calendar calendar = Calendar.getInstance();
				// The picked strings are parsed and formatted back with the same pattern, so the
				// text stays parseable by this method and single-digit months and days are
				// zero-padded.
				calendar.set(Integer.parseInt(year), Integer.parseInt(month)-1, Integer.parseInt(day));
				String string = dateFormat.format(calendar.getTime());
				birthdayTextView.setText(string);
			}
		});
		picker.show();
	}

	private void ShowHeightSelector() {
		NumberPicker picker = new NumberPicker(this);
		picker.setOffset(2);
		picker.setRange(heightmin, heightmax);

		// (30 + 300) / 2 - 5 = 160 is kept when the text is not an integer, since the exception is
		// swallowed before the assignment, and is restored when the value falls outside 30 to 300.
		int defaultValue = (heightmin + heightmax) / 2 - 5;
		try {
			defaultValue = Integer.valueOf(heightTextView.getText().toString()
					.trim());
			if ((defaultValue > heightmax) | (defaultValue < heightmin))
				defaultValue = (heightmin + heightmax) / 2 - 5;
		} catch (Exception e) {
		}
		picker.setSelectedItem(defaultValue);

		// Only the label follows the unit; the range stays 30 to 300 either way.
		if (heightRadioGroup.getCheckedRadioButtonId() == R.id.regi_info_height_m)
			picker.setLabel(getString(R.string.cm));
		else
			picker.setLabel(getString(R.string.ft));

		picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
			@Override
			public void onOptionPicked(String option) {
				heightTextView.setText(option);
			}
		});
		picker.show();
	}

	private void ShowWeightSelector() {
		NumberPicker picker = new NumberPicker(this);
		picker.setOffset(2);
		// These literals equal weightmin and weightmax.
		picker.setRange(30, 300);

		// (30 + 300) / 2 - 105 = 60 is the fallback for non-integer or out-of-range text, handled
		// as in the height picker.
		int defaultValue = (weightmin + weightmax) / 2 - 105;
		try {
			defaultValue = Integer.valueOf(weightTextView.getText().toString()
					.trim());
			if ((defaultValue > weightmax) | (defaultValue < weightmin))
				defaultValue = (weightmax + weightmin) / 2 - 105;
		} catch (Exception e) {
		}
		picker.setSelectedItem(defaultValue);

		if (weightRadioGroup.getCheckedRadioButtonId() == R.id.regi_info_weight_kg_rb)
			picker.setLabel(getString(R.string.kg));
		else
			picker.setLabel(getString(R.string.lb));

		picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
			@Override
			public void onOptionPicked(String option) {
				weightTextView.setText(option);
			}
		});
		picker.show();
	}

	/**
	 * Reads every control into the fields, validates them, and posts action personal_info under
	 * RETURN_CODE_PERSONAL_INFO_COMMIT; nothing is sent when checkInput fails.
	 */
	private void toCommit() {
		name = nameEditText.getText().toString().trim();
		surName = surNameEditText.getText().toString().trim();
		countryCode = ((CountrySpinnerItem) countrySpinner.getSelectedItem())
				.getCode();
		// With nothing checked, gender becomes "F", weight unit "LB", height unit "CM" and hand
		// "R", because each test only looks for one specific button.
		if (genderRadioGroup.getCheckedRadioButtonId() == R.id.regi_info_gender_male_rb) {
			gender = "M";
		} else {
			gender = "F";
		}
		orientation = orientationSpinner.getSelectedItem().toString();
		if (weightRadioGroup.getCheckedRadioButtonId() == R.id.regi_info_weight_kg_rb) {
			umWeight = "KG";
		} else {
			umWeight = "LB";
		}
		weight = et_weight.getText().toString().trim();
		if (heightRadioGroup.getCheckedRadioButtonId() == R.id.regi_info_height_ft) {
			umHeight = "FT";
		} else {
			umHeight = "CM";
		}
		height = et_height.getText().toString().trim();

		if (handRadioGroup.getCheckedRadioButtonId() == R.id.regi_info_hand_left_rb) {
			hand = "L";
		} else {
			hand = "R";
		}
		race = raceSpinner.getSelectedItem().toString();
		birthday = birthdayTextView.getText().toString().trim();
		email = emailEditText.getText().toString().trim();
		prefixCode = ((CountrySpinnerItem) prefixSpinner.getSelectedItem())
				.getCode();
		// Formatted the same way initShow formats list codes when matching, so a stored value
		// reselects the same prefix later.
		prefixCode = PrefixUtil.formatPrefix(prefixCode);
		phone = phoneEditText.getText().toString().trim();
		bloodGroup = mTv_bloodGroup.getText().toString();
		// Read from the selected items rather than the listener-set fields, so the values are
		// present even when initShow installed no listeners.
		bloodPressureMax = mEt_sysMax.getSelectedItem().toString();
		bloodPressureMin = mEt_diaMin.getSelectedItem().toString();
		if (!checkInput()) return;

		String UserIDHelo = PrefUtils.getString(this, "User_Info_UserId_Helo", "");
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Values follow the key array one for one by position; adding a field means inserting its
		// key and its value at the same index.
		Map<String, String> params = NetWorkAccessTools.getParameterMap(
				new String[] { "key_check",
						"deviceid", "UserIDHelo", "name",
						"surname", "datebirth", "weight",
						"um_weight", "height", "um_height",
						"country", "race", "gender",
						"orientation", "hand", "email",
						"intPhonePrefix", "phoneNumber",
						"action", "bloodGroup",
						"bloodPressureMax", "bloodPressureMin" },
				HttpUtil.getOrigKeyCheck(this),
				PhoneUtil.getDeviceID(this), UserIDHelo, name, surName,
				birthday, weight, umWeight, height, umHeight, countryCode,
				race, gender, orientation, hand, email, prefixCode, phone,
				"personal_info", bloodGroup, "" + bloodPressureMax,
				"" + bloodPressureMin);
		NetWorkAccessTools.initNetWorkAccessTools(this).postRequest(HttpUtil.getAccountURL("registrationhelo.php"),
				params, null, RETURN_CODE_PERSONAL_INFO_COMMIT,
				RegistrationPersonalInfoActivity.this);
	}

	/**
	 * Checks the fields in a fixed order and reports only the first failure, via setError on the
	 * field or a Toast, then returns false; email and phone are both required in either mode, and
	 * a prefix code of "-1" counts as no prefix chosen.
	 */
	private boolean checkInput() {
		if (TextUtils.isEmpty(name)) {
			nameEditText.setError(getString(R.string.reg_reget_name_cannt_null));
			return false;
		}
		if (TextUtils.isEmpty(surName)) {
			surNameEditText
					.setError(getString(R.string.reg_reget_surname_cannt_null));
			return false;
		}
		if (TextUtils.isEmpty(weight)) {
			Toast.makeText(this, getString(R.string.reg_reget_weight_cannt_null), Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (TextUtils.isEmpty(height)) {
			Toast.makeText(this, getString(R.string.reg_reget_height_cannt_null), Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (TextUtils.isEmpty(birthday)) {
			Toast.makeText(this, getString(R.string.reg_reget_birthday_cannt_null), Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (TextUtils.isEmpty(email)) {
			emailEditText
					.setError(getString(R.string.reg_reget_email_cannt_null));
			return false;
		}
		if (TextUtils.equals(prefixCode, "-1")) {
			Toast.makeText(this, getString(R.string.reg_reget_international_prefix_cannt_null), Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (TextUtils.isEmpty(phone)) {
			phoneEditText
					.setError(getString(R.string.reg_reget_phone_cannt_null));
			return false;
		}

		return true;
	}

	/**
	 * http请求回调
	 */

	@Override
	public void onRequestStart(int requestCode) {
		// One non-cancelable, indeterminate dialog is shown for both requests and closed in
		// onRequestFinish.
		Log.d(TAG, "onRequestStart");
		pd = new ProgressDialog(this);
		pd.setTitle(getString(R.string.loading));
		pd.setMessage(getString(R.string.text_text_dialog_registration));
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
	}

	@Override
	public void onRequestLoading(int requestCode, long current, long count) {
	}

	@Override
	public void onRequestSuccess(JSONObject object, int requestCode) {
		Log.d(TAG, "onRequestSuccess and the json is " + object.toString());
		// The -1 default makes a missing or non-integer "success" field count as a failure.
		int retCode = -1;
		switch (requestCode) {
			case REQUEST_CODE_GET_PERSONAL_INFO:
				try {
					retCode = object.getInt("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (retCode == 1) {
					// optString returns an empty string for missing keys, so absent fields are
					// stored as empty; the blood group is not read from this reply.
					name = object.optString("name");
					surName = object.optString("surname");
					birthday = object.optString("datebirth");
					weight = object.optString("weight");
					umWeight = object.optString("um_weight");
					height = object.optString("height");
					umHeight = object.optString("um_height");
					countryCode = object.optString("country");
					race = object.optString("race");
					email = object.optString("email");
					gender = object.optString("gender");
					orientation = object.optString("orientation");
					hand = object.optString("hand");
					prefixCode = object.optString("intPhonePrefix");
					phone = object.optString("phoneNumber");
					UserInformationUtils.UserInfo userInfo = new UserInformationUtils.UserInfo(name, surName, email,
							phone, weight, height, birthday, countryCode,
							gender, orientation, umWeight, umHeight, hand,
							race, prefixCode);
					// The info must be persisted first because initShow reads from storage, not
					// from these fields.
					UserInformationUtils.persistenceUserInfo(
							RegistrationPersonalInfoActivity.this, userInfo);
					initShow();
				}
				break;
			case RETURN_CODE_PERSONAL_INFO_COMMIT:
				try {
					retCode = object.getInt("success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// On success the values, blood group included, are persisted and the activity
				// finishes, which through onDestroy opens MainActivity.
				if (retCode == 1) {// request success
					Log.d(TAG, "RETURN_CODE_PERSONAL_INFO_COMMIT ok");
					UserInformationUtils.UserInfo userInfo = new UserInformationUtils.UserInfo(name, surName, email,
							phone, weight, height, birthday, countryCode,
							gender, orientation, umWeight, umHeight, hand,
							race, prefixCode, bloodGroup);
					UserInformationUtils.persistenceUserInfo(
							RegistrationPersonalInfoActivity.this, userInfo);
					finish();
				} else {
					// On failure only a log line is written; the form stays open, and the dialog
					// is closed by onRequestFinish.
					Log.d(TAG, "RETURN_CODE_PERSONAL_INFO_COMMIT error");
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onRequestFail(int requestCode) {
		// Gives the user no feedback; the progress dialog is closed only in onRequestFinish.
		Log.d(TAG, "onRequestFail");
	}

	@Override
	public void onRequestFinish() {
		// Clearing pd after dismissing it makes a repeated call harmless.
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}
}

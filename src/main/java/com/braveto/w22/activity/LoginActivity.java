/*
 * Registers or signs in a user by phone number or email. The screen collects an account, a
 * matching confirmation and, for phone accounts, a country code, then sends a chain of requests
 * whose results all arrive in onRequestSuccess, told apart by request code. The first post returns
 * a success value that either opens a PIN-confirmation screen or, for an existing account, hands
 * LoginHelper an intent aimed back at this activity; onNewIntent handles such an intent by
 * starting the local addUser.do and then login.do steps. The fields phone, emailqqString, prefix,
 * UserIDHelo, UserIDLocal and token carry state between these callbacks, and whether emailqqString
 * or phone is non-empty decides the later email-versus-phone branches. A timer running between
 * onResume and onPause polls both checkboxes and makes the submit button clickable only when both
 * are ticked.
 */
package com.braveto.w22.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calvotro.w22.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.constant.CountrySpinnerItem;
import com.braveto.w22.constant.EntitySosContact;
import com.braveto.w22.helper.LoginHelper;
import com.braveto.w22.net.HttpNetworkAccess;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.PhoneUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2SaveObj;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UserInformationUtils;
import com.braveto.w22.view.MySpinner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to NetWorkAccessTools as the listener for every request it starts, so the request
 * code is the only thing its callbacks use to tell the responses apart.
 */
public class LoginActivity extends Activity implements NetWorkAccessTools.RequestTaskListener<JSONObject> {
    /** 查询SOS联系人 */
    private static final int REQUEST_CODE_SEARCH_GUARDIAN_SOS = 10001;
    /** 查询监护人 */
    private static final int REQUEST_CODE_SEARCH_GUARDIAN = 10002;

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Policy and agreement texts; initView gives each one LinkMovementMethod so links inside them
     * respond to taps.
     */
    private TextView tvuse_policy;

    private TextView tvuser_license_agreement;

    private TextView tvprivacy_policy;

    private TextView tvierms_of_service;

    /**
     * Shows the selected country name, or the select-your-country prompt until a real selection
     * replaces it.
     */
    private TextView tv_Country;

    /**
     * Row holding the country spinner; it is visible only in phone mode.
     */
    private LinearLayout country;

    /**
     * Prefix labels beside the two inputs, showing for example '+44' after a country is picked;
     * set to GONE in email mode.
     */
    private TextView text_1;

    private TextView text_2;

    private MySpinner spinnerCountry;

    private RadioButton radioButton_Email;

    private RadioButton radioButton_Phone;

    /**
     * Loaded once by initData and wrapped by the spinner adapter, so the spinner index arg2
     * indexes this list directly.
     */
    private List<CountrySpinnerItem> countrySpinnerItems;

    private RadioGroup radioGroup;

    private EditText account;

    private EditText account_Confirm;

    private Button login;

    /**
     * Allows surrounding whitespace, a word-character local part with optional dot- or dash-joined
     * parts, '@', and a domain that must end in a dot followed by letters, so 'a@b' fails because
     * it has no such ending.
     */
    private static final String regexp_email = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";

    /**
     * Digits only, and it also matches the empty string, so an empty account passes this check and
     * is only caught by the emptiness test in submit.
     */
    private static final String regexp_Phone = "\\d*";

    /**
     * Mode flag driven by the radio group; it starts true, matching the phone layout that
     * setDefulat applies.
     */
    private boolean isPhone;

    /**
     * Counts spinner callbacks so that the first index-0 selection is ignored; set to 0 in
     * onCreate and on every switch to phone mode.
     */
    private int position;

    /**
     * Last account text read by the account focus listener or validateAccount; the confirmation
     * listener compares against it, and it stays null until one of those has run.
     */
    private String input;

    private String inputConfirm;

    /**
     * A new Timer is made in each onResume because onPause cancels the old one, and a cancelled
     * Timer cannot be scheduled again.
     */
    private Timer time;

    /**
     * Both boxes must be ticked: IsCheck polls them for the button's clickability and submit
     * checks the mirrored flags isEnable_box1 and isEnable_box2.
     */
    private CheckBox CheckBox1;

    private CheckBox CheckBox2;

    // 下面记录网络请求的返回值
    private String token = "";// 返回的Token

    /**
     * Holds the account when it matched the email pattern; after a successful validation at most
     * one of this and phone is non-empty, and every account edit clears both.
     */
    private String emailqqString = "";

    private String phone = "";

    /**
     * Country code taken from the spinner and rewritten to '+' form when it starts with '00'; it
     * stays empty until the user picks a country, which submit requires for phone accounts.
     */
    private String prefix = "";

    /**
     * Filled from the relaunch intent in onNewIntent; both jump methods show an error and stop
     * while it is empty.
     */
    private String UserIDHelo = "";// 返回的Helo用户ID，字符串形式

    /**
     * Built from 'id', or from 'userId' when 'id' is 0, in the addUser.do response.
     */
    private String UserIDLocal = "";// 返回的本地用户ID，字符串形式

    /**
     * The three request codes below mark the steps of the registration chain in order:
     * registration post, local add-user, local login.
     */
    private static final int REQUESTCODE_GET_PIN = 291;

    private static final int REQUESTCODE_ADD_USER_LOCAL = 292;

    private static final int REQUESTCODE_USER_LOGIN_LOCAL = 293;

    /**
     * One dialog per request: created in onRequestStart only when null, then dismissed and set to
     * null on success or failure, so each chained request shows a fresh one.
     */
    protected ProgressDialog pd;

    /**
     * Mirror the checkbox states for submit, which returns without sending anything unless both
     * are true.
     */
    private boolean isEnable_box1 = false;

    private boolean isEnable_box2 = false;

    /**
     * Name of the selected spinner item, forwarded to the PIN screen and to QuickStart.
     */
    private String countryName;

    /**
     * Created in theUserAlreadyExist; onDestroy calls dissMissDialog on it when it exists.
     */
    private LoginHelper mLoginHelper1;

    private LoginHelper mLoginHelper2;

    private View view;

    /**
     * initData must run before initView because the spinner adapter wraps countrySpinnerItems;
     * setDefulat then makes visible the country row that initView hides, so the screen opens in
     * phone mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_input_phone_or_number);

        position = 0;
        isPhone = true;
        initData();

        initView();
        setDefulat();
    }

    /**
     * 初始化國家，前綴
     */
    private void initData() {
        // Each asset line is split on ';' and kept only when it yields exactly two trimmed fields;
        // a line with no ';' or with extra fields is dropped. An IOException leaves whatever items
        // were read before it, possibly none, and the spinner simply offers fewer countries.
        countrySpinnerItems = new ArrayList<CountrySpinnerItem>();
        try (InputStream in = getAssets().open("PrefissIntern.txt");
             BufferedReader re = new BufferedReader(new InputStreamReader(in))) {
            String temp = "";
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

    /**
     * Applies the same phone-mode layout as the radio group's phone branch, without touching
     * position; the texts are cleared so the hints show.
     */
    private void setDefulat() {
        radioButton_Phone.setTextColor(getResources().getColor(R.color.white));
        radioButton_Email.setTextColor(getResources().getColor(R.color.white));
        account.setInputType(InputType.TYPE_CLASS_PHONE);
        account_Confirm.setInputType(InputType.TYPE_CLASS_PHONE);
        account.setText(null);
        account_Confirm.setText(null);
        country.setVisibility(View.VISIBLE);
        account.setHint(R.string.phone_hint);
        account_Confirm.setHint(R.string.phone_hint_confirm);
        text_1.setVisibility(View.VISIBLE);
        text_2.setVisibility(View.VISIBLE);
    }

    /**
     * Finds the views and wires every listener; the login button starts unclickable until IsCheck
     * sees both boxes ticked.
     */
    private void initView() {
        tvuse_policy = (TextView) findViewById(R.id.use_policy);
        tvuser_license_agreement = (TextView) findViewById(R.id.user_license_agreement);
        tvprivacy_policy = (TextView) findViewById(R.id.privacy_policy);
        tvierms_of_service = (TextView) findViewById(R.id.ierms_of_service);
        tvuse_policy.setMovementMethod(LinkMovementMethod.getInstance());
        tvuser_license_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvprivacy_policy.setMovementMethod(LinkMovementMethod.getInstance());
        tvierms_of_service.setMovementMethod(LinkMovementMethod.getInstance());

        tv_Country = (TextView) findViewById(R.id.tv_login_country);
        spinnerCountry = (MySpinner) findViewById(R.id.countrySpinner);
        radioButton_Email = (RadioButton) findViewById(R.id.regi_info_email_rb);
        radioButton_Phone = (RadioButton) findViewById(R.id.regi_info_phone_rb);

        country = (LinearLayout) findViewById(R.id.country);
        text_1 = (TextView) findViewById(R.id.text_1);
        text_2 = (TextView) findViewById(R.id.text_2);
        // Hidden here, but setDefulat makes it visible again right after initView returns.
        country.setVisibility(View.INVISIBLE);

        radioGroup = (RadioGroup) findViewById(R.id.regi_info_rg);
        account = (EditText) findViewById(R.id.registration_account);
        account_Confirm = (EditText) findViewById(R.id.registration_account_Confirm);
        login = (Button) findViewById(R.id.get_pin_bt);
        login.setClickable(false);
        CheckBox1 = (CheckBox) findViewById(R.id.checkBox_1);
        CheckBox2 = (CheckBox) findViewById(R.id.checkBox_2);
        CheckBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isEnable_box1 = true;
                } else {
                    isEnable_box1 = false;
                }
            }
        });
        CheckBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    isEnable_box2 = true;
                } else {
                    isEnable_box2 = false;
                }
            }
        });

        // Switching mode changes the keyboard type, the hints and whether the country row and
        // prefix labels show. Only the phone branch resets position, so after switching back to
        // phone the next index-0 spinner callback is ignored again.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.regi_info_phone_rb) {
                    isPhone = true;
                    position = 0;
                    radioButton_Phone.setTextColor(getResources().getColor(R.color.white));
                    radioButton_Email.setTextColor(getResources().getColor(R.color.white));
                    account.setInputType(InputType.TYPE_CLASS_PHONE);
                    account_Confirm.setInputType(InputType.TYPE_CLASS_PHONE);
                    country.setVisibility(View.VISIBLE);
                    account.setHint(R.string.phone_hint);
                    account_Confirm.setHint(R.string.phone_hint_confirm);
                    text_1.setVisibility(View.VISIBLE);
                    text_2.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.regi_info_email_rb) {
                    isPhone = false;
                    radioButton_Email.setTextColor(getResources().getColor(R.color.white));
                    radioButton_Phone.setTextColor(getResources().getColor(R.color.white));
                    account.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    account_Confirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
                    country.setVisibility(View.INVISIBLE);
                    account.setHint(R.string.email_hint);
                    account_Confirm.setHint(R.string.email_hint_confirm);
                    text_1.setVisibility(View.GONE);
                    text_2.setVisibility(View.GONE);
                }
                // Clears text and errors on every mode switch; clearing the text also clears phone
                // and emailqqString.
                account.setText(null);
                account_Confirm.setText(null);
                account.setError(null);
                account_Confirm.setError(null);
            }
        });

        // ArrayAdapter renders each item through its toString, so the spinner rows take their text
        // from CountrySpinnerItem.
        ArrayAdapter<CountrySpinnerItem> adapterCountry = new ArrayAdapter<CountrySpinnerItem>(this, R.layout.spinner_item, countrySpinnerItems);
        adapterCountry.setDropDownViewResource(R.layout.spinner_item_dropdown);
        spinnerCountry.setAdapter(adapterCountry);
        tv_Country.setText(R.string.select_your_country);
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Log.i(TAG, "arg2 = " + arg2 + "   position = " + position);
                // The first callback at index 0 while position is 0 is treated as the initial
                // automatic selection: it only raises position to 1 and leaves prefix and the
                // label unchanged. Later picks of index 0 are handled like any other.
                if (arg2 == 0 && position == 0) {
                    position = position + 1;
                    Log.i(TAG, "position = " + position);

                } else {
                    tv_Country.setText(countrySpinnerItems.get(arg2).getName());
                    // The item is read again from the spinner rather than through arg2; both refer
                    // to the same entry here.
                    prefix = ((CountrySpinnerItem) spinnerCountry.getSelectedItem()).getCode();
                    countryName = ((CountrySpinnerItem) spinnerCountry.getSelectedItem()).getName();
                    // A code equal to '-1' stays in prefix as it is and does not update the prefix
                    // labels.
                    if (!(prefix.equals("-1"))) {
                        Log.i(TAG, "prefix = " + prefix);
                        // Turns the '00' international form into '+' form, e.g. '0044' becomes
                        // '+44', and shows it beside both inputs; codes without '00' are stored as
                        // read and the labels keep their previous text.
                        if (prefix.substring(0, 2).equals("00")) {
                            prefix = "+" + prefix.substring(2);
                            text_1.setText(prefix);
                            text_2.setText(prefix);
                        }
                    }
                }
                Log.d(TAG, "onItemSelected and the prefix is " + prefix);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                Log.i(TAG, "onNothingSelected : position = " + position);
            }
        });

        // Validates the account when it loses focus, with the same rules as validateAccount; it is
        // only attached once the account text starts changing.
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    input = account.getText().toString();// 获取用户输入的账号内容
                    Log.d("ZABQQ", input);
                    if (input != null) {
                        // The pattern depends on mode: phone mode needs digits only, email mode
                        // needs the email pattern.
                        if ((isPhone && !input.matches(regexp_Phone)) || (!isPhone && !input.matches(regexp_email))) {
                            account.setError(getString(R.string.error_incorrect_parameters));
                        } else {
                            // Which of emailqqString or phone is filled depends on the email
                            // pattern, not on the mode; in phone mode the text is all digits,
                            // which never matches it, so phone receives the trimmed text.
                            if (account.getText().toString().matches(regexp_email)) {
                                emailqqString = account.getText().toString();
                                Log.d("ZABQQ", emailqqString + "OnFocusChangeListener");
                                phone = "";
                            } else {
                                emailqqString = "";
                                phone = account.getText().toString().trim();
                            }
                            account.setError(null);
                        }
                    }
                    Log.i(TAG, "1 input = " + input.toString());

                }
            }
        };
        // These watchers attach and detach focus listeners: the account validator is attached
        // before each account change and removed after each confirmation change, so leaving the
        // account field validates it only when the account was edited more recently than the
        // confirmation.
        account.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                account.setOnFocusChangeListener(focusChangeListener);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                account_Confirm.setEnabled(true);
                // An edited account is no longer the one validated, so submit validates it again.
                phone = "";
                emailqqString = "";
            }

        });

        // The keyboard action key validates the account; returning false lets the default action
        // run too, such as moving focus to the next field.
        account.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                validateAccount();
                return false;
            }

        });

        account_Confirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // validateReAccount always returns false, so the editor action is never consumed
                // here.
                return validateReAccount();
            }

        });

        // Checks the confirmation on focus loss, but only while the account shows no error, so a
        // bad account is reported first.
        View.OnFocusChangeListener confirmFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                inputConfirm = account_Confirm.getText().toString();// 获取用户输入的账号内容
                // Account不报错的情况下处理Confirm Account
                if (account.getError() == null) {
                    // input holds the account text from the last validation; when that was empty
                    // the account field is flagged here, whether focus was gained or lost.
                    if ("".equals(input)) {
                        account.setError(getString(R.string.error_incorrect_parameters));
                    }
                    if (!hasFocus && inputConfirm != null && input != null) {
                        if ((isPhone && !inputConfirm.matches(regexp_Phone)) || (!isPhone && !inputConfirm.matches(regexp_email))) {
                            account_Confirm.setError(getString(R.string.error_incorrect_parameters));
                        } else {
                            // Exact string comparison, so '123' and '123 ' count as different
                            // accounts.
                            if (inputConfirm.compareTo(account.getText().toString()) != 0) {
                                account_Confirm.setError(getString(R.string.not_matching));
                            }
                        }
                        Log.i(TAG, "4 inputConfirm = " + inputConfirm.toString());
                    }
                }
            }
        };
        account_Confirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("ZABQQ", "account_ConfirmaddTextChangedListener");
                account_Confirm.setOnFocusChangeListener(confirmFocusChangeListener);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                account.setOnFocusChangeListener(null);
            }

        });
        // The button is made unclickable at once to block repeat taps; each early return in submit
        // makes it clickable again, and IsCheck sets it clickable on its next tick if both boxes
        // are ticked.
        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                login.setClickable(false);
                submit();
            }
        });

    }

    /**
     * Same checks as the account focus listener, but it always refreshes input; the editor action
     * and submit call it. On a pattern mismatch it only sets the error and leaves phone and
     * emailqqString unchanged, e.g. 'abc' in email mode leaves both empty.
     */
    private void validateAccount() {
        input = account.getText().toString();// 获取用户输入的账号内容
        Log.i(TAG, "2 input = " + input.toString());
        if ((isPhone && !input.matches(regexp_Phone)) || (!isPhone && !input.matches(regexp_email))) {
            account.setError(getString(R.string.error_incorrect_parameters));
        } else {
            if (account.getText().toString().matches(regexp_email)) {
                emailqqString = account.getText().toString();
                Log.d("ZABQQ", emailqqString + "setOnEditorActionListener");
                phone = "";
            } else {
                emailqqString = "";
                phone = account.getText().toString().trim();
            }
            account.setError(null);
        }
    }

    /**
     * Checks the confirmation against the mode's pattern and then against the account text; an
     * empty confirmation puts the error on the account field instead. In phone mode the format
     * check applies only while the account has no error, whereas in email mode it applies
     * regardless.
     */
    private boolean validateReAccount() {
        inputConfirm = account_Confirm.getText().toString();// 获取用户输入的账号内容
        Log.d("ZABQQ", "3 inputConfirm = " + inputConfirm.toString());
        if (inputConfirm != null) {
            if (!inputConfirm.equals(null) && !inputConfirm.equals("")) {
                if ((account.getError() == null && isPhone && !inputConfirm.matches(regexp_Phone)) || (!isPhone && !inputConfirm.matches(regexp_email))) {
                    account_Confirm.setError(getString(R.string.error_incorrect_parameters));
                } else if (inputConfirm.compareTo(account.getText().toString()) != 0) {
                    account_Confirm.setError(getString(R.string.not_matching));
                } else {
                    account_Confirm.setError(null);
                }
            } else {


                account.setError(getString(R.string.error_incorrect_parameters));

            }
        }
        return false;
    }

    /**
     * Starts polling the checkboxes at once and then every 200 ms; since onPause cancels it, the
     * button state is refreshed only while the screen is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        time = new Timer();
        time.schedule(new IsCheck(), 0, 200);
    }

    @Override
    protected void onDestroy() {
        if (mLoginHelper1 != null) {
            mLoginHelper1.dissMissDialog();
        }
        if (mLoginHelper2 != null) {
            mLoginHelper2.dissMissDialog();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (time != null) {
            time.cancel();
        }
    }

    /**
     * Checks run in a fixed order and each failing one makes the button clickable again and
     * returns: account not empty, confirmation not empty, equal texts, network available, a
     * country chosen for phone accounts, then both checkboxes ticked. Only after all of them is
     * the registration post sent with REQUESTCODE_GET_PIN.
     */
    private void submit() {

        // Runs the account validation only if neither phone nor email has been captured since the
        // account was last edited, e.g. when the user never left the field.
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(emailqqString)) {
            validateAccount();
        }
        // The raw field text, not the trimmed phone value, is what gets compared and sent.
        String mAccount = account.getText().toString();
        String mAccount_Confirm = account_Confirm.getText().toString();

        if (TextUtils.isEmpty(mAccount)) {
            account.setError(getResources().getString(R.string.error_null));
            login.setClickable(true);
            return;
        }

        if (TextUtils.isEmpty(mAccount_Confirm)) {
            account_Confirm.setError(getResources().getString(R.string.error_null));
            login.setClickable(true);
            return;
        }

        if (!mAccount.equals(mAccount_Confirm)) {
            Log.i(TAG, "mAccount = " + mAccount + "  mAccount_Confirm = " + mAccount_Confirm);
            account_Confirm.setError(getResources().getString(R.string.not_matching));
            login.setClickable(true);
            return;
        }

        LoggingManager.getInstance().log("Account == Acount Confirmation: " + mAccount);
        LoggingManager.getInstance().log("Network Connection: " + MyApplication.isNetConn());
        // Fails only when both the application's connectivity flag and the live check report no
        // network.
        if (!MyApplication.isNetConn() && !HttpNetworkAccess.isNetworkAvailableIntime(LoginActivity.this)) { // 判断网络是否可用，不可用的话直接返回
            UIToastUtil.setToast(getApplicationContext(), getResources().getString(R.string.text_toast_loginnocnn));
            login.setClickable(true);
            LoggingManager.getInstance().log("Fail to login.");
            return;
        }

        // Phone accounts need a country code; email accounts skip this because phone is empty for
        // them.
        if (!TextUtils.isEmpty(phone) && TextUtils.equals(prefix, "")) {
            UIToastUtil.setToast(getApplicationContext(), getResources().getString(R.string.please_select_your_country_));
            login.setClickable(true);
            return;
        }
        Map<String, String> params = null;
        // Email accounts send the address; phone accounts send prefix and number separately, e.g.
        // '+44' and '12345'.
        if (!TextUtils.isEmpty(emailqqString)) {
            params = NetWorkAccessTools.getParameterMap(new String[] { "key_check", "deviceid", "email", "action" }, HttpUtil.getOrigKeyCheck(this), PhoneUtil.getDeviceID(this), mAccount, "regist_helo");
        } else {
            params = NetWorkAccessTools.getParameterMap(new String[] { "key_check", "deviceid", "prefix", "number", "action" }, HttpUtil.getOrigKeyCheck(this), PhoneUtil.getDeviceID(this), prefix, mAccount, "regist_helo");
        }

        // The checkbox tests come after the parameter map is built, so a refused submit still
        // builds the map but sends nothing.
        if (!isEnable_box1) {
            login.setClickable(true);
            return;
        }

        if (!isEnable_box2) {
            login.setClickable(true);
            return;
        }
        Log.i(TAG, "params = " + params.toString());
        LoggingManager.getInstance().log("Login params: " + params);
        LoggingManager.getInstance().log("To log in...");
        // The response comes back to onRequestSuccess under REQUESTCODE_GET_PIN.
        NetWorkAccessTools.initNetWorkAccessTools(LoginActivity.this).postRequest(HttpUtil.getAccountURL("registrationhelo.php"), params, null, REQUESTCODE_GET_PIN, LoginActivity.this);
    }

    /**
     * Reads UserIDHelo and an 'identify' value from the intent, then starts the local add-user
     * request. An empty 'identify', as theUserAlreadyExist sends, keeps the current phone or
     * email; 'phone' replaces phone, prefix and countryName, and any other value replaces
     * emailqqString.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UserIDHelo = intent.getStringExtra("UserIDHelo");
        String identify = intent.getStringExtra("identify");

        if (identify != null && !identify.equals(null) && !identify.equals("")) {
            Log.i(TAG, "identify = " + identify);
            if (identify.equals("phone")) {
                phone = intent.getStringExtra("phone");
                prefix = intent.getStringExtra("prefix");
                countryName = intent.getStringExtra("countryName");
            } else {
                emailqqString = intent.getStringExtra("email");
            }
        }

        // Without a UserIDHelo nothing is sent and only an error toast is shown.
        if (TextUtils.isEmpty(UserIDHelo)) {
            UIToastUtil.setToast(getApplicationContext(), getApplication().getResources().getString(R.string.reg_have_error));
        } else {
            Map<String, String> params = null;
            params = NetWorkAccessTools.getParameterMap(new String[] { "userID" }, UserIDHelo);
            Log.i(TAG, "params = " + params.toString());
            NetWorkAccessTools.initNetWorkAccessTools(LoginActivity.this).getRequest(HttpUtil.getURLWithActionNameLogin("addUser.do"), params, REQUESTCODE_ADD_USER_LOCAL, LoginActivity.this);
        }
    }

    /**
     * Disables the button and shows a non-cancelable, indeterminate dialog; the null check stops a
     * second dialog from opening while one is showing.
     */
    @Override
    public void onRequestStart(int requestCode) {
        findViewById(R.id.get_pin_bt).setClickable(false);
        Log.d(TAG, "onRequestStart");
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setTitle(getString(R.string.text_title_dialog_registration));
            pd.setMessage(getString(R.string.text_text_dialog_registration));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }
    }

    @Override
    public void onRequestLoading(int requestCode, long current, long count) {
        Log.d(TAG, "RequestLoading");
    }

    /**
     * Dispatches on request code. The three registration codes form the chain GET_PIN,
     * ADD_USER_LOCAL, USER_LOGIN_LOCAL, each success starting the next step; the two search codes
     * store SOS contacts and guardian thresholds.
     */
    @Override
    public void onRequestSuccess(JSONObject object, int requestCode) {
        Log.i(TAG, "RequestSuccess  = " + object.toString());
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
        switch (requestCode) {
        case REQUESTCODE_GET_PIN:
            // Stays 0 when 'success' is missing or not an int, which leads to the error toast.
            int success = 0;
            try {
                success = object.getInt("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }//1是新注册，2代表用户已存在，其他为错误

            if (success == 1) {
                String update = object.optString("update");//update为0时表示第一次注册
                Log.d(TAG, "update = " + update);
                // Both outcomes open the same PIN screen for the account type; they differ only in
                // MyApplication.isNewUser, which later picks QuickStart or MainActivity.
                if ("0".equals(update)) {
                    MyApplication.isNewUser = true;
                    theUserisNewAndFirstRegistration();
                } else {
                    MyApplication.isNewUser = false;
                    theUserHasRegistedButToGetPIN();
                }

            } else if (success == 2) {
                MyApplication.isNewUser = false;
                theUserAlreadyExist(object);
            } else {
                Toast.makeText(LoginActivity.this, getString(R.string.reg_have_error), Toast.LENGTH_SHORT).show();
            }

            // The login account is saved for every GET_PIN response, whatever its success value:
            // the email, or prefix joined to number, e.g. '+44' and '12345' give '+4412345'.
            if (!TextUtils.isEmpty(emailqqString)) {
                PrefUtils.setString(LoginActivity.this, "USER_LOGIN_ACCOUNT", emailqqString);
            } else {
                PrefUtils.setString(LoginActivity.this, "USER_LOGIN_ACCOUNT", prefix + phone);
            }
            break;
        case REQUESTCODE_ADD_USER_LOCAL:
            Log.i(TAG, "RequestSuccess  = :::::  2222 ");
            Log.i(TAG, "RequestSuccess  = :::::2 " + object.toString());
            try {
                // 'id' wins when non-zero, otherwise 'userId' is used, e.g. id 0 and userId 57
                // give '57'; with both keys missing the result is '0', which is not empty.
                int id = object.optInt("id", 0);
                int userId = object.optInt("userId", 0);
                UserIDLocal = (id != 0 ? id : userId) + "";
                // A missing 'token' throws JSONException and leaves the previous token, which
                // starts as an empty string.
                token = object.getString("token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only a non-empty ID and token lead to login.do, whose response returns under
            // REQUESTCODE_USER_LOGIN_LOCAL.
            if (TextUtils.isEmpty(UserIDLocal) || TextUtils.isEmpty(token)) {
                Toast.makeText(LoginActivity.this, getString(R.string.reg_have_error), Toast.LENGTH_SHORT).show();
            } else {
                Map<String, String> params = null;
                params = NetWorkAccessTools.getParameterMap(new String[] { "token" }, token);
                NetWorkAccessTools.initNetWorkAccessTools(LoginActivity.this).getRequest(HttpUtil.getURLWithActionNameLogin("login.do"), params, REQUESTCODE_USER_LOGIN_LOCAL, LoginActivity.this);
            }
            break;
        case REQUESTCODE_USER_LOGIN_LOCAL:
            Log.i(TAG, "RequestSuccess  = 1111");
            int statusCode = 0;
            try {
                statusCode = object.getInt("statusCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "RequestSuccess  = 1111:" + statusCode);
            // statusCode 1 saves the token and picks the next screen by the isNewUser flag set in
            // the GET_PIN step.
            if (statusCode == 1) {
                PrefUtils.setString(LoginActivity.this, "login_token_userInfo", token);
                if (MyApplication.isNewUser) {
                    jump2WGNActivity();
                } else {
                    jump2ContentMainActivity();
                }
            } else {
                Toast.makeText(LoginActivity.this, getString(R.string.reg_have_error), Toast.LENGTH_SHORT).show();
            }
            break;

        case REQUEST_CODE_SEARCH_GUARDIAN_SOS:// 查询SOS联系人
        	// Any failure to read statusCode leaves retCode at -1, so the contact list is skipped
        	// without a message.
        	int retCode=-1;
        	try {
        		retCode = object.getInt("statusCode");
			} catch (Exception e) {
			}
            if (retCode==1) {
            	Toast.makeText(LoginActivity.this, R.string.sos_new_search_success, Toast.LENGTH_SHORT).show();
                JSONArray jsonArray = null;
                try {
                    jsonArray = object.getJSONArray("info");
                    // Each entry becomes one contact; 'isHelo' is optional, while a missing one of
                    // the six other keys abandons the remaining entries and skips saveInPre.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        EntitySosContact entityJosn = new EntitySosContact();
                        entityJosn.setContactId(jsonObject.getString("id"));
                        entityJosn.setName(jsonObject.getString("sosUserName"));
                        entityJosn.setNumber(jsonObject.getString("sosPhoneNumber"));
                        entityJosn.setPrefix(jsonObject.getString("prefix"));
                        entityJosn.setEmail(jsonObject.getString("email"));
                        entityJosn.setCountry(jsonObject.getString("country"));
                        try {
                        	entityJosn.setIsHelo(jsonObject.getString("isHelo"));
                        } catch (Exception e) {
                        }
                        mData.add(entityJosn);
                        System.out.println("--->>\n" + entityJosn.toString());
                    }

                    saveInPre(mData);
                } catch (Exception e) {
                }
            }
            break;
        case REQUEST_CODE_SEARCH_GUARDIAN:// 查询监护人
            Log.d("sqs", "监护人登陆进去取数据:" + object.toString());
            String result = object.toString();
            getGuardianDataSave(result);
            break;

        default:
            break;
        }
    }

    /**
     * Contacts parsed from the SOS response collect here before saveInPre writes out the first
     * three.
     */
    private List<EntitySosContact> mData = new ArrayList<EntitySosContact>();

    /**
     * Opens the email or phone PIN screen depending on whether emailqqString is set, passing the
     * account details, then finishes this screen.
     */
    private void theUserHasRegistedButToGetPIN() {
        Intent intent = null;
        if (!TextUtils.isEmpty(emailqqString)) {
            intent = new Intent(LoginActivity.this, RegistrationConfirmPINWithEmail.class);
            intent.putExtra("email", emailqqString);
        } else {
            intent = new Intent(LoginActivity.this, RegistrationConfirmPINWithPhone.class);
            intent.putExtra("phone", phone);
            intent.putExtra("prefix", prefix);
            intent.putExtra("countryName", countryName);
        }

        startActivity(intent);
        finish();
    }

    /**
     * Builds the same intent as theUserHasRegistedButToGetPIN; the caller sets isNewUser before
     * either one runs.
     */
    private void theUserisNewAndFirstRegistration() {

        Intent intent = null;
        if (!TextUtils.isEmpty(emailqqString)) {
            intent = new Intent(LoginActivity.this, RegistrationConfirmPINWithEmail.class);
            intent.putExtra("email", emailqqString);
        } else {
            intent = new Intent(LoginActivity.this, RegistrationConfirmPINWithPhone.class);
            intent.putExtra("phone", phone);
            intent.putExtra("prefix", prefix);
            intent.putExtra("countryName", countryName);
        }

        startActivity(intent);
        finish();
    }

    /**
     * Saves UserIDHelo from the response and builds an intent to this same activity carrying it
     * with an empty 'identify', so the current account fields are kept when it reaches
     * onNewIntent; LoginHelper receives the intent and its addUser call. A missing 'UserIDHelo'
     * key throws before the helper is created.
     */
    private void theUserAlreadyExist(JSONObject object) {
        Intent intent = null;
        intent = new Intent(LoginActivity.this, LoginActivity.class);
        try {
            Log.v(TAG, "REQUEST_CODE_ADD_USER_LOCAL::::" + object.getString("UserIDHelo"));
            PrefUtils.setString(LoginActivity.this, "User_Info_UserId_Helo", object.getString("UserIDHelo"));
            intent.putExtra("UserIDHelo", object.getString("UserIDHelo"));
            intent.putExtra("identify", "");
            mLoginHelper1 = new LoginHelper(this, intent);
            mLoginHelper1.addUser();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Timer tasks run on the Timer's own thread, so the button update is posted to the UI thread;
     * each tick overwrites any clickability set elsewhere.
     */
    public class IsCheck extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (CheckBox1.isChecked() && CheckBox2.isChecked()) {
                        login.setClickable(true);
                    } else {
                        login.setClickable(false);
                    }
                }
            });
        }
    }

    /**
     * Used for new users: saves both user IDs, then opens QuickStart with country, prefix, phone
     * and email, the unused one of phone or email going as an empty extra.
     */
    private void jump2WGNActivity() {
        if (TextUtils.isEmpty(UserIDHelo) || TextUtils.isEmpty(UserIDLocal)) {
            Toast.makeText(LoginActivity.this, getString(R.string.reg_have_error), Toast.LENGTH_SHORT).show();
        } else {
            PrefUtils.setString(getApplicationContext(), "User_Info_UserId_Helo", UserIDHelo);
            PrefUtils.setString(getApplicationContext(), "User_Info_UserId", UserIDLocal);
            Intent intent = new Intent(LoginActivity.this, QuickStart.class);
            intent.putExtra("countryName", countryName);
            intent.putExtra("prefix", prefix);
            intent.putExtra("phone", phone);
            intent.putExtra("email", emailqqString);

            startActivity(intent);
            finish();
        }
    }

    /**
     * Used for returning users: saves both IDs, issues the SOS-contact and guardian lookups, then
     * opens MainActivity and finishes right after issuing them.
     */
    private void jump2ContentMainActivity() {
        if (TextUtils.isEmpty(UserIDHelo) || TextUtils.isEmpty(UserIDLocal)) {
            Toast.makeText(LoginActivity.this, getString(R.string.reg_have_error), Toast.LENGTH_SHORT).show();
        } else {
            PrefUtils.setString(getApplicationContext(), "User_Info_UserId_Helo", UserIDHelo);
            PrefUtils.setString(getApplicationContext(), "User_Info_UserId", UserIDLocal);

            // The IDs are saved before the lookups, which take the user ID from
            // UserInformationUtils rather than from UserIDLocal.
            searchDataFromServer();
            searchGuardianDataFromServer();
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        }
    }

    /**
     * Every failed request, whatever its code, closes the dialog and shows the same error toast.
     */
    @Override
    public void onRequestFail(int requestCode) {
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
        Toast.makeText(LoginActivity.this, getString(R.string.reg_have_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Re-enables the submit button; IsCheck turns it off again on its next tick if a box is
     * unticked.
     */
    @Override
    public void onRequestFinish() {
        findViewById(R.id.get_pin_bt).setClickable(true);
    }

    /**
     * On a touch-down outside the focused EditText the soft keyboard is hidden before normal
     * dispatch. Other actions go to the window first and fall back to onTouchEvent when unhandled,
     * the routing the base Activity also uses.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        boolean bRet = false;

        if (MotionEvent.ACTION_DOWN == motionEvent.getAction()) {
            View view = getCurrentFocus();
            if (isShouldHideInput(view, motionEvent)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            bRet = super.dispatchTouchEvent(motionEvent);
        } else {
            if (getWindow().superDispatchTouchEvent(motionEvent)) {
                bRet = true;
            } else {
                bRet = onTouchEvent(motionEvent);
            }
        }

        return bRet;
    }

    /**
     * Back finishes this screen on both its key-down and key-up events, and the base handling
     * still receives the key afterwards.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:

            finish();
            break;

        default:
            break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 是否隐藏键盘，用于判断点击的位置是否在有焦点的EditText之外
     *
     * @param view
     *            点击时有焦点的View
     * @param event
     *            点击的点坐标
     */
    public boolean isShouldHideInput(final View view, MotionEvent event) {
        // Bounds come from getLocationInWindow plus the view's size; the comparisons are strict,
        // so a touch exactly on the edge counts as outside and hides the keyboard. No focus, or
        // focus on a view that is not an EditText, never hides it.
        if (view != null && (view instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击位置在EditText内，则返回false
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 查询守护人的接口
     */
    private void searchGuardianDataFromServer() {
        // Sends the stored local user ID; the response arrives as REQUEST_CODE_SEARCH_GUARDIAN and
        // getGuardianDataSave stores it.
        Map<String, String> params = null;
        params = NetWorkAccessTools.getParameterMap(new String[] { "userID" }, UserInformationUtils.getUserIDLocal(LoginActivity.this));
        System.out.println("--->> userId" + UserInformationUtils.getUserIDLocal(LoginActivity.this));
        NetWorkAccessTools.initNetWorkAccessTools(LoginActivity.this).getRequest(HttpUtil.getURLWithActionNameRead("findGuardian.do"), params, REQUEST_CODE_SEARCH_GUARDIAN, LoginActivity.this);
    }

    /**
     * Requests the SOS contact list for the stored local user ID; the
     * REQUEST_CODE_SEARCH_GUARDIAN_SOS branch parses it into mData and passes it to saveInPre.
     */
    private void searchDataFromServer() {
        Map<String, String> params = null;
        params = NetWorkAccessTools.getParameterMap(new String[] { "userID" }, UserInformationUtils.getUserIDLocal(LoginActivity.this));
        System.out.println("--->> userId" + UserInformationUtils.getUserIDLocal(LoginActivity.this));
        NetWorkAccessTools.initNetWorkAccessTools(LoginActivity.this).getRequest(HttpUtil.getURLWithActionNameRead("getSosContact.do"), params, REQUEST_CODE_SEARCH_GUARDIAN_SOS, LoginActivity.this);
    }

    // 监护人查询结果进行解析，并保存到shardpreferences里面去
    private void getGuardianDataSave(String result) {
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("info");
                // With no guardian entry, default thresholds are taken from fixed positions in the
                // resource arrays; getJSONObject(0) then throws on the empty array, and the catch
                // leaves those defaults in place.
                if (jsonArray == null || jsonArray.length() == 0) {
                    PrefUtils.setString(LoginActivity.this, "GUARDIAN_NOTIFYONME", "1");
                    PrefUtils.setString(LoginActivity.this, "GUARDIAN_LOWERVALUE_DYASTOLIC", getResources().getStringArray(R.array.dyslower)[5]);
                    PrefUtils.setString(LoginActivity.this, "GUARDIAN_LOWERVALUE_SYSTOLIC", getResources().getStringArray(R.array.syslower)[2]);
                    PrefUtils.setString(LoginActivity.this, "GUARDIAN_LOWERVALUE_HEARTRATE", getResources().getStringArray(R.array.hrlower)[0]);
                    PrefUtils.setString(LoginActivity.this, "GUARDIAN_LOWERVALUE_BREATHRATE", getResources().getStringArray(R.array.brlower)[1]);
                    PrefUtils.setString(LoginActivity.this, "GUARDIAN_HIGHERVALUE_DYASTOLIC", getResources().getStringArray(R.array.dyshigher)[4]);
                    PrefUtils.setString(LoginActivity.this, "GUARDIAN_HIGHERVALUE_SYSTOLIC", getResources().getStringArray(R.array.syshigher)[8]);
                    PrefUtils.setString(LoginActivity.this, "GUARDIAN_HIGHERVALUE_HEARTRATE", getResources().getStringArray(R.array.hrhigher)[39]);
                    PrefUtils.setString(LoginActivity.this, "GUARDIAN_HIGHERVALUE_BREATHRATE", getResources().getStringArray(R.array.brhigher)[2]);
                }
                JSONObject jsonObject2 = jsonArray.getJSONObject(0);

                // Only entry 0 is read, and optLong returns 0 for a missing key, so any threshold
                // or flag absent from it is stored as '0'.
                long breathHighter = jsonObject2.optLong("breathHighter");
                long breathLower = jsonObject2.optLong("breathLower");
                long dyastolicHighter = jsonObject2.optLong("dyastolicHighter");
                long dyastolicLower = jsonObject2.optLong("dyastolicLower");
                long heartHighter = jsonObject2.optLong("heartHighter");
                long heartLower = jsonObject2.optLong("heartLower");
                long systolicHighter = jsonObject2.optLong("systolicHighter");
                long systolicLower = jsonObject2.optLong("systolicLower");
                long isToMe = jsonObject2.optLong("isToMe");
                long isToSOS = jsonObject2.optLong("isToSOS");
                long isToWeCare = jsonObject2.optLong("isToWeCare");
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_LOWERVALUE_DYASTOLIC", dyastolicLower + "");
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_LOWERVALUE_SYSTOLIC", systolicLower + "");
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_LOWERVALUE_HEARTRATE", heartLower + "");
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_LOWERVALUE_BREATHRATE", breathLower + "");
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_HIGHERVALUE_DYASTOLIC", dyastolicHighter + "");
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_HIGHERVALUE_SYSTOLIC", systolicHighter + "");
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_HIGHERVALUE_HEARTRATE", heartHighter + "");
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_HIGHERVALUE_BREATHRATE", breathHighter + "");
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_NOTIFYONME", isToMe + "");
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_SOS_FUNCTION", isToSOS + "");
                PrefUtils.setString(getApplicationContext(), "GUARDIAN_TOMYFOLLOWERONWECARE", isToWeCare + "");

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Preference keys for up to three SOS slots, each slot holding the whole contact object, its
     * number and its prefix.
     */
    private static final String USER_SOS_ONE = "User_sos_one";
    private static final String USER_SOS_TWO = "User_sos_two";
    private static final String USER_SOS_THREE = "User_sos_three";
    private static final String USER_INFO_SOS_NUMBER1 = "User_info_sos_number1";
    private static final String USER_INFO_SOS_NUMBER2 = "User_info_sos_number2";
    private static final String USER_INFO_SOS_NUMBER3 = "User_info_sos_number3";
    private static final String USER_INFO_SOS_PREFIX1 = "User_info_sos_prefix1";
    private static final String USER_INFO_SOS_PREFIX2 = "User_info_sos_prefix2";
    private static final String USER_INFO_SOS_PREFIX3 = "User_info_sos_prefix3";

    /*
     * 将网络查询的到sos数据转换成SOS List 存储到SP
     */
    private void saveInPre(List<EntitySosContact> data) {
        // Fills slots one to three from the first contacts and blanks the unused ones, e.g. two
        // contacts fill slots one and two and clear slot three. A list longer than three matches
        // no case, so nothing is written.
        switch (data.size()) {
        case 0:
            PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_ONE, "");
            PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_TWO, "");
            PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_THREE, "");
            PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER1, "");
            PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER2, "");
            PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER3, "");
            PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX1, "");
            PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX2, "");
            PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX3, "");
            break;
        case 1:
            PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_ONE, data.get(0));
            PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_TWO, "");
            PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_THREE, "");

            PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER1, data.get(0).getNumber());
            PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER2, "");
            PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER3, "");
            PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX1, data.get(0).getPrefix());
            PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX2, "");
            PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX3, "");
            break;
        case 2:
            PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_ONE, data.get(0));
            PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_TWO, data.get(1));
            PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_THREE, "");

            PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER1, data.get(0).getNumber());
            PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER2, data.get(1).getNumber());
            PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER3, "");

            PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX1, data.get(0).getPrefix());
            PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX2, data.get(1).getPrefix());
            PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX3, "");
            break;
        case 3:
            PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_ONE, data.get(0));
            PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_TWO, data.get(1));
            PrefUtils2SaveObj.setObject(LoginActivity.this, USER_SOS_THREE, data.get(2));
            PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER1, data.get(0).getNumber());
            PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER2, data.get(1).getNumber());
            PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_NUMBER3, data.get(2).getNumber());

            PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX1, data.get(0).getPrefix());
            PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX2, data.get(1).getPrefix());
            PrefUtils.setString(LoginActivity.this, USER_INFO_SOS_PREFIX3, data.get(2).getPrefix());
            break;

        default:
            break;
        }
    }
}

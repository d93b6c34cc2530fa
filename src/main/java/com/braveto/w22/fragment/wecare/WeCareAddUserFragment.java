/*
 * Lets the user look up another account by email or by country prefix plus phone number, then send
 * that account a WeCare request. A lookup posts to the account server and returns through
 * onRequestSuccess, which fills the result panel and starts a second background query for the
 * found user's id and sex. Tapping the add icon sends the request on a worker thread, and the
 * main-thread handler then resets the form and switches the host activity to WeCareMainFragment.
 * Country prefixes come from a text asset, through either a popup list or a contact picked from
 * the phone book. The fields prefix, prefixs, frendsid, personInfoName and result are shared
 * between these steps.
 */
package com.braveto.w22.fragment.wecare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.activity.LoginActivity;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.constant.CountrySpinnerItem;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.PhoneUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UserInformationUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for search, add and country selection, and as the callback for
 * the lookup request sent through NetWorkAccessTools.
 */
public class WeCareAddUserFragment extends Fragment implements View.OnClickListener,
        NetWorkAccessTools.RequestTaskListener<JSONObject> {
    private TextView tvFindUser,tvOneUserFound,tvUserName,tvUserPhoneOrNumber,add_phoneContact,
            tvFindUserPrefix,tvcountry;
    private EditText etFindUserbyphone,etFindUserByEmail;
    private ImageView ivAddUser,ivGender;
    private LinearLayout llFoundUserInfo,llResult,llWecareEmail,llWecarePhone,llWecareCountry;
    /**
     * result holds the raw add-request response written by the worker thread in adduser and read
     * by the handler; frendsid is only set after the second lookup succeeds, so adding before then
     * sends whatever value it held before.
     */
    private String result,frendsid,gender;
    private ProgressDialog pDialog;
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * prefix is first the code of the chosen country item, then it is overwritten by searchUser
     * with the displayed prefix text (such as "+44"), which is what the phone lookup sends;
     * prefixs is the "+"-form built from the code.
     */
    private String email,phone,prefix,prefixs,personInfoName;
    /**
     * Allows optional surrounding whitespace, a word-character local part with single dots or
     * dashes, and a domain that ends in a dot and letters.
     */
    private static final String Email = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
    /**
     * Digits only, so a trimmed number like "+44 123" fails on the plus sign and on the inner
     * space.
     */
    private static final String Phone = "\\d*";
    /**
     * isEmailChecked starts false, so the form is in phone mode until the email radio button is
     * chosen.
     */
    private boolean isEmailChecked = false,isContactPickerNumber=false;
    /**
     * The three what codes are dispatched by handler; TOASTNOTFOUND only writes prefixs into the
     * prefix view and closes the country popup.
     */
    private static final int TOASTNOTFOUND = 45412;
    private static final int UPDATEDATA = 45413;
    private static final int TOASTADDFAIL = 45414;
    private PopupWindow mPopupWindow;

    private ProgressBar pb;

    private RadioGroup rgEmailOrPhone;

    private List<CountrySpinnerItem> countrySpinnerItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wecare_addfrend, container, false);
        // initData must run first because both the country popup and lookcountry read
        // countrySpinnerItems.
        initData();
        setView(view);
        setListener();

        // The cast assumes the host is MainActivity and throws ClassCastException otherwise.
        final MainActivity context = (MainActivity) getActivity();
        context.getSlidingMenu().setTouchModeAbove(2);

        return view;
    }

    /**
     * set listener
     */
    private void setListener() {
        tvFindUser.setOnClickListener(this);
        ivAddUser.setOnClickListener(this);
        tvcountry.setOnClickListener(this);
        // Switches the form between the two search modes; isEmailChecked set here decides which
        // field searchUser reads.
        rgEmailOrPhone.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rd, int checkid) {
                if(checkid == R.id.rb_wecare_chooseemail){
                    llWecareEmail.setVisibility(View.VISIBLE);
                    llWecareCountry.setVisibility(View.GONE);
                    llWecarePhone.setVisibility(View.INVISIBLE);
                    isEmailChecked = true;
                    // Leaving phone mode restores the placeholder country and prefix texts, so
                    // coming back to phone mode requires a new country choice before onClick lets
                    // a search run.
                    tvcountry.setText(R.string.select_your_country);
                    tvFindUserPrefix.setText(R.string.prefix);
                }
                if(checkid == R.id.rb_wecare_choosephone){
                    llWecareEmail.setVisibility(View.GONE);
                    llWecareCountry.setVisibility(View.VISIBLE);
                    llWecarePhone.setVisibility(View.VISIBLE);
                    isEmailChecked = false;
                    // Clearing the email field also fires its watcher, which hides any shown
                    // result.
                    etFindUserByEmail.setText("");
                }
            }
        });
    }

    private void setView(View view) {
        etFindUserbyphone = (EditText) view.findViewById(R.id.et_wecare_adduserfragment_searchfrendsbyphone);
        etFindUserByEmail = (EditText) view.findViewById(R.id.et_wecare_adduserfragment_searchfrendsbyemail);
        tvFindUserPrefix = (TextView) view.findViewById(R.id.et_wecare_adduserfragment_prefix);
        tvFindUser = (TextView) view.findViewById(R.id.tv_wecare_adduserfragment_findfrends);
        tvUserPhoneOrNumber = (TextView) view.findViewById(R.id.tv_wecare_adduser_phoneoremail);
        tvUserName = (TextView) view.findViewById(R.id.tv_wecare_addfrends_name);
        tvOneUserFound = (TextView) view.findViewById(R.id.tv_one_userfound);
        tvcountry = (TextView) view.findViewById(R.id.et_wecare_adduserfragment_choosecountry);

        ivAddUser = (ImageView) view.findViewById(R.id.iv_wecare_adduser);
        ivGender = (ImageView) view.findViewById(R.id.iv_wecare_adduser_gender);

        llFoundUserInfo = (LinearLayout) view.findViewById(R.id.ll_wecare_finduser_info);
        llWecareCountry = (LinearLayout) view.findViewById(R.id.ll_wecare_choosecountry);
        llWecareEmail = (LinearLayout) view.findViewById(R.id.ll_wecare_addbyemail);
        llWecarePhone = (LinearLayout) view.findViewById(R.id.ll_wecare_phone);
        rgEmailOrPhone = (RadioGroup) view.findViewById(R.id.rg_wecare_emailorphone);
        llResult = (LinearLayout) view.findViewById(R.id.ll_result);

        llResult.setVisibility(View.GONE);
        llFoundUserInfo.setVisibility(View.GONE);
        pb = (ProgressBar) view.findViewById(R.id.pb_wecare_add);

        // Any edit hides the found-user panels, so the add icon cannot be used for a result that
        // no longer matches the typed value.
        etFindUserbyphone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                llFoundUserInfo.setVisibility(View.GONE);
                llResult.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
        etFindUserByEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                llFoundUserInfo.setVisibility(View.GONE);
                llResult.setVisibility(View.GONE);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
        add_phoneContact = (TextView) view.findViewById(R.id.add_phoneContact);
        add_phoneContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                // 1021 is the request code that onActivityResult checks to route the picked
                // contact back here.
                startActivityForResult(contactPickerIntent, 1021);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a non-null Intent are checked; resultCode is not consulted.
        if (requestCode == 1021&&data!=null) {
            showContactsPicker(data);
        }
    }
    /**
     * Reads the number of the picked phone row, then fills the phone field and, when possible, the
     * country, using libphonenumber to split off the country code.
     */
    private void showContactsPicker(Intent data){
        Cursor c = null;
        try {
            Uri result = data.getData();
            // The picker returns a row Uri whose last segment is the row _id, so the query selects
            // exactly that row from the Phone table.
            c = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "_id=?",
                    new String[] { result.getLastPathSegment() }, null);
            if (c.getCount() >= 1 && c.moveToFirst()) {
                // "data1" is the column that holds the number for rows of the Phone table.
                String number = c.getString(c.getColumnIndex("data1"));
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                try {
                    // Numbers without a "+" are read as belonging to the device's default region,
                    // so a national number from the same country still parses.
                    Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number, Locale.getDefault()
                            .getCountry());
                    if (phoneUtil.isValidNumber(phoneNumber)) {
                        isContactPickerNumber = true;
                        // Only the national part goes into the field; the country code is handled
                        // separately below.
                        etFindUserbyphone.setText(phoneNumber.getNationalNumber() + "");

                        final int countrycode = phoneNumber.getCountryCode();
                        // Builds the code in the asset's "00" form, so country code 49 becomes
                        // "0049" and lookcountry matches it against the item codes.
                        final String cc = "00"+countrycode;
                        // The lookup is posted to the handler, so it runs later on the main
                        // thread, after the current picker result has been handled.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                lookcountry(cc);
                            }
                        });
                    } else {
                        // For a number libphonenumber rejects, spaces and dashes are stripped and
                        // the country and prefix are blanked, so onClick refuses a phone search
                        // until a country is chosen by hand.
                        isContactPickerNumber = true;
                        String formattednumber = PhoneNumberUtils.stripSeparators(number);
                        etFindUserbyphone.setText(formattednumber);
                        tvcountry.setText("");
                        tvFindUserPrefix.setText("");
                    }
                } catch (Exception e) {
                    // A parse exception takes the same fallback as an invalid number.
                    isContactPickerNumber = true;
                    String formattednumber = PhoneNumberUtils.stripSeparators(number);
                    etFindUserbyphone.setText(formattednumber);
                    tvcountry.setText("");
                    tvFindUserPrefix.setText("");
                }
            }
        } catch (Exception e1) {
            // Failures of the query itself, such as a null Uri or cursor, are only logged and
            // leave the form unchanged.
            LoggingManager.getInstance().log(e1.getMessage());
        } finally {
            // Closing in finally releases the cursor on every path, including the early failures
            // above.
            if (c != null) {
                c.close();
            }
        }
    }
    /**
     * Loads the country list from an asset, one entry per line with two fields split on ";"; lines
     * with any other field count are skipped.
     */
    private void initData() {
        countrySpinnerItems = new ArrayList<CountrySpinnerItem>();
        // try-with-resources closes the asset stream; on an IOException the list keeps whatever
        // lines were read before the error.
        try (InputStream in = this.getActivity().getAssets().open("PrefissIntern.txt")) {
            BufferedReader re = new BufferedReader(new InputStreamReader(in));
            String temp = null;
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
     * Finds the first country item whose code equals cc, shows its name and sets prefix; if none
     * matches, the country and prefix views are left unchanged.
     */
    private void lookcountry(String cc){
        for (int i = 0; i < countrySpinnerItems.size(); i++) {
            CountrySpinnerItem countrySpinnerItem = countrySpinnerItems.get(i);
            if (countrySpinnerItem.getCode().equals(cc)) {
                tvcountry.setText(countrySpinnerItem.getName());
                prefix = countrySpinnerItem.getCode();
                // A code of "-1" keeps the country name but leaves the prefix view unchanged.
                if (!prefix.equals("-1")) {
                    Log.i(TAG, "prefix = " + prefix);
                    // Only codes starting with "00" get a "+" form, so "0044" becomes "+44" and is
                    // written to the view through the handler.
                    if (prefix.substring(0, 2).equals("00")) {
                        prefixs = "+" + prefix.substring(2);
                        handler.sendEmptyMessage(TOASTNOTFOUND);
                    }
                }
                break;
            }
        }
    }
    /**
     * Created with the fragment and bound to the main thread's looper, so every message and posted
     * Runnable here runs on the UI thread even when sent from worker threads.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case TOASTNOTFOUND:
                    tvFindUserPrefix.setText(prefixs);
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                        mPopupWindow = null;
                    }
                    break;
                case TOASTADDFAIL:
                    // A failed add (null response) only closes the progress dialog; no message is
                    // shown.
                    if (pDialog != null) {
                        pDialog.dismiss();
                        pDialog = null;
                    }
                    break;
                case UPDATEDATA:// 添加好友 服务器返回的参数
                    if (pDialog != null) {
                        pDialog.dismiss();
                        pDialog = null;
                    }
                    try {
                        // Parses the add response that adduser stored in result before sending
                        // this message.
                        JSONObject json = new JSONObject(result);
                        int code = json.getInt("statusCode");
                        // statusCode 1 means the request was accepted: the form is reset to its
                        // initial state and the app moves to the WeCare main screen.
                        if (code == 1) {
                            llFoundUserInfo.setVisibility(View.GONE);
                            llResult.setVisibility(View.GONE);
                            etFindUserByEmail.setText("");
                            etFindUserbyphone.setText("");
                            tvcountry.setText(R.string.select_your_country);
                            tvFindUserPrefix.setText(R.string.prefix);
                            if(getActivity()!=null)
                                UIToastUtil.setLongToast(getActivity(),getResources().getString(R.string.wait));
                            //跳转到wecare 主界面
                            Fragment newContent = new WeCareMainFragment();
                            Bundle data = new Bundle();
                            GlobalData.isMainFragment = false;
                            MainActivity.isWeCareAddUser=false;
                            // Which flag is set decides whether the new screen gets "sliding"
                            // false or true; if neither flag is set, the form is reset but no
                            // fragment switch happens.
                            if(MainActivity.isWeCare){
                                data.putBoolean("sliding", false);
                                newContent.setArguments(data);
                                GlobalData.isMain = false;
                                switchFragment(newContent, null, false);
                            } else if(MainActivity.isMainWeCare){
                                GlobalData.isMain = true;
                                data.putBoolean("sliding", true);
                                newContent.setArguments(data);
                                switchFragment(newContent, null, true);
                            }
                        }
                        // statusCode 2 carries a server msg; the two known texts get their own
                        // localized toast and any other text gets the generic request error.
                        if(code==2 && getActivity()!=null){
                            String msge=json.getString("msg");
                            if ("can't care yourself".equals(msge)) {//自己不能wecare自己
                                UIToastUtil.setLongToast(getActivity(), getResources().getString(R.string.wecare_error_one));
                            }else if("you care this user".equals(msge)){//被添加的用户已经被wecare
                                UIToastUtil.setLongToast(getActivity(), getResources().getString(R.string.wecare_error_two));
                            }else{
                                UIToastUtil.setLongToast(getActivity(), getResources().getString(R.string.error_request));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Search, add and country selection share this listener; the add icon has no guard, so it
        // sends a request with the current frendsid.
        switch (v.getId()) {
            case R.id.tv_wecare_adduserfragment_findfrends:
                // In phone mode the search is refused while the prefix view is empty or still
                // shows the placeholder text, which is its state until a country has been
                // resolved.
                if(rgEmailOrPhone.getCheckedRadioButtonId() == R.id.rb_wecare_choosephone){
                    String prfx=tvFindUserPrefix.getText().toString();
                    if(TextUtils.isEmpty(prfx)||prfx.equalsIgnoreCase(getActivity().getString(R.string.prefix))){
                        UIToastUtil.setLongToast(getActivity(),"Please select country!");
                        break;
                    }
                }
                searchUser();
                break;
            case R.id.iv_wecare_adduser:
                setProgressWait();
                adduser();
                break;
            case R.id.et_wecare_adduserfragment_choosecountry:
                createPopWindow(v);
                break;

            default:
                break;
        }
    }
    /**
     * initialize progress
     */
    private void setProgressWait() {
        // Dismissing the previous dialog first keeps repeated taps from leaving earlier dialogs on
        // screen.
        if (pDialog != null) {
            pDialog.dismiss();
        }
        pDialog = new ProgressDialog(getActivity());
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage(getResources().getString(R.string.text_text_dialog_registration));
        pDialog.setIndeterminate(false);
        // The dialog can be cancelled with the back key; the request keeps running and the handler
        // only dismisses the dialog if it is still referenced.
        pDialog.setCancelable(true);
        Log.d("sqs", "开始创建进度条");
        pDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog from outliving the fragment's views.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * 添加好友
     */
    private void adduser() {
        // The network call runs off the main thread; the result is handed to handler through the
        // shared result field and a message code.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String frendsID = frendsid;
                // The stored user id is passed to AddFrends as its session argument.
                String sessionID = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
                UserInformationUtils.UserInfo my=UserInformationUtils.getUserInfoFromSP(getActivity());
                String myname=my.getName();
                // The lookup can return the literal text "null" for a missing name, which is sent
                // as an empty name instead.
                if("null".equals(personInfoName)){
                    result = HttpUrlRequest.getInstance().AddFrends(getActivity(),"",
                            frendsID, frendsID,"0",sessionID,myname,"friends/saveuserrequestinfo.action");
                }else{
                    result = HttpUrlRequest.getInstance().AddFrends(getActivity(),personInfoName,
                            frendsID, frendsID,"0",sessionID,myname,"friends/saveuserrequestinfo.action");
                }
                Log.d("sqs", "wecare add response: " + result);
                // Exactly one message is sent: TOASTADDFAIL for a null response, otherwise
                // UPDATEDATA for parsing.
                if(result==null)
                    handler.sendEmptyMessage(TOASTADDFAIL);
                if(result!=null)
                    handler.sendEmptyMessage(UPDATEDATA);
            }
        }).start();
    }

    /**
     * Does nothing once the fragment is detached or when the host is not MainActivity; otherwise
     * the host activity replaces the content with newContent, and ismenu is passed through.
     */
    private void switchFragment(Fragment newContent, String title, boolean ismenu) {
        if (getActivity() == null) {
            return;
        }

        if (getActivity() instanceof MainActivity) {
            MainActivity fca = (MainActivity) getActivity();
            fca.switchConent(newContent, ismenu);

        }
    }

    /**
     * 通过电話号码或者邮箱查询用户
     */
    private void searchUser() {
        // Reads both fields and the displayed prefix; prefix is overwritten here with the view
        // text, so the phone lookup sends the "+"-form, for example "+44".
        email = etFindUserByEmail.getText().toString();
        String phoneNumber = etFindUserbyphone.getText().toString();
        phone = phoneNumber.trim();
        prefix = tvFindUserPrefix.getText().toString();
        if (isEmailChecked) {
            // An empty field in the chosen mode returns silently, with no error shown.
            if (!email.equals("")) {
                if (email != null && email.matches(Email)) {
                    serchFrendByPhoneOrEmail(email);
                }
                // A non-matching email gets an inline error on the field and no request is sent.
                if (!(email != null && email.matches(Email))) {
                    etFindUserByEmail.setError(getString(R.string.error_incorrect_parameters));
                }
            }
        } else {
            if (!phone.equals("")) {
                if (phone != null && phone.matches(Phone)) {
                    serchFrendByPhoneOrEmail(phone);
                }
                if (!(phone != null && phone.matches(Phone))) {
                    etFindUserbyphone.setError(getString(R.string.error_incorrect_parameters));
                }
                if(isContactPickerNumber) {
                }
            }
        }
    }

    /**
     * 根据电话号码或者邮箱查询对应的好友
     *
     * @param phoneOrEmail
     */
    private void serchFrendByPhoneOrEmail(String phoneOrEmail) {
        // The spinner stays visible until onRequestSuccess hides it; onRequestFail is empty, so a
        // failed request leaves it showing.
        pb.setVisibility(View.VISIBLE);
        Map<String, String> params;
        // The request type is picked by testing the value itself: email-shaped values send
        // "email", anything else sends "prefix" and "number".
        if (phoneOrEmail.matches(Email)) {
            params = NetWorkAccessTools.getParameterMap(new String[] { "key_check", "deviceid",
                    "email", "action" }, HttpUtil.getOrigKeyCheck(getActivity()), PhoneUtil.getDeviceID(getActivity()), phoneOrEmail, "we-care");
        } else {
            params = NetWorkAccessTools.getParameterMap(new String[] { "key_check", "deviceid",
                    "prefix", "number", "action" }, HttpUtil.getOrigKeyCheck(getActivity()), PhoneUtil.getDeviceID(getActivity()),
                    prefix, phoneOrEmail, "we-care");
        }
        // 0x123 is the request code echoed back to the callbacks below, and this fragment receives
        // the result.
        NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(HttpUtil.getAccountURL("registrationhelo.php"),
                params, null, 0x123, this);

    }

    @Override
    public void onRequestStart(int requestCode) {
    }

    @Override
    public void onRequestLoading(int requestCode, long current, long count) {
    }

    @Override
    public void onRequestSuccess(final JSONObject t, int requestCode) {
        Log.i("sqs", "ss" + t.toString());
        // A reply that arrives after the fragment has detached is dropped, since every later step
        // needs the activity.
        if (getActivity() == null) {
            return;
        }
        try {
            if (t.getInt("success") == 0) {
                UIToastUtil.setLongToast(getActivity(), getResources().getString(R.string.notfounduser));
                pb.setVisibility(View.GONE);
            }
            if (t.getInt("success") == 1) {

                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            pb.setVisibility(View.GONE);
                            // The panel shows once the lookup below has set frendsid.
                            llFoundUserInfo.setVisibility(View.GONE);
                            llResult.setVisibility(View.GONE);
                            // The count shown is always the literal "1", since one reply describes
                            // one user.
                            tvOneUserFound.setText("1" + getString(R.string.string_wecare_addfrends_tvfound));
                            personInfoName = t.getString("name");
                            // Null, empty and the literal "null" all show the no-name text;
                            // personInfoName keeps the raw value for adduser.
                            if (personInfoName == null || personInfoName.equals("")||"null".equals(personInfoName)) {
                                tvUserName.setText(R.string.no_name);
                            } else {
                                tvUserName.setText(personInfoName);
                            }
                            // Shows the value that was searched, taken from the fields saved by
                            // searchUser and not from the reply.
                            if (isEmailChecked) {
                                tvUserPhoneOrNumber.setText(email);
                            } else {
                                tvUserPhoneOrNumber.setText(phone);
                            }

                            ///查询
                            final Activity activity = getActivity();
                            final String userIdHelo = t.getString("UserIDHelo");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Looks up the account record for the returned UserIDHelo;
                                        // its first "info" entry supplies the id used by adduser
                                        // and the sex code.
                                        String result = HttpUrlRequest.getInstance().finduserinfobyclientuserid(activity,userIdHelo,"friends/finduserinfobyclientuserid.action");
                                        JSONObject jsonObject = new JSONObject(result).getJSONArray("info").getJSONObject(0);
                                        final String id = jsonObject.getString("id");
                                        final String sex = jsonObject.getString("sex");
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // frendsid and gender are written on the UI thread,
                                                // and only now is the panel with the add icon made
                                                // visible.
                                                frendsid = id;
                                                gender = sex;
                                                llFoundUserInfo.setVisibility(View.VISIBLE);
                                                llResult.setVisibility(View.VISIBLE);
                                                // Sex "1" and "2" pick their own icons; any other
                                                // value gets the grey icon.
                                                if("1".equals(gender)){
                                                    ivGender.setImageResource(R.drawable.wecare_men);
                                                }else if("2".equals(gender)){
                                                    ivGender.setImageResource(R.drawable.wecare_female);
                                                }else{
                                                    ivGender.setImageResource(R.drawable.wecare_men_hui);
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestFail(int requestCode) {
    }

    @Override
    public void onRequestFinish() {
    }

    @SuppressLint("InflateParams")
    private void createPopWindow(View v) {
        // Builds a dropdown list of all loaded countries anchored under the country view.
        View pop_view = getActivity().getLayoutInflater().inflate(R.layout.popwindow_test, null);
        WindowManager windowManager = getActivity().getWindowManager();
        // The popup is half the display width (a 1080-pixel-wide display gives 540) and 600 pixels
        // tall.
        int width = windowManager.getDefaultDisplay().getWidth() / 2;
        mPopupWindow = new PopupWindow(pop_view, width, 600, true);
        mPopupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.color.white));
        // Focusable plus outside-touchable lets the list take touches and lets a tap outside close
        // it.
        mPopupWindow.setFocusable(true);// 这个很重要
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        mPopupWindow.showAsDropDown(v);
        ListView popListView = (ListView) pop_view.findViewById(R.id.popwindow_listview);
        // ArrayAdapter shows each CountrySpinnerItem by its toString text.
        ArrayAdapter<CountrySpinnerItem> adapter = new ArrayAdapter<CountrySpinnerItem>(getActivity(), R.layout.spinner_item, countrySpinnerItems);
        popListView.setAdapter(adapter);
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

                // Picking a row repeats lookcountry's steps for that item: name shown, code stored
                // in prefix, and for a "00" code the "+"-form is sent to the handler, which
                // updates the prefix view and closes this popup.
                if (position >= 0) {
                    tvcountry.setText(countrySpinnerItems.get(position).getName());
                    prefix = countrySpinnerItems.get(position).getCode();
                    // A "-1" item sets the country name only; the prefix view keeps its old text
                    // and the popup stays open.
                    if (!prefix.equals("-1")) {
                        Log.i(TAG, "prefix = " + prefix);
                        if (prefix.substring(0, 2).equals("00")) {
                            prefixs = "+" + prefix.substring(2);
                            handler.sendEmptyMessage(TOASTNOTFOUND);
                        }
                    }
                } else {
                    Log.i(TAG, "position = " + (position + 1));
                }
                Log.d(TAG, "onItemSelected and the prefix is " + prefix);
            }
        });

    }
}

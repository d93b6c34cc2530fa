/*
 * Confirms the emailed registration PIN and can ask for a new one. Both buttons go through
 * postToAccountService, which builds one parameter map from the device keys, the account fields
 * and the action pairs, and posts it with its own request code. onRequestSuccess routes each reply
 * by that code. A confirmed PIN stores the Helo id and hands an intent of extras to
 * LoginHelper.addUser. Request start and end disable and re-enable the confirm button, and one
 * progress dialog is shared by both requests.
 */
package com.braveto.w22.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calvotro.w22.R;
import com.braveto.w22.helper.LoginHelper;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.PhoneUtil;
import com.braveto.w22.utils.PrefUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * PIN step of the registration with an email address. LoginActivity asked the account service to
 * send a PIN to the address (action regist_helo) and finished itself. This screen checks the PIN
 * with the same service (action confirm_pin); the reply carries the Helo id, and LoginHelper then
 * runs addUser.do and login.do and opens QuickStart, as LoginActivity does for an account that
 * already exists.
 */
public class RegistrationConfirmPINWithEmail extends Activity implements View.OnClickListener,
        NetWorkAccessTools.RequestTaskListener<JSONObject> {

    private static final String TAG = RegistrationConfirmPINWithEmail.class.getSimpleName();

    /**
     * The two request codes share one listener, so onRequestSuccess tells a PIN check from a
     * resend by them alone.
     */
    private static final int REQUESTCODE_CONFIRM_PIN = 301;

    private static final int REQUESTCODE_RESEND_PIN = 302;

    private EditText et_pin;

    /**
     * Null while no dialog shows. onRequestStart only creates one when it is null, so a second
     * request sent while one is pending reuses the showing dialog.
     */
    private ProgressDialog pd;

    /**
     * Set only after a PIN is confirmed, and kept so that onDestroy can close the helper's own
     * dialog.
     */
    private LoginHelper mLoginHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_pin);
        ((TextView) findViewById(R.id.confirm_pin_sent_to)).setText(getString(R.string.signup_pin_sent_to, sentTo()));
        et_pin = (EditText) findViewById(R.id.confirm_pin_et);
        findViewById(R.id.confirm_pin_bt).setOnClickListener(this);
        findViewById(R.id.confirm_pin_resend).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.confirm_pin_bt:
            confirmPin();
            break;
        case R.id.confirm_pin_resend:
            // The same request as LoginActivity.submit: the service sends a new PIN.
            postToAccountService(REQUESTCODE_RESEND_PIN, "action", "regist_helo");
            break;
        default:
            break;
        }
    }

    private void confirmPin() {
        String pin = et_pin.getText().toString().trim();
        // A blank or all-space PIN is rejected here and no request is sent.
        if (TextUtils.isEmpty(pin)) {
            et_pin.setError(getString(R.string.error_null));
            return;
        }
        postToAccountService(REQUESTCODE_CONFIRM_PIN, "action", "confirm_pin", "pin", pin);
    }

    /** Where the PIN went, as the screen says it. */
    protected String sentTo() {
        return getIntent().getStringExtra("email");
    }

    /** The account's fields for the account service, as LoginActivity.submit sends them. */
    protected void putAccount(Map<String, String> params) {
        params.put("email", getIntent().getStringExtra("email"));
    }

    /** The account's extras for LoginHelper. */
    protected void putAccount(Intent intent) {
        intent.putExtra("identify", "email");
        intent.putExtra("email", getIntent().getStringExtra("email"));
    }

    /** Posts the device's key_check and deviceid, the account and the given name/value pairs. */
    private void postToAccountService(int requestCode, String... namesAndValues) {
        // Entries go in this order: device keys, account, then the pairs, and a later put with the
        // same name replaces an earlier one. A check of PIN 1234 posts key_check, deviceid, email,
        // action=confirm_pin and pin=1234.
        Map<String, String> params = NetWorkAccessTools.getParameterMap(new String[] { "key_check", "deviceid" },
                HttpUtil.getOrigKeyCheck(this), PhoneUtil.getDeviceID(this));
        putAccount(params);
        // namesAndValues is read as name/value pairs, so its length must be even. An odd count
        // throws on the read at i + 1.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        NetWorkAccessTools.initNetWorkAccessTools(this).postRequest(HttpUtil.getAccountURL("registrationhelo.php"),
                params, null, requestCode, this);
    }

    @Override
    public void onRequestStart(int requestCode) {
        // Only the confirm button is blocked until onRequestFinish; the resend link stays
        // clickable.
        findViewById(R.id.confirm_pin_bt).setClickable(false);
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
    }

    @Override
    public void onRequestSuccess(JSONObject object, int requestCode) {
        Log.i(TAG, "RequestSuccess = " + object.toString());
        dismissDialog();
        // A reply without "success" counts as 0, which is failure in both branches below.
        int success = object.optInt("success", 0);
        switch (requestCode) {
        case REQUESTCODE_CONFIRM_PIN:
            String userIDHelo = object.optString("UserIDHelo");
            // Both success 1 and a non-empty id are needed. Any other reply is shown as a wrong
            // PIN.
            if (success == 1 && !TextUtils.isEmpty(userIDHelo)) {
                PrefUtils.setString(this, "User_Info_UserId_Helo", userIDHelo);
                // The intent only carries extras to LoginHelper; it is never started here.
                Intent intent = new Intent(this, getClass());
                intent.putExtra("UserIDHelo", userIDHelo);
                putAccount(intent);
                mLoginHelper = new LoginHelper(this, intent);
                mLoginHelper.addUser();
            } else {
                et_pin.setError(getString(R.string.signup_pin_wrong));
                Toast.makeText(this, getString(R.string.signup_pin_wrong), Toast.LENGTH_SHORT).show();
            }
            break;
        case REQUESTCODE_RESEND_PIN:
            if (success == 1) {
                Toast.makeText(this, getString(R.string.signup_pin_resent), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.reg_have_error), Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onRequestFail(int requestCode) {
        dismissDialog();
        Toast.makeText(this, getString(R.string.reg_have_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestFinish() {
        findViewById(R.id.confirm_pin_bt).setClickable(true);
    }

    private void dismissDialog() {
        // Setting pd to null makes repeated calls do nothing and lets the next onRequestStart
        // create a fresh dialog.
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }

    /**
     * LoginActivity finished itself before opening this screen, so back opens it again.
     */
    @Override
    public void onBackPressed() {
        // LoginActivity is opened again first, so that back returns to the registration form
        // rather than leaving the app.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Both this screen's dialog and the helper's are closed, so neither is left showing after
        // the window is gone.
        dismissDialog();
        if (mLoginHelper != null) {
            mLoginHelper.dissMissDialog();
        }
        super.onDestroy();
    }
}

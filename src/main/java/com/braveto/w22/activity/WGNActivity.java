/*
 * Collects a world account's username and password, posts a joinhelo/setHelo request to the
 * account script, and on a result of 1 saves the username under LINKED_WGN_ACCOUNT before going on
 * to personal info; skip goes on at once. The request callbacks drive a progress dialog that
 * cannot be cancelled: onRequestStart shows it and onRequestFinish dismisses it. onDestroy also
 * calls onRequestFinish. A failed link or a network error only shows a toast, so the user stays
 * here to retry or skip.
 */
package com.braveto.w22.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calvotro.w22.R;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.PhoneUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.UserInformationUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sign-up step for new users, opened by QuickStart: link a world (WGN) account to the new Helo
 * account, with the same joinhelo/setHelo call the settings page WorldAccountFragment makes, or
 * skip it. Either way the registration continues with RegistrationPersonalInfoActivity, which gets
 * the extras this screen was started with (countryName, prefix, phone, email).
 */
public class WGNActivity extends Activity implements View.OnClickListener,
        NetWorkAccessTools.RequestTaskListener<JSONObject> {

    private static final String TAG = WGNActivity.class.getSimpleName();

    /**
     * Passed to postRequest; the callbacks ignore requestCode because this activity sends only
     * this one request.
     */
    private static final int REQUEST_CODE_LINK_ACCOUNT = 0;

    /**
     * The reply's "result" value that means the link worked; a reply without that field reads as 0
     * and counts as a failure.
     */
    private static final int SUCCESS = 1;

    private EditText mEt_username;

    private EditText mEt_pwd;

    /**
     * Set by linkAccount before the request and read in onRequestSuccess, so the saved and shown
     * name is the one that was sent.
     */
    private String username;

    /**
     * Non-null only while a dialog is showing; onRequestFinish sets it back to null, so a second
     * call does nothing.
     */
    private ProgressDialog mPd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wgn_signup);
        mEt_username = (EditText) findViewById(R.id.wgn_et_username);
        mEt_pwd = (EditText) findViewById(R.id.wgn_et_pwd);
        TextView tv_forgotPwd = (TextView) findViewById(R.id.tv_wgn_forgot_pwd);
        tv_forgotPwd.setText(Html.fromHtml("<a href='" + HttpUtil.getAccountURL("lostpass.php") + "'>"
                + getString(R.string.world_account_web_link_1) + "</a>"));
        tv_forgotPwd.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.wgn_signup_link).setOnClickListener(this);
        findViewById(R.id.wgn_signup_skip).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.wgn_signup_link:
            linkAccount();
            break;
        case R.id.wgn_signup_skip:
            jump2PersonalInfoActivity();
            break;
        default:
            break;
        }
    }

    private void linkAccount() {
        // The username is trimmed but the password is not, so spaces in the password are sent as
        // typed.
        username = mEt_username.getText().toString().trim();
        String pwd = mEt_pwd.getText().toString();
        // Only the first empty field gets an error, and both checks return before any request is
        // made.
        if (TextUtils.isEmpty(username)) {
            mEt_username.setError(getString(R.string.error_null));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            mEt_pwd.setError(getString(R.string.error_null));
            return;
        }
        // The password goes into this MD5 sign, with the username and a fixed middle part joined
        // by colons, and is not itself one of the params.
        String sign = NetWorkAccessTools.encodeByMD5(username + ":SIGN_SECRET_PLACEHOLDER:" + pwd);
        String note = "jion HeloID with WGN Id";
        Map<String, String> params = NetWorkAccessTools.getParameterMap(
                new String[] { "key_check", "deviceid", "action", "task", "username", "UserIDHelo", "sign", "note" },
                HttpUtil.getOrigKeyCheck(this), PhoneUtil.getDeviceID(this), "joinhelo", "setHelo", username,
                UserInformationUtils.getUserIDOrig(this), sign, note);
        // The reply comes back through this activity's RequestTaskListener methods.
        NetWorkAccessTools.initNetWorkAccessTools(this).postRequest(connEnvironment(), params, null,
                REQUEST_CODE_LINK_ACCOUNT, this);
    }

    /**
     * The account script, chosen as in WorldAccountFragment: the dev script when helo_dev.txt or
     * helo_stg.txt is on external storage.
     */
    private String connEnvironment() {
        File storage = Environment.getExternalStorageDirectory();
        // Either marker file is enough to pick registrationdev.php; with neither present,
        // registration.php is used.
        if (new File(storage, "helo_dev.txt").exists() || new File(storage, "helo_stg.txt").exists()) {
            return HttpUtil.getAccountURL("registrationdev.php");
        }
        return HttpUtil.getAccountURL("registration.php");
    }

    private void jump2PersonalInfoActivity() {
        Intent intent = new Intent(this, RegistrationPersonalInfoActivity.class);
        // Extras missing from this screen's intent are passed on as null.
        intent.putExtra("countryName", getIntent().getStringExtra("countryName"));
        intent.putExtra("prefix", getIntent().getStringExtra("prefix"));
        intent.putExtra("phone", getIntent().getStringExtra("phone"));
        intent.putExtra("email", getIntent().getStringExtra("email"));
        startActivity(intent);
        // Finishing takes this step off the back stack, so Back from personal info does not return
        // here.
        finish();
    }

    @Override
    public void onRequestStart(int requestCode) {
        mPd = new ProgressDialog(this);
        mPd.setMessage(getString(R.string.text_text_dialog_registration));
        mPd.setCancelable(false);
        mPd.show();
    }

    @Override
    public void onRequestLoading(int requestCode, long current, long count) {
    }

    @Override
    public void onRequestSuccess(JSONObject obj, int requestCode) {
        Log.d(TAG, obj.toString());
        if (obj.optInt("result", 0) == SUCCESS) {
            PrefUtils.setString(this, "LINKED_WGN_ACCOUNT", username);
            Toast.makeText(this, getString(R.string.signup_wgn_linked, username), Toast.LENGTH_SHORT).show();
            jump2PersonalInfoActivity();
        } else {
            // The failure path does not navigate, leaving the fields filled for another try.
            Toast.makeText(this, getString(R.string.signup_wgn_link_failed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestFail(int requestCode) {
        Toast.makeText(this, getString(R.string.net_work_error_), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestFinish() {
        if (mPd != null) {
            mPd.dismiss();
            mPd = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog still showing when the activity goes away mid-request.
        onRequestFinish();
        super.onDestroy();
    }
}

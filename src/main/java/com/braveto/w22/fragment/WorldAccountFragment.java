/*
 * Links an external WGN account to the app's own user ID, shows which account is linked, and
 * unlinks it, by sending POSTs to an account registration script. The linked name is cached in
 * preferences under "LINKED_WGN_ACCOUNT". When that cache is empty as the view is built, the
 * fragment asks the server; otherwise it goes straight to the unlink panel. Each request goes
 * through NetWorkAccessTools with this fragment as listener, and onRequestSuccess branches on the
 * request code to switch panels, update the cache and show result dialogs. The nested dialog
 * fragments collect a confirmation or a password and call back into the fragment through the
 * reference that setParent stores before show.
 */
package com.braveto.w22.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.PhoneUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.UserInformationUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * wgn账号绑定
 *
 */
public class WorldAccountFragment extends Fragment implements View.OnClickListener,
        NetWorkAccessTools.RequestTaskListener<JSONObject> {

    /**
     * The link panel and the unlink panel are shown one at a time, and tv_link and tv_unlink are
     * switched together with them, so all four visibilities must change together.
     */
    private LinearLayout ll_link;
    private LinearLayout ll_unlink;
    private EditText mEt_username;
    private EditText mEt_pwd;
    private TextView mTv_wgn_forgotPwd;
    private TextView tv_link;
    private TextView tv_unlink;
    private TextView tv_unlink_username;
    /**
     * A new dialog is created in onRequestStart for each request, then dismissed and cleared in
     * onRequestFinish.
     */
    private ProgressDialog mPd;

    /**
     * Compared with the integer "result" field of each response. Any other value is handled as
     * failure, including the 0 left in place when the field cannot be read.
     */
    private static final int SUCCESS = 1;
    private static final int FAIL = 0;
    /**
     * Passed to postRequest and handed back to onRequestSuccess so one listener can tell which of
     * the three calls answered.
     */
    private static final int REQUEST_CODE_LINK_ACCOUNT = 0;
    private static final int REQUEST_CODE_GET_ACCOUNT = 1;
    private static final int REQUEST_CODE_UNLINK_ACCOUNT = 2;

    private String userIDHelo;
    /**
     * The currently linked account name. unlinkAccount sends it, and the dialogs read it through
     * parent.username, so it must be set from the cache, the server or a link response before an
     * unlink.
     */
    private String username;
    private String TAG = this.getClass().getSimpleName();
    private String message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs before initListener because the listeners are attached to views that
        // initView looks up.
        View view = inflater.inflate(R.layout.fragment_worldaccount, container, false);
        initView(view);
        initListener();
        return view;
    }

    private void initListener() {
        tv_link.setOnClickListener(this);
        tv_unlink.setOnClickListener(this);
    }

    private void initView(View view) {
        ll_link = (LinearLayout) view.findViewById(R.id.wgn_ll_link);
        ll_unlink = (LinearLayout) view.findViewById(R.id.wgn_ll_unlink);
        mEt_username = (EditText) view.findViewById(R.id.wgn_et_username);
        mEt_pwd = (EditText) view.findViewById(R.id.wgn_et_pwd);
        mTv_wgn_forgotPwd = (TextView) view.findViewById(R.id.tv_wgn_forgot_pwd);
        tv_link = (TextView) view.findViewById(R.id.tv_wgn_link);
        tv_unlink_username = (TextView) view.findViewById(R.id.tv_wgn_unlink_username);
        tv_unlink = (TextView) view.findViewById(R.id.tv_wgn_unlink);
        forgotPwdLink();
        // Starts in the link state; the else branch below, or a later server answer, switches to
        // the unlink state.
        ll_link.setVisibility(View.VISIBLE);
        ll_unlink.setVisibility(View.GONE);
        tv_link.setVisibility(View.VISIBLE);
        tv_unlink.setVisibility(View.GONE);
        username = PrefUtils.getString(getActivity(), "LINKED_WGN_ACCOUNT", "");
        // An empty cache means the link state is not known locally, so the server is asked with
        // task getHelo; the reply arrives in onRequestSuccess under REQUEST_CODE_GET_ACCOUNT.
        if (TextUtils.isEmpty(username)) {
            userIDHelo = UserInformationUtils.getUserIDOrig(getActivity());
            Map<String, String> params = NetWorkAccessTools.getParameterMap(
                    new String[] {
                            "key_check",
                            "deviceid", "action",
                            "task", "UserIDHelo"
                    },
                    HttpUtil.getOrigKeyCheck(getActivity()), PhoneUtil.getDeviceID(getActivity()),
                    "joinhelo", "getHelo",
                    userIDHelo
            );
            // Chooses between the dev and production script on every request, so adding or
            // removing the marker files takes effect without a restart.
            String connEnvironment = connEnvironment();
            NetWorkAccessTools.initNetWorkAccessTools(getActivity()).
                    postRequest(connEnvironment, params, null, REQUEST_CODE_GET_ACCOUNT, this);
        }
        else {
            // A cached name is trusted as-is and no request is made, so a link removed on the
            // server stays on screen until the cache is cleared.
            ll_link.setVisibility(View.GONE);
            ll_unlink.setVisibility(View.VISIBLE);
            tv_link.setVisibility(View.GONE);
            tv_unlink.setVisibility(View.VISIBLE);
            tv_unlink_username.setText(username);
        }
    }

    private void forgotPwdLink() {
        // Html.fromHtml turns the anchor into a clickable span, and LinkMovementMethod is what
        // makes a tap on that span open the lost-password page.
        String webLinkText = "<a href='" + HttpUtil.getAccountURL("lostpass.php") + "'>"
                + getResources().getString(R.string.world_account_web_link_1) + "</a>";
        mTv_wgn_forgotPwd.setText(Html.fromHtml(webLinkText));
        mTv_wgn_forgotPwd.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        // The unlink button does not send a request directly; it opens a dialog that asks for the
        // password first.
        switch (v.getId()) {
            case R.id.tv_wgn_link:
                linkAccount();
                break;
            case R.id.tv_wgn_unlink:
                createUnlinkDialog();
                break;
        }
    }

    private void createUnlinkDialog() {
        UnlinkDialog unlinkDialog = new UnlinkDialog();
        unlinkDialog.setParent(this);
        // setParent must come before show, because the dialog reads parent while it builds its
        // view.
        unlinkDialog.show(getActivity().getSupportFragmentManager(), "");
    }

    private void linkAccount() {
        // The username is trimmed and the password is not, so spaces typed around the password
        // become part of the sign.
        String username = mEt_username.getText().toString().trim();
        String pwd = mEt_pwd.getText().toString();
        // The sign is encodeByMD5 applied to the username, a fixed middle segment and the password
        // joined by colons, so the password itself never appears among the parameters.
        String sign = NetWorkAccessTools.encodeByMD5(username + ":SIGN_SECRET_PLACEHOLDER:" + pwd);
        String note = "jion HeloID with WGN Id";
        userIDHelo = UserInformationUtils.getUserIDOrig(getActivity());
        // The values below follow the same order as the key array, so adding or moving a key means
        // moving its value to match.
        Map<String, String> params = NetWorkAccessTools.getParameterMap(
                new String[] {
                        "key_check", "deviceid",
                        "action", "task", "username",
                        "UserIDHelo", "sign", "note"
                },
                HttpUtil.getOrigKeyCheck(getActivity()), PhoneUtil.getDeviceID(getActivity()),
                "joinhelo", "setHelo", username,
                userIDHelo, sign, note
        );
        String connEnvironment = connEnvironment();
        NetWorkAccessTools.initNetWorkAccessTools(getActivity()).
                postRequest(connEnvironment, params, null, REQUEST_CODE_LINK_ACCOUNT, this);
    }

    /**
     * Takes the password from a dialog but uses the username field rather than any text box, so it
     * relies on the currently linked name being set.
     */
    private void unlinkAccount(String pwd) {
        // The sign is built the same way as in linkAccount, so the server can check it against the
        // same username and password.
        String sign = NetWorkAccessTools.encodeByMD5(username + ":SIGN_SECRET_PLACEHOLDER:" + pwd);
        String note = "jion HeloID with WGN Id";
        userIDHelo = UserInformationUtils.getUserIDOrig(getActivity());
        Map<String, String> params = NetWorkAccessTools.getParameterMap(
                new String[] {
                        "key_check", "deviceid",
                        "action", "task", "username",
                        "UserIDHelo", "sign", "note"
                },
                HttpUtil.getOrigKeyCheck(getActivity()), PhoneUtil.getDeviceID(getActivity()),
                "joinhelo", "unlinkHelo", username,
                userIDHelo, sign, note
        );
        String connEnvironment = connEnvironment();
        NetWorkAccessTools.initNetWorkAccessTools(getActivity()).
                postRequest(connEnvironment, params, null, REQUEST_CODE_UNLINK_ACCOUNT, this);
    }

    private void createProgressDialog(){
        mPd = new ProgressDialog(getActivity());
        mPd.setMessage(getString(R.string.text_text_dialog_registration));
        // Not cancelable, so the user cannot leave the progress state until onRequestFinish
        // dismisses it.
        mPd.setCancelable(false);
    }

    @Override
    public void onRequestStart(int requestCode) {
        createProgressDialog();
        mPd.show();
    }

    @Override
    public void onRequestLoading(int requestCode, long current, long count) {

    }

    @Override
    public void onRequestSuccess(JSONObject obj, int requestCode) {
        Log.d(TAG, obj.toString());
        // Stays 0 if "result" is missing or not an integer, and 0 falls into each failure branch
        // below.
        int result = 0;
        try {
            result = obj.getInt("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (requestCode) {
            case REQUEST_CODE_LINK_ACCOUNT:
                // The name is parsed from the response's params string rather than read from the
                // text box, so what is stored is what the server received.
                String params = obj.optString("params");
                username = getUsername(params);
                message = obj.optString("message");
                if (result == SUCCESS) {
                    LinkSuccessDialog wgnLinkSuccessDialog = new LinkSuccessDialog();
                    wgnLinkSuccessDialog.setParent(this);
                    wgnLinkSuccessDialog.show(getActivity().getSupportFragmentManager(), "");
                    Log.d(TAG, "setUsername="+username);
                    tv_unlink_username.setText(username);
                    // 本地保存用户的wgn账号
                    PrefUtils.setString(getActivity(), "LINKED_WGN_ACCOUNT", username);
                    ll_link.setVisibility(View.GONE);
                    ll_unlink.setVisibility(View.VISIBLE);
                    tv_link.setVisibility(View.GONE);
                    tv_unlink.setVisibility(View.VISIBLE);
                }
                else {
                    LinkFailDialog failDialog = new LinkFailDialog();
                    failDialog.setParent(this);
                    failDialog.show(getActivity().getSupportFragmentManager(), "");
                }
                break;
            case REQUEST_CODE_GET_ACCOUNT:
                if (result == SUCCESS) {
                    ll_link.setVisibility(View.GONE);
                    ll_unlink.setVisibility(View.VISIBLE);
                    tv_link.setVisibility(View.GONE);
                    tv_unlink.setVisibility(View.VISIBLE);
                    // On success the server's data.username becomes both the cached and the
                    // displayed name.
                    username = obj.optJSONObject("data").optString("username");
                    PrefUtils.setString(getActivity(), "LINKED_WGN_ACCOUNT", username);
                    Log.d(TAG, "setUsername="+username);
                    tv_unlink_username.setText(username);
                }
                else {
                    // Only the panels are switched here; tv_link and tv_unlink are already in the
                    // link state from initView.
                    ll_link.setVisibility(View.VISIBLE);
                    ll_unlink.setVisibility(View.GONE);
                }
                break;
            case REQUEST_CODE_UNLINK_ACCOUNT:
                if (result == SUCCESS) {
                    // No setParent here, because this dialog only shows an OK button and never
                    // reads parent.
                    UnlinkSuccessDialog unlinkSuccessDialog = new UnlinkSuccessDialog();
                    unlinkSuccessDialog.show(getActivity().getSupportFragmentManager(), "");
                    // Clearing the cache to empty makes the next initView query the server again
                    // instead of assuming a link.
                    PrefUtils.setString(getActivity(), "LINKED_WGN_ACCOUNT", "");
                    ll_link.setVisibility(View.VISIBLE);
                    ll_unlink.setVisibility(View.GONE);
                    tv_link.setVisibility(View.VISIBLE);
                    tv_unlink.setVisibility(View.GONE);
                }
                else {
                    // Failure offers a second password entry, which calls unlinkAccount again.
                    UnlinkFailDialog unlinkFailDialog = new UnlinkFailDialog();
                    unlinkFailDialog.setParent(this);
                    unlinkFailDialog.show(getActivity().getSupportFragmentManager(), "");
                }
                break;
        }
    }

    /**
     * Strips one leading "{" and one trailing "}", splits on ", " and takes the text after the
     * first "=" in any piece that contains "username=". For example "{username=demo, sign=ab}"
     * gives the pieces "username=demo" and "sign=ab" and returns "demo". With no such piece the
     * result is "", and with several the last one wins.
     */
    private String getUsername(String params) {
        String[] split = params.replaceAll("^\\{|\\}$", "").split(", ");
        String username = "";
        for (String s : split) {
            if (s.contains("username=")) {
                username = s.substring(s.indexOf("=") + 1);
                Log.d(TAG, "username="+username);
            }
        }
        return username;
    }

    @Override
    public void onRequestFail(int requestCode) {

    }

    /**
     * Called after each request; the null check makes a second call harmless, and clearing mPd
     * lets onRequestStart build a fresh dialog.
     */
    @Override
    public void onRequestFinish() {
        if (mPd != null) {
            mPd.dismiss();
            mPd = null;
        }
    }

    private String connEnvironment() {
        String path;
        // Either marker file in the external storage root selects the dev script; with neither,
        // the production script is used.
        File devFile = new File(Environment.getExternalStorageDirectory().getPath() + "/helo_dev.txt");
        File stgFile = new File(Environment.getExternalStorageDirectory().getPath() + "/helo_stg.txt");
        if (devFile.exists() || stgFile.exists()) {
            // 连接dev
            path = HttpUtil.getAccountURL("registrationdev.php");
            Log.d("sqs", "使用dev wgn");
        }
        else {
            path = HttpUtil.getAccountURL("registration.php");
            Log.d("sqs", "使用produ wgn");
        }
        return path;
    }

    /**
     * Confirms a finished unlink with a single OK button; it needs no parent because it only
     * closes itself.
     */
    public static class UnlinkSuccessDialog extends DialogFragment {

        private Dialog dialog;
        private TextView tv_unlink_ok;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            dialog = new Dialog(getActivity());
            // requestFeature has to come before setContentView, or the window no longer accepts
            // the no-title feature.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Touching outside does not close it, so the OK button is the way to dismiss it (the
            // back key is left to the default behaviour).
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_wgn_unlink_success);
            initView();
            initListener();
            return dialog;
        }

        private void initView() {
            tv_unlink_ok = (TextView) dialog.findViewById(R.id.tv_wgn_unlink_ok);
        }

        private void initListener() {
            tv_unlink_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dialog = null;
                }
            });
        }

    }

    /**
     * Shown after an unlink the server rejected; it asks for the password again and retries
     * through the parent.
     */
    public static class UnlinkFailDialog extends DialogFragment
            implements View.OnClickListener {

        private Dialog dialog;
        WorldAccountFragment parent;
        private TextView tv_cancel;
        private TextView tv_confirm;
        private EditText et_pwd;

        public void setParent(WorldAccountFragment mParent) {
            parent = mParent;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            dialog = new Dialog(getActivity());
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_wgn_unlink_fail);
            initView();
            initListener();
            return dialog;
        }

        private void initView() {
            tv_cancel = (TextView) dialog.findViewById(R.id.tv_unlink_cancel);
            tv_confirm = (TextView) dialog.findViewById(R.id.tv_unlink_confirm);
            et_pwd = (EditText) dialog.findViewById(R.id.et_unlink_pwd_again);
        }

        private void initListener() {
            tv_cancel.setOnClickListener(this);
            tv_confirm.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_unlink_cancel:
                    dialog.dismiss();
                    break;
                case R.id.tv_unlink_confirm:
                    String pwd = et_pwd.getText().toString();
                    // Starts a new unlink request on the fragment, which shows its own progress
                    // dialog, and then closes this dialog.
                    parent.unlinkAccount(pwd);
                    dialog.dismiss();
                    break;
            }
            // Cleared after either button; a click arriving after this would find dialog null.
            dialog = null;
        }
    }

    /**
     * Asks for the password before an unlink and shows which account would be unlinked.
     */
    public static class UnlinkDialog extends DialogFragment
            implements View.OnClickListener {

        private Dialog dialog;
        WorldAccountFragment parent;
        private TextView tv_username;
        private TextView tv_cancel;
        private TextView tv_confirm;
        private EditText et_pwd;

        public void setParent(WorldAccountFragment mParent) {
            parent = mParent;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            dialog = new Dialog(getActivity());
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_wgn_unlink);
            initView();
            initListener();
            return dialog;
        }

        private void initView() {
            tv_username = (TextView) dialog.findViewById(R.id.tv_unlink_username);
            tv_cancel = (TextView) dialog.findViewById(R.id.tv_unlink_cancel);
            tv_confirm = (TextView) dialog.findViewById(R.id.tv_unlink_confirm);
            et_pwd = (EditText) dialog.findViewById(R.id.et_unlink_pwd_confirm);
            // Shows the parent's in-memory name when a parent was set, and otherwise falls back to
            // the cached preference value.
            tv_username.setText(parent != null ? parent.username
                    : PrefUtils.getString(getActivity(), "LINKED_WGN_ACCOUNT", ""));
        }

        private void initListener() {
            tv_cancel.setOnClickListener(this);
            tv_confirm.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_unlink_cancel:
                    // The keyboard is hidden before dismissing, so it does not stay open over the
                    // fragment once the password field is gone.
                    InputMethodManager imm = (InputMethodManager) dialog.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_pwd.getWindowToken(), 0);
                    dialog.dismiss();
                    break;
                case R.id.tv_unlink_confirm:
                    String pwd = et_pwd.getText().toString();
                    // With no parent set, confirm only closes the dialog and sends nothing.
                    if (parent != null) {
                        parent.unlinkAccount(pwd);
                    }
                    dialog.dismiss();
                    break;
            }
            dialog = null;
        }
    }

    /**
     * Shown after a failed link. OK and Ignore both only close it, while Try Again calls
     * linkAccount, which reads whatever is in the fragment's username and password fields at that
     * moment.
     */
    public static class LinkFailDialog extends DialogFragment implements View.OnClickListener {
        private Dialog dialog;
        WorldAccountFragment parent;
        private TextView tv_wgn_ok;
        private TextView tv_ignore;
        private TextView tv_tryAgain;

        public void setParent(WorldAccountFragment mParent) {
            parent = mParent;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            dialog = new Dialog(getActivity());
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_wgn_link_fail);
            initView();
            initListener();
            return dialog;
        }

        private void initView() {
            tv_wgn_ok = (TextView) dialog.findViewById(R.id.tv_wgn_fail_ok);
            tv_ignore = (TextView) dialog.findViewById(R.id.tv_wgn_fail_ignore);
            tv_tryAgain = (TextView) dialog.findViewById(R.id.tv_wgn_fail_try_agin);
        }

        private void initListener() {
            tv_wgn_ok.setOnClickListener(this);
            tv_ignore.setOnClickListener(this);
            tv_tryAgain.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_wgn_fail_ok:
                case R.id.tv_wgn_fail_ignore:
                    dialog.dismiss();
                    break;
                case R.id.tv_wgn_fail_try_agin:
                    parent.linkAccount();
                    dialog.dismiss();
                    break;
            }
            dialog = null;
        }
    }

    /**
     * Reports a successful link and shows the name that was linked.
     */
    public static class LinkSuccessDialog extends DialogFragment {
        private Dialog dialog;
        WorldAccountFragment parent;
        private TextView tv_wgn_ok;

        public void setParent(WorldAccountFragment mParent) {
            parent = mParent;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            dialog = new Dialog(getActivity());
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_wgn_link_success);
            initView();
            initListener();
            return dialog;
        }

        private void initView() {
            TextView tv_wgn_account = (TextView) dialog.findViewById(R.id.tv_wgn_account);
            // parent.username has been filled from the response in onRequestSuccess before this
            // dialog is shown; the cached preference is used only when no parent was set.
            tv_wgn_account.setText(parent != null ? parent.username
                    : PrefUtils.getString(getActivity(), "LINKED_WGN_ACCOUNT", ""));
            tv_wgn_ok = (TextView) dialog.findViewById(R.id.tv_wgn_ok);
        }

        private void initListener() {
            tv_wgn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dialog = null;
                }
            });
        }
    }
}

/*
 * Lets the signed-in user link their account to a WGN account, and goes straight to the account
 * list if a link already exists. When the view is created it posts a "getHelo" check. Tapping the
 * link text posts a "setHelo" request signed with an MD5 of the typed credentials. Both requests
 * go to the endpoint chosen by connEnvironment, and their replies come back through the
 * RequestTaskListener callbacks, which show one progress dialog and dispatch on the request code.
 * A successful reply stores the WGN username under LINKED_WGN_ACCOUNT and swaps in
 * RegisterWGN_ListFragment through MainActivity. A failed link opens LinkFailDialog, whose retry
 * button calls linkAccount again.
 */
package com.braveto.w22.fragment.wgn;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.PhoneUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.UserInformationUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterWGN_LoginFragment extends Fragment implements View.OnClickListener,
         NetWorkAccessTools.RequestTaskListener<JSONObject>{

	private TextView mTv_wgn_forgotPwd;
	private EditText mEt_username;
	private ProgressDialog mPd;
	private EditText mEt_pwd;
	private String username_wgn;
	private String userIDHelo;
	/**
	 * The server's "result" field is compared with SUCCESS. A missing or non-integer field leaves
	 * result at 0, which equals FAIL.
	 */
	private static final int SUCCESS = 1;
	private static final int FAIL = 0;
	/**
	 * These codes come back in onRequestSuccess, where they separate the link reply from the
	 * existing-link check.
	 */
	private static final int REQUEST_CODE_LINK_ACCOUNT = 0;
	private static final int REQUEST_CODE_GET_ACCOUNT = 1;
	
	private TextView tv_link;
	private String message;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register_wgn_login,
				container, false);
		// find id
		initView(view);

		// checkIsLinked runs on every view creation, so coming back to this screen queries the
		// server again.
		initListener();
		
		//检查是否已经关联了账号，若关联了，则直接跳转到列表界面
		checkIsLinked();
		return view;
	}

	private void initListener() {
		tv_link.setOnClickListener(this);
	}

	private void initView(View view) {
		mTv_wgn_forgotPwd = (TextView) view
				.findViewById(R.id.tv_wgn_forgot_pwd);
		mEt_username = (EditText) view.findViewById(R.id.wgn_et_username);
		mEt_pwd = (EditText) view.findViewById(R.id.wgn_et_pwd);
		tv_link = (TextView) view.findViewById(R.id.tv_wgn_link);
		// Forgot password
		forgotPwdLink();
	}

	/**
	 * Builds an HTML anchor to the account site's lostpass.php page. LinkMovementMethod is what
	 * makes the anchor open when tapped inside the TextView.
	 */
	private void forgotPwdLink() {
		//set link
		String webLinkText = 
				"<a href=" + "'" + HttpUtil.getAccountURL("lostpass.php") + "'" + ">" + getResources().getString(R.string.world_account_web_link_1) + "</a>";
		mTv_wgn_forgotPwd.setText(Html.fromHtml(webLinkText));
		mTv_wgn_forgotPwd.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_wgn_link:
			//调用接口，将HeloID与WGNID关联
			linkAccount();
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the server whether the current user ID is already joined to a WGN account. The reply is
	 * handled under REQUEST_CODE_GET_ACCOUNT.
	 */
	private void checkIsLinked() {
		userIDHelo = UserInformationUtils.getUserIDOrig(getActivity());
		Map<String, String> parameterMap = NetWorkAccessTools.getParameterMap(new String[]{
				"key_check" , "deviceid", "action" , "task" , "UserIDHelo"
		}, HttpUtil.getOrigKeyCheck(getActivity()) , PhoneUtil.getDeviceID(getActivity()) , 
		"joinhelo" , "getHelo" , userIDHelo);
		
		String connUrl = connEnvironment();
		
		NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(connUrl, parameterMap, null, REQUEST_CODE_GET_ACCOUNT, this);
		
	}
	
	private void linkAccount() {
		// The username is trimmed but the password is used exactly as typed, because both feed
		// into the signature.
		String username = mEt_username.getText().toString().trim();
		String pwd = mEt_pwd.getText().toString();
		//用户名:对接码:密码
		String sign = NetWorkAccessTools.encodeByMD5(username + ":JOIN_CODE_PLACEHOLDER:" + pwd);
		String note = "jion HeloID with WGN Id";
		userIDHelo = UserInformationUtils.getUserIDOrig(getActivity());
		Map<String, String> parameterMap = NetWorkAccessTools.getParameterMap(new String[]{
				"key_check" , "deviceid", "action" , "task" , "username", "UserIDHelo", "sign", "note"
		}, HttpUtil.getOrigKeyCheck(getActivity()) , PhoneUtil.getDeviceID(getActivity()) , 
		"joinhelo" , "setHelo" , username , userIDHelo , sign, note);
		
		//判断环境
		String connUrl = connEnvironment();
		NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(connUrl, parameterMap, null, REQUEST_CODE_LINK_ACCOUNT, this);
		
	}
	
		//判断环境
	private String connEnvironment() {
		// If either helo_dev.txt or helo_stg.txt exists at the root of external storage, both
		// requests use the dev registration script. Otherwise they use the production script.
		File devFile = new File(Environment.getExternalStorageDirectory().getPath() + "/helo_dev.txt");
		File stgFile = new File(Environment.getExternalStorageDirectory().getPath() + "/helo_stg.txt");
		String connUrl;
		if (devFile.exists() || stgFile.exists()) {
			Log.d("sqs", "使用dev wgn");
			connUrl = HttpUtil.getAccountURL("registrationhelodev.php");
		}else {
			Log.d("sqs", "使用produ wgn");
			connUrl = HttpUtil.getAccountURL("registrationhelo.php");
		}
		return connUrl;
	}


	@Override
	public void onRequestStart(int requestCode) {
		// Each request start replaces any progress dialog already showing, and onRequestFinish
		// dismisses it.
		createProgressDialog();
		
	}
	@Override
	public void onRequestLoading(int requestCode, long current, long count) {

	}

	@Override
	public void onRequestSuccess(JSONObject t, int requestCode) {
		
		Log.d("sqs", "WGN Register: check json = " + t.toString());
		// If parsing fails, result stays 0 (FAIL), so a malformed reply takes the failure path.
		int result = 0;
		try {
			result = t.getInt("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		switch (requestCode) {
		case REQUEST_CODE_LINK_ACCOUNT:
			if(result == SUCCESS){
				// The link reply carries the username inside the "params" string rather than as a
				// JSON field, so getUsername parses it out.
				String params = t.optString("params");
				username_wgn = getUsername(params);
				message = t.optString("message");
				
				//保存本地
				PrefUtils.setString(getActivity(), "LINKED_WGN_ACCOUNT", username_wgn);
				
				Fragment newContent = null;
				// 给newContent赋值
				newContent = new RegisterWGN_ListFragment();
				boolean Ismenu = false;
				// Both success branches set these static flags the same way before switching to
				// the list screen.
				GlobalData.isMain = false;
				MainActivity.isMysetting = false;
				MainActivity.isCheckForUpdates = true;

				if (newContent != null) {
					// 根据ismenu判断是否需要弹出侧拉菜单
					switchFragment(newContent, null, Ismenu);
				}
				
				
			}else if (getActivity() != null) {
				// The failure dialog is shown only while the fragment is attached, because it
				// needs the activity's fragment manager.
				LinkFailDialog linkFailDialog = new LinkFailDialog();
				linkFailDialog.setParent(this);
				linkFailDialog.show(getActivity().getSupportFragmentManager(), "");
			}
			
			break;
			
		case REQUEST_CODE_GET_ACCOUNT:
			// A failed check shows nothing and leaves the login form for the user to fill in.
			if (result == SUCCESS) {
				JSONObject json = t.optJSONObject("data");
				
				username_wgn = json.optString("username");
				
				PrefUtils.setString(getActivity(), "LINKED_WGN_ACCOUNT", username_wgn);
				
				// The WGN user ID goes to the list fragment under "get_wgn_id". The link branch
				// above passes no arguments.
				String wgnId = t.optJSONObject("data").optString("userId");
				//获取关联账号之后，直接跳转当 账号列表界面
				Bundle bundle = new Bundle();
				bundle.putString("get_wgn_id", wgnId);
				Fragment newContent = null;
				// 给newContent赋值
				newContent = new RegisterWGN_ListFragment();
				newContent.setArguments(bundle);
				boolean Ismenu = false;
				GlobalData.isMain = false;
				MainActivity.isMysetting = false;
				MainActivity.isCheckForUpdates = true;

				if (newContent != null) {
					// 根据ismenu判断是否需要弹出侧拉菜单
					switchFragment(newContent, null, Ismenu);
				}
			}
			
			break;

		default:
			break;
		}

	}
	
	@Override
	public void onRequestFail(int requestCode) {
		
	}

	@Override
	public void onRequestFinish() {
		// Setting mPd to null lets createProgressDialog and later finish callbacks tell that no
		// dialog is showing.
		if (mPd != null) {
			mPd.dismiss();
			mPd = null;
		}
	}
	
	/**
	 * Failure dialog with OK, ignore and try-again buttons. Try again works only after setParent
	 * has supplied the login fragment.
	 */
	@SuppressLint("ValidFragment")
	public static class LinkFailDialog extends DialogFragment implements
		android.view.View.OnClickListener {
		RegisterWGN_LoginFragment parent;
		private TextView tv_wgn_ok;
		private TextView tv_ignore;
		private TextView tv_tryAgain;
		private Dialog dialog;
		
		public void setParent(RegisterWGN_LoginFragment parent) {
			this.parent = parent;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			dialog = new Dialog(getActivity());
			// requestFeature must be called before setContentView, so the no-title flag is set
			// first.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.dialog_wgn_link_fail);
			
			initView();
			
			initListener();

			return dialog;
		}
		
		
		private void initView() {
			tv_wgn_ok 	   = (TextView) dialog.findViewById(R.id.tv_wgn_fail_ok);
			tv_ignore 	   = (TextView) dialog.findViewById(R.id.tv_wgn_fail_ignore);
			tv_tryAgain    = (TextView) dialog.findViewById(R.id.tv_wgn_fail_try_agin);
		}

		private void initListener() {
			tv_wgn_ok.setOnClickListener(this);
			tv_ignore.setOnClickListener(this);
			tv_tryAgain.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// OK and ignore both just close the dialog.
			case R.id.tv_wgn_fail_ok:
			case R.id.tv_wgn_fail_ignore:
				dialog.dismiss();
				break;
			case R.id.tv_wgn_fail_try_agin:
				if (parent != null) {
					// Retry resends the link request with whatever the username and password
					// fields hold now, then closes the dialog.
					parent.linkAccount();
				}
				dialog.dismiss();
				break;

			default:
				break;
			}
			// The dialog reference is cleared after any click, including clicks on unknown views.
			dialog = null;
		}

	}

	/**
	 * Does nothing when the fragment is detached or the host is not MainActivity.
	 */
	private void switchFragment(Fragment fragment, String title, Boolean IsMenu) {
		if (getActivity() == null) {
			return;
		}

		if (getActivity() instanceof MainActivity) {
			final MainActivity fca = (MainActivity) getActivity();

			fca.switchConent(fragment, IsMenu);

		}
	}

	private String getUsername(String params) {
		String[] split = params.replaceAll("^\\{|\\}$", "").split(", ");
		String username = "";
		for (String string : split) {
			if (string.contains("username=")) {
				//获取到username:
				username = string.substring(string.indexOf("=") + 1);
				Log.d("sqs", "WGN_username=" + username);
			}
		}
		return username;
	}


	private void createProgressDialog() {
		if (mPd != null) {
			mPd.dismiss();
		}
		mPd = new ProgressDialog(getActivity());
		mPd.setMessage(getString(R.string.text_text_dialog_registration));
		mPd.setCancelable(false);
		mPd.show();
	}


}

/*
 * Runs the account setup and login sequence that follows registration. addUser reads the identity
 * extras from the launching intent and sends the helo user id to addUser.do. Each response comes
 * back to onRequestSuccess, which switches on the request code. The addUser.do response supplies a
 * local id and token, which are sent on to login.do. When login.do returns statusCode 1, the token
 * is stored and the activity moves on to QuickStart. Returning users also trigger two background
 * reads, for SOS contacts and for guardian thresholds, and their results are parsed off the main
 * thread into preferences. UserIDHelo, UserIDLocal and token are shared between these callbacks,
 * so addUser must run first and the login step depends on the addUser.do response.
 */
package com.braveto.w22.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.calvotro.w22.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.activity.QuickStart;
import com.braveto.w22.activity.WGNActivity;
import com.braveto.w22.constant.EntitySosContact;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.AsyncTaskHelper;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2SaveObj;
import com.braveto.w22.utils.STask;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UserInformationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the listener for all four requests it sends, and the request code tells the
 * callbacks which response arrived. The fields therefore carry state from one request to the next.
 */
public class LoginHelper implements NetWorkAccessTools.RequestTaskListener<JSONObject> {

    /**
     * The request codes only need to be distinct from each other. onRequestStart and
     * onRequestSuccess compare against them to pick the dialog behaviour and the response handler.
     */
    private static final int REQUESTCODE_USER_LOGIN_LOCAL = 1002;
    private static final int REQUESTCODE_ADD_USER_LOCAL = 1001;
    private static final int REQUEST_CODE_SEARCH_GUARDIAN = 1004;
    private static final int REQUEST_CODE_SEARCH_GUARDIAN_SOS = 1003;
    /**
     * These are preference keys for three SOS contact slots. saveInPre writes all nine keys on
     * every call it handles, so slots the server no longer returns are blanked rather than left
     * stale.
     */
    private static final String USER_INFO_SOS_PREFIX1 = "User_info_sos_prefix1";
    private static final String USER_INFO_SOS_PREFIX2 = "User_info_sos_prefix2";
    private static final String USER_INFO_SOS_PREFIX3 = "User_info_sos_prefix3";
    private static final String USER_SOS_ONE = "User_sos_one";
    private static final String USER_INFO_SOS_NUMBER1 = "User_info_sos_number1";
    private static final String USER_SOS_TWO = "User_sos_two";
    private static final String USER_INFO_SOS_NUMBER2 = "User_info_sos_number2";
    private static final String USER_INFO_SOS_NUMBER3 = "User_info_sos_number3";
    private static final String USER_SOS_THREE = "User_sos_three";

    /**
     * These identity fields are filled by addUser from intent extras and later forwarded as extras
     * to the next screen. Any of them stays null when the matching identify branch is not taken.
     */
    private String email;
    private String countryName;
    private String prefix;
    private String phone;
    /**
     * UserIDHelo comes from the intent, and UserIDLocal comes from the addUser.do response. The
     * jump methods store both in preferences, and only when both are non-empty.
     */
    private String UserIDHelo;
    private String UserIDLocal;
    /**
     * The token is read from the addUser.do response and sent as the only parameter of login.do.
     * It is persisted only after login succeeds.
     */
    private String token;
    private Intent intent;
    private Activity context;
    /**
     * The dialog is set back to null on dismiss, so the next createProgressDialog call builds a
     * new one.
     */
    private ProgressDialog pd;

    public LoginHelper(Activity context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /**
     * 为新用户节点添加账户信息,并获取到id和token
     *
     */
    public void addUser() {
        // The helo id is read whatever the identify value is. Only identify "phone" fills phone,
        // prefix and countryName. Any other non-empty value is treated as email, and a missing or
        // empty identify fills none of the four.
        UserIDHelo = intent.getStringExtra("UserIDHelo");
        String identify = intent.getStringExtra("identify");
        if (identify != null && !identify.equals("")) {
            if (identify.equals("phone")) {
                phone = intent.getStringExtra("phone");
                prefix = intent.getStringExtra("prefix");
                countryName = intent.getStringExtra("countryName");
            } else {
                email = intent.getStringExtra("email");
            }
        }

        // Without a helo id no request is sent and only the error toast appears. The login chain
        // stops here.
        if (TextUtils.isEmpty(UserIDHelo)) {
            UIToastUtil.setToast(context, context.getResources().getString(R.string.reg_have_error));
        } else {
            Map<String, String> params = NetWorkAccessTools.getParameterMap(new String[] { "userID" },
                    UserIDHelo
            );
            NetWorkAccessTools.initNetWorkAccessTools(context).getRequest(
                    HttpUtil.getURLWithActionNameLogin("addUser.do"), params, REQUESTCODE_ADD_USER_LOCAL, this);
        }
    }

    @Override
    public void onRequestStart(int requestCode) {
        // Runs for every request, but the two background searches show no dialog because the
        // activity finishes right after sending them. The dialog is reused while pd is non-null,
        // so overlapping requests share one dialog.
        if (requestCode != REQUEST_CODE_SEARCH_GUARDIAN && requestCode != REQUEST_CODE_SEARCH_GUARDIAN_SOS) {
            createProgressDialog();
        }
    }

    @Override
    public void onRequestLoading(int requestCode, long current, long count) {
    }

    @Override
    public void onRequestSuccess(final JSONObject object, int requestCode) {
        // The dialog is closed before the response is handled. The isDestroyed check is needed
        // because the two search responses can arrive after jump2ContentMainActivity has already
        // finished the activity.
        if(!context.isDestroyed()) {
            dissMissDialog();
        }
        switch (requestCode) {
            case REQUESTCODE_ADD_USER_LOCAL:
                try {
                    int id = 0;
                    int userId = 0;
                    // optInt returns 0 for an absent or non-numeric field, and a non-zero id takes
                    // precedence over userId. For example, {"id":0,"userId":57} gives "57". If
                    // both are absent, the result is "0", which is a non-empty string.
                    id = object.optInt("id", 0);
                    userId = object.optInt("userId", 0);
                    if (id != 0) {
                        UserIDLocal = (id + "");
                    } else {
                        UserIDLocal = userId + "";
                    }
                    // getString throws if the token is missing, and the exception is only printed.
                    // In that case token keeps its earlier value, which is null on a first run,
                    // and the check below shows the error toast.
                    token = object.getString("token");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(UserIDLocal) || TextUtils.isEmpty(token)) {
                    UIToastUtil.setToast(context, context.getResources().getString(R.string.reg_have_error));
                } else {
                    Map<String, String> params = NetWorkAccessTools.getParameterMap(
                            new String[] { "token" }, token);
                    NetWorkAccessTools.initNetWorkAccessTools(context).getRequest(
                            HttpUtil.getURLWithActionNameLogin("login.do"), params,
                            REQUESTCODE_USER_LOGIN_LOCAL, this);
                }
                break;

            case REQUESTCODE_USER_LOGIN_LOCAL:
                // statusCode starts at 0, so an absent or non-integer field is handled as a failed
                // login.
                int statusCode = 0;
                try {
                    statusCode = object.getInt("statusCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (statusCode == 1) {
                    PrefUtils.setString(context, "login_token_userInfo", token);
                    // MyApplication.isNewUser chooses the path after login. A new user goes to
                    // QuickStart with the identity extras. Any other user goes through
                    // jump2ContentMainActivity, which also opens QuickStart and then starts the
                    // two server reads.
                    if (MyApplication.isNewUser) {
                        jump2QuickStart();
                    } else {
                        jump2ContentMainActivity();
                    }
                } else {
                    UIToastUtil.setToast(context, context.getResources().getString(R.string.reg_have_error));
                }
                break;

            case REQUEST_CODE_SEARCH_GUARDIAN_SOS:
                // retCode starts at -1 and any parse exception is ignored. Anything other than
                // statusCode 1 leaves the stored SOS preferences untouched and shows no toast.
                int retCode = -1;

                try {
                    retCode = object.getInt("statusCode");
                } catch (Exception e) {
                }

                if (retCode == 1) {
                    // main thread Toast
                    UIToastUtil.setToast(context, context.getResources().getString(R.string.sos_new_search_success));
                    // 在线程中解析数据并保存到preference中
                    STask task = new STask() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                JSONArray jsonArray = object.getJSONArray("info");
                                List<EntitySosContact> mData = new ArrayList<EntitySosContact>();
                                // Each entry must contain id, sosUserName, sosPhoneNumber, prefix,
                                // email and country. If any of them is missing, the outer catch
                                // abandons the whole list, saveInPre is never called, and earlier
                                // preferences remain. isHelo alone is optional.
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

                            return null;
                        }
                    };

                    AsyncTaskHelper.execute(task);
                }
                break;

            // Guardian data is saved without checking statusCode. getGuardianDataSave re-parses
            // the string form of the object and decides on its own what to write.
            case REQUEST_CODE_SEARCH_GUARDIAN:
                Log.d("sqs", "监护人登陆进去取数据:" + object.toString());
                STask task = new STask() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        getGuardianDataSave(object.toString());
                        return null;
                    }
                };
                AsyncTaskHelper.execute(task);
                break;
        }

    }

    /**
     * 跳转到新用户设置界面
     *
     */
    private void jump2QuickStart() {

        // Both ids are persisted before QuickStart opens, and the identity captured in addUser is
        // passed on as extras. finish removes this activity so it is not returned to.
        if (TextUtils.isEmpty(UserIDHelo) || TextUtils.isEmpty(UserIDLocal)) {
            UIToastUtil.setToast(context, context.getResources().getString(R.string.reg_have_error));
        } else {
            PrefUtils.setString(context, "User_Info_UserId_Helo", UserIDHelo);
            PrefUtils.setString(context, "User_Info_UserId", UserIDLocal);
            Intent intent = new Intent(context, QuickStart.class);
            intent.putExtra("countryName", countryName);
            intent.putExtra("prefix", prefix);
            intent.putExtra("phone", phone);
            intent.putExtra("email", email);
            context.startActivity(intent);

            context.finish();
        }
    }

    @Override
    public void onRequestFail(int requestCode) {

    }

    @Override
    public void onRequestFinish() {
        // This can run after onRequestSuccess has already closed the dialog. dissMissDialog does
        // nothing when pd is null or not showing, so a second call is harmless.
        if(!context.isDestroyed()) {
            dissMissDialog();
        }
    }

    /**
     * 跳转至主界面
     *
     */
    private void jump2WGNActivity() {
        // This follows the same id check and persistence as jump2QuickStart, but it opens
        // WGNActivity with the identity extras.
        if (TextUtils.isEmpty(UserIDHelo) || TextUtils.isEmpty(UserIDLocal)) {
            UIToastUtil.setToast(context, context.getResources().getString(R.string.reg_have_error));
        } else {
            PrefUtils.setString(context, "User_Info_UserId_Helo", UserIDHelo);
            PrefUtils.setString(context, "User_Info_UserId", UserIDLocal);
            Intent intent = new Intent(context, WGNActivity.class);
            intent.putExtra("countryName", countryName);
            intent.putExtra("prefix", prefix);
            intent.putExtra("phone", phone);
            intent.putExtra("email", email);
            context.startActivity(intent);
            context.finish();
        }
    }

    /**
     * 保存用户id, 打开QuickStart界面, 并从服务端拉取sos和监护人数据
     *
     */
    private void jump2ContentMainActivity() {
        if (TextUtils.isEmpty(UserIDHelo) || TextUtils.isEmpty(UserIDLocal)) {
            UIToastUtil.setToast(context, context.getResources().getString(R.string.reg_have_error));
        } else {
            // The ids are written before the searches are sent. The searches take their userID
            // from UserInformationUtils, not from the UserIDLocal field.
            PrefUtils.setString(context, "User_Info_UserId_Helo", UserIDHelo);
            PrefUtils.setString(context, "User_Info_UserId", UserIDLocal);

            // Here QuickStart is started without identity extras.
            context.startActivity(new Intent(context, QuickStart.class));
            searchDataFromServer();
            searchGuardianDataFromServer();

            // The activity finishes while both searches are still pending. Their responses still
            // reach this helper, which keeps the finished activity as its context.
            context.finish();
        }
    }

    /**
     * search sos info from server
     *
     */
    private void searchDataFromServer() {
        // The SOS request is sent under REQUEST_CODE_SEARCH_GUARDIAN_SOS, so onRequestStart shows
        // no dialog for it.
        Map<String, String> params = NetWorkAccessTools.getParameterMap(new String[] { "userID" },
                UserInformationUtils.getUserIDLocal(context));
        System.out.println("--->> userId" + UserInformationUtils.getUserIDLocal(context));
        NetWorkAccessTools.initNetWorkAccessTools(context).getRequest(
                HttpUtil.getURLWithActionNameRead("getSosContact.do"), params,
                REQUEST_CODE_SEARCH_GUARDIAN_SOS, this);
    }

    /**
     * search guardian info from server
     *
     */
    private void searchGuardianDataFromServer() {
        // This read uses the same userID source as the SOS read, but it is tagged
        // REQUEST_CODE_SEARCH_GUARDIAN and its response goes to getGuardianDataSave.
        Map<String, String> params = NetWorkAccessTools.getParameterMap(new String[] { "userID" },
                UserInformationUtils.getUserIDLocal(context));
        System.out.println("--->> userId" + UserInformationUtils.getUserIDLocal(context));
        NetWorkAccessTools.initNetWorkAccessTools(context).getRequest(
                HttpUtil.getURLWithActionNameRead("findGuardian.do"), params,
                REQUEST_CODE_SEARCH_GUARDIAN, this);
    }

    private void createProgressDialog() {
        // A dialog is built only when none exists, so repeated starts reuse and re-show the same
        // one. It cannot be cancelled, so the user waits until a success or finish callback
        // dismisses it.
        if (pd == null) {
            pd = new ProgressDialog(context);
            pd.setTitle(context.getString(R.string.text_title_dialog_registration));
            pd.setMessage(context.getString(R.string.text_text_dialog_registration));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
        }
        pd.show();
    }

    public void dissMissDialog() {
        // Clearing pd after dismissing lets createProgressDialog rebuild the dialog cleanly for a
        // later request.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
    }

    /**
     * server get guardian data and save in preference
     *
     */

    private void getGuardianDataSave(String data) {
        // Only the first element of info is read. optLong turns absent fields into 0, and every
        // value is stored as a decimal string, so a missing heartLower is saved as "0". A response
        // without an info array throws JSONException and nothing is written.
        if (data != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONArray jsonArray = jsonObject.getJSONArray("info");
                if (jsonArray != null && jsonArray.length() != 0) {
                    JSONObject jasonsubObject = jsonArray.getJSONObject(0);
                    long bHight = jasonsubObject.optLong("breathHighter");
                    long bLow = jasonsubObject.optLong("breathLower");
                    long dHight = jasonsubObject.optLong("dyastolicHighter");
                    long dLow = jasonsubObject.optLong("dyastolicLower");
                    long heartHight = jasonsubObject.optLong("heartHighter");
                    long heartLow = jasonsubObject.optLong("heartLower");
                    long sHight = jasonsubObject.optLong("systolicHighter");
                    long sLow = jasonsubObject.optLong("systolicLower");
                    long notify = jasonsubObject.optLong("isToMe");
                    long isSOS = jasonsubObject.optLong("isToSOS");
                    long weCare = jasonsubObject.optLong("isToWeCare");
                    PrefUtils.setString(context, "GUARDIAN_LOWERVALUE_DYASTOLIC",
                            dLow + "");
                    PrefUtils.setString(context, "GUARDIAN_LOWERVALUE_SYSTOLIC",
                            sLow + "");
                    PrefUtils.setString(context, "GUARDIAN_LOWERVALUE_HEARTRATE",
                            heartLow + "");
                    PrefUtils.setString(context, "GUARDIAN_LOWERVALUE_BREATHRATE",
                            bLow + "");
                    PrefUtils.setString(context, "GUARDIAN_HIGHERVALUE_DYASTOLIC",
                            dHight + "");
                    PrefUtils.setString(context, "GUARDIAN_HIGHERVALUE_SYSTOLIC",
                            sHight + "");
                    PrefUtils.setString(context, "GUARDIAN_HIGHERVALUE_HEARTRATE",
                            heartHight + "");
                    PrefUtils.setString(context, "GUARDIAN_HIGHERVALUE_BREATHRATE",
                            bHight + "");
                    PrefUtils.setString(context, "GUARDIAN_NOTIFYONME",
                            notify + "");
                    PrefUtils.setString(context, "GUARDIAN_SOS_FUNCTION",
                            isSOS + "");
                    PrefUtils.setString(context,
                            "GUARDIAN_TOMYFOLLOWERONWECARE", weCare + "");
                } else {
                    // With an empty info array, defaults are taken from fixed indexes of the
                    // resource arrays and notify-on-me is set to "1". GUARDIAN_SOS_FUNCTION and
                    // GUARDIAN_TOMYFOLLOWERONWECARE are not written in this branch.
                    PrefUtils.setString(context, "GUARDIAN_NOTIFYONME", 1 + "");//默认为1
                    PrefUtils.setString(context, "GUARDIAN_LOWERVALUE_DYASTOLIC",
                            context.getResources().getStringArray(R.array.dyslower)[5]);
                    PrefUtils.setString(context, "GUARDIAN_LOWERVALUE_SYSTOLIC",
                            context.getResources().getStringArray(R.array.syslower)[2]);
                    PrefUtils.setString(context, "GUARDIAN_LOWERVALUE_HEARTRATE",
                            context.getResources().getStringArray(R.array.hrlower)[0]);
                    PrefUtils.setString(context, "GUARDIAN_LOWERVALUE_BREATHRATE",
                            context.getResources().getStringArray(R.array.brlower)[1]);
                    PrefUtils.setString(context, "GUARDIAN_HIGHERVALUE_DYASTOLIC",
                            context.getResources().getStringArray(R.array.dyshigher)[4]);
                    PrefUtils.setString(context, "GUARDIAN_HIGHERVALUE_SYSTOLIC",
                            context.getResources().getStringArray(R.array.syshigher)[8]);
                    PrefUtils.setString(context, "GUARDIAN_HIGHERVALUE_HEARTRATE",
                            context.getResources().getStringArray(R.array.hrhigher)[39]);
                    PrefUtils.setString(context,
                            "GUARDIAN_HIGHERVALUE_BREATHRATE", context
                                    .getResources().getStringArray(R.array.brhigher)[2]);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从服务端拉取下来sos
     */
    private void saveInPre(List<EntitySosContact> data) {
        // User_info_sos_prefix 1 2 3同时存
        int size = data.size();
        // Contacts fill the slots in list order, and every unused slot gets empty strings. For
        // example, two contacts fill slots one and two and blank slot three. A list longer than
        // three matches no case, so nothing is written.
        switch (size) {
            case 0:
                // An empty server list clears every stored contact object, number and prefix.
                PrefUtils2SaveObj.setObject(context, USER_SOS_ONE, "");
                PrefUtils2SaveObj.setObject(context, USER_SOS_TWO, "");
                PrefUtils2SaveObj.setObject(context, USER_SOS_THREE, "");
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER1, "");
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER2, "");
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER3, "");
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX1, "");
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX2, "");
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX3, "");

                break;
            case 1:
                // Each slot stores the whole contact object through PrefUtils2SaveObj. The number
                // and prefix are also stored as plain strings under separate keys.
                PrefUtils2SaveObj.setObject(context, USER_SOS_ONE, data.get(0));
                PrefUtils2SaveObj.setObject(context, USER_SOS_TWO, "");
                PrefUtils2SaveObj.setObject(context, USER_SOS_THREE, "");
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER1, data.get(0).getNumber());
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER2, "");
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER3, "");
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX1, data.get(0).getPrefix());
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX2, "");
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX3, "");
                break;
            case 2:
                PrefUtils2SaveObj.setObject(context, USER_SOS_ONE, data.get(0));
                PrefUtils2SaveObj.setObject(context, USER_SOS_TWO, data.get(1));
                PrefUtils2SaveObj.setObject(context, USER_SOS_THREE, "");
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER1, data.get(0).getNumber());
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER2, data.get(1).getNumber());
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER3, "");
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX1, data.get(0).getPrefix());
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX2, data.get(1).getPrefix());
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX3, "");
                break;
            case 3:
                PrefUtils2SaveObj.setObject(context, USER_SOS_ONE, data.get(0));
                PrefUtils2SaveObj.setObject(context, USER_SOS_TWO, data.get(1));
                PrefUtils2SaveObj.setObject(context, USER_SOS_THREE, data.get(2));
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER1, data.get(0).getNumber());
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER2, data.get(1).getNumber());
                PrefUtils.setString(context, USER_INFO_SOS_NUMBER3, data.get(2).getNumber());
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX1, data.get(0).getPrefix());
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX2, data.get(1).getPrefix());
                PrefUtils.setString(context, USER_INFO_SOS_PREFIX3, data.get(2).getPrefix());
                break;
        }
    }

}

/*
 * Backs a list of followers whose rows depend on each entry's appstatus. Rows with "1" show a
 * share summary built from the care flags and allow renaming and deletion. Rows with "0" get a
 * different background, icon and text and allow only deletion. Any other status hides the row.
 * Deletion removes the entry from the shared list, refreshes the view and then sends a delete
 * request. A long press on a name in a "1" row opens ModifyRemarksDialogFragment, which sends the
 * new remark to the server and, if a result string comes back, writes it into the same list
 * through the adapter it was given.
 */
package com.braveto.w22.adpter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.constant.FollowerInfo.FrendsInfo;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.MyUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.SpUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowerAdapter extends BaseAdapter {
	/**
	 * Backing list shared with the caller; the delete handlers and the remark dialog both change
	 * it in place.
	 */
	private List<FrendsInfo> frendsinfos;
	private Context context;

	private LayoutInflater inflater;
	/**
	 * Host fragment whose child fragment manager shows the remark dialog.
	 */
	private Fragment manager;

	/**
	 * Used to build the delete confirmation dialogs and passed to the preference read and the
	 * delete request.
	 */
	private Activity activity;


	public FollowerAdapter(List<FrendsInfo> frendsinfos, Context context,
			Activity activity, Fragment manager) {
		this.context = context;
		this.frendsinfos = frendsinfos;
		inflater = LayoutInflater.from(context);
		this.activity = activity;
		this.manager = manager;
	}

	@Override
	public int getCount() {
		return frendsinfos.size();
	}

	@Override
	public Object getItem(int position) {
		return frendsinfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder holder;

		// A new row view is inflated and its child views are cached in a holder tag; a recycled
		// row reuses that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_wecare_follower,parent, false);
			holder.ivgender = (ImageView) convertView
					.findViewById(R.id.iv_wecare_follower_gender);

			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_wecare_follower_frends_name);
			holder.tvShare = (TextView) convertView
					.findViewById(R.id.tv_wecare_follower_share);
			holder.ivdelete = (ImageView) convertView
					.findViewById(R.id.iv_wecare_follower_delete);

			holder.llBackGround = (LinearLayout) convertView
					.findViewById(R.id.ll_follower);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each branch sets the background visibility explicitly, because a recycled row may have
		// been hidden by the last branch.
		final FrendsInfo frendsInfo = frendsinfos.get(position);
		if ("1".equals(frendsInfo.getAppstatus())) {

			holder.llBackGround.setVisibility(View.VISIBLE);
			holder.llBackGround.setBackgroundColor(context.getResources()
					.getColor(R.color.transparent));
			holder.ivdelete.setImageResource(R.drawable.cancel);

			// Sex "2" picks wecare_female_hui; "1" and any other value, including null, pick
			// wecare_men_hui.
			if ("1".equals(frendsInfo.getSex())) {
				holder.ivgender.setImageResource(R.drawable.wecare_men_hui);
			} else if ("2".equals(frendsInfo.getSex())) {
				holder.ivgender.setImageResource(R.drawable.wecare_female_hui);
			} else {
				holder.ivgender.setImageResource(R.drawable.wecare_men_hui);
			}
            // Each enabled care flag appends its label plus "." in a fixed order. For example,
            // blood pressure (with GlobalData.ENABLE_BP on) plus steps gives measureblood + "." +
            // measurestep + ".".
            StringBuilder sb = new StringBuilder();
            if (GlobalData.ENABLE_BP && "1".equals(frendsInfo.getCareBloodPressure())) {

                sb.append(context.getResources().getString(R.string.measureblood) + ".");

            }

            if ("1".equals(frendsInfo.getCareBreathRate())) {
                sb.append(context.getResources().getString(R.string.measurebreath) + ".");
            }

			if (GlobalData.ENABLE_ECG && "1".equals(frendsInfo.getCareEcg())) {
                sb.append(context.getResources().getString(R.string.measureecg)+".");
            }

			// Fatigue and mood share one label, so it is added once even when both flags are "1".
			if ("1".equals(frendsInfo.getCareFatigue())||"1".equals(frendsInfo.getCareMood())) {
                sb.append(context.getResources().getString(R.string.text_myreport_mf)+".");
            }

			if ("1".equals(frendsInfo.getCareSleepQuality())) {
                sb.append(context.getResources().getString(R.string.string_wecare_sleep)+".");
            }

			if ("1".equals(frendsInfo.getCareHeartRate())) {
                sb.append(context.getResources().getString(R.string.measurehr)+".");
            }

			if ("1".equals(frendsInfo.getCareSteps())) {
                sb.append(context.getResources().getString(R.string.measurestep)+".");
            }
            Log.i("ZABQQ","sb="+sb.toString());

			
			// The summary is appended to we_care_you_share; with no flags set, only that prefix is
			// shown.
			holder.tvShare.setText(context.getResources().getString(
					R.string.we_care_you_share)
					+ sb);

			
			// A non-empty remark takes precedence, then a non-empty name, else no_name. Both text
			// sources pass through MyUtil.unicodeToUtf8.
			if (frendsInfo.getFollowerRemarks() != null
					&& !"".equals(frendsInfo.getFollowerRemarks())) {
				
				holder.tvName.setText(MyUtil.unicodeToUtf8(frendsInfo
						.getFollowerRemarks()));
			} else {
				if (frendsInfo.getName() == null || frendsInfo.getName().isEmpty()) {
					holder.tvName.setText(R.string.no_name);
				} else {
					holder.tvName.setText(MyUtil.unicodeToUtf8(frendsInfo.getName()));
				}

			}
			// The listener reads the name through this final copy of the holder, so it takes
			// whatever text the row shows at the time of the long press.
			final ViewHolder holder1 =holder;
			holder.tvName.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					String remarkName =holder1.tvName.getText().toString();
					// Ids are turned into strings by concatenation; the row position is kept so
					// the dialog can later update this entry.
					ModifyRemarksDialogFragment modifyDialog = new ModifyRemarksDialogFragment(remarkName,"" + frendsInfo.getUserId(),"" + frendsInfo.getFriendsTableId(),position);
					// The adapter is not a constructor argument, so it must be set here before the
					// dialog can update the list.
					modifyDialog.setAdapter(FollowerAdapter.this);
					modifyDialog.show(manager.getChildFragmentManager(), "");
					// Returns false, leaving the long click unconsumed.
					return false;
				}
			});

			holder.ivdelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(context.getString(R.string.wecare_delete));
					builder.setMessage(context
							.getString(R.string.wecare_delete_follower));
					builder.setPositiveButton(
							context.getString(R.string.excited_sure),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// The entry is removed and the list refreshed before the
									// server request, so the row disappears whatever the request
									// returns. Only this branch also clears SpUtil storage.
									frendsinfos.remove(position);

									SpUtil.removeAllSp(context);
									notifyDataSetChanged();

									deleteFrends(""
											+ frendsInfo
													.getFriendsTableId());
								}
							});

					builder.setNegativeButton(
							context.getString(R.string.excited_cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.show();
				}
			});

		} else if ("0".equals(frendsInfo.getAppstatus())) {

			// The row is shown with a different background, the wecare_wait_agree icon and fixed
			// wecare_wait_firm text instead of a share summary.
			holder.llBackGround.setVisibility(View.VISIBLE);
			holder.llBackGround.setBackgroundColor(context.getResources()
					.getColor(R.color.wecare_wait_bg));
			holder.ivdelete.setImageResource(R.drawable.wecare_wait_agree);

			if ("1".equals(frendsInfo.getSex())) {
				holder.ivgender.setImageResource(R.drawable.wecare_men_hui);
			} else if ("2".equals(frendsInfo.getSex())) {
				holder.ivgender.setImageResource(R.drawable.wecare_female_hui);
			} else {
				holder.ivgender.setImageResource(R.drawable.wecare_men_hui);
			}

			holder.tvShare.setText(R.string.wecare_wait_firm);
			
			if (frendsInfo.getFollowerRemarks() != null
					&& !"".equals(frendsInfo.getFollowerRemarks())) {
				holder.tvName.setText(MyUtil.unicodeToUtf8(frendsInfo.getFollowerRemarks()));
			} else {
				if (frendsInfo.getName() == null || frendsInfo.getName().isEmpty()) {
					holder.tvName.setText(R.string.no_name);
				} else {
					holder.tvName.setText(MyUtil.unicodeToUtf8(frendsInfo.getName()));
				}

			}
			// Replaces any rename listener a recycled "1" row left behind, so a long press does
			// nothing here.
			holder.tvName.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});


			holder.ivdelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(context.getString(R.string.wecare_delete));
					builder.setMessage(context
							.getString(R.string.wecare_delete_follower));
					builder.setPositiveButton(
							context.getString(R.string.excited_sure),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Same removal order as the "1" branch, without clearing
									// SpUtil storage.
									frendsinfos.remove(position);
									notifyDataSetChanged();

									deleteFrends(""
											+ frendsInfo
													.getFriendsTableId());
								}
							});

					builder.setNegativeButton(
							context.getString(R.string.excited_cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.show();
				}
			});

		} else {

			// The hidden row still counts in getCount and keeps its position.
			holder.llBackGround.setVisibility(View.GONE);

		}

		return convertView;
	}

	/**
	 * Reads the login id from the "User_Info_UserId" preference, defaulting to "", and sends it
	 * with the friends table id. The returned string is logged and parsed; a null result skips
	 * parsing and a JSONException is only printed.
	 */
	protected void deleteFrends(String frendsid) {
		String loginId = PrefUtils.getString(activity, "User_Info_UserId",
				"");
		String result = HttpUrlRequest.getInstance().FollowerDeleteFrends(
				activity, loginId, frendsid,
				"friends/deletefollowerinfobycondition.action");
		Log.i("ZAB", result + "----------------->");
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				jsonObject.getInt("statusCode");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	class ViewHolder {
		TextView tvName, tvShare;
		ImageView ivgender, ivdelete;
		LinearLayout llBackGround;
	}

	/**
	 * Static, so the fragment manager can re-create it without an adapter instance.
	 */
	public static class ModifyRemarksDialogFragment extends
			DialogFragment {

		private String remarkName, userId, friendsTableId;
		private int position;
		private FollowerAdapter adapter;

		/**
		 * The fragment manager uses this constructor when re-creating the dialog; the fields then
		 * come from the saved bundle in onCreate.
		 */
		public ModifyRemarksDialogFragment() {

		}

		public ModifyRemarksDialogFragment(String remarkName, String userId,String friendsTableId ,int position) {
			super();
			this.remarkName = remarkName;
			this.userId =userId;
			this.friendsTableId=friendsTableId;
			this.position =position;
		}

		/**
		 * The adapter is not stored in the bundle. After re-creation it stays null, and confirming
		 * then skips the local list update.
		 */
		public void setAdapter(FollowerAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The keys match those written in onSaveInstanceState.
			if (savedInstanceState != null) {
				remarkName = savedInstanceState.getString("remarkName");
				userId = savedInstanceState.getString("userId");
				friendsTableId = savedInstanceState.getString("friendsTableId");
				position = savedInstanceState.getInt("position");
			}
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putString("remarkName", remarkName);
			outState.putString("userId", userId);
			outState.putString("friendsTableId", friendsTableId);
			outState.putInt("position", position);
		}
		private EditText etModifyRemarks;
		private InputMethodManager inputManager;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Dialog dialog = new Dialog(getActivity());
			// requestFeature must come before setContentView, or the window rejects it.
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog;
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_wecare_change_name);
			etModifyRemarks=(EditText) dialog.findViewById(R.id.modifi_remark);
			dialog.setCanceledOnTouchOutside(false);
			etModifyRemarks.setText(remarkName);

			// Places the cursor after the prefilled remark.
			Editable etext =etModifyRemarks.getText();
			Selection.setSelection(etext,etext.length());
			inputManager=(InputMethodManager)etModifyRemarks.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Toggles the soft keyboard; the same toggle on confirm or cancel flips it back.
			inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			Log.i("cq","remarkName+"+remarkName);
			dialog.findViewById(R.id.tv_yes_modefy).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String changeName =etModifyRemarks.getText().toString();
							// Empty input shows an error and leaves the dialog open.
							if ("".equals(changeName)){
								etModifyRemarks.setError(getString(R.string.error_null));
							} else {
								Log.i("cq","changeName="+changeName);
							// Sends the user id, table id, an empty string and the new remark;
							// only whether the result is null is checked.
							String result =HttpUrlRequest.getInstance().remarkNickName2ServerWecareDetail(getActivity(), userId, friendsTableId, "", changeName, "friends/updatefriendrequestremarksbycondition.action");

							dismiss();
							inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
								// Stores the raw remark in the entry at the saved position.
								// getView applies unicodeToUtf8 to it when the row is drawn again.
								if (result !=null&&adapter!=null){
									FrendsInfo frendsInfo = adapter.frendsinfos.get(position);
									frendsInfo.setFollowerRemarks(changeName);
									adapter.notifyDataSetChanged();
								}
						}
						}
					});
			dialog.findViewById(R.id.tv_no_modefy).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cancel closes without any request or list change.
							dismiss();
							inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
						}
					});
			return dialog;
		}
	}
}

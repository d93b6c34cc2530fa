package com.braveto.w22.adpter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.constant.FollowingInfo.FollowingFrendsInfo;
import com.braveto.w22.fragment.wecare.WeCareStatusListener;
import com.braveto.w22.utils.MyUtil;

import java.util.List;

/**
 * Lists the people this user cares about, the twin of FollowerAdapter. How a row looks depends on
 * appstatus. "1" is an accepted friend with a summary of what the friend shares with this user.
 * "0" is a request still waiting for the friend's answer. Any other value hides the row's layout.
 * Rows only display: WeCarePeopleFragment handles the taps, and the remark and delete are done in
 * WeCareFriendDateFragment.
 */
public class FollowingAdapter extends BaseAdapter {
	private List<FollowingFrendsInfo> frendsinfos;
	private Context context;

	private LayoutInflater inflater;
	/**
	 * (1)vip (0)no-vip. Without VIP only the accepted friend at noVipCanShow can be opened, so the
	 * other accepted friends are shown locked.
	 */
	private int vip;
	private int noVipCanShow;

	/**
	 * activity and listener are not kept: rows open no dialogs, and the fragment itself tells the
	 * listener whether more friends can be followed.
	 */
	public FollowingAdapter(List<FollowingFrendsInfo> frendsinfos, Context context,
			Activity activity, int vip, WeCareStatusListener listener, int noVipCanShow) {
		this.context = context;
		this.frendsinfos = frendsinfos;
		inflater = LayoutInflater.from(context);
		this.vip = vip;
		this.noVipCanShow = noVipCanShow;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_wecare_follower, parent, false);
			holder.ivgender = (ImageView) convertView
					.findViewById(R.id.iv_wecare_follower_gender);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_wecare_follower_frends_name);
			holder.tvShare = (TextView) convertView
					.findViewById(R.id.tv_wecare_follower_share);
			holder.ivstatus = (ImageView) convertView
					.findViewById(R.id.iv_wecare_follower_delete);
			holder.llBackGround = (LinearLayout) convertView
					.findViewById(R.id.ll_follower);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FollowingFrendsInfo frendsInfo = frendsinfos.get(position);

		// The name shown is the non-empty remark if there is one, otherwise the non-empty name,
		// otherwise the no_name string.
		if (frendsInfo.getRemarks() != null && !"".equals(frendsInfo.getRemarks())) {
			holder.tvName.setText(MyUtil.unicodeToUtf8(frendsInfo.getRemarks()));
		} else if (frendsInfo.getName() == null || frendsInfo.getName().isEmpty()) {
			holder.tvName.setText(R.string.no_name);
		} else {
			holder.tvName.setText(MyUtil.unicodeToUtf8(frendsInfo.getName()));
		}
		boolean female = "2".equals(frendsInfo.getSex());

		if ("1".equals(frendsInfo.getAppstatus())) {

			holder.llBackGround.setVisibility(View.VISIBLE);
			holder.llBackGround.setBackgroundColor(context.getResources()
					.getColor(R.color.transparent));
			holder.ivstatus.setVisibility(View.GONE);

			if (vip == 0 && position != noVipCanShow) {
				// Locked: a tap on this row opens nothing until the user is VIP.
				holder.ivgender.setImageResource(female ? R.drawable.wecare_female_hui
						: R.drawable.wecare_men_hui);
				holder.tvShare.setText(R.string.wecare_vip_message1);
			} else {
				holder.ivgender.setImageResource(female ? R.drawable.wecare_female
						: R.drawable.wecare_men);
				// Each shared item adds its label followed by ".", with the same labels and
				// GlobalData flags as FollowerAdapter.
				StringBuilder sb = new StringBuilder();
				if (GlobalData.ENABLE_BP && "1".equals(frendsInfo.getCareBloodPressure())) {
					sb.append(context.getResources().getString(R.string.measureblood) + ".");
				}
				if ("1".equals(frendsInfo.getCareBreathRate())) {
					sb.append(context.getResources().getString(R.string.measurebreath) + ".");
				}
				if (GlobalData.ENABLE_ECG && "1".equals(frendsInfo.getCareEcg())) {
					sb.append(context.getResources().getString(R.string.measureecg) + ".");
				}
				if ("1".equals(frendsInfo.getCareMood())) {
					sb.append(context.getResources().getString(R.string.text_myreport_mf) + ".");
				}
				if ("1".equals(frendsInfo.getCareSleepQuality())) {
					sb.append(context.getResources().getString(R.string.string_wecare_sleep) + ".");
				}
				if ("1".equals(frendsInfo.getCareHeartRate())) {
					sb.append(context.getResources().getString(R.string.measurehr) + ".");
				}
				if ("1".equals(frendsInfo.getCareSteps())) {
					sb.append(context.getResources().getString(R.string.measurestep) + ".");
				}
				holder.tvShare.setText(context.getResources().getString(
						R.string.we_care_share_with_you) + sb);
			}

		} else if ("0".equals(frendsInfo.getAppstatus())) {

			holder.llBackGround.setVisibility(View.VISIBLE);
			holder.llBackGround.setBackgroundColor(context.getResources()
					.getColor(R.color.wecare_wait_bg));
			holder.ivstatus.setVisibility(View.VISIBLE);
			holder.ivstatus.setImageResource(R.drawable.wecare_wait_agree);
			holder.ivgender.setImageResource(female ? R.drawable.wecare_female_hui
					: R.drawable.wecare_men_hui);
			holder.tvShare.setText(R.string.wecare_wait_firm);

		} else {

			// The position keeps its slot in the list with its layout hidden.
			holder.llBackGround.setVisibility(View.GONE);

		}

		return convertView;
	}

	class ViewHolder {
		TextView tvName, tvShare;
		ImageView ivgender, ivstatus;
		LinearLayout llBackGround;
	}
}

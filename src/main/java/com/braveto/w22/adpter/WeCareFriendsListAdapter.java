/*
 * Shows a friends list with a sex icon, the name and an online or offline icon for each
 * FriendsInfo. Rows are recycled through a ViewHolder stored as the row's tag, so view lookups
 * happen only when a row is first inflated. Every bind sets all three views again, so a recycled
 * row never keeps another friend's icons.
 */
package com.braveto.w22.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.w22.constant.FriendsQuery;

import java.util.List;

/**
 * 好友列表的适配器
 */
public class WeCareFriendsListAdapter extends BaseAdapter {
	
	private LayoutInflater mLayoutInflater;
	private List<FriendsQuery.FriendsInfo> friendsInfoList;
	
	public WeCareFriendsListAdapter(Context context, List<FriendsQuery.FriendsInfo> friendsInfo) {
		friendsInfoList = friendsInfo;
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Leaves both the list and the inflater null; getCount and getView use them without checks.
	 */
	public WeCareFriendsListAdapter() {
		super();
	}

	@Override
	public int getCount() {
		return friendsInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return friendsInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("viewHolder = ");
		ViewHolder viewHolder;
		// Only a newly inflated row needs findViewById; a recycled row takes its holder from the
		// tag set here.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_friendslist_lv, null);
			viewHolder.sex = (ImageView) convertView.findViewById(R.id.iv_friendicon_sex);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_friendlist_name);
			viewHolder.whetherOnline = (ImageView) convertView.findViewById(R.id.iv_friendicon_online);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// 加载性别的图标，得到服务器获取的性别信息
		String mOrFm = friendsInfoList.get(position).getSex();
		// Only the exact value "m" picks the male icon. Any other value, including null, shows the
		// female icon.
		if ("m".equals(mOrFm)) {
			viewHolder.sex.setBackgroundResource(R.drawable.icon_wecare_male);
		} else {
			viewHolder.sex.setBackgroundResource(R.drawable.icon_wecare_female);
		}
		
		viewHolder.name.setText(friendsInfoList.get(position).getName());
		
		// 用于状态显示，得到服务器获取的是否在线的判断标志
		String onlin = friendsInfoList.get(position).getOnlin();
		// Only the string "2" counts as online. Every other value, including null, shows the
		// offline icon.
		if ("2".equals(onlin)) {
			// 在线
			viewHolder.whetherOnline.setBackgroundResource(R.drawable.icon_wecare_online);
		} else {
			// 不在线，置灰
			viewHolder.whetherOnline.setBackgroundResource(R.drawable.icon_wecare_offline);
		}
		
		
		return convertView;
	}
	
	
	/**
	 * Cached child views of one recycled row, kept as that row's tag.
	 */
	class ViewHolder {
		ImageView sex;
		TextView name;
		ImageView whetherOnline;
	}

}

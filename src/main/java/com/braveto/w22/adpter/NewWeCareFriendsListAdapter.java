/*
 * Shows friends found by phone number, one row per FriendsOne with a sex icon, the name, and the
 * phone number in the remark field. Rows are recycled: a row is inflated only when convertView is
 * null, and its ViewHolder is stored as the view's tag for later calls.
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
import com.braveto.w22.constant.FriendsQueryByPhone;

import java.util.List;

/**
 * 好友列表的适配器
 */
public class NewWeCareFriendsListAdapter extends BaseAdapter {
	
	private LayoutInflater mLayoutInflater;
	/**
	 * The caller's list is held by reference, not copied, so getCount and getView always read its
	 * current contents.
	 */
	private List<FriendsQueryByPhone.FriendsOne> friendsOneList;
	
	public NewWeCareFriendsListAdapter(Context context, List<FriendsQueryByPhone.FriendsOne> friendsInfo) {
		friendsOneList = friendsInfo;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return friendsOneList.size();
	}

	@Override
	public Object getItem(int position) {
		return friendsOneList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("viewHolder = ");
		ViewHolder viewHolder;
		// Only a newly inflated row needs findViewById; a recycled row reuses the holder stored in
		// its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_friendslist_by_phone_lv, null);
			viewHolder.sex = (ImageView) convertView.findViewById(R.id.iv_addnewfriends_friendicon_sex);
			viewHolder.name = (TextView) convertView.findViewById(R.id.item_newfriend_name);
			viewHolder.remark = (TextView) convertView.findViewById(R.id.item_newfriend_remark);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// 加载性别的图标，得到服务器获取的性别信息
		String mOrFm = friendsOneList.get(position).getSex();
		// Only the exact value "m" picks the male icon. Any other value, including null, shows the
		// female icon.
		if ("m".equals(mOrFm)) {
			viewHolder.sex.setBackgroundResource(R.drawable.icon_wecare_male);
		} else {
			viewHolder.sex.setBackgroundResource(R.drawable.icon_wecare_female);
		}
		
		viewHolder.name.setText(friendsOneList.get(position).getName());
		viewHolder.remark.setText(friendsOneList.get(position).getPhoneNumber());
		
		return convertView;
	}
	
	
	class ViewHolder {
		ImageView sex;
		TextView name;
		TextView remark;
	}

}

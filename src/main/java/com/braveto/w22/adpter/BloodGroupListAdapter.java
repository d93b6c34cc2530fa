/*
 * Supplies the rows of a list of blood group strings. Each row view is inflated from
 * item_userinfo_bloodgroup once, its TextView is cached in a ViewHolder tag, and recycled rows
 * only get the string at their new position.
 */
package com.braveto.w22.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvotro.w22.R;

import java.util.List;

public class BloodGroupListAdapter extends BaseAdapter {
    private Context context;
    private List<String> bloodGroupList;

    public BloodGroupListAdapter(Context context, List<String> bloodGroupList){
        this.context = context;
        this.bloodGroupList = bloodGroupList;

    }

    @Override
    public int getCount() {
        return bloodGroupList.size();
    }

    @Override
    public Object getItem(int position) {
        return bloodGroupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A null convertView means no recycled row is available. Otherwise the holder stored as
        // its tag is reused, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_userinfo_bloodgroup, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.tv_bloodGroup = (TextView) convertView.findViewById(R.id.tv_item_bloodGroup);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_bloodGroup.setText(bloodGroupList.get(position));

        return convertView;
    }
    class ViewHolder{

        TextView tv_bloodGroup;
    }
}

/*
 * Shows a dialog listing followers with one checkbox each, lets the user tick up to checkNumMax of
 * them, and hands the ticked user ids back to the fragment that opened it. onCreateDialog builds
 * the views, reads the list and a preselect flag from the arguments, and attaches the adapter. The
 * adapter's getView binds rows and keeps isCheckMap in step with checkbox changes. onClick turns
 * isCheckMap into an int array and delivers it. GlobalData.isResume is shared state that gates the
 * checkbox listeners, so calls to setChecked made while binding do not alter the selection.
 */
package com.braveto.w22.fragment.sos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.constant.FollowerInfo;
import com.braveto.w22.utils.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuardianFollowerList extends DialogFragment implements View.OnClickListener
{
	private ArrayList<String> userNameList = new ArrayList<String>();
	private ArrayList<Integer> userIdList = new ArrayList<Integer>();
	private Dialog dialog;
	private ListView lv_guardian_follower;
	private TextView tv_guardian_confirm;
	private List<FollowerInfo.FrendsInfo> frendsinfos = new ArrayList<FollowerInfo.FrendsInfo>();
	private List<FollowerInfo.FrendsInfo> frendsinfos_confirm = new ArrayList<FollowerInfo.FrendsInfo>();
	class ViewHolder
	{
		TextView tvName;
		CheckBox checkBox;
	}
	/**
	 * Maps list position to user id (cast to int) for each ticked row; its size drives both the
	 * selection limit and the CHECKEDFOLLOWER flag.
	 */
	private Map<Integer, Integer> isCheckMap = new HashMap<Integer, Integer>();
	public boolean flag;
	/**
	 * Upper bound on ticked rows, enforced by the touch listener in getView.
	 */
	private static final int checkNumMax = 10;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.dialog_guardian_follower);
		// initView must run before getData, because getData sets the adapter on the ListView that
		// initView looks up.
		initView();
		Bundle arguments = getArguments();
		getData(arguments);
		initListerer();
		return dialog;
	}
	
	private void initListerer()
	{
		lv_guardian_follower.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
			}
		});
	}
	@SuppressWarnings("unchecked")
	private void getData(Bundle arguments)
	{
		// The caller passes the list under "tests" as a Serializable; if it is absent the list
		// stays null, no adapter is set and the dialog shows no rows.
		frendsinfos = (List<FollowerInfo.FrendsInfo>) arguments.getSerializable("tests");
		if(frendsinfos!=null){
			Log.d("ZABQQ","frendsinfos"+frendsinfos.toString());
			Adapter	adapter=new Adapter();
			lv_guardian_follower.setAdapter(adapter);
		}
		flag=arguments.getBoolean("ischeck");
		// With "ischeck" true, rows marked as guardian start ticked; for example, guardians at
		// positions 0 and 3 give isCheckMap {0=id0, 3=id3}.
		if(frendsinfos!=null&&flag){
			for (int i = 0; i < frendsinfos.size(); i++)
			{
				if(frendsinfos.get(i).getIsGuardian()==1){
					isCheckMap.put(i, (int) frendsinfos.get(i).getUserId());
				}
			}
		}
	}
	@Override
    public void onResume()
    {
    	super.onResume();
		// Reopens the checkbox-listener gate that getView closes while binding.
		GlobalData.isResume=1;
    }
	private void initView()
	{
		lv_guardian_follower = (ListView) dialog.findViewById(R.id.lv_guardian_follower);
		tv_guardian_confirm = (TextView) dialog.findViewById(R.id.tv_guardian_confirm);
		tv_guardian_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_guardian_confirm:
			saveFriendIdToSp();
			// The result is written onto the host activity's own Intent, so these extras remain on
			// that Intent after the dialog closes.
			Intent intent = getActivity().getIntent();
			if(isCheckMap!=null&& isCheckMap.size()>0)//没有选中时isCheckMap.size()=0
			{
				intent.putExtra("CHECKEDFOLLOWER", 1);
			}else
			{
				intent.putExtra("CHECKEDFOLLOWER", 0);
			}
			int[] frindIdArray = new int[isCheckMap.size()];
			int k=0;
			// Ids come out in HashMap key order, not list order, and two rows with the same user
			// id put that id in the array twice.
			for (Integer key : isCheckMap.keySet())
			{
				frindIdArray[k]=isCheckMap.get(key);
				k++;
			}
			for (int i = 0; i < frindIdArray.length; i++)
			{
				Log.d("ZABQQ", "frindIdArray"+frindIdArray[i]);
			}
			Log.d("ZABQQ", "frindIdArray回传选中的数组长度"+frindIdArray.length);
			Bundle bundle=new Bundle();
			bundle.putIntArray("CHECKED_FRIEND_ID", frindIdArray);
			intent.putExtras(bundle);
			// Delivered directly with request code 1003, so the opener must have set a target
			// fragment; getTargetFragment() returning null would throw here.
			getTargetFragment().onActivityResult(1003,Activity.RESULT_OK, intent);
			if(dialog!=null)
			dialog.dismiss();
		break;
		default:
			break;
		}
	}

	private void saveFriendIdToSp()
	{
	}
	/**
	 * 关注列表适配器
	 */
	class Adapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return frendsinfos.size();
		}

		@Override
		public Object getItem(int position)
		{
			return frendsinfos.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Reuses recycled row views through ViewHolder, so listeners left on a reused view from an
		 * earlier row must be kept from touching isCheckMap while this row is bound.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;

			if (convertView == null)
			{
				holder = new ViewHolder();

				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_guardian_follower, parent,
						false);

				holder.tvName = (TextView) convertView.findViewById(R.id.tv_guardian_follower_name);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_guardian_follower);
				convertView.setTag(holder);

			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			String name = frendsinfos.get(position).getName();
			if(name==null){
				name=getResources().getString( R.string.no_name);
			}
			holder.tvName.setText(MyUtil.unicodeToUtf8(name));
			FollowerInfo.FrendsInfo frendsInfo=frendsinfos.get(position);
			// Closes the gate before setChecked below: a recycled view still carries the previous
			// row's change listener, and without the gate that listener would add or remove the
			// old row's position.
			GlobalData.isResume = 0;
			// Each bind sets this row's box from isCheckMap, which getData fills from getIsGuardian and flag.
			if(isCheckMap.containsKey(position)){//initialize
				Log.d("ZABQQ", "index"+position);
				Log.d("ZABQQ", ">>>"+frendsInfo.getIsGuardian()+"IsGuardianID"+frendsInfo.getUserId());
				holder.checkBox.setChecked(true);
				isCheckMap.put(position, (int) frendsinfos.get(position).getUserId());
				Log.d("ZABQQ", ">>>>>>>>>>>>"+String.valueOf(isCheckMap));
			}else{
				holder.checkBox.setChecked(false);
				isCheckMap.remove(position);
			}
			holder.checkBox.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Log.d("sqs", "响应Touch"+position);
					// Once ten rows are ticked, an unticked row is made unclickable so a tap
					// cannot check it, while ticked rows stay clickable and can be unticked. With
					// 10 entries in the map, touching an unticked row leaves it unticked.
					// Returning false lets the checkbox go on handling the touch.
					if(isCheckMap.size() >=checkNumMax&&!isCheckMap.containsKey(position))
					{
						v.setClickable(false);
					}else {
						v.setClickable(true);
					}
					return false;
				}
			});
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Log.d("ZABQQ", "响应改变"+position);
					Log.d("ZABQQ", "isChecked"+isChecked);
					if(GlobalData.isResume!=0){
						if (isChecked)
						{
							// The id is read from the current list at this position, matching the
							// way getData keys preselected rows.
							isCheckMap.put(position, (int) frendsinfos.get(position).getUserId());
							Log.d("ZABQQ", "你选择的是."+position);
							Log.d("ZABQQ", "ID"+frendsinfos.get(position).getUserId());
						}else{
							isCheckMap.remove(position);
							Log.d("ZABQQ", "你取消选择的是."+position);
							Log.d("ZABQQ", "取消ID"+frendsinfos.get(position).getUserId());
						}
					}
				}
			});
			// Each bind opens the gate again once this row's own listener is set, so checkbox
			// changes update isCheckMap. Every later bind closes it again at the top.
			GlobalData.isResume = 1;
			Log.d("ZABQQ", "isCheckMap============================="+String.valueOf(isCheckMap));
			return convertView;
		}
	}
}

/*
 * Lists the users who follow the current user in a pull-to-refresh list, one page of pageSize
 * entries at a time. Each server request runs on a new thread and stores its result in the shared
 * fields frendsinfos, frends and pageNumber. The thread then messages the handler, which updates
 * the views on the main thread. The first page is loaded in onCreateView and reloaded by a local
 * broadcast or by a pull-refresh, while load-more appends the next page. The broadcast receiver is
 * registered in onCreateView and unregistered in onDestroyView.
 */
package com.braveto.w22.fragment.wecare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.calvotro.w22.R;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.adpter.FollowerAdapter;
import com.braveto.w22.constant.FollowerInfo;
import com.braveto.w22.constant.FollowerInfo.FrendsInfo;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.AddFragmentDialog;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.MyUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.view.RefreshListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PeopleCareMeFragment extends Fragment implements
		AdapterView.OnItemClickListener, RefreshListView.OnRefreshListener {
	/**
	 * Message codes for the handler, matched in handleMessage; they only need to be distinct.
	 */
	private static final int REFRESH = 23;
	private static final int UPDATE = 2323;
	private static final int WARN = 232;
	private static final int SETADAPTER = 120;
	private static final int SHOWTOAST = 232323;
	/**
	 * The list the adapter shows. It is replaced outright on load, refresh and broadcast, and
	 * appended to on load-more. The same instance is handed to AddFragmentDialog.
	 */
	private List<FrendsInfo> frendsinfos;
	/**
	 * The page most recently returned by load-more, kept only until it is appended.
	 */
	private List<FrendsInfo> frends;
	private RefreshListView lvFollower;
	private Context context;
	private FollowerAdapter adapter;
	/**
	 * The last page number requested. REFRESH sets it back to 1.
	 */
	private int pageNumber = 1;
	private String name;
	private long frendsId;
	private FollowerInfo followerInfo;
	private LocalBroadcastManager localBroadcastManager;
	private String pageSize = "10";
	private FollowerFreshFrendsBroadcastReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wecare_follower,container, false);
		setView(view);
		// Runs the request off the main thread. A null result sends SHOWTOAST, which dismisses the
		// shared spinner and shows a failure toast instead of binding the list.
		new Thread() {
			@Override
			public void run() {
				frendsinfos = getData();
				Log.i("yxc", frendsinfos + "=======frendsinfos========");
				if (frendsinfos != null) {
					handler.sendEmptyMessage(SETADAPTER);
				}else{
					handler.sendEmptyMessage(SHOWTOAST);
				}
			}
		}.start();

		receiver = new FollowerFreshFrendsBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.braveto.w22.MY_BROADCASTRECEIVER_REFRESH_FOLLOWER");
		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		localBroadcastManager.registerReceiver(receiver, filter); // 注册监听
		
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The null check and the reset to null mean a second onDestroyView does not unregister
		// twice.
		if (receiver != null) {
			localBroadcastManager.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	private void setView(View view) {
		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		lvFollower = (RefreshListView) view.findViewById(R.id.lv_wecare_follower);
		context = getActivity();
	}

	/**
	 * Builds a new FollowerAdapter each time rather than notifying the old one, so load, refresh
	 * and broadcast all rebind the whole list. The listeners are set even when the list is null,
	 * so pull and load-more still respond.
	 */
	private void setAdapter() {
		if (frendsinfos != null) {
			adapter = new FollowerAdapter(frendsinfos, context, getActivity(),getParentFragment());		
			lvFollower.setAdapter(adapter);
		}
		lvFollower.setOnItemClickListener(this);
		lvFollower.setOnRefreshListener(this);
	}

	/**
	 * Requests page 1 (an empty page argument) on the calling background thread and writes the
	 * field as well as returning it. A null response or any statusCode other than 1 gives null;
	 * for example {"statusCode":0} yields null. On a JSONException the previous list is returned
	 * unchanged.
	 */
	private List<FrendsInfo> getData() {
		String userId = PrefUtils.getString(getActivity(), "User_Info_UserId","");
		String result = HttpUrlRequest.getInstance().ListFollower(getActivity(), userId, "", pageSize,"friends/findfollowerbycondition.action");
		Log.i("sqs", "follower----------->" + result);
		try {
			if(result==null){
				frendsinfos=null;
			}else{
				JSONObject json = new JSONObject(result);
				int status = json.getInt("statusCode");
				if (status == 1) {
					followerInfo = JsonUtil.parseOneDay(result, FollowerInfo.class);
					this.frendsinfos = followerInfo.getInfo();
				}else{
					frendsinfos = null;
				}
			
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return frendsinfos;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The display name falls back from the follower remark to the name to the no_name string,
		// so the dialog always gets a non-empty name.
		FrendsInfo frendsinfo = (FrendsInfo) adapter.getItem(position);
		if (frendsinfo.getFollowerRemarks() != null
				&& !"".equals(frendsinfo.getFollowerRemarks())) {
			name = MyUtil.unicodeToUtf8(frendsinfo.getFollowerRemarks());
		} else if (frendsinfo.getName() != null
				&& !"".equals(frendsinfo.getName())) {
			name = MyUtil.unicodeToUtf8(frendsinfo.getName());
		} else {
			name = context.getResources().getString(R.string.no_name);
		}
		frendsId = frendsinfo.getFriendsTableId();
		
		// Passes the tapped position with the same adapter and list instance the screen shows.
		AddFragmentDialog add = new AddFragmentDialog(position, name, frendsId, adapter, frendsinfos);
		add.show(getChildFragmentManager(), "");
	}

	/**
	 * Reloads page 1 through getData and rebinds on success. Unlike the first load, a null result
	 * is silently ignored, and pageNumber is left as it was.
	 */
	public class FollowerFreshFrendsBroadcastReceiver extends
			BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			new Thread() {
				public void run() {
					frendsinfos = getData();
					if (frendsinfos != null) {
						handler.sendEmptyMessage(SETADAPTER);
					}
				}
			}.start();
		}
	}

	@Override
	public void onRefresh() {
		new Thread(new Runnable() {
			public void run() {
				String userId = PrefUtils.getString(getActivity(),"User_Info_UserId", "");
				String result = HttpUrlRequest.getInstance().ListFollower(getActivity(), userId, "",pageSize, "friends/findfollowerbycondition.action");
				Log.i("cq", "follower----------->" + result);
				// Stays false for a null response, another status code, a null info list or a
				// parse error. Each of those ends the pull with onRefreshComplete(false), posted
				// to the main thread.
				boolean refreshed = false;
				try {
					if (result != null) {
						JSONObject json = new JSONObject(result);
						int status = json.getInt("statusCode");
						if (status == 1) {
							followerInfo = JsonUtil.parseOneDay(result,FollowerInfo.class);
							// The field is assigned on this thread before REFRESH is handled, and
							// setAdapter then binds it.
							frendsinfos = followerInfo.getInfo();
							if (frendsinfos != null) {
								handler.sendEmptyMessage(REFRESH);
								refreshed = true;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!refreshed) {
					handler.post(new Runnable() {
						public void run() {
							lvFollower.onRefreshComplete(false);
						}
					});
				}
			}
		}).start();
	}
	@Override
	public void onLoadMore() {

		new Thread(new Runnable() {		
			public void run() {
				// Incremented before the request, so a request that yields nothing still advances
				// it unless the response cannot be parsed. After a refresh it is 1, so the first
				// load-more asks for page 2.
				pageNumber++;
				FollowerInfo info;
				String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
				String result = HttpUrlRequest.getInstance().ListFollower(getActivity(), userId, pageNumber+"", pageSize, "friends/findfollowerbycondition.action");
				try {
					if (result != null) {
						JSONObject json = new JSONObject(result);
						int status = json.getInt("statusCode");
						if (status == 1) {
							info = JsonUtil.parseOneDay(result,FollowerInfo.class);
							frends = info.getInfo();
							if(frends != null){
								// The addAll is posted to the handler so the list is changed on
								// the main thread. Because it is queued before UPDATE on the same
								// looper, the items are in place before notifyDataSetChanged runs.
								final List<FrendsInfo> page = frends;
								handler.post(new Runnable() {
									public void run() {
										frendsinfos.addAll(page);
									}
								});
							}	
							handler.sendEmptyMessage(UPDATE);
							// An empty or null page still sends UPDATE to end the loading state,
							// and then WARN for the toast.
							if (frends == null || frends.size() == 0) {
								handler.sendEmptyMessage(WARN);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Undoes the early increment so the next load-more asks for the same page; for
					// example 2 becomes 3 for the request, then goes back to 2.
					pageNumber--;
					handler.post(new Runnable() {
						public void run() {
							lvFollower.onRefreshComplete(false);
						}
					});
				}
			}
		}).start();
		
	}

	/**
	 * Created when the fragment is constructed, so it uses that thread's looper. Every view change
	 * from the worker threads goes through here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SETADAPTER:
				setAdapter();
				// Closes and clears the shared spinner that WeCareMainFragment opened before
				// showing this tab.
				if (MainActivity.m_pDialog != null) {
					MainActivity.m_pDialog.dismiss();
					MainActivity.m_pDialog = null;
				}
				break;
			case REFRESH:
				setAdapter();
				lvFollower.onRefreshComplete(true);
				if(getActivity()!= null){
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.text_myreport_refresh_success), Toast.LENGTH_SHORT).show();
				}
				// The next load-more then asks for page 2.
				pageNumber=1;
				break;
			case UPDATE:
				adapter.notifyDataSetChanged();
				lvFollower.onRefreshComplete(true);
				break;
			case WARN:
				if(getActivity()!= null){
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.text_myreport_loadmore_fail), Toast.LENGTH_SHORT).show();
				}				
				break;
			case  SHOWTOAST:
				if (MainActivity.m_pDialog != null) {
					MainActivity.m_pDialog.dismiss();
					MainActivity.m_pDialog = null;
				}
				if(getActivity()!= null){
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.wecare_add_fail_toast), Toast.LENGTH_SHORT).show();
				}
				break;	
			}
		};
	};

}

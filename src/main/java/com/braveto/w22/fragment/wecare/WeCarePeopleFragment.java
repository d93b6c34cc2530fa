/*
 * Shows the user's followed friends in a pull-to-refresh list and opens a friend's detail page on
 * tap. Network work runs on plain threads (initial load, refresh, broadcast-triggered reload) or
 * through PageLoadRunnable (load more), and results come back as messages or posted tasks on the
 * handler, which updates the list, adapter and toasts. frendsInfos is the list shown, while
 * pageNumber and isLoadingmore are shared with PageLoadRunnable and the click handler. After each
 * full list load, setAdapter rebuilds the adapter and tells the WeCareStatusListener whether more
 * friends may be followed.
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
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.adpter.FollowingAdapter;
import com.braveto.w22.constant.FollowingInfo;
import com.braveto.w22.fragment.MyMesureFragment;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.view.RefreshListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeCarePeopleFragment extends Fragment implements AdapterView.OnItemClickListener,
		RefreshListView.OnRefreshListener {

	private Context context;
	private Context context1;
	private RefreshListView lvFollowing;
	private FollowingInfo followingInfo;
	private FollowingAdapter adapter;
	private WeCareStatusListener mWeCareStatusListener;
	/**
	 * Last page fetched by PageLoadRunnable, written from its worker thread.
	 */
	List<FollowingInfo.FollowingFrendsInfo> frends;
	/**
	 * Backing list of the current adapter; a full load or refresh replaces it, load-more appends
	 * to it.
	 */
	List<FollowingInfo.FollowingFrendsInfo> frendsInfos;
	/**
	 * Message codes for handler; PageLoadRunnable sends UPDATE and WARN by their literal values
	 * 1002 and 1004.
	 */
	private static final int LOADLIST = 1001;
	private static final int UPDATE = 1002;
	private static final int REFRESH = 1003;
	private static final int WARN = 1004;
	private static final int NOMORE = 1005;
	private static final int SHOWTOAST = 1006;
	/**
	 * Page last requested by load-more; reset to 1 after a refresh, so the next load-more asks for
	 * page 2.
	 */
	int pageNumber = 1;  
	String pageSize = "20";
	private int vip = 0; // (1)vip (0)no-vip
	/**
	 * Index of the only friend a non-VIP user may open: the first with appstatus "1", or 0 if
	 * none.
	 */
	private int noVipCanShow = 0;
	private boolean isRefresh = false;
	/**
	 * onItemClick range-checks taps while this or isRefresh is set.
	 */
	private boolean isLoadingmore = false;
	private LocalBroadcastManager localBroadcastManager ;
	private FreshFrendsBroadcastReceiver freshFrendsBroadcastReceiver;

	/**
	 * Bound to the Looper of the thread that constructs the fragment; every view update in this
	 * class runs through it.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADLIST:
				// Replaces the whole list from the initial load or a broadcast reload and rebuilds
				// the adapter.
				frendsInfos = (List<FollowingInfo.FollowingFrendsInfo>) msg.obj;
				setAdapter();
				// Dismisses the activity's shared progress dialog and clears the static reference
				// so later checks skip it.
				if (MainActivity.m_pDialog != null) {
					MainActivity.m_pDialog.dismiss();
					MainActivity.m_pDialog = null;
				}
				break;
			case UPDATE:
				// The rows were appended to frendsInfos by a task posted just before this message,
				// so the existing adapter only needs a refresh.
				adapter.notifyDataSetChanged();
				lvFollowing.onRefreshComplete(true);
				if (isLoadingmore) {
					isLoadingmore = false;
				}
				break;
			case REFRESH:
				frendsInfos = (List<FollowingInfo.FollowingFrendsInfo>) msg.obj;
				setAdapter();
				lvFollowing.onRefreshComplete(true);
				if (getActivity() != null) {
					Toast.makeText(
							getActivity(),
							getActivity()
									.getResources()
									.getString(
											R.string.text_myreport_refresh_success),
							Toast.LENGTH_SHORT).show();
				}
				// Refresh fetched the first page again, so load-more restarts from page 2.
				pageNumber = 1;
				if (isRefresh) {
					isRefresh = false;
				}
				break;
			case WARN:
				// Load-more returned no rows; clearing the flag stops the range check on taps.
				isLoadingmore = false;
				if (getActivity() != null) {
					Toast.makeText(
							getActivity(),
							getActivity()
									.getResources()
									.getString(
											R.string.text_myreport_loadmore_fail),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case NOMORE:
				if (getActivity() != null) {
					Toast.makeText(getActivity(), 
							getActivity().getResources().getString(R.string.wecare_vip_message2),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case SHOWTOAST:
				// The initial load failed: closes the dialog and shows the failure toast.
				if (MainActivity.m_pDialog != null) {
					MainActivity.m_pDialog.dismiss();
					MainActivity.m_pDialog = null;
				}
				if (getActivity() != null) {
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.wecare_add_fail_toast),
					Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	public WeCarePeopleFragment() {
	}

	public void setListener(WeCareMainFragment listener) {
		this.mWeCareStatusListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every view created here is treated as VIP, which selects the 20-friend limit in
		// setAdapter and lets any openable item be opened.
		vip = 1;
		View view = inflater.inflate(R.layout.fragment_wecare_following,
				container, false);
		setView(view);
		
		// Loads the first page off the UI thread; a null list means the request or parse failed
		// and shows the failure toast.
		new Thread() {

			public void run() {
				List<FollowingInfo.FollowingFrendsInfo> list = getData();
				if (list != null) {
					handler.sendMessage(handler.obtainMessage(LOADLIST, list));
				} else {
					handler.sendEmptyMessage(SHOWTOAST);
				}
			}
		}.start();
		
		// Registered here and unregistered in onDestroyView, so a broadcast reloads the list only
		// while the view exists.
		freshFrendsBroadcastReceiver = new FreshFrendsBroadcastReceiver();
		IntentFilter itFilter = new IntentFilter();
		itFilter.addAction("com.braveto.w22.MY_BROADCASTRECEIVER_REFRESH");
		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		localBroadcastManager.registerReceiver(freshFrendsBroadcastReceiver,itFilter);
		return view;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulling the field makes a repeated onDestroyView skip unregistering.
		if (freshFrendsBroadcastReceiver != null) {
			localBroadcastManager.unregisterReceiver(freshFrendsBroadcastReceiver);
			freshFrendsBroadcastReceiver = null;
		}
	}

	private void setView(View view) {

		context = MyApplication.mApplication;
		lvFollowing = (RefreshListView) view
				.findViewById(R.id.lv_wecare_following);
	}

	private void setAdapter() {
		// For non-VIP users, finds the first openable friend: with appstatus values "0","1","1"
		// noVipCanShow becomes 1; with no "1" it stays 0.
		if (vip == 0) {
			noVipCanShow = 0;
			for (int i = 0; i < frendsInfos.size(); i++) {
				if ("1".equals(frendsInfos.get(i).getAppstatus())) {
					noVipCanShow = i;
					break;
				}
			}
		}
		if (frendsInfos != null) {
			adapter = new FollowingAdapter(frendsInfos, context, getActivity(),
					vip, mWeCareStatusListener, noVipCanShow);
			lvFollowing.setAdapter(adapter);
		}
		// Listeners are reattached on each call; this fragment handles both taps and refresh or
		// load-more.
		lvFollowing.setOnItemClickListener(this);
		lvFollowing.setOnRefreshListener(this);

		if (mWeCareStatusListener != null) {// Tell the listener whether more
											// friends can be followed
			if (frendsInfos.size() >= 1 && vip == 0) {
				mWeCareStatusListener.noMoreFriendsFollowing();
			}
			// The VIP limit is 20: a list of 20 or more calls noMoreFriendsFollowing, 19 calls
			// moreFriendsFollowing. For non-VIP, any friend at all means no more, none means more.
			if (vip == 1 && frendsInfos.size() >= 20) {
				mWeCareStatusListener.noMoreFriendsFollowing();
			}
			if (vip == 0 && frendsInfos.size() == 0) {
				mWeCareStatusListener.moreFriendsFollowing();
			}
			if (vip == 1 && frendsInfos.size() < 20) {
				mWeCareStatusListener.moreFriendsFollowing();
			}
		}
	}

	// get following peopleList
	private List<FollowingInfo.FollowingFrendsInfo> getData() {
		// Requests the first page by sending an empty page number; returns null when there is no
		// response, statusCode is not 1, or the body is not valid JSON.
		String uId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
		String result = HttpUrlRequest.getInstance().ListFollowing(
				getActivity(), uId, "", pageSize,
				"friends/findfollowingbycondition.action");
		Log.i("resultfriend", "" + result);
		List<FollowingInfo.FollowingFrendsInfo> infos = null;
		if (result == null) {
			return null;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int statusCode = jsonObject.getInt("statusCode");

				if (statusCode == 1) {
					followingInfo = JsonUtil.parseOneDay(result,
							FollowingInfo.class);
					infos = followingInfo.getInfo();
					Log.i("cq", "following------>result"+result);
				} else {
					return null;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return infos;
	}

	/**
	 * Sends friendsTableId to the read-status endpoint; the response changes no state here.
	 */
	private void requestServer(long friendsTableId) {
		StringBuilder strB = new StringBuilder();

		String Uri = HttpUrlRequest.getInstance().getUriWrite(
				"friends/updateFriendRequestInfoReadStatus.action", strB)
				.toString();
		HttpTask httpTask = new HttpTask(Uri, new HttpTask.IHTTP() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onResults(HttpServerResponse httpResult) {

				httpResult.response();

			}

		});
		httpTask.add("friendsTableId", friendsTableId);
		httpTask.exec();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// While a refresh or load-more is in progress, only positions 1 to size-1 are accepted;
		// with 5 friends, taps at 0 or 5 return early.
		if (isLoadingmore || isRefresh) {
			if (position >= frendsInfos.size() || position <= 0) {
				Log.d("sqs", "数组下标越界修复！刷新和加载时！:" + position);
				return;
			}
		}
		// Recomputed on each tap because load-more or refresh may have changed the list since
		// setAdapter ran.
		noVipDecide();
		FollowingInfo.FollowingFrendsInfo frendinfo = (FollowingInfo.FollowingFrendsInfo) adapter
				.getItem(position);

		// Only friends with appstatus "1" open; a non-VIP user can open only the one at
		// noVipCanShow.
		if ("1".equals(frendinfo.getAppstatus()) && !(frendsInfos == null)) {

			// Determine whether Vip
			if (vip != 0 || position == noVipCanShow) {
				// Reports the friend entry to the server, then sets the activity's global flags to
				// mark the WeCare detail screen as current before switching.
				requestServer(frendinfo.getFriendsTableId());	
				Fragment newContent = null;
				newContent = new WeCareFriendDateFragment(frendsInfos, position);
				GlobalData.isMain = false;
				Boolean Ismenu = false;
				MainActivity.isMainWeCare = true;
				MainActivity.isMysetting = false;
				MyMesureFragment.isMyMesureFragment = false;
				if (newContent != null)
					switchFragment(newContent, null, Ismenu);
			}
		}
	}

	// Switch the Fragment
	private void switchFragment(Fragment fragment, String title, Boolean IsMenu) {
		// Does nothing when detached or hosted by another activity type.
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof MainActivity) {
			MainActivity fca = (MainActivity) getActivity();
			fca.switchConent(fragment, IsMenu);
		}
	}

	@Override
	public void onRefresh() {

		// Refetches the first page; on success REFRESH replaces the list and resets pageNumber,
		// otherwise only the refresh indicator is closed.
		new Thread(new Runnable() {
			public void run() {
				String uId = PrefUtils.getString(getActivity(),
						"User_Info_UserId", "");
				String result = HttpUrlRequest.getInstance().ListFollowing(
						getActivity(), uId, "", pageSize,
						"friends/findfollowingbycondition.action");
				Log.i("resultfriend", "" + result);
				List<FollowingInfo.FollowingFrendsInfo> list = null;
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int statusCode = jsonObject.getInt("statusCode");
						if (statusCode == 1) {
							followingInfo = JsonUtil.parseOneDay(result,
									FollowingInfo.class);
							list = followingInfo.getInfo();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (list != null) {
					handler.sendMessage(handler.obtainMessage(REFRESH, list));
				} else {
					// Posted so the list view is touched only on the handler's thread.
					handler.post(new Runnable() {
						public void run() {
							lvFollowing.onRefreshComplete(true);
						}
					});
				}

			}
		}).start();

	}

	@Override
	public void onLoadMore() {
		// Marks the load-more state, closes the indicator and fetches the next page.
		isLoadingmore = true;
		lvFollowing.onRefreshComplete(true);
		new Thread(new PageLoadRunnable(this)).start();

	}

	/**
	 * Same scan as at the top of setAdapter, run against the current list.
	 */
	private void noVipDecide() {
		if (vip == 0) {
			noVipCanShow = 0;
			for (int i = 0; i < frendsInfos.size(); i++) {
				if ("1".equals(frendsInfos.get(i).getAppstatus())) {
					noVipCanShow = i;
					break;
				}
			}
		}
	}

	/**
	 * Any broadcast with the refresh action reloads the first page; on failure the current list
	 * stays as it is.
	 */
	public class FreshFrendsBroadcastReceiver extends BroadcastReceiver {
		public FreshFrendsBroadcastReceiver() {
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			new Thread() {
				public void run() {
					List<FollowingInfo.FollowingFrendsInfo> list = getData();
					if (list != null) {
						handler.sendMessage(handler.obtainMessage(LOADLIST, list));
					} 	
				}
			}.start();
		}
	}
}

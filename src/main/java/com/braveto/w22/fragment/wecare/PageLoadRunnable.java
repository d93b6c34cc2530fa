/*
 * Load-more worker that reads and writes the fragment's paging fields directly.
 */
package com.braveto.w22.fragment.wecare;

import android.util.Log;

import com.braveto.w22.constant.FollowingInfo;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.PrefUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

 /**
  * Fetches the next page of followed friends and appends it to the fragment's list on the
  * handler's thread. Must run off the UI thread, and it reports back through the fragment's handler.
  */
 class PageLoadRunnable implements Runnable {
	final WeCarePeopleFragment fragment;
	
	PageLoadRunnable(WeCarePeopleFragment fragment) {
		this.fragment = fragment;
	}

	public void run() {
		// Incremented before the request, so after the initial load or a refresh (pageNumber 1)
		// the first load-more requests page 2.
		this.fragment.pageNumber = this.fragment.pageNumber + 1;
		String uId = PrefUtils.getString(this.fragment.getActivity(), "User_Info_UserId", "");
		String result = HttpUrlRequest.getInstance().ListFollowing(this.fragment.getActivity(), uId, "" + this.fragment.pageNumber, this.fragment.pageSize, "friends/findfollowingbycondition.action");
		Log.i("cq", "" + result);
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int statusCode = jsonObject.getInt("statusCode");
				if (statusCode == 1) {
					FollowingInfo followingInfo = JsonUtil.parseOneDay(result, FollowingInfo.class);
					this.fragment.frends = followingInfo.getInfo();
					if (this.fragment.frends != null && this.fragment.frends.size() > 0) {
						// Local copy keeps the posted append on this page even if frends is
						// reassigned before it runs.
						final List<FollowingInfo.FollowingFrendsInfo> page = this.fragment.frends;
						this.fragment.handler.post(new Runnable() {
							public void run() {
								fragment.frendsInfos.addAll(page);
							}
						});
						// Queued after the append, so the handler adds the rows before UPDATE
						// refreshes the adapter.
						this.fragment.handler.sendEmptyMessage(1002);
					} else {
						 // An empty or absent page sends WARN, which clears the loading flag and
						 // shows a toast.
						 this.fragment.handler.sendEmptyMessage(1004);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.i("cq", "pageNumber=" + this.fragment.pageNumber);
	}	
}

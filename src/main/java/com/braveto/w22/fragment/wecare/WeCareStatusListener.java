/*
 * Callbacks telling a host whether the user may follow more friends.
 */
package com.braveto.w22.fragment.wecare;

public interface WeCareStatusListener {
	public void noMoreFriendsFollowing();
	public void moreFriendsFollowing();
}

package com.braveto.w22.fragment.wgn;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.calvotro.w22.R;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.utils.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账号列表: the accounts linked to this Helo account, shown by RegisterWGN_LoginFragment once a
 * world (WGN) account is linked, or at once when one already was. The Helo account is the login
 * account (USER_LOGIN_ACCOUNT); the world account is the username stored in LINKED_WGN_ACCOUNT,
 * with its WGN id when the caller passes it as "get_wgn_id" (only the already-linked path does;
 * the arguments may be null).
 */
public class RegisterWGN_ListFragment extends Fragment {

	private static final String KEY_LABEL = "label";
	private static final String KEY_ACCOUNT = "account";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register_wgn_list,
				container, false);
		ListView listView = (ListView) view.findViewById(R.id.wgn_list_lv);
		listView.setAdapter(new SimpleAdapter(getActivity(), getAccounts(),
				R.layout.item_wgn_account, new String[] { KEY_LABEL, KEY_ACCOUNT },
				new int[] { R.id.wgn_item_label, R.id.wgn_item_account }));

		MainActivity context = (MainActivity) getActivity();
		context.getSlidingMenu().setTouchModeAbove(2);
		return view;
	}

	private List<Map<String, String>> getAccounts() {
		List<Map<String, String>> accounts = new ArrayList<Map<String, String>>();
		accounts.add(account(getString(R.string.wgn_list_helo_account),
				PrefUtils.getString(getActivity(), "USER_LOGIN_ACCOUNT", "")));

		String wgnAccount = PrefUtils.getString(getActivity(), "LINKED_WGN_ACCOUNT", "");
		String wgnId = getArguments() == null ? null : getArguments().getString("get_wgn_id");
		if (TextUtils.isEmpty(wgnAccount)) {
			wgnAccount = getString(R.string.wgn_list_none);
		} else if (!TextUtils.isEmpty(wgnId)) {
			wgnAccount = wgnAccount + " (" + wgnId + ")";
		}
		accounts.add(account(getString(R.string.wgn_list_wgn_account), wgnAccount));
		return accounts;
	}

	private static Map<String, String> account(String label, String account) {
		Map<String, String> row = new HashMap<String, String>();
		row.put(KEY_LABEL, label);
		row.put(KEY_ACCOUNT, account);
		return row;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MainActivity context = (MainActivity) getActivity();
		context.getSlidingMenu().setTouchModeAbove(1);
	}
}

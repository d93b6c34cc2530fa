/*
 * Hands out the fragment for a main-content view id, creating it on the first request and then
 * returning the same cached instance from a SparseArray held by one shared factory.
 */
package com.braveto.w22.utils;

import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.calvotro.w22.R;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.fragment.MyMesureFragment;
import com.braveto.w22.fragment.sos.FragmentGuardians;
import com.braveto.w22.fragment.wecare.WeCareMainFragment;

public class FragmentFactory {
	private static FragmentFactory factory;
	SparseArray<Fragment> sparseArray = new SparseArray<Fragment>();

	public static FragmentFactory getFragmentFactory() {
		if (factory == null) {
			factory = new FragmentFactory();
		}
		return factory;
	}

	public Fragment getFragment(int id) {
		Fragment fragment = null;
		if (sparseArray.get(id) != null) {
			fragment = sparseArray.get(id);
		} else {
			switch (id) {
			case R.id.main_content_measure:
				fragment = new MyMesureFragment();
				break;
			case R.id.main_content_wrcare:
				fragment = new WeCareMainFragment();
				break;
			case R.id.main_content_guardian:
				fragment = new FragmentGuardians();
				break;
			case R.id.main_content_db:
				fragment = new NewMainContentFramgment();
				break;
			}

			// An id outside the four cases stores null, so such ids give null every time and never
			// hit the cache.
			sparseArray.put(id, fragment);
		}

		return fragment;
	}

}

/*
 * Reads installed packages from PackageManager and plugin records from DBManager, and checks for a
 * package or starts uninstalling it. One shared instance owns the DBManager, which is built from
 * the context passed to the first getInstance call. getPackMap scans the list from
 * getAllInstalledAppInfos and keeps only three fixed package names, replacing packNameMap on each
 * call. Uninstall opens the system delete screen only after checkAppliction finds the package.
 */
package com.braveto.w22.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.braveto.helolx.GlobalData;
import com.braveto.w22.constant.AppInfo;
import com.braveto.w22.db.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErgodicUtils {
	private static ErgodicUtils ergodicUtils;
	public List<String> packList = new ArrayList<String>();
	public static DBManager dbManager;
	public Map<String, AppInfo> packNameMap;
	public static ErgodicUtils getInstance(Context cotx) {
		if(ergodicUtils == null) {
			ergodicUtils = new ErgodicUtils(cotx);
		};
		return ergodicUtils;
	}
	
	private ErgodicUtils(Context context){
		dbManager = new DBManager(context);
	}
	
	/**
	 * Any exception during the scan ends it and returns the entries gathered so far, so an empty
	 * list can mean a failure as well as no apps.
	 */
	public List<AppInfo> getAllInstalledAppInfos(Context context) {
		List<AppInfo> datas = new ArrayList<AppInfo>();
		try {
			PackageManager pm = context.getPackageManager();
			List<ApplicationInfo> installedPackages = pm
					.getInstalledApplications(0);
			for (ApplicationInfo applicationInfo : installedPackages) {
				AppInfo appInfo = new AppInfo();
				setAppInfo(context, pm, applicationInfo, appInfo);
				datas.add(appInfo);
			}
		} catch (Exception e) {
		}
		return datas;
	}
	
	public Map<String, AppInfo> getPackMap(Context mContext) {
		final List<AppInfo> allInstalledAppInfos = getAllInstalledAppInfos(mContext);
		packNameMap = new HashMap<String, AppInfo>();
		for (int i = 0; i < allInstalledAppInfos.size(); i++) {
			AppInfo appInfo = allInstalledAppInfos.get(i);
			// Package names are unique in the installed list, so each of the three keys gets at
			// most one entry, and a package that is not installed has no key at all.
			if (appInfo.getPkgName().equals(GlobalData.PACKNAMEBP)) {
				packNameMap.put(GlobalData.PACKNAMEBP, allInstalledAppInfos.get(i));
			} else if (appInfo.getPkgName().equals(GlobalData.PACKNAMEECG)) {
				packNameMap.put(GlobalData.PACKNAMEECG, allInstalledAppInfos.get(i));
			} else if (appInfo.getPkgName().equals(GlobalData.PACKNAMEHC)) {
				packNameMap.put(GlobalData.PACKNAMEHC, allInstalledAppInfos.get(i));
			}
		}
		return packNameMap;
	}
	
	/**
	 * Keyed by package name: if two rows share a name, the later row wins.
	 */
	public Map<String, AppInfo> queryPlugin() {
		Map<String, AppInfo> map = new HashMap<String, AppInfo>();
		List<AppInfo> queryPlugin = dbManager.queryPlugin();
		for (int i = 0; i < queryPlugin.size(); i++) {
			AppInfo appInfo = queryPlugin.get(i);
			map.put(appInfo.getPkgName(), appInfo);
		}
		return map;
	}
	
	/**
	 * Only the package name is copied into the AppInfo.
	 */
	private void setAppInfo(Context context, PackageManager pm,
			ApplicationInfo applicationInfo, AppInfo appInfo) {
		appInfo.setPkgName(applicationInfo.packageName);
		
	}
	
	public void Uninstall(Context mContext,String packName){
		if(checkAppliction(packName,mContext)){
			Uri pack=Uri.parse("package:"+packName);
			Intent uninstallIntent=new Intent(Intent.ACTION_DELETE);
			uninstallIntent.setData(pack);
			mContext.startActivity(uninstallIntent);
		}
	}
	
	/**
	 * Returns true when getApplicationInfo resolves the name, and GET_UNINSTALLED_PACKAGES lets it
	 * also resolve packages that were removed but kept their data. A null or empty name gives
	 * false without a lookup.
	 */
	public boolean checkAppliction(String packName,Context context){
		boolean flag=false;
		try {
			if (packName == null || "".equals(packName))
				return false;
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(packName,
							PackageManager.GET_UNINSTALLED_PACKAGES);
			flag=true;
			return flag ;
		} catch (PackageManager.NameNotFoundException e) {
			return flag;
		}
	}
}

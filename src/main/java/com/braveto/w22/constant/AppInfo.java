package com.braveto.w22.constant;

/**
 * An installed app or a stored plugin row, identified only by its package name.
 */
public class AppInfo {
	private String pkgName;

	public AppInfo() {
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	@Override
	public String toString() {
		return "AppInfo [pkgName=" + pkgName + "]";
	}
}

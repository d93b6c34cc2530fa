package com.braveto.w22.constant;

/**
 * An app or firmware version offered by the server (Jackson bean of the "data" object).
 * description carries the md5 checksum of the file; updateFlag 1 means a forced update.
 */
public class VerisonInfo {
	private int versionCode;
	private String versionName;
	/** Download URL. */
	private String filepath;
	private String description;
	private int updateFlag;

	public VerisonInfo() {
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getUpdateFlag() {
		return updateFlag;
	}

	public void setUpdateFlag(int updateFlag) {
		this.updateFlag = updateFlag;
	}

	@Override
	public String toString() {
		return "VerisonInfo [versionCode=" + versionCode + ", versionName="
				+ versionName + ", filepath=" + filepath + ", description="
				+ description + ", updateFlag=" + updateFlag + "]";
	}
}

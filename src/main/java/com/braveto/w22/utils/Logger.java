/*
 * Appends timestamped lines to a text file in a directory under external storage. The constructor
 * creates the directory and file and writes the device name and Android version. When the file is
 * new, or AppUtil.getAppversion differs from AppUtil.getVersion, it also writes version lines and
 * stores the current version. Each log call opens the file in append mode, writes one entry and
 * closes it. A disabled logger never touches storage and leaves logFile null.
 */
package com.braveto.w22.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Logger {

	/**
	 * Checked by every log call and set only in the constructor.
	 */
	public boolean disable=false;
	public File logFile;
	
	public Logger( String logDir, String logName,boolean islogsDisabled){
		this.disable=islogsDisabled;
		if(!disable){
		// mkdir creates only the last level, so logDir must be a single directory directly under
		// external storage, or its parents must already exist.
		logFile = new File(Environment.getExternalStorageDirectory() + "/" + logDir + "/");
		if( !logFile.exists())
			logFile.mkdir();
		
		// append is true for a new file or a changed version. logfilexist records whether the file
		// was already there, so the new-version marker is only written into an existing log.
		boolean append=false;
		boolean logfilexist=false;
		logFile = new File(logFile, logName);
		if(!logFile.exists()){
			append=true;
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}else{
			logfilexist=true;
		}
		
		
		String version=AppUtil.getVersion();
		String pv=AppUtil.getAppversion();
		log(AppUtil.getDeviceName());
		log(AppUtil.getAndroidVersion());
		// An empty stored value counts as a version change, so the first run also writes the
		// version block.
		if(TextUtils.isEmpty(pv)||!pv.equals(version))append=true;
		if(append){
			if(logfilexist)
			log("-------New App Version----Code Version:   "+AppUtil.getAppversionCode());
			AppUtil.setVersion(version);
			log("App version " + pv);
			log(AppUtil.getDeviceName());
			log(AppUtil.getAndroidVersion());
		}
		}
	}
	public  void log(String text) {
		if(!disable){
		// try-with-resources closes the writer after each entry, which flushes it, so every entry
		// reaches the file before the call returns.
		try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
			buf.append(AppUtil.getdateTime());
			buf.append("  ");
			buf.append(text);
			buf.newLine();
		} catch (IOException e) {
				
			e.printStackTrace();
		}
		}
	}
	
	/**
	 * Same format as the text overload, using the stack trace text from
	 * AppUtil.stackTraceToString.
	 */
	public  void log(Throwable t) {
		if(!disable){
		try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
			buf.append(AppUtil.getdateTime());
			buf.append("  ");
			buf.append(AppUtil.stackTraceToString(t));
			buf.newLine();
		} catch (IOException e) {
				
			e.printStackTrace();
		}
		}
	}
}

/*
 * As a Runnable, decodes a Base64 token and hands it to WriteToDevice; an empty token does
 * nothing.
 */
package com.braveto.w22.constant;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.braveto.helolx.ble.WriteToDevice;

public class authorizeRun implements Runnable {
	
	String token=null;
	Context mContext = null;
	public authorizeRun(String token,Context mContext)
	{
		this.token = token;
		this.mContext = mContext;
	
	}
	@Override
	public void run() {
		int code = 0;
		if(!"".equals(token)){
			byte[] decodeToken = Base64.decode(token.getBytes(), Base64.NO_PADDING);
			// The decoded length goes to startSendDecryToken before the bytes go to
			// sendDecryTokenContent1, and the returned code is used only in the log line.
			int tokenLen = decodeToken.length;
			code = WriteToDevice.startSendDecryToken(mContext, tokenLen);
			WriteToDevice.sendDecryTokenContent1(mContext, decodeToken);
			Log.d("authorizeRun", "authorizeRun 授权补发 发送的授权值-----:"+code+"---decode"+decodeToken.toString());
			
		}
	}

}

/*
 * Decides whether the device can reach an outside host by first requiring an active network and
 * then running one system ping against a server address taken from HttpUtil. Either of two marker
 * files on external storage switches the target to the alternate address. The ping runs in a
 * Worker thread that gets five seconds, only an exit code of 0 within that time counts as
 * reachable, and the child process is destroyed on every path that started it.
 */
package com.braveto.helolx;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.util.Log;

import com.braveto.w22.utils.HttpUtil;

import java.io.File;
import java.io.IOException;

public class CheckInternetStatus 
{
	//检测是否连通到外网
    public static  boolean isPingOK()
    {
        ConnectivityManager connManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        
        if(connManager == null )
        {
    	    Log.i("CheckInternetStatus", "hx: connManager null exit, ping not ok");
            return false;
        }
        else if(connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isAvailable())
        {   
            String ip=HttpUtil.HTTPURL_IP_Italy;
            	
            // Use the Ali address when a dev or staging marker file exists
            File f_1 = null,f_2 = null;
            try {
            	f_1 = new File(Environment.getExternalStorageDirectory().getPath()+"/helo_dev.txt");
			} catch (Exception e) {
				Log.i("CheckInternetStatus", "File(/storage/sdcard0/helo_dev.txt) Exception");
			}
            try {
            	f_2 = new File(Environment.getExternalStorageDirectory().getPath()+"/helo_stg.txt");
			} catch (Exception e) {
				Log.i("CheckInternetStatus", "File(/storage/sdcard0/helo_stg.txt) Exception");
			}
            	
            // Only the presence of a marker file matters; its contents are never read.
            if (f_1.exists() || f_2.exists()) {
            	ip=HttpUtil.HTTPURL_IP_Ali;
			}
                
            Log.i("CheckInternetStatus", "ip ============================  "+ip);
                
            Process process = null;
            try
            {
                process = Runtime.getRuntime().exec("ping -c 1 -w 10 " + ip);// exit code 0 means the host answered
                Worker worker = new Worker(process);
                worker.start();
                // Waits at most 5000 ms although ping may run for up to 10 seconds with -w 10; a
                // ping still running then leaves exit null and is reported as not ok.
                worker.join(5000);
                if (worker.exit != null && worker.exit.intValue() == 0)
                {
            	    Log.i("CheckInternetStatus", "hx: ping ok");
                    return true;
                }
                else if(worker.exit!=null)
                {
            	    Log.i("CheckInternetStatus", "hx: ping not ok");
                    return false;
                }
                else
                {
            	    Log.i("CheckInternetStatus", "hx: worker.exit=null, ping not ok");
                    return false;
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            catch (IOException e) 
            {
                e.printStackTrace();
            }
            finally
            {
                 if (process != null) {
                     process.destroy();
                 }
            }

        }
        
	    // Reached when there is no usable network or when exec or join throws; both report not ok.
	    Log.i("CheckInternetStatus", "hx: exception exit, ping not ok");
        return false;
    }
}

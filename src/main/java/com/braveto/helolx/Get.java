/*
 * Probes whether the app's read URL answers over HTTP on a background thread and stores the
 * outcome through MyApplication.setNetConn. The caller blocks for at most three seconds; if the
 * probe has not finished by then, checkHttpAvailable still returns and the thread may update the
 * state later.
 */
package com.braveto.helolx;

import android.content.Context;
import android.util.Log;

import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.LoggingManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Get
{
    public static void checkHttpAvailable(Context context) {
        Do(context);
	    Log.i("Get", "hx: checkHttpAvailable() finished");
    }

    /**
     * Runs the HTTP check on its own thread and waits up to 3 seconds for it.
     */
    private static void Do(Context context) {
        try {
            GetHttpTest ght = new GetHttpTest();
            ght.start();
            // An interrupt while waiting is only logged, and the probe thread keeps running.
            ght.join(3000);
        } catch (InterruptedException e) {
            Log.i("H", "dev: e->" + e);
        }
    }
    
    static class GetHttpTest extends Thread
    {
    	@Override
    	public void run() 
    	{
    		  String path=HttpUtil.getURLWithActionNameRead("");
    		  
    		  Log.i("Get", "hx: http response thread start...path="+path);
    		  LoggingManager.getInstance().log("Http URL: " + path);
    		  
    		  URL url=null;
    	      HttpURLConnection urlConn;
    		  try 
   		      {
   				url = new URL(path);
   				urlConn=(HttpURLConnection) url.openConnection();
		        // Only the connect step is bounded at 2000 ms; getResponseCode below runs without
		        // a read timeout set here.
		        urlConn.setConnectTimeout(2000);

		        urlConn.connect();

		        // Any status other than 200 marks the network as disconnected.
		        if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK)
		        { 
		    	    Log.i("Get", "hx: http access true");
		    	    MyApplication.setNetConn(true);
		        }
		        else
		        {
		    	    Log.i("Get", "hx: http access false");
		    	    MyApplication.setNetConn(false);
		        }

		        urlConn.disconnect();
				
   			  }
   		      catch (MalformedURLException e) 
   		      {
   			     // A malformed URL leaves the net state unchanged; a failed connection marks it
   			     // disconnected.
   			     Log.i("Get", "hx: ioe-> "+e.toString());
   		      }
   			  catch (IOException e) 
   			  {
   				 Log.i("Get", "hx: ioe-> "+e.toString());
   				 MyApplication.setNetConn(false);
   			 }
    		   
      		  
    		  Log.i("MyApplication", "hx: http response thread finished");
    	}
    }
}

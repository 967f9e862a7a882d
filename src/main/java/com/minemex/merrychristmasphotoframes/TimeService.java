/*
 * A background service that polls a remote switch once a day. When the switch reads "on", it
 * downloads a JSON list of promotions, with an icon and a background image for each, and stores
 * every entry through DBhelper. onCreate starts a Timer, and its task does all of the network and
 * database work on the timer's own thread, not the main thread. ExitAd later reads these entries
 * back to pick one to show.
 */
package com.minemex.merrychristmasphotoframes;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeService extends Service {

  /**
   * 1000 * 60 * 60 * 24 = 86,400,000 ms, which is one day between runs.
   */
  public static final long NOTIFY_INTERVAL = 1000 * 60 * 60 * 24;
  public static final long NOTIFY_INTERVAL1 = 15000;

  // handler bound to the thread that created the service
  private Handler mHandler = new Handler();
  // timer handling
  private Timer mTimer = null;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    // cancel if already existed
    if (mTimer != null) {
      mTimer.cancel();
    } else {
      // recreate new
      mTimer = new Timer();
    }
    // schedule task
    mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0,
      NOTIFY_INTERVAL);
  }

  class TimeDisplayTimerTask extends TimerTask {
	  private DBhelper DbHelper;
    @Override
    public void run() {
        
    	try {
    		// The outer catch swallows any exception raised here, including one from a missing or
    		// malformed response, so a failed run just waits for the next tick.
    		String result_cross = ConnectionUtil.getData("http://promo-feed.example/add/mainswitch.php");
    	    result_cross = result_cross.trim();
    	    if(result_cross != null)
    	    {
    	    	// Only the word "on" enables the update. The comparison ignores case and
    	    	// surrounding whitespace.
    	    	if(result_cross.equalsIgnoreCase("on"))
    	    	{
    	    		DbHelper = new DBhelper(getApplicationContext());
    	    	// populate DB to perform CRUD operation
    	    	try {
    	            String result = ConnectionUtil.getData("http://promo-feed.example/add/details.txt");
    	            if(result != null)
    	    	    {
    	    	    	result = result.trim();
		                JSONObject json=new JSONObject(result);
		                // The response must be an object with a "data" array. Every element needs
		                // "name", "disc", "package" and "size" strings, or getString throws a
		                // JSONException that ends the run.
		                JSONArray jarray = json.getJSONArray("data");
		                // Fetched once per run and shared by every entry. A null result is
		                // replaced by an empty string, because the install column is not null.
		                String install = ConnectionUtil.getData("http://promo-feed.example/add/switch.php");
		                 DbHelper.open();
		                 for (int i = 0; i < jarray.length(); i++) {
		                	 // Image files are numbered from 1, so element 0 uses "1.png" and
		                	 // "1_bg.png". Icons are bounded to 512x512 and backgrounds to
		                	 // 800x600.
		                	 Bitmap b = getImage("http://promo-feed.example/add/"+(i+1)+".png",512,512);
		 					 Bitmap bg = getImage("http://promo-feed.example/add/"+(i+1)+"_bg.png",800,600);
		 					 if(install == null) install = "";
		                     Employee employee_One = new Employee(b,bg, jarray.getJSONObject(i).getString("name"),jarray.getJSONObject(i).getString("disc"),jarray.getJSONObject(i).getString("package"), install,jarray.getJSONObject(i).getString("size"));
		                     // Because name is unique, daily runs that repeat the same names add
		                     // no duplicate rows.
		                     DbHelper.insertEmpDetails(employee_One);
		                     
		                     
		                 }
		                 DbHelper.close();
    	    	    }
    	    	} catch (CustomException e) {
    	            Log.w("exception", e.getMessage());
    	        }
    	    	mHandler.post(new Runnable() {
    	          @Override
    	          public void run() {
    	          }
    	        });
    	    	}
    	    	
    	    }
    	} catch (Exception e) {
		}
        
      }
      
      /**
       * Decodes in two passes. The first pass, with inJustDecodeBounds set, reads only the
       * dimensions and returns null. If either side exceeds the limit, inSampleSize becomes 2 and
       * the image is decoded at half size, so a 1024x768 background under the 800x600 limit comes
       * out as 512x384. Otherwise the sample size stays 0, which BitmapFactory treats as 1,
       * meaning full size. If any step throws, the method returns null.
       */
      private Bitmap getImage(String URLName, int width, int height) {
  		  Bitmap bm = null;
  		  int sampleSize = 0;
  		  final BitmapFactory.Options options = new BitmapFactory.Options();
  		  options.inJustDecodeBounds = true;
  		  options.inSampleSize = sampleSize;
  		  try {
  		  
  			  URL aURL = new URL(URLName);
  			  HttpURLConnection con = (HttpURLConnection)
  			  aURL.openConnection();
  			  bm = BitmapFactory.decodeStream(con.getInputStream(), null,options);
  			  int imageWidth = options.outWidth;
  			  int imageHeight = options.outHeight;
  			  if (imageWidth > width|| imageHeight > height) {
  				  sampleSize = sampleSize + 2;
  				  options.inSampleSize = sampleSize;
  			  }
  			  options.inJustDecodeBounds = false;
  			  // A second connection is needed because the first pass has already consumed the
  			  // first stream.
  			  HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
  			  bm = BitmapFactory.decodeStream(conn.getInputStream(), null,options);
  		  } catch (Exception e) {
  			  Log.e("getImage", e.toString());
  		  } 
  		  return bm;
    }
      
    private String getDateTime() {
      // get date time in custom format
      SimpleDateFormat sdf = new SimpleDateFormat("[yyyy/MM/dd - HH:mm:ss]");
      // Formats the current local time as "[yyyy/MM/dd - HH:mm:ss]".
      return sdf.format(new Date());
    }
  }
}

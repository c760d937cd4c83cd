/*
 * Launcher screen whose five buttons set the live wallpaper, show an ad, exit, open Prefs or open
 * StartControlActivity. An ad object is created and loaded in onCreate. The two activity launches
 * go through the application context, and setLWP tries the direct live-wallpaper intent before the
 * generic chooser.
 */
package com.elvolor.controlpanel;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

/**
 * Main Activity
 *
 */
public class MainActivity extends Activity {
	StartAppAd sAd = null;

	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate);

		// Any exception in ad setup is swallowed; if it happens before sAd is assigned, sAd stays
		// null and the Rate handler's catch absorbs the resulting exception.
		try {
			StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
			sAd = new StartAppAd(this);
			sAd.loadAd();
		} catch (Exception e) {

		}

        
        Button btSet = (Button) findViewById(R.id.buttonSet);
        btSet.setOnClickListener(new View.OnClickListener() { 
 			public void onClick(View v) { 
 				try {
 					 // setLWP catches its own exceptions; the second call runs only if something
 					 // escapes the first.
 					 setLWP();
 				} catch (Exception e) {
 					setLWP();
 				}
 			}////EndOnClicListener
 		});//EndButton
 		
 		
        Button btRate = (Button) findViewById(R.id.buttonRate);
        btRate.setOnClickListener(new View.OnClickListener() { 
 			public void onClick(View v) { 
 				try {
					 // The ad is shown only when ready, and loading starts again at once so a
					 // later tap can show another.
					 if (sAd.isReady()) {
						 sAd.showAd();
						 sAd.loadAd();
					 }
				 } catch (Exception e) {}
				
 			}////EndOnClicListener
 		});//EndButton
        
        Button btExit = (Button) findViewById(R.id.buttonExit);
        btExit.setOnClickListener(new View.OnClickListener() { 
 			public void onClick(View v) { 
 				MainActivity.this.onBackPressed();
 			}////EndOnClicListener
 		});//EndButton

        Button buttonSetting = (Button) findViewById(R.id.buttonSetting);
        buttonSetting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
                // Activities started from the application context, not from an Activity, need
                // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
                intent.setClass(getApplicationContext(), Prefs.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }////EndOnClicListener
        });//EndButton

        Button buttonStart = (Button) findViewById(R.id.buttonStart);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClass(getApplicationContext(), StartControlActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }////EndOnClicListener
        });//EndButton
        
    }
    
    
    /**
     * First opens the system screen that previews LiveWallpaperService directly. If that start
     * throws (for example when no activity handles the action), it opens the generic live
     * wallpaper chooser with a toast telling the user to pick this app. If that also throws, it
     * only shows an error toast. finish() runs only after a successful start.
     */
    public  void setLWP() {
    	  try {
    	    ComponentName wallpaperComponent = new ComponentName(this, LiveWallpaperService.class);
    	    Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
    	    intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", wallpaperComponent);
    	    startActivity(intent);
    	    finish();
    	  }catch (Exception e) {
    	    try {
    	      Intent chooserIntent = new Intent();
    	      chooserIntent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
    	      startActivity(chooserIntent);
    	      Toast.makeText(getApplicationContext(), getString(R.string.choose)+ " " +getString(R.string.app_name)+ " " +getString(R.string.fromlist), Toast.LENGTH_LONG).show();
    	      finish();
    	     }catch (Exception e2) {
    	       Toast.makeText(getApplicationContext(), getString(R.string.setup_err), Toast.LENGTH_LONG).show();
    	      }
    	  }
    	}
}

/*
 * Static helpers for error logging, random values, proportional sizing and network checks; the
 * random helpers share one Random in rand, created on first use.
 */
package org.andengine.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.Random;

public class Utils {
	public static Random rand = null;
	
	public static void mLoge(Exception e, String where){
		String message = " ";
		if (e != null) { message += e.getMessage(); }
		// The text is where, a space, then the message: where "load" and message "boom" give "load
		// boom"; with null e it is where and a space.
		message = where + message;
		Log.e("mLoge", message);
	}
	
	public static int RandomFromTo(int _from, int _to){
		if (rand == null) { rand = new Random(); };
		 // The result lies in [_from, _to): (3, 8) gives 3 to 7; when _to is below _from the span
		 // becomes ten, so (5, 2) gives 5 to 14.
		 int _range = _from;
		 if (_to < _range) _range = _from + 10;
		 else _range = _to;
		 _range -= _from;
		 return rand.nextInt(_range) + _from;
	}
	
	public static float RandomFromToF(float __from, float __to){
		if (rand == null) { rand = new Random(); };
		
		// Working in thousandths gives 0.001 steps: (0.5, 1.5) picks 500 to 1499 and returns 0.5
		// to 1.499.
		float _from = __from * 1000;
		float _to = __to * 1000;
		
		 float _range = _from;
		 if (_to < _range) _range = _from + 10;
		 else _range = _to;
		 _range -= _from;
		 return (rand.nextInt((int) _range) + _from) / 1000;
	}
	
	
	public static boolean getRandomBoolean(){
		if (rand == null) { rand = new Random(); };
		return rand.nextBoolean();
	}
	
	
	// Scales h2 by the ratio w2 / w; returns h2 unchanged when w is zero.
	public static float proportionalF(float w, float w2, float h2){
		if (w == 0) return h2;
		return (h2 * w2 / w);
	}


	// Scales testSize from testScreenSize to the smaller screen side, never below 5.
	public static float getProportionalToSmallSide(float scrWidth, float scrHeight, float testScreenSize, float testSize){
		float newScreenSize = scrWidth;
		if (newScreenSize > scrHeight) newScreenSize = scrHeight;
		// For example, a 720x1280 screen with testScreenSize 480 and testSize 30 gives 720 * 30 /
		// 480 = 45.
		float result = proportionalF(testScreenSize, newScreenSize, testSize);
		if (result < 5) result = 5;
		return result;
	}

	
	public static boolean isOnline (final Context context) {
	    final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    final NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // Returns false when there is no active network.
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	}


	public static float abs(float value){
		if (value < 0) return -value;
		return value;
	}
	
}

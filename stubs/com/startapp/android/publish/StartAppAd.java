/* Stand-in for the StartApp ad SDK (not served by any registry we reach): it contacts nothing. */
package com.startapp.android.publish;

import android.content.Context;
import android.widget.Toast;

/** The stand-in ad is a toast; an ad is shown once per load. */
public class StartAppAd {
	private final Context mContext;
	private boolean mLoaded;

	public StartAppAd(Context pContext) {
		mContext = pContext;
	}

	public void loadAd() {
		mLoaded = true;
	}

	public boolean isReady() {
		return mLoaded;
	}

	public boolean showAd() {
		if (!mLoaded) {
			return false;
		}
		mLoaded = false;
		Toast.makeText(mContext, "Ad (stand-in)", Toast.LENGTH_SHORT).show();
		return true;
	}
}

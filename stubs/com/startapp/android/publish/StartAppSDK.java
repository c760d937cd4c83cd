/* Stand-in for the StartApp ad SDK (not served by any registry we reach): it contacts nothing. */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
	public static void init(Context pContext, String pAppId, boolean pReturnAds) {
		if (pContext == null || pAppId == null || pAppId.length() == 0) {
			throw new IllegalArgumentException("StartApp needs a context and an app id");
		}
	}
}

// Stand-in for Google Play Services, a service of the device that is not rebuilt. The service
// counts as present while the system property gms.advertisingId is set.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		// 1 is the code of a missing service.
		return System.getProperty("gms.advertisingId") == null ? 1 : ConnectionResult.SUCCESS;
	}
}

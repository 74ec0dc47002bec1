// Stand-in for Google Play Services, a service of the device that is not rebuilt. The device's
// answers come from the system properties gms.advertisingId and gms.limitAdTracking.
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {
	public static Info getAdvertisingIdInfo(Context context) {
		return new Info(System.getProperty("gms.advertisingId"), Boolean.getBoolean("gms.limitAdTracking"));
	}

	public static class Info {
		private final String id;
		private final boolean limitAdTracking;

		Info(String id, boolean limitAdTracking) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTracking;
		}
	}
}

// Stand-in for Google Play Services, a service of the device that is not rebuilt.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}

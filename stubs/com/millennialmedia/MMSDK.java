// Stand-in for Millennial Media's SDK, an ad service that is not rebuilt: it only logs that it is
// initialized.
package com.millennialmedia;

import android.app.Application;
import android.util.Log;

public class MMSDK {
	public static void initialize(Application application) throws MMException {
		if (application == null)
			throw new MMException("MMSDK needs an application");
		Log.i("MMSDK", "SDK initialized for " + application.getPackageName());
	}
}

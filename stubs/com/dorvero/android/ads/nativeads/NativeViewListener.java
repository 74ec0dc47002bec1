// Stand-in for the ad SDK, an ad service that is not rebuilt: told whether a native layout attached.
package com.dorvero.android.ads.nativeads;

import android.view.ViewGroup;

public interface NativeViewListener {
	void onAttachSuccess(ViewGroup vmaxnativeLayout);

	void onAttachFailed(String errorMsg);
}

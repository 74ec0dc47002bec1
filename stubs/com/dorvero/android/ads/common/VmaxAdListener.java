// Stand-in for the ad SDK, an ad service that is not rebuilt: the callbacks of an ad view.
package com.dorvero.android.ads.common;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.exception.VmaxAdError;

public abstract class VmaxAdListener {
	public void onAdReady(VmaxAdView adView) {
	}

	public void onAdError(VmaxAdError error) {
	}

	public void onAdRefresh() {
	}

	public void onAdView(int variant) {
	}

	public void onAdClick() {
	}

	public void onAdClose() {
	}

	public void onAdMediaStart() {
	}

	public void onAdSkippable() {
	}

	public void onAdMediaExpand() {
	}

	public void onAdMediaCollapse() {
	}

	public void onAdMediaEnd(boolean isVideoCompleted, long reward) {
	}

	/** Raised when a video ends: played through, or dismissed after watchedMillis. */
	public void onVideoView(boolean isVideoComplete, int watchedMillis, int totalDurationMillis) {
	}
}

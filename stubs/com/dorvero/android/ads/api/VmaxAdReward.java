// Stand-in for the ad SDK, an ad service that is not rebuilt: pays the reward of a rewarded video.
package com.dorvero.android.ads.api;

public interface VmaxAdReward {
	void onAdReward(long reward);
}

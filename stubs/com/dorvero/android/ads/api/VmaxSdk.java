// Stand-in for the ad SDK's entry point, an ad service that is not rebuilt: it logs the user
// targeting it is given and pays the reward of a rewarded video to the registered listeners.
package com.dorvero.android.ads.api;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class VmaxSdk {
	private static final String TAG = "VmaxSdk";
	private static final VmaxSdk INSTANCE = new VmaxSdk();
	private final List<VmaxAdReward> rewardListeners = new ArrayList<VmaxAdReward>();
	private boolean rewardedInterstitial;

	public enum UserAge {
		AGE_18to24, AGE_25to34, AGE_35to44, AGE_45to54, AGE_55to64
	}

	public enum Gender {
		GENDER_MALE, GENDER_FEMALE
	}

	public static String getSDKVersion() {
		return "1.0-stand-in";
	}

	public static VmaxSdk getInstance() {
		return INSTANCE;
	}

	public void initWithRewardedInterstitial(Activity activity, String accountKey) {
		log("initWithRewardedInterstitial", accountKey);
		rewardedInterstitial = accountKey != null && !accountKey.isEmpty();
	}

	public void registerVmaxAdRewardListener(VmaxAdReward listener) {
		log("registerVmaxAdRewardListener", listener);
		rewardListeners.add(listener);
	}

	public void unregisterVmaxAdRewardListener(VmaxAdReward listener) {
		log("unregisterVmaxAdRewardListener", listener);
		rewardListeners.remove(listener);
	}

	/** Called by the ad view when a rewarded video has played to its end. */
	void payReward(long reward) {
		if (rewardedInterstitial) {
			for (VmaxAdReward listener : new ArrayList<VmaxAdReward>(rewardListeners)) {
				listener.onAdReward(reward);
			}
		}
	}

	public void setUserAge(UserAge age) {
		log("setUserAge", age);
	}

	public void setUserGender(Gender gender) {
		log("setUserGender", gender);
	}

	public void setUserCity(String city) {
		log("setUserCity", city);
	}

	public void setUserEmail(String email) {
		log("setUserEmail", email);
	}

	public void setUserDidIAP(boolean userDidIAP) {
		log("setUserDidIAP", userDidIAP);
	}

	public void setUserDidIncent(boolean userDidIncent) {
		log("setUserDidIncent", userDidIncent);
	}

	public void setBlockAd(boolean isBlocking, Activity activity) {
		log("setBlockAd", isBlocking);
	}

	public void setShowAdsSessionCount(int showAdsAfterSession, Activity activity) {
		log("setShowAdsSessionCount", showAdsAfterSession);
	}

	private static void log(String setter, Object value) {
		Log.i(TAG, setter + ": " + value);
	}
}

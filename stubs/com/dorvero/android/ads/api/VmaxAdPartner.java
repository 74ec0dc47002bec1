// Stand-in for the ad SDK, an ad service that is not rebuilt: the partner that served an ad.
package com.dorvero.android.ads.api;

public class VmaxAdPartner {
	private final String partnerName;
	private final String partnerSDKVersion;

	VmaxAdPartner(String partnerName, String partnerSDKVersion) {
		this.partnerName = partnerName;
		this.partnerSDKVersion = partnerSDKVersion;
	}

	public String getPartnerName() {
		return partnerName;
	}

	public String getPartnerSDKVersion() {
		return partnerSDKVersion;
	}
}

// Stand-in for the ad SDK, an ad service that is not rebuilt: the VAST markup of an ad.
package com.dorvero.android.ads.vast;

public class VmaxVastAd {
	private final String vastMarkup;

	public VmaxVastAd(String vastMarkup) {
		this.vastMarkup = vastMarkup;
	}

	public String getVastMarkup() {
		return vastMarkup;
	}
}

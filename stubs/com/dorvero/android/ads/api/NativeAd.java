// Stand-in for the ad SDK, an ad service that is not rebuilt: the images of a native ad, read from
// its zone in the ad file.
package com.dorvero.android.ads.api;

import org.json.JSONObject;

public class NativeAd {
	private final JSONObject ad;

	NativeAd(JSONObject ad) {
		this.ad = ad;
	}

	public Image getIcon() {
		return image("icon");
	}

	public Image getImageMain() {
		return image("imageMain");
	}

	public Image getImageMedium() {
		return image("imageMedium");
	}

	public Image getImageBanner() {
		return image("imageBanner");
	}

	public Image getImageTile() {
		return image("imageTile");
	}

	private Image image(String key) {
		JSONObject image = ad.optJSONObject(key);
		return image == null ? null : new Image(image);
	}

	public static class Image {
		private final JSONObject image;

		Image(JSONObject image) {
			this.image = image;
		}

		public String getUrl() {
			return image.optString("url", null);
		}

		public int getWidth() {
			return image.optInt("width");
		}

		public int getHeight() {
			return image.optInt("height");
		}
	}
}

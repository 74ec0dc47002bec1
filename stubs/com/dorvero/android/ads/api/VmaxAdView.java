// Stand-in for the ad SDK's ad view, an ad service that is not rebuilt. Its ads come from a JSON
// file, the one named by the system property vmax.ads, else stubs/ads.json: a zone id for each key,
// an ad for each value. Times run on the main looper.
package com.dorvero.android.ads.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.FrameLayout;

import com.dorvero.android.ads.common.VmaxAdListener;
import com.dorvero.android.ads.exception.VmaxAdError;
import com.dorvero.android.ads.vast.VmaxVastAd;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import org.json.JSONObject;

public class VmaxAdView extends FrameLayout {
	public static final int UX_INTERSTITIAL = 1;
	public static final int UX_NATIVE = 2;
	public static final int UX_INSTREAM_VIDEO = 3;
	private static final String TAG = "VmaxAdView";

	public enum AdState {
		STATE_INSTANTIATED, STATE_AD_READY, STATE_AD_ERROR, STATE_AD_SHOWN, STATE_AD_DISMISSED, STATE_AD_DESTROYED
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private VmaxAdListener listener = new VmaxAdListener() {
	};
	private AdState adState = AdState.STATE_INSTANTIATED;
	private String zoneId;
	private int uxType;
	private int requestCode;
	private int refreshRate;
	private boolean autoPlay;
	private JSONObject ad;
	private boolean playing;
	private boolean expanded;
	private long playStart;

	private final Runnable refresh = () -> {
		listener.onAdRefresh();
		handler.postDelayed(this.refresh, refreshRate * 1000L);
	};
	private final Runnable skippable = () -> listener.onAdSkippable();
	private final Runnable mediaEnd = () -> endMedia(true);

	public VmaxAdView(Activity activity, String zoneId, int uxType) {
		super(activity);
		this.zoneId = zoneId;
		this.uxType = uxType;
		log("VmaxAdView", zoneId + " uxType " + uxType);
		setOnClickListener(v -> {
			if (playing) {
				expanded = !expanded;
				if (expanded)
					listener.onAdMediaExpand();
				else
					listener.onAdMediaCollapse();
			} else if (adState == AdState.STATE_AD_SHOWN) {
				listener.onAdClick();
			}
		});
	}

	public void setAdSpotId(String zoneId) {
		log("setAdSpotId", zoneId);
		this.zoneId = zoneId;
	}

	public void setKeyword(String keyword) {
		log("setKeyword", keyword);
	}

	public void setAdviewBackgroundColor(String color) {
		log("setAdviewBackgroundColor", color);
	}

	public void setAdScale(int adScale) {
		log("setAdScale", adScale);
	}

	public void setRequestCode(int requestCode) {
		log("setRequestCode", requestCode);
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void setUxType(int uxType) {
		log("setUxType", uxType);
		this.uxType = uxType;
	}

	public int getUxType() {
		return uxType;
	}

	public void setRefreshRate(int refreshRate) {
		log("setRefreshRate", refreshRate);
		this.refreshRate = refreshRate;
	}

	public void setTestDevices(int testMode, String testDeviceAvdId) {
		log("setTestDevices", testMode + " " + testDeviceAvdId);
	}

	public void setLanguageOfArticle(String language) {
		log("setLanguageOfArticle", language);
	}

	public void setCustomData(HashMap<String, String> customData) {
		log("setCustomData", customData);
	}

	public void setAdListener(VmaxAdListener listener) {
		log("setAdListener", listener);
		this.listener = listener;
	}

	public void setNativeMediaViewAutoPlayMode(boolean autoPlay) {
		log("setNativeMediaViewAutoPlayMode", autoPlay);
		this.autoPlay = autoPlay;
	}

	public void cacheAd() {
		log("cacheAd", zoneId);
		ad = zoneId == null ? null : ads().optJSONObject(zoneId);
		if (ad == null) {
			adState = AdState.STATE_AD_ERROR;
			listener.onAdError(VmaxAdError.getErrorList().get("1001"));
			return;
		}
		adState = AdState.STATE_AD_READY;
		listener.onAdReady(this);
		if (autoPlay && uxType == UX_NATIVE)
			playVmaxNativeMediaView();
	}

	/** Shows a ready ad; a video plays at once, except on a native view, which plays on request. */
	public void showAd() {
		if (adState != AdState.STATE_AD_READY) {
			log("showAd", "no ad is ready");
			return;
		}
		adState = AdState.STATE_AD_SHOWN;
		setVisibility(VISIBLE);
		listener.onAdView(uxType);
		if (uxType != UX_NATIVE)
			playVmaxNativeMediaView();
		if (refreshRate > 0)
			handler.postDelayed(refresh, refreshRate * 1000L);
	}

	public void playVmaxNativeMediaView() {
		if (ad == null || !ad.has("videoLength") || playing)
			return;
		log("play", zoneId);
		playing = true;
		playStart = SystemClock.uptimeMillis();
		listener.onAdMediaStart();
		if (ad.has("skipTime"))
			handler.postDelayed(skippable, ad.optInt("skipTime") * 1000L);
		handler.postDelayed(mediaEnd, ad.optInt("videoLength") * 1000L);
	}

	private void endMedia(boolean completed) {
		handler.removeCallbacks(skippable);
		handler.removeCallbacks(mediaEnd);
		playing = false;
		expanded = false;
		int length = ad.optInt("videoLength") * 1000;
		long reward = completed ? ad.optLong("reward") : 0;
		listener.onVideoView(completed, completed ? length : (int) (SystemClock.uptimeMillis() - playStart), length);
		listener.onAdMediaEnd(completed, reward);
		if (reward > 0)
			VmaxSdk.getInstance().payReward(reward);
	}

	public void dismissAd() {
		log("dismissAd", zoneId);
		handler.removeCallbacks(refresh);
		if (playing)
			endMedia(false);
		adState = AdState.STATE_AD_DISMISSED;
		listener.onAdClose();
	}

	public void onDestroy() {
		log("onDestroy", zoneId);
		handler.removeCallbacksAndMessages(null);
		playing = false;
		adState = AdState.STATE_AD_DESTROYED;
	}

	public boolean logEvent(String eventId) {
		log("logEvent", eventId);
		return adState == AdState.STATE_AD_READY || adState == AdState.STATE_AD_SHOWN;
	}

	public AdState getAdState() {
		return adState;
	}

	public int getVideoLength() {
		return ad == null ? 0 : ad.optInt("videoLength");
	}

	public int getAdSkipTime() {
		return ad == null ? 0 : ad.optInt("skipTime");
	}

	public int getAdExposureTime() {
		return ad == null ? 0 : ad.optInt("exposureTime");
	}

	public VmaxVastAd getVastAd() {
		return ad == null || !ad.has("vast") ? null : new VmaxVastAd(ad.optString("vast"));
	}

	public VmaxAdPartner getVmaxAdPartner() {
		JSONObject partner = ad == null ? null : ad.optJSONObject("partner");
		return partner == null ? null : new VmaxAdPartner(partner.optString("name"), partner.optString("sdkVersion"));
	}

	public NativeAd getNativeAd() {
		return ad == null || uxType != UX_NATIVE ? null : new NativeAd(ad);
	}

	private static JSONObject ads() {
		try {
			return new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("vmax.ads", "stubs/ads.json")))));
		} catch (Exception e) {
			Log.e(TAG, "cannot read the ad file", e);
			return new JSONObject();
		}
	}

	private static void log(String setter, Object value) {
		Log.i(TAG, setter + ": " + value);
	}
}

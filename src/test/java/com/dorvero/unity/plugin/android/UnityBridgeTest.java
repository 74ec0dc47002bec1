/*
 * Checks UnityBridge by driving it as a Unity game would, then reading Robolectric's ShadowLog.
 * Lines tagged Unity that start with "AdHandler." are the game-side messages. The VmaxAdView,
 * VmaxSdk, VmaxNativeIcon and MMSDK tags show what reached the SDK. The clock moves only when a
 * test idles the main looper through wait(), so video ends, skip times and refreshes fire there.
 * The ad view takes each zone's ad from the JSON ad file, so expected numbers such as the rewarded
 * zone's 30 s video, 5 s skip time and reward of 40 come from that file.
 */
package com.dorvero.unity.plugin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.api.VmaxSdk;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Drives UnityBridge as a Unity game does, with the stand-ins of stubs/ and its ads.json. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
	private static final int INTERSTITIAL = VmaxAdView.UX_INTERSTITIAL;
	private static final int NATIVE = VmaxAdView.UX_NATIVE;
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A new activity is built and published before every test, so no test sees another's
		// views.
		UnityPlayer.currentActivity = activity;
	}

	@After
	public void tearDown() {
		// Some advertising-id tests set these properties. Clearing them keeps later tests from
		// seeing an id.
		System.clearProperty("gms.advertisingId");
		System.clearProperty("gms.limitAdTracking");
	}

	/** A bridge as a game sets one up: handler named, listener set. */
	private static UnityBridge bridge(String zoneId, int uxType) {
		UnityBridge bridge = new UnityBridge(zoneId, uxType);
		bridge.setCallbackHandlerName("AdHandler");
		bridge.setAdListener();
		return bridge;
	}

	/** The messages that reached the AdHandler GameObject. */
	private static List<String> unity() {
		return logs("Unity").stream().filter(m -> m.startsWith("AdHandler.")).collect(Collectors.toList());
	}

	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	/** What a call returns when made on Unity's own thread while the UI thread runs. */
	private static <T> T onScriptThread(Callable<T> call) throws Exception {
		// The call runs on a separate thread while this loop keeps running main-looper tasks. A
		// call that hands work to the UI thread and waits for it can therefore finish. get()
		// returns its value or rethrows its failure wrapped in ExecutionException.
		FutureTask<T> task = new FutureTask<>(call);
		new Thread(task).start();
		while (!task.isDone())
			shadowOf(Looper.getMainLooper()).idle();
		return task.get();
	}

	private static void wait(int seconds) {
		// Advances the paused main looper's clock and runs every task whose time falls inside the
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void setOrientationIsForwardedOnceAHandlerIsNamed() {
		UnityBridge bridge = new UnityBridge("banner", 0);
		// While the handler name is null, the "portrait" message is expected to be dropped. Only
		// "landscape", sent after a name is set, should arrive.
		bridge.setCallbackHandlerName(null);
		UnityBridge.setOrientation("portrait");
		bridge.setCallbackHandlerName("AdHandler");
		UnityBridge.setOrientation("landscape");
		assertEquals(List.of("AdHandler.setOrientation: landscape"), unity());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void bannerStandsInTheContentAndMoves() {
		UnityBridge bridge = new UnityBridge("banner", 0);
		bridge.setPosition(1);
		// With no native icon set, onConfigurationChanged is still expected to complete without
		// throwing.
		UnityBridge.vmaxNativeIcon = null;
		bridge.onConfigurationChanged();
		ViewGroup content = activity.findViewById(android.R.id.content);
		int children = content.getChildCount();
		assertSame(content, bridge.adView.getParent());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bridge.adView.getLayoutParams();
		assertEquals(100, params.height);
		assertEquals(Gravity.TOP | Gravity.LEFT, params.gravity);
		bridge.setPosition(42);
		// An unchanged child count means setPosition(42) moved the existing view rather than
		// adding a second one.
		assertEquals(children, content.getChildCount());
		params = (FrameLayout.LayoutParams) bridge.adView.getLayoutParams();
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
	}

	@Test
	@Config(qualifiers = "large")
	public void bannerHeightFollowsScreenAndUxType() {
		assertEquals(90, placedHeight(0));
		assertEquals(250, placedHeight(5));
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, placedHeight(INTERSTITIAL));
	}

	private static int placedHeight(int uxType) {
		UnityBridge bridge = new UnityBridge("banner", uxType);
		bridge.setPosition(8);
		return bridge.adView.getLayoutParams().height;
	}

	@Test
	public void requestSettingsReachTheView() {
		UnityBridge bridge = new UnityBridge("banner", 0);
		bridge.setAdSpotId("rewarded");
		bridge.setKeyword("sports");
		bridge.setAdviewBackgroundColor("#202020");
		bridge.setAdScale(2);
		bridge.setRequestCode(7);
		bridge.setUxType(INTERSTITIAL);
		bridge.setRefreshRate(30);
		bridge.setTestDevices(1, "device-1");
		bridge.setLanguageOfArticle("en");
		bridge.setCustomData("{\"a\":1,\"b\":\"x\"}");
		// The log order follows the call order, after the constructor's line. The JSON custom data
		// is expected to arrive as a map whose values print without quotes, {a=1, b=x}.
		assertEquals(List.of("VmaxAdView: banner uxType 0", "setAdSpotId: rewarded", "setKeyword: sports",
				"setAdviewBackgroundColor: #202020", "setAdScale: 2", "setRequestCode: 7", "setUxType: 1",
				"setRefreshRate: 30", "setTestDevices: 1 device-1", "setLanguageOfArticle: en",
				"setCustomData: {a=1, b=x}"), logs("VmaxAdView"));
	}

	@Test
	public void malformedCustomDataHandsOnNothing() {
		// Truncated JSON should produce no setCustomData call and no exception.
		new UnityBridge("banner", 0).setCustomData("{\"a\":");
		assertEquals(List.of("VmaxAdView: banner uxType 0"), logs("VmaxAdView"));
	}

	@Test
	public void videoAdEventsReachUnity() {
		UnityBridge bridge = bridge("rewarded", INTERSTITIAL);
		bridge.setRequestCode(7);
		bridge.cacheAd();
		bridge.showAd();
		// Trace: showAd starts the 30 s video with onAdMediaStart. After 5 s, onAdSkippable fires.
		// The two clicks during play toggle expand and collapse. The further 25 s reaches 30 s, so
		// onAdMediaEnd reports completed with reward 40. The view is now shown but not playing, so
		// the last click is onAdClick, and dismissAd sends onAdClose. Request code 7 leads each
		// message.
		wait(5);
		bridge.adView.performClick();
		bridge.adView.performClick();
		wait(25);
		bridge.adView.performClick();
		bridge.dismissAd();
		assertEquals(List.of("AdHandler.onAdReady: 7|STATE_AD_READY", "AdHandler.onAdMediaStart: 7",
				"AdHandler.onAdSkippable: 7", "AdHandler.onAdMediaExpand: 7", "AdHandler.onAdMediaCollapse: 7",
				"AdHandler.onAdMediaEnd: 7|true|40", "AdHandler.onAdClick: 7", "AdHandler.onAdClose: 7"), unity());
	}

	@Test
	public void bannerRefreshesAndIgnoresDismiss() {
		UnityBridge bridge = bridge("banner", 0);
		bridge.setRefreshRate(30);
		bridge.cacheAd();
		bridge.showAd();
		bridge.dismissAd();
		// At a 30 s rate, 60 s gives refreshes at 30 and 60. The view's own dismissAd cancels the
		// refresh, so both are expected only if the dismiss never reaches the view. No onAdClose
		// is expected either.
		wait(60);
		assertEquals(List.of("AdHandler.onAdReady: 0|STATE_AD_READY", "AdHandler.onAdRefresh: 0",
				"AdHandler.onAdRefresh: 0"), unity());
	}

	@Test
	public void missingZoneSendsNoFill() {
		bridge("no-such-zone", 0).cacheAd();
		// A zone absent from the ad file yields error 1001, with code, title and description
		// joined by "|".
		assertEquals(List.of("AdHandler.onAdError: 0|1001|ERROR_NO_FILL|No ad in this zone"), unity());
	}

	@Test
	public void adInformationReportsTheZone() throws Exception {
		UnityBridge bridge = bridge("rewarded", INTERSTITIAL);
		// Before cacheAd the state is still instantiated, so logEvent reports false.
		assertFalse(bridge.logEvent("level-up"));
		bridge.cacheAd();
		assertEquals(List.of(true, 30, 5, 30, "<VAST version=\"3.0\"><Ad id=\"rewarded\"/></VAST>", "VideoPartner|4.0.2"),
				onScriptThread(() -> List.of(bridge.logEvent("level-up"), bridge.getVideoLength(), bridge.getAdSkipTime(),
						bridge.getAdExposureTime(), bridge.getVastMarkup(), bridge.getVmaxAdPartner())));
		assertEquals("STATE_AD_READY", bridge.getAdState());
	}

	@Test
	public void onDestroyStopsPlayAndRefresh() {
		UnityBridge bridge = bridge("rewarded", INTERSTITIAL);
		bridge.setRefreshRate(10);
		bridge.cacheAd();
		bridge.showAd();
		bridge.onDestroy();
		// onDestroy clears every pending task on the view's handler, so neither the 10 s refresh
		// nor the video end fires within 60 s.
		wait(60);
		assertEquals(List.of("AdHandler.onAdReady: 0|STATE_AD_READY", "AdHandler.onAdMediaStart: 0"), unity());
		assertEquals("STATE_AD_DESTROYED", bridge.getAdState());
	}

	@Test
	public void videoViewIsReadBack() {
		UnityBridge bridge = bridge("rewarded", INTERSTITIAL);
		bridge.cacheAd();
		bridge.showAd();
		wait(30);
		assertEquals(List.of(true, 30000, 30000), List.of(bridge.isVideoComplete(), bridge.watchedMillis(), bridge.totalDurationMillis()));
		// The second cacheAd on the same bridge reloads the ad. Dismissing after 3 s then reports
		// 3000 ms watched out of 30000 ms, and not complete.
		bridge.cacheAd();
		bridge.showAd();
		wait(3);
		bridge.dismissAd();
		assertEquals(List.of(false, 3000, 30000), List.of(bridge.isVideoComplete(), bridge.watchedMillis(), bridge.totalDurationMillis()));
	}

	@Test
	public void nativeAdReachesUnityOpensAndCloses() {
		UnityBridge bridge = bridge("native", NATIVE);
		bridge.setNativeIconAdElement("imageMain");
		bridge.cacheAd();
		ViewGroup content = activity.findViewById(android.R.id.content);
		int children = content.getChildCount();
		bridge.onNativeIconClick();
		// onNativeIconClick is expected to add one child to the content view, the expanded view.
		// The later click removes it again.
		assertEquals(children + 1, content.getChildCount());
		bridge.onOrientationChangedToLandscape();
		bridge.onOrientationChangedToPortrait();
		UnityBridge.changePopUpOrientation();
		bridge.onConfigurationChanged();
		bridge.adView.performClick();
		assertEquals(children, content.getChildCount());
		assertEquals(List.of("AdHandler.onAdReady: 0|{\"imageIcon\":{\"imageurl\":\"https:\\/\\/ads.example\\/main.png\","
				+ "\"width\":1200,\"height\":627},\"requestCode\":0}", "AdHandler.onAdClick: 0"), unity());
		// The default configuration is portrait, so changePopUpOrientation and
		// onConfigurationChanged each log a portrait layout.
		assertEquals(List.of("expanded view opened", "expanded view laid out for landscape",
				"expanded view laid out for portrait", "expanded view laid out for portrait",
				"expanded view laid out for portrait", "expanded view closed"), logs("VmaxNativeIcon"));
	}

	@Test
	public void nativeElementTheAdLacksSendsAnEmptyImage() {
		for (String element : new String[] { "imageTile", "logo" }) {
			UnityBridge bridge = bridge("native", NATIVE);
			bridge.setNativeIconAdElement(element);
			bridge.cacheAd();
		}
		// For an element the ad lacks, Unity is expected to get an empty imageIcon object, not
		// some other image.
		String ready = "AdHandler.onAdReady: 0|{\"imageIcon\":{},\"requestCode\":0}";
		assertEquals(List.of(ready, ready), unity());
	}

	@Test
	public void nativeAdWithoutImagesSendsRenditionError() {
		bridge("native-text", NATIVE).cacheAd();
		// The native-text zone has no images, so attaching fails. The error is expected to carry
		// "onAttachFailed" as its description rather than the listed text.
		assertEquals(List.of("AdHandler.onAdError: 0|1010|ERROR_RENDITION_ERROR|onAttachFailed"), unity());
	}

	@Test
	public void nativeVideoPlaysOnRequestOrWhenReady() {
		UnityBridge bridge = bridge("native", NATIVE);
		bridge.cacheAd();
		assertFalse(unity().contains("AdHandler.onAdMediaStart: 0"));
		bridge.playVmaxNativeMediaView();
		UnityBridge autoPlay = bridge("native", NATIVE);
		autoPlay.setNativeMediaViewAutoPlayMode(true);
		autoPlay.cacheAd();
		// The first bridge starts only on request and the auto-play bridge starts on cacheAd, so
		// the two starts add up to 2.
		assertEquals(2, unity().stream().filter("AdHandler.onAdMediaStart: 0"::equals).count());
	}

	@Test
	public void targetingReachesTheSdk() {
		UnityBridge bridge = new UnityBridge("banner", 0);
		bridge.setCity("Pune");
		bridge.setEmail("player@example.com");
		bridge.setUserDidIAP(true);
		bridge.setUserDidIncent(false);
		bridge.setBlockAd(true);
		bridge.setShowAdsSessionCount(3);
		assertEquals(List.of("setUserCity: Pune", "setUserEmail: player@example.com", "setUserDidIAP: true",
				"setUserDidIncent: false", "setBlockAd: true", "setShowAdsSessionCount: 3"), logs("VmaxSdk"));
	}

	@Test
	public void ageBandsKeepTheirEdges() {
		UnityBridge bridge = new UnityBridge("banner", 0);
		for (String age : new String[] { "17", "18", "24", "25", "34", "35", "44", "45", "54", "55", "64", "70", "abc" })
			bridge.setAge(age);
		// Thirteen inputs give ten calls. Both edges of each band land in that band, while 17, 70
		// and "abc" produce no call.
		assertEquals(List.of("setUserAge: AGE_18to24", "setUserAge: AGE_18to24", "setUserAge: AGE_25to34",
				"setUserAge: AGE_25to34", "setUserAge: AGE_35to44", "setUserAge: AGE_35to44", "setUserAge: AGE_45to54",
				"setUserAge: AGE_45to54", "setUserAge: AGE_55to64", "setUserAge: AGE_55to64"), logs("VmaxSdk"));
	}

	@Test
	public void genderIsMaleOrFemale() {
		UnityBridge bridge = new UnityBridge("banner", 0);
		bridge.setGender("male");
		bridge.setGender("female");
		assertEquals(List.of("setUserGender: GENDER_MALE", "setUserGender: GENDER_FEMALE"), logs("VmaxSdk"));
	}

	@Test
	public void rewardReachesOnlyARegisteredListener() {
		UnityBridge bridge = bridge("rewarded", INTERSTITIAL);
		UnityBridge.initWithRewardedInterstitial("account-key");
		UnityBridge.registerVmaxAdRewardListener();
		bridge.cacheAd();
		bridge.showAd();
		wait(30);
		UnityBridge.unregisterVmaxAdRewardListener();
		bridge.cacheAd();
		bridge.showAd();
		wait(30);
		// Two full plays happen, but only the first, made while the listener is registered, should
		// reach Unity as a reward of 40.
		assertEquals(1, unity().stream().filter("AdHandler.onAdReward: 40"::equals).count());
	}

	@Test
	public void sdkVersionIsTheSdks() throws Exception {
		assertEquals(VmaxSdk.getSDKVersion(), onScriptThread(new UnityBridge("banner", 0)::getSDkVersion));
	}

	@Test
	public void advertisingIdReachesUnityWhenPlayServicesHasOne() {
		UnityBridge bridge = bridge("banner", 0);
		bridge.getIdThread();
		System.setProperty("gms.advertisingId", "38400000-8cf0-11bd-b23e-10b96e40000d");
		// The first call, with no id property set, is expected to send nothing; only the second
		// sends advId.
		bridge.getIdThread();
		assertEquals(List.of("AdHandler.advId: 38400000-8cf0-11bd-b23e-10b96e40000d"), unity());
	}

	@Test
	public void limitAdTrackingSendsNoId() {
		System.setProperty("gms.advertisingId", "38400000-8cf0-11bd-b23e-10b96e40000d");
		System.setProperty("gms.limitAdTracking", "true");
		bridge("banner", 0).getIdThread();
		// With limit-ad-tracking on, even a known id should not be sent.
		assertEquals(List.of(), unity());
	}

	@Test
	public void initializeMMSDKInitializesTheApplication() {
		new UnityBridge("banner", 0).initializeMMSDK();
		assertEquals(List.of("SDK initialized for " + activity.getApplication().getPackageName()), logs("MMSDK"));
	}
}

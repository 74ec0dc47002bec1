/*
 * Bridges a Unity game to an Android ad SDK: each instance wraps one VmaxAdView for one ad spot
 * and forwards Unity calls to it, and SDK events back to Unity as text messages. Every call that
 * touches the view or the SDK is moved to the UI thread; setters post and return at once, while
 * getters go through runOnUiThreadAndWait and return a field the UI task filled in. Events reach
 * Unity through UnityPlayer.UnitySendMessage addressed to the static callbackHandlerName, mostly
 * as pipe-separated strings that begin with the view's request code. The static activity, handler
 * name, reward listener and native icon are shared by all instances and by the static entry
 * points.
 */
package com.dorvero.unity.plugin.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.millennialmedia.MMException;
import com.millennialmedia.MMSDK;
import com.unity3d.player.UnityPlayer;
import com.dorvero.android.ads.api.NativeAd;
import com.dorvero.android.ads.api.VmaxAdPartner;
import com.dorvero.android.ads.api.VmaxAdReward;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.api.VmaxSdk;
import com.dorvero.android.ads.common.VmaxAdListener;
import com.dorvero.android.ads.exception.VmaxAdError;
import com.dorvero.android.ads.nativeHelper.Icon.VmaxNativeIcon;
import com.dorvero.android.ads.nativeads.NativeViewListener;
import com.dorvero.android.ads.vast.VmaxVastAd;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityBridge {
	/**
	 * Created asynchronously by the constructor's UI task, so it stays null until that task has
	 * run; most methods check for null and then silently do nothing.
	 */
	VmaxAdView adView;
	String adState;
	/**
	 * Static and refreshed from UnityPlayer.currentActivity by the constructor and the static
	 * init/listener methods; every instance uses it to reach the UI thread.
	 */
	static Activity activity;
	boolean isLimitAdTrackingEnabled;
	String mAdvertisingId;

	/**
	 * Name of the Unity object that receives UnitySendMessage calls; it is static, so one
	 * setCallbackHandlerName call redirects the events of every bridge and of the reward listener.
	 */
	static String callbackHandlerName;
	VmaxAdListener mAdListener;
	LinearLayout layout;
	FrameLayout frame;
	LayoutParams layoutParams;
	NativeAd nativeAd;
	boolean isVideoComplete;
	String zoneId;
	int mUxType;
	int seconds;
	/**
	 * Position codes form a 3x3 grid read row by row: 1-3 top, 4-6 middle, 7-9 bottom, each left,
	 * centre, right; setPosition maps them to Gravity flags.
	 */
	final int TOP_LEFT = 1;
	final int TOP_CENTER = 2;
	final int TOP_RIGHT = 3;
	final int CENTER_LEFT = 4;
	final int CENTER = 5;
	final int CENTER_RIGHT = 6;
	final int BOTTOM_LEFT = 7;
	final int BOTTOM_CENTER = 8;
	final int BOTTOM_RIGHT = 9;
	/**
	 * Tells setPosition whether adView is already in the activity's content; the first call adds
	 * it and later calls only replace its layout params.
	 */
	boolean viewAdded = false;
	boolean log_Enabled = true;
	/**
	 * When true, each forwarded event also shows a short Toast with the event's name.
	 */
	boolean toast_enabled = false;
	int position;
	/**
	 * Kept in a static field so unregisterVmaxAdRewardListener can hand the SDK the same listener
	 * object that registerVmaxAdRewardListener installed.
	 */
	static VmaxAdReward adReward;
	/**
	 * Cache written on the UI thread by getVastMarkup and read afterwards on the calling thread;
	 * if no VAST ad is present it keeps its previous value.
	 */
	String vastMarkup = null;
	String sdkversion = null;
	boolean isLogEventSuccess = false;
	/**
	 * Filled by the listener's onVideoView callback and later polled through watchedMillis(); it
	 * stays 0 until that callback has fired once.
	 */
	int watchedMillis = 0;
	int totalDurationMillis = 0;
	String partnerDetails ="";
	int videoLength = 0;
	int adSkipTime = 0;
	int adExposureTime = 0;
	protected String adViewState ="";
	/**
	 * Names which native image (imageIcon, imageMain, imageMedium, imageBanner or imageTile)
	 * onAdReady reports to Unity; any other value yields an empty image object.
	 */
	private String elementName = "imageIcon";
	/**
	 * Static, so the native icon built by the latest native onAdReady of any bridge is the one
	 * that orientation, click and configuration calls act on.
	 */
	static VmaxNativeIcon vmaxNativeIcon;

	/**
	 * Takes the current Unity activity and posts the view's creation to the UI thread, so adView
	 * is still null when the constructor returns. Tasks posted later from the same thread run
	 * after this one, because the main looper runs posts in order.
	 */
	public UnityBridge(String zoneId, int mUxType) {
		activity = UnityPlayer.currentActivity;
		this.zoneId = zoneId;
		this.mUxType = mUxType;
		if (log_Enabled) {
			Log.i("vmax", "Zone id " + zoneId);
			Log.i("vmax", "M Ux type " + mUxType);
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adView = new VmaxAdView(activity, zoneId, mUxType);

			}
		});

	}

	/**
	 * Blocks until the UI task has run; if adView is null, it returns whatever an earlier logEvent
	 * call left in isLogEventSuccess, initially false.
	 */
	public boolean logEvent(final String eventId) {
		Log.i("vmax", "unity bridge logEvent :"+eventId);
		runOnUiThreadAndWait(new Runnable() {
			@Override
			public void run() {
				if (adView != null) {
					isLogEventSuccess = adView.logEvent(eventId);
				}
			}
		});
		return isLogEventSuccess;
	}

	/**
	 * Same pattern as the other getters: the UI task copies the SDK value into videoLength and the
	 * caller reads that field after the wait, so a null adView returns the last value read,
	 * initially 0.
	 */
	public int getVideoLength() {
		Log.i("vmax", "unity bridge getVideoLength");
		runOnUiThreadAndWait(new Runnable() {
			@Override
			public void run() {
				if (adView != null) {
					videoLength = adView.getVideoLength();
					
				}
			}
		});
		return videoLength;
	}
	
	/**
	 * Returns adSkipTime as read on the UI thread; it stays at the previous value, initially 0,
	 * while adView is null.
	 */
	public int getAdSkipTime() {
		Log.i("vmax", "unity bridge getAdSkipTime");
		runOnUiThreadAndWait(new Runnable() {
			@Override
			public void run() {
				if (adView != null) {
					adSkipTime = adView.getAdSkipTime();
					
				}
			}
		});
		return adSkipTime;
	}
	/**
	 * Returns adExposureTime as read on the UI thread; it stays at the previous value, initially
	 * 0, while adView is null.
	 */
	public int getAdExposureTime() {
		Log.i("vmax", "unity bridge getAdExposureTime");
		runOnUiThreadAndWait(new Runnable() {
			@Override
			public void run() {
				if (adView != null) {
					adExposureTime = adView.getAdExposureTime();
					
				}
			}
		});
		return adExposureTime;
	}
	/**
	 * Affects only native ads that become ready after this call, because onAdReady reads
	 * elementName when it builds the icon.
	 */
	public void setNativeIconAdElement(String elementName) {
		Log.d("vmax", "SETTER:elementName "+elementName);
		this.elementName = elementName;
	}
	
	/**
	 * Like the setters below, this posts to the UI thread and returns before the SDK has applied
	 * the value.
	 */
	public void setAdSpotId(final String zoneId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adView != null) {
					adView.setAdSpotId(zoneId);
				}
			}
		});
	}

	public void setKeyword(final String t_keyword) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adView != null) {
					adView.setKeyword(t_keyword);
				}
			}
		});
	}

	public void setAdviewBackgroundColor(final String t_bgColor) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adView != null) {
					adView.setAdviewBackgroundColor(t_bgColor);
				}
			}
		});
	}

	public void setAdScale(final int adScale) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adView != null) {
					adView.setAdScale(adScale);
				}
			}
		});
	}

	public void setRequestCode(final int requestCode) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adView != null) {
					adView.setRequestCode(requestCode);
				}
			}
		});
	}

	/**
	 * mUxType is updated on the UI thread only when adView exists; setPosition reads it there to
	 * choose the banner height.
	 */
	public void setUxType(final int uxType) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adView != null) {
					mUxType = uxType;
					adView.setUxType(uxType);
				}
			}
		});
	}

	/**
	 * Converts density-independent pixels to device pixels with the system display metrics and
	 * rounds: 50 dp at density 2.0 gives 100 px, and 90 dp at 3.0 gives 270. Zero or negative
	 * input is returned truncated, with no scaling.
	 */
	private int convertDpToPixel(float dp) {
		if (dp <= 0)
			return (int) dp;
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
		return Math.round(px);
	}

	/**
	 * Treats the LARGE and XLARGE screen-size classes as tablets by comparing the masked size bits
	 * of screenLayout.
	 */
	private boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Sizes and places the ad view on the UI thread: UX type 0 gets 90 dp height on tablets and 50
	 * dp on phones, type 5 gets 250 dp, and others wrap their content. The first call attaches the
	 * view with addContentView; later calls only replace its layout params. The gravity chosen
	 * from position applies in both cases.
	 */
	public void setPosition(final int position) {
		this.position = position;
		if (log_Enabled)
			Log.i("vmax", "banner ad position is : " + position);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adView != null) {
					// A transparent background keeps any view area the ad does not fill from
					// hiding the game.
					adView.setBackgroundColor(Color.TRANSPARENT);
					if (!viewAdded) {
						try {
							Log.i("vmax", "mUxType : " + mUxType);
							if (mUxType == 0) {
								if (isTablet(activity))
									layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, convertDpToPixel(90));
								else
									layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, convertDpToPixel(50));
							} else if (mUxType == 5)
								layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, convertDpToPixel(250));
							else
								layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							// addContentView adds the view on top of the existing Unity content,
							// so FrameLayout gravity positions it within the screen.
							activity.addContentView(adView, layoutParams);
							viewAdded = true;

						} catch (Exception e) {
						}
					} else {
						try {
							if (mUxType == 0) {
								if (isTablet(activity))
									layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, convertDpToPixel(90));
								else
									layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, convertDpToPixel(50));
							} else if (mUxType == 5)
								layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, convertDpToPixel(250));
							else
								layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							adView.setLayoutParams(layoutParams);
						} catch (Exception e) {
						}
					}

					// Uses the method's parameter, not the field, so the gravity always matches
					// this call; unknown codes such as 0 or 10 fall back to bottom-centre.
					switch (position) {
						case TOP_LEFT:
							layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
							break;
						case TOP_CENTER:
							layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
							break;
						case TOP_RIGHT:
							layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
							break;
						case CENTER_LEFT:
							layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
							break;
						case CENTER:
							layoutParams.gravity = Gravity.CENTER;
							break;
						case CENTER_RIGHT:
							layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
							break;
						case BOTTOM_LEFT:
							layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
							break;
						case BOTTOM_CENTER:
							layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
							break;
						case BOTTOM_RIGHT:
							layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
							break;
						default:
							layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
							break;
					}

					// Needed after the gravity change, because the first branch passed these
					// params to addContentView before gravity was set.
					adView.setLayoutParams(layoutParams);

				}
			}
		});
	}

	/**
	 * A view hidden with GONE would show nothing, so it is made visible before the SDK's showAd.
	 */
	public void showAd() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adView != null) {
					Log.i("vmax", "showAd called");
					if (adView.getVisibility() == View.GONE) {
						adView.setVisibility(View.VISIBLE);
					}
					adView.showAd();
				}
			}
		});
	}

	public void cacheAd() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adView != null) {
					adView.cacheAd();
				}
			}
		});
	}

	/**
	 * Returns the VAST XML of the current ad, read on the UI thread; if adView or its VAST ad is
	 * null, the value of an earlier call is returned instead, initially null.
	 */
	public String getVastMarkup() {
		try {
			if (log_Enabled)
				Log.i("vmax", "OgetVastMarkup : ");
			runOnUiThreadAndWait(new Runnable() {
				@Override
				public void run() {
					if (adView != null) {
						VmaxVastAd vastAd = adView.getVastAd();
						if (vastAd != null) {
							vastMarkup = vastAd.getVastMarkup();
						}
					}
				}
			});
			return vastMarkup;
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * Looks up the Google advertising ID by reflection, so the plugin runs even without Play
	 * services on the classpath; any missing class, method or field ends in a silent catch.
	 * getAdvertisingIdInfo is a blocking call that Play services rejects on the main thread, so
	 * this must run on a worker thread.
	 */
	public void getIdThread() {
		try {
			Class<?> GooglePlayServicesUtil = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
			Method isGooglePlayServicesAvailableMethod = GooglePlayServicesUtil.getMethod("isGooglePlayServicesAvailable", Context.class);
			int isGooglePlayServicesAvailableMethodReturnValue = ((Number) isGooglePlayServicesAvailableMethod.invoke(null, activity)).intValue();
			Class<?> ConnectionResult = Class.forName("com.google.android.gms.common.ConnectionResult");
			int connectionResultSuccessReturnValue = ((Number) ConnectionResult.getField("SUCCESS").get(null)).intValue();
			if (log_Enabled)
			{
				Log.i("google", "connectionResultSuccessReturnValue:" + connectionResultSuccessReturnValue);
				Log.i("google", "isGooglePlayServicesAvailableMethodReturnValue:" + isGooglePlayServicesAvailableMethodReturnValue);
			}
			// Play services reports availability as an int status; it must equal
			// ConnectionResult.SUCCESS, also read by reflection, before the ID client is queried.
			if (isGooglePlayServicesAvailableMethodReturnValue == connectionResultSuccessReturnValue) {
				Class<?> AdvertisingIdClient = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
				Method getAdvertisingIdInfoMethod = AdvertisingIdClient.getMethod("getAdvertisingIdInfo", Context.class);
				Object adInfo = getAdvertisingIdInfoMethod.invoke(null, activity);
				Class<?> paramTypes[] = new Class[0];
				Method isLimitAdTrackingEnabledMethod = adInfo.getClass().getMethod("isLimitAdTrackingEnabled", paramTypes);
				isLimitAdTrackingEnabled = (Boolean) isLimitAdTrackingEnabledMethod.invoke(adInfo);
				if (log_Enabled)
					Log.i("google", 	"LAT is ====> "+isLimitAdTrackingEnabled);

				// The ID is read and sent to Unity only when the user has not limited ad tracking;
				// otherwise the stored ID is cleared and nothing is sent.
				if (!isLimitAdTrackingEnabled) {
					Method getIdMethod = adInfo.getClass().getMethod("getId", paramTypes);
					mAdvertisingId = (String) getIdMethod.invoke(adInfo);
					Log.i("google", "ADVID is ====> "+mAdvertisingId);
					if (mAdvertisingId != null) {
						UnityPlayer.UnitySendMessage(callbackHandlerName, "advId", mAdvertisingId);
						Log.v("Unity", "Device Advertisement Id: " + mAdvertisingId);
					}
				} else {
					mAdvertisingId = null;
					if (log_Enabled)
						Log.i("google", 	"Cant get ADVID");
				}
			} else {
				if (log_Enabled)
					Log.i("google",  "Cant get ADVID");
			}
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalAccessException e) {
		} catch (IllegalArgumentException e) {
		} catch (InvocationTargetException e) {
		} catch (NoSuchFieldException e) {
		} catch (Exception e) {

		}

	}

	/**
	 * Installs one listener that turns SDK events into Unity messages. Most events send
	 * "requestCode" or "requestCode|details" to callbackHandlerName and do nothing while no
	 * handler name is set. adView is dereferenced without a null check, so this relies on the
	 * constructor's task having run first.
	 */
	public void setAdListener() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adView.setAdListener(new VmaxAdListener() {

					@Override
					public void onAdReady(VmaxAdView adView) {

						if (callbackHandlerName != null) {
							if (toast_enabled) {
								Toast.makeText(activity, "onAdReady", Toast.LENGTH_SHORT).show();
							}
							// Native ads are not reported here; instead an icon view is built and
							// the report waits for onAttachSuccess. Other ad types report
							// "requestCode|adState" at once.
							if (UnityBridge.this.adView.getUxType() == VmaxAdView.UX_NATIVE) {
								nativeAd = UnityBridge.this.adView.getNativeAd();

								vmaxNativeIcon = new VmaxNativeIcon(UnityBridge.this.adView, nativeAd);
								vmaxNativeIcon.setImageElement(elementName);
								vmaxNativeIcon.setNativeViewListener(new NativeViewListener() {
									
									@Override
									public void onAttachSuccess(ViewGroup vmaxnativeLayout) {
										JSONObject readyJson = new JSONObject();
										JSONObject imageIcon = new JSONObject();
										try{
											if(elementName.equals("imageIcon") && nativeAd.getIcon() != null && nativeAd.getIcon().getUrl() != null && !nativeAd.getIcon().getUrl().equals("")) {
												imageIcon.put("imageurl", nativeAd.getIcon().getUrl());
												imageIcon.put("width", nativeAd.getIcon().getWidth());
												imageIcon.put("height", nativeAd.getIcon().getHeight());
											}else if(elementName.equals("imageMain") && nativeAd.getImageMain() != null && nativeAd.getImageMain().getUrl() != null && !nativeAd.getImageMain().getUrl().equals("")) {
												imageIcon.put("imageurl", nativeAd.getImageMain().getUrl());
												imageIcon.put("width", nativeAd.getImageMain().getWidth());
												imageIcon.put("height", nativeAd.getImageMain().getHeight());
											}else if(elementName.equals("imageMedium") && nativeAd.getImageMedium() != null && nativeAd.getImageMedium().getUrl() != null && !nativeAd.getImageMedium().getUrl().equals("")) {
												imageIcon.put("imageurl", nativeAd.getImageMedium().getUrl());
												imageIcon.put("width", nativeAd.getImageMedium().getWidth());
												imageIcon.put("height", nativeAd.getImageMedium().getHeight());
											}else if(elementName.equals("imageBanner") && nativeAd.getImageBanner() != null && nativeAd.getImageBanner().getUrl() != null && !nativeAd.getImageBanner().getUrl().equals("")) {
												imageIcon.put("imageurl", nativeAd.getImageBanner().getUrl());
												imageIcon.put("width", nativeAd.getImageBanner().getWidth());
												imageIcon.put("height", nativeAd.getImageBanner().getHeight());
											}else if(elementName.equals("imageTile") && nativeAd.getImageTile() != null && nativeAd.getImageTile().getUrl() != null && !nativeAd.getImageTile().getUrl().equals("")) {
												imageIcon.put("imageurl", nativeAd.getImageTile().getUrl());
												imageIcon.put("width", nativeAd.getImageTile().getWidth());
												imageIcon.put("height", nativeAd.getImageTile().getHeight());
											}
											readyJson.put("imageIcon", imageIcon);
											readyJson.put("requestCode", UnityBridge.this.adView.getRequestCode());
											UnityPlayer.UnitySendMessage(callbackHandlerName, "onAdReady", UnityBridge.this.adView.getRequestCode()
													+ "|" + readyJson.toString());
										}catch (JSONException e) {
											e.printStackTrace();
										}
									}
									
									@Override
									public void onAttachFailed(String errorMsg) {
										// Reports an attach failure through Unity's onAdError
										// channel, in the same
										// "requestCode|code|title|description" shape as SDK
										// errors, using the SDK's entry for code 1010.
										Log.e("vmax", "onAttachFailed : "+errorMsg);
										VmaxAdError error = VmaxAdError.getErrorList().get("1010");
										error.setErrorDescription("onAttachFailed");	
										error.setErrorCode("1010");
										error.setErrorTitle("ERROR_RENDITION_ERROR");
										UnityPlayer.UnitySendMessage(callbackHandlerName, "onAdError", UnityBridge.this.adView.getRequestCode() + "|" + error.getErrorCode() + "|"
												+ error.getErrorTitle() + "|" + error.getErrorDescription());
									}
								});
								// Triggers the attach that later calls onAttachSuccess or
								// onAttachFailed.
								vmaxNativeIcon.setUnityNativeAd();
							} else {
								Log.i("unity", "AdState : " + UnityBridge.this.adView.getAdState().toString());
								UnityPlayer.UnitySendMessage(callbackHandlerName, "onAdReady", String.valueOf(UnityBridge.this.adView.getRequestCode() + "|"
										+ UnityBridge.this.adView.getAdState()));
							}
						}
					}

					@Override
					public void onAdError(VmaxAdError error) {
						if (callbackHandlerName != null) {
							// Error payload example: request code 3 and error 1010 give
							// "3|1010|<title>|<description>".
							UnityPlayer.UnitySendMessage(callbackHandlerName, "onAdError", UnityBridge.this.adView.getRequestCode() + "|" + error.getErrorCode()
									+ "|" + error.getErrorTitle() + "|" + error.getErrorDescription());
							if (toast_enabled) {
								Toast.makeText(activity, "onAdError", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onAdRefresh() {
						super.onAdRefresh();
						if (callbackHandlerName != null) {
							UnityPlayer.UnitySendMessage(callbackHandlerName, "onAdRefresh", String.valueOf(UnityBridge.this.adView.getRequestCode()));
							if (toast_enabled) {
								Toast.makeText(activity, "onAdClose", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onAdMediaEnd(boolean isVideoCompleted, long reward) {
						if (callbackHandlerName != null) {
							UnityPlayer.UnitySendMessage(callbackHandlerName, "onAdMediaEnd", UnityBridge.this.adView.getRequestCode() + "|"
									+ String.valueOf(isVideoCompleted) + "|" + String.valueOf(reward));
							if (toast_enabled) {
								Toast.makeText(activity, "onAdMediaEnd", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onVideoView(boolean isVideoComplete, int watchedMillis, int totalDurationMillis) {
						UnityBridge.this.isVideoComplete = isVideoComplete;
						UnityBridge.this.watchedMillis = watchedMillis;
						UnityBridge.this.totalDurationMillis = totalDurationMillis;
					}

					@Override
					public void onAdClose() {
						if (callbackHandlerName != null) {
							UnityPlayer.UnitySendMessage(callbackHandlerName, "onAdClose", String.valueOf(UnityBridge.this.adView.getRequestCode()));
							if (toast_enabled) {
								Toast.makeText(activity, "onAdClose", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onAdView(int variant) {

						if (callbackHandlerName != null) {
							if (toast_enabled) {
								Toast.makeText(activity, "onAdView", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onAdClick() {
						if (callbackHandlerName != null) {
							if (toast_enabled) {
								Toast.makeText(activity, "onAdClick", Toast.LENGTH_SHORT).show();
							}
							// An expanded native icon popup is dismissed before Unity hears of the
							// click.
							if (vmaxNativeIcon != null) {
								vmaxNativeIcon.dismissExpandView();
							}
							UnityPlayer.UnitySendMessage(callbackHandlerName, "onAdClick", String.valueOf(UnityBridge.this.adView.getRequestCode()));
						}
					}

					@Override
					public void onAdMediaStart() {
						Log.i("vmax", "developer onAdMediaStart");
						if (callbackHandlerName != null) {
							if (toast_enabled) {
								Toast.makeText(activity, "onAdMediaStart", Toast.LENGTH_SHORT).show();
							}
							UnityPlayer.UnitySendMessage(callbackHandlerName, "onAdMediaStart", String.valueOf(UnityBridge.this.adView.getRequestCode()));

						}
					}

					@Override
					public void onAdMediaCollapse() {

						try {
							if (callbackHandlerName != null) {
								if (toast_enabled) {
									Toast.makeText(activity, "onAdMediaCollapse", Toast.LENGTH_SHORT).show();
								}
								UnityPlayer.UnitySendMessage(callbackHandlerName, "onAdMediaCollapse", String.valueOf(UnityBridge.this.adView.getRequestCode()));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onAdMediaExpand() {
						try {
							if (callbackHandlerName != null) {
								if (toast_enabled) {
									Toast.makeText(activity, "onAdMediaExpand", Toast.LENGTH_SHORT).show();
								}
								UnityPlayer.UnitySendMessage(callbackHandlerName, "onAdMediaExpand", String.valueOf(UnityBridge.this.adView.getRequestCode()));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onAdSkippable() {
						try {
							if (callbackHandlerName != null) {
								if (toast_enabled) {
									Toast.makeText(activity, "onAdSkippable", Toast.LENGTH_SHORT).show();
								}
								UnityPlayer.UnitySendMessage(callbackHandlerName, "onAdSkippable", String.valueOf(UnityBridge.this.adView.getRequestCode()));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				});

			}
		});

	}

	/**
	 * Reads the SDK version string on the UI thread and returns it after the wait.
	 */
	public String getSDkVersion() {
		Log.i("vmax", "unity bridge getSDkVersion");
		runOnUiThreadAndWait(new Runnable() {
			@Override
			public void run() {
				sdkversion = VmaxSdk.getSDKVersion();
			}
		});
		
		return sdkversion;
	}

	/**
	 * Returns the flag stored by the last onVideoView callback; false until one has fired.
	 */
	public boolean isVideoComplete() {
		Log.i("vmax", "unity bridge isVideoComplete");
		return isVideoComplete;
	}

	public int watchedMillis() {
		Log.i("vmax", "unity bridge watchedMillis");
		return watchedMillis;
	}

	public int totalDurationMillis() {
		Log.i("vmax", "unity bridge totalDurationMillis");
		return totalDurationMillis;
	}

	/**
	 * Static entry point that may run before any bridge exists, so it takes the activity from
	 * UnityPlayer itself before posting the SDK setup.
	 */
	public static void initWithRewardedInterstitial(final String accountKey) {
		Log.i("unity", "initWithRewardedInterstitial called");
		activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VmaxSdk.getInstance().initWithRewardedInterstitial(activity, accountKey);
			}
		});

	}

	/**
	 * The listener sends each reward amount to Unity's onAdReward as plain text, using whatever
	 * handler name is set at the time of the reward.
	 */
	public static void registerVmaxAdRewardListener() {
		activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adReward = new VmaxAdReward() {
					@Override
					public void onAdReward(long reward) {
						UnityPlayer.UnitySendMessage(callbackHandlerName, "onAdReward", String.valueOf(reward));
					}
				};
				VmaxSdk.getInstance().registerVmaxAdRewardListener(adReward);
			}
		});
	}

	public static void unregisterVmaxAdRewardListener() {
		activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VmaxSdk.getInstance().unregisterVmaxAdRewardListener(adReward);
			}
		});
	}

	/**
	 * Dereferences adView directly, so it relies on the constructor's task having created the view
	 * first; the same holds for setTestDevices, setLanguageOfArticle, onDestroy and setCustomData.
	 */
	public void setRefreshRate(final int refreshRate) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adView.setRefreshRate(refreshRate);
			}
		});
	}

	/**
	 * Parses the age on the UI thread and sets the matching SDK age band: "30" gives AGE_25to34.
	 * Ages below 18, above 64, or text that is not a number leave the SDK unchanged, since the
	 * parse exception is caught.
	 */
	public void setAge(final String age) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Integer userAge = Integer.valueOf(age);
					// Stands apart from the else-if chain below; for 18 to 24 every test in that
					// chain is false, so only this band is set.
					if (userAge <= 24 && userAge >= 18)
						VmaxSdk.getInstance().setUserAge(VmaxSdk.UserAge.AGE_18to24);
					if (userAge <= 34 && userAge >= 25)
						VmaxSdk.getInstance().setUserAge(VmaxSdk.UserAge.AGE_25to34);
					else if (userAge <= 44 && userAge >= 35)
						VmaxSdk.getInstance().setUserAge(VmaxSdk.UserAge.AGE_35to44);
					else if (userAge <= 54 && userAge >= 45)
						VmaxSdk.getInstance().setUserAge(VmaxSdk.UserAge.AGE_45to54);
					else if (userAge <= 64 && userAge >= 55)
						VmaxSdk.getInstance().setUserAge(VmaxSdk.UserAge.AGE_55to64);
				} catch (Exception e) {
				}
			}
		});
	}

	public void setCity(final String city) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VmaxSdk.getInstance().setUserCity(city);
			}
		});
	}

	public void setEmail(final String email) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VmaxSdk.getInstance().setUserEmail(email);
			}
		});
	}

	/**
	 * The substring test is case-sensitive, and any text without "mal", such as an empty string,
	 * sets female.
	 */
	public void setGender(final String gender) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// "female" also contains "mal", so it has to be excluded explicitly
				if (gender.contains("mal") && !gender.contains("femal"))
					VmaxSdk.getInstance().setUserGender(VmaxSdk.Gender.GENDER_MALE);
				else
					VmaxSdk.getInstance().setUserGender(VmaxSdk.Gender.GENDER_FEMALE);
			}
		});
	}

	public void setTestDevices(final int testMode, final String testDeviceAvdId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adView.setTestDevices(testMode, testDeviceAvdId);
			}
		});
	}

	/**
	 * Affects all bridges, because the field is static.
	 */
	public void setCallbackHandlerName(String pCallbackHandlerName) {
		callbackHandlerName = pCallbackHandlerName;
	}

	public void setBlockAd(final boolean isBlocking) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VmaxSdk.getInstance().setBlockAd(isBlocking, activity);
			}
		});
	}

	public void setShowAdsSessionCount(final int showAdsAfterSession) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VmaxSdk.getInstance().setShowAdsSessionCount(showAdsAfterSession, activity);
			}
		});
	}

	public void setLanguageOfArticle(final String loa) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adView.setLanguageOfArticle(loa);
			}
		});
	}

	public void setUserDidIAP(final boolean userDidIAP) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VmaxSdk.getInstance().setUserDidIAP(userDidIAP);
			}
		});
	}

	public void setUserDidIncent(final boolean userDidIncent) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				VmaxSdk.getInstance().setUserDidIncent(userDidIncent);
			}
		});
	}

	/**
	 * Static, so it acts on the native icon shared by all bridges, if any native ad has become
	 * ready.
	 */
	public static void changePopUpOrientation() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (vmaxNativeIcon != null) {
					Log.i("vmax", "changePopUpOrientation called of UnityBridge");
					vmaxNativeIcon.onConfigurationChanged();
				}
			}
		});
	}

	/**
	 * Forwards only when this bridge holds a native ad and a shared native icon exists.
	 */
	public void onOrientationChangedToLandscape() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adView != null && adView.getUxType() == VmaxAdView.UX_NATIVE) {
					if (vmaxNativeIcon != null) {
						vmaxNativeIcon.onOrientationChangedToLandscape();
					}
				}
			}
		});
	}

	public void onOrientationChangedToPortrait() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adView != null && adView.getUxType() == VmaxAdView.UX_NATIVE) {
					if (vmaxNativeIcon != null) {
						vmaxNativeIcon.onOrientationChangedToPortrait();
					}
				}
			}
		});
	}

	/**
	 * Opens the native icon ad built in onAdReady; nothing happens before one exists.
	 */
	public void onNativeIconClick() {
		if (log_Enabled)
			Log.i("unity", 	"onNativeIconClick for Icon Ad");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (vmaxNativeIcon != null) {
					Log.i("unity", 	"onNativeIconClick for Icon Ad initiate showUnityNativeIconAd");
					vmaxNativeIcon.showUnityNativeIconAd();
				}
			}
		});
	}

	/**
	 * Relays the orientation text to Unity's setOrientation handler, and sends nothing while no
	 * handler name is set.
	 */
	public static void setOrientation(String orientation) {
		Log.i("vmax", "setOrientation called of UnityBridge: " + orientation);

		try {
			if (callbackHandlerName != null) {
				UnityPlayer.UnitySendMessage(callbackHandlerName, "setOrientation", orientation);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Posts the view's destroy call; other calls on this bridge afterwards still reach the same
	 * adView object.
	 */
	protected void onDestroy() {
		if (log_Enabled)
			Log.i("unity", "onDestroy called");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adView.onDestroy();
			}
		});

	}

	public void onConfigurationChanged() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.e("vmax", "OnconfigChange");
				if (vmaxNativeIcon != null) {
					vmaxNativeIcon.onConfigurationChanged();
				}
			}
		});
	}

	/**
	 * Flattens a JSON object into a string map for the SDK: {"a":"x","b":2} becomes a=x, b=2,
	 * since getString turns non-string values into their text. Invalid JSON is printed and no
	 * custom data is set.
	 */
	public void setCustomData(final String jsonString) {
		Log.i("unity", "setCustomData: "+jsonString);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					HashMap<String, String> customData = new HashMap<String, String>();
					for (Iterator<String> iter = jsonObject.keys(); iter.hasNext();) {
						String key = iter.next();
						String value = jsonObject.getString(key);
						customData.put(key, value);
						Log.i("unity", 	"Key: " +key);
						Log.i("unity", 	"Value: " +value);
					}
					adView.setCustomData(customData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Only interstitial and in-stream video views can be dismissed this way; other UX types are
	 * ignored.
	 */
	public void dismissAd(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adView != null && (adView.getUxType() == VmaxAdView.UX_INTERSTITIAL
						|| adView.getUxType() == VmaxAdView.UX_INSTREAM_VIDEO)) {
					adView.dismissAd();
				}
			}
		});
	}
	
	/**
	 * Returns "partnerName|partnerSdkVersion" read on the UI thread, or the previous value,
	 * initially empty, when no partner is known.
	 */
	public String getVmaxAdPartner() {
		try {
			runOnUiThreadAndWait(new Runnable() {
				@Override
				public void run() {
					if (adView != null) {
						VmaxAdPartner adPartner = adView.getVmaxAdPartner();
						if (adPartner != null) {
							partnerDetails = adPartner.getPartnerName() + "|" + adPartner.getPartnerSDKVersion();
						}
					}
				}
			});
		} catch (Exception e) {
		}

		return partnerDetails;
	}
	
	/**
	 * Posts a UI task that caches the state, then does not wait for it: when adView exists, the
	 * state is read directly on the calling thread, and only a null view falls back to the cached
	 * adViewState.
	 */
	public String getAdState() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(adView != null) {
					adViewState = UnityBridge.this.adView.getAdState().toString();
				}
			}
		});
		 return (adView != null) ?  UnityBridge.this.adView.getAdState().toString() : UnityBridge.this.adViewState;
	}
	
	/** For the getters: waits for the task, so they return what it read on the UI thread. */
	private static void runOnUiThreadAndWait(Runnable task) {
		// Wrapping the task in a FutureTask lets the caller block on get() until the UI thread has
		// run it; when already on the UI thread, runOnUiThread runs it at once and get() returns
		// immediately.
		FutureTask<Void> future = new FutureTask<Void>(task, null);
		activity.runOnUiThread(future);
		try {
			// A failure in the task or an interrupt is printed, and the getter then returns its
			// field's previous value.
			future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies only when this bridge holds a native ad; other UX types are ignored.
	 */
	public void setNativeMediaViewAutoPlayMode(final boolean flag) {
		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (adView != null && adView.getUxType() == VmaxAdView.UX_NATIVE) {
						adView.setNativeMediaViewAutoPlayMode(flag);
					}
				}
			});
		} catch (Exception e) {
		}
	}
	
	/**
	 * Starts the native media view only for native ads; other UX types are ignored.
	 */
	public void playVmaxNativeMediaView() {
		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (adView != null && adView.getUxType() == VmaxAdView.UX_NATIVE) {
						adView.playVmaxNativeMediaView();
					}
				}
			});
		} catch (Exception e) {
		}
	}
	
	/**
	 * Initializes MMSDK with the application context on the UI thread; an MMException is printed
	 * and not passed on.
	 */
	public void initializeMMSDK() {
		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						MMSDK.initialize(activity.getApplication());
					} catch (MMException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
		}
	}
}

// Stand-in for the ad SDK's native icon helper, an ad service that is not rebuilt. The images are
// solid colour placeholders of the images' sizes: nothing is downloaded.
package com.dorvero.android.ads.nativeHelper.Icon;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvero.android.ads.api.NativeAd;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.nativeads.NativeViewListener;

public class VmaxNativeIcon {
	private static final String TAG = "VmaxNativeIcon";
	private static final String[] ELEMENTS = { "imageIcon", "imageMain", "imageMedium", "imageBanner", "imageTile" };
	private final VmaxAdView adView;
	private final NativeAd nativeAd;
	private String imageElement = "imageIcon";
	private NativeViewListener listener;
	private FrameLayout expandView;

	public VmaxNativeIcon(VmaxAdView adView, NativeAd nativeAd) {
		this.adView = adView;
		this.nativeAd = nativeAd;
	}

	public void setImageElement(String imageElement) {
		this.imageElement = imageElement;
	}

	public void setNativeViewListener(NativeViewListener listener) {
		this.listener = listener;
	}

	/** Puts the chosen image, else the first that the ad has, into the ad view, which then counts as shown. */
	public void setUnityNativeAd() {
		NativeAd.Image image = image(imageElement);
		for (int i = 0; image == null && i < ELEMENTS.length; i++)
			image = image(ELEMENTS[i]);
		if (image == null) {
			listener.onAttachFailed("The native ad has no image");
			return;
		}
		LinearLayout layout = new LinearLayout(adView.getContext());
		layout.addView(placeholder(Color.rgb(0x33, 0x99, 0xCC)), new LayoutParams(image.getWidth(), image.getHeight()));
		adView.removeAllViews();
		adView.addView(layout);
		adView.showAd();
		listener.onAttachSuccess(layout);
	}

	public void showUnityNativeIconAd() {
		if (expandView != null)
			return;
		expandView = new FrameLayout(adView.getContext());
		expandView.setBackgroundColor(Color.DKGRAY);
		expandView.addView(placeholder(Color.rgb(0xFF, 0xA0, 0x00)), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		((Activity) adView.getContext()).addContentView(expandView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		Log.i(TAG, "expanded view opened");
	}

	public void dismissExpandView() {
		if (expandView == null)
			return;
		((ViewGroup) expandView.getParent()).removeView(expandView);
		expandView = null;
		Log.i(TAG, "expanded view closed");
	}

	public void onConfigurationChanged() {
		if (adView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			onOrientationChangedToLandscape();
		else
			onOrientationChangedToPortrait();
	}

	public void onOrientationChangedToLandscape() {
		layOut("landscape", LayoutParams.MATCH_PARENT);
	}

	public void onOrientationChangedToPortrait() {
		layOut("portrait", LayoutParams.WRAP_CONTENT);
	}

	/** Lays the open expanded view out again: in landscape its image fills the height. */
	private void layOut(String orientation, int imageHeight) {
		if (expandView == null)
			return;
		expandView.getChildAt(0).getLayoutParams().height = imageHeight;
		expandView.requestLayout();
		Log.i(TAG, "expanded view laid out for " + orientation);
	}

	private ImageView placeholder(int color) {
		ImageView imageView = new ImageView(adView.getContext());
		imageView.setBackgroundColor(color);
		return imageView;
	}

	private NativeAd.Image image(String element) {
		switch (element) {
		case "imageIcon":
			return nativeAd.getIcon();
		case "imageMain":
			return nativeAd.getImageMain();
		case "imageMedium":
			return nativeAd.getImageMedium();
		case "imageBanner":
			return nativeAd.getImageBanner();
		case "imageTile":
			return nativeAd.getImageTile();
		default:
			return null;
		}
	}
}

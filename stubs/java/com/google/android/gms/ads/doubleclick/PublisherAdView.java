// Stand-in for the ad SDK's banner view: once loaded it shows a plain grey placeholder.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends TextView {

	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSizes(AdSize... sizes) {
	}

	/**
	 * Fills in at once here, whereas the SDK fetches ads asynchronously.
	 */
	public void loadAd(PublisherAdRequest request) {
		setText("Ad");
		setBackgroundColor(0xFFDDDDDD);
		setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}

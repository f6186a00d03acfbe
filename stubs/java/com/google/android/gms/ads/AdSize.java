// Stand-in for the ad SDK's AdSize: the banner size that the app asks for.
package com.google.android.gms.ads;

public class AdSize {
	/**
	 * Carries no width or height, unlike the SDK's smart banner.
	 */
	public static final AdSize SMART_BANNER = new AdSize();
}

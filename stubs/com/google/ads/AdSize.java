/*
 * Stand-in for the ad service's banner sizes; see AdView.
 */
package com.google.ads;

public class AdSize {
	/**
	 * Carries no size here, unlike the library's 320 by 50 banner.
	 */
	public static final AdSize BANNER = new AdSize();
}

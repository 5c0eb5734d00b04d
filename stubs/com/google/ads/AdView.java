/*
 * Stand-in for the ad service's banner view, so that the game builds and runs without the ad
 * service. It takes the place in the layout that a banner would and shows no ad.
 */
package com.google.ads;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {

	/**
	 * Ignores the size and ad unit id.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/**
	 * Asks for no ad: the stand-in has no service to ask.
	 */
	public void loadAd(AdRequest request) {
	}
}

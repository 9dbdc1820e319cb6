// Stand-in for Google Mobile Ads' AdListener: the callback an AdView would call once an ad loads.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}
}

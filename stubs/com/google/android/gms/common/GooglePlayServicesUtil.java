// Stand-in for Google Play services' availability check: it answers SUCCESS, so the app's ad code
// runs against the stand-in AdView, which serves no ad.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}

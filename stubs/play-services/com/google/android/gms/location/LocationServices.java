// Plain stand-in for the Google Play services class LocationServices (a device service), so the app
// runs under Robolectric.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

	public static final Api API = new Api("LocationServices.API");

	private LocationServices() {
	}
}

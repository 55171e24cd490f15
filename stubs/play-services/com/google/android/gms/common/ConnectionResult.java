// Plain stand-in for the Google Play services class ConnectionResult (a device service), so the app
// runs under Robolectric.
package com.google.android.gms.common;

public final class ConnectionResult {

	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}
}

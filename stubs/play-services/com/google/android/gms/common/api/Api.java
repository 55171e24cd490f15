// Plain stand-in for the Google Play services class Api (a device service), so the app runs under
// Robolectric. It only names a service that a GoogleApiClient is asked to use.
package com.google.android.gms.common.api;

public final class Api {

	private final String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}

// Plain stand-in for the Google Play services ads class AdRequest, so the app runs under Robolectric.
// It carries nothing: no ads are served.
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public Builder() {
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}

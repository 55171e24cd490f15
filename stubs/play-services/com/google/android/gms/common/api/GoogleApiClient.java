// Plain stand-in for the Google Play services class GoogleApiClient (a device service), so the app
// runs under Robolectric. It connects to nothing.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

	private GoogleApiClient() {
	}

	public static final class Builder {

		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient();
		}
	}
}

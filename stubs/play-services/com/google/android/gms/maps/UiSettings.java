// Plain stand-in for the Google Play services maps class UiSettings (the maps renderer), so the app
// runs under Robolectric. There are no map controls: the settings are only kept.
package com.google.android.gms.maps;

public class UiSettings {

	boolean zoomGesturesEnabled;
	boolean compassEnabled;
	boolean myLocationButtonEnabled;
	boolean mapToolbarEnabled;

	UiSettings() {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setMapToolbarEnabled(boolean enabled) {
		mapToolbarEnabled = enabled;
	}
}

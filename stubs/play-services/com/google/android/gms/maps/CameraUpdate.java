// Plain stand-in for the Google Play services maps class CameraUpdate (the maps renderer), so the app
// runs under Robolectric. It holds where the camera is asked to look.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	public final LatLng target;
	public final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}

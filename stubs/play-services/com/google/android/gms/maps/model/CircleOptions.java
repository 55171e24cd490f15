// Plain stand-in for the Google Play services maps class CircleOptions (the maps renderer), so the app
// runs under Robolectric. It collects where a new circle is and how it looks.
package com.google.android.gms.maps.model;

public final class CircleOptions {

	LatLng center;
	double radius;
	int fillColor;

	public CircleOptions() {
	}

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}
}

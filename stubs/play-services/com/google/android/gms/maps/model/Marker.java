// Plain stand-in for the Google Play services maps class Marker (the maps renderer), so the app runs
// under Robolectric. A marker is an entry in its map's list of markers; remove() takes it out.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final List<Marker> shownOn;
	private final LatLng position;
	private final String title;

	/** Made by the stand-in GoogleMap, which keeps the marker in shownOn. */
	public Marker(List<Marker> shownOn, MarkerOptions options) {
		this.shownOn = shownOn;
		this.position = options.position;
		this.title = options.title;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public void remove() {
		shownOn.remove(this);
	}
}

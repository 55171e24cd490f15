// Plain stand-in for the Google Play services maps class Polyline (the maps renderer), so the app runs
// under Robolectric. A line is an entry in its map's list of polylines.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

	private final List<Polyline> shownOn;
	private int color;
	private float zIndex;

	/** Made by the stand-in GoogleMap, which keeps the line in shownOn. */
	public Polyline(List<Polyline> shownOn, PolylineOptions options) {
		this.shownOn = shownOn;
		this.color = options.color;
		this.zIndex = options.zIndex;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setZIndex(float zIndex) {
		this.zIndex = zIndex;
	}

	public void remove() {
		shownOn.remove(this);
	}
}

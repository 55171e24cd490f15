// Plain stand-in for the Google Play services maps class Circle (the maps renderer), so the app runs
// under Robolectric. A circle is an entry in its map's list of circles; remove() takes it out.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {

	private final List<Circle> shownOn;

	/** Made by the stand-in GoogleMap, which keeps the circle in shownOn. */
	public Circle(List<Circle> shownOn, CircleOptions options) {
		this.shownOn = shownOn;
	}

	public void remove() {
		shownOn.remove(this);
	}
}

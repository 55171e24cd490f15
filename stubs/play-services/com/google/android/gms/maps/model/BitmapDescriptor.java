// Plain stand-in for the Google Play services maps class BitmapDescriptor (the maps renderer), so the
// app runs under Robolectric. It only holds the picture a marker was given.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}

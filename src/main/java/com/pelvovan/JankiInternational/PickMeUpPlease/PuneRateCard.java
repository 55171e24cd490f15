package com.pelvovan.JankiInternational.PickMeUpPlease;

import android.app.Activity;
import android.os.Bundle;

/**
 * The rate card for shared cabs in Pune, opened from the cab fare dialog of mapScreen.
 */
public class PuneRateCard extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.puneratecard);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.animation3, R.anim.animation4);
	}
}

package com.pelvovan.JankiInternational.PickMeUpPleaseGovt;

import android.app.Activity;
import android.os.Bundle;

/**
 * The terms and conditions, opened from the terms link of LoginRegister.
 */
public class TandC extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tandc);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.animation3, R.anim.animation4);
	}
}

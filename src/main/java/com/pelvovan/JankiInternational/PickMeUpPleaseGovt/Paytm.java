package com.pelvovan.JankiInternational.PickMeUpPleaseGovt;

import android.app.Activity;
import android.os.Bundle;

/**
 * Placeholder payment screen, opened from the Paytm button of LoginRegister.
 * No payment is made or checked here.
 */
public class Paytm extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paytm);
	}
}

package com.pelvovan.JankiInternational.PickMeUpPlease;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device ids of both SIM slots, read from the TelephonyManager.
 * From SDK 23 on each slot is asked for its own id; before that only the first slot is known.
 */
public final class TelephonyInfo {

	private String imsiSIM1;
	private String imsiSIM2;

	private TelephonyInfo() {
	}

	public static TelephonyInfo getInstance(Context context) {
		TelephonyInfo telephonyInfo = new TelephonyInfo();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			telephonyInfo.imsiSIM1 = tm.getDeviceId(0);
			telephonyInfo.imsiSIM2 = tm.getDeviceId(1);
		} else {
			telephonyInfo.imsiSIM1 = tm.getDeviceId();
			telephonyInfo.imsiSIM2 = null;
		}
		return telephonyInfo;
	}

	public String getImsiSIM1() {
		return imsiSIM1;
	}

	public String getImsiSIM2() {
		return imsiSIM2;
	}
}

/*
 * Handles the confirming click of an end-trip dialog. It shows pdStop on the screen reached
 * through the stored StopTripListener, closes the dialog, hides STP, switches the trip flags from
 * started to ended and then launches AsyncCallerStartEndTrip.
 */
package com.pelvovan.JankiInternational.PickMeUpPlease;

import android.content.DialogInterface;
import android.view.View;

class EndTripConfirmListener implements DialogInterface.OnClickListener {
    final StopTripListener stopTripListener;

    EndTripConfirmListener(StopTripListener stopTripListener) {
        this.stopTripListener = stopTripListener;
    }

    public void onClick(DialogInterface dialog, int id) {
        stopTripListener.screen.pdStop.show();
        dialog.cancel();
        stopTripListener.screen.STP.setVisibility(View.GONE);
        stopTripListener.screen.starttripflag = 0;
        stopTripListener.screen.endtripflag = 1;
        stopTripListener.screen.new AsyncCallerStartEndTrip().execute();
    }
}

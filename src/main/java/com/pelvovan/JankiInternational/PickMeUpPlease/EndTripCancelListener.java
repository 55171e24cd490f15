/*
 * Cancels the dialog it is attached to when clicked and changes no trip state, unlike
 * EndTripConfirmListener, which takes the same StopTripListener holder.
 */
package com.pelvovan.JankiInternational.PickMeUpPlease;

import android.content.DialogInterface;

class EndTripCancelListener implements DialogInterface.OnClickListener {
    final StopTripListener stopTripListener;

    EndTripCancelListener(StopTripListener stopTripListener) {
        this.stopTripListener = stopTripListener;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}

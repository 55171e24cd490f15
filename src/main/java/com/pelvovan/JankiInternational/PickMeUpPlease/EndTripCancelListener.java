package com.pelvovan.JankiInternational.PickMeUpPlease;

import android.content.DialogInterface;

class EndTripCancelListener implements DialogInterface.OnClickListener {
    final StopTripListener outer;

    EndTripCancelListener(StopTripListener outer) {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}

package com.pelvovan.JankiInternational.PickMeUpPlease;

import android.content.DialogInterface;

class EndTripCancelListener implements DialogInterface.OnClickListener {
    final mapScreen$7 outer;

    EndTripCancelListener(mapScreen$7 outer) {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}

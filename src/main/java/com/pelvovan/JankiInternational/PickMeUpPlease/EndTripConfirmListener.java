package com.pelvovan.JankiInternational.PickMeUpPlease;

import android.content.DialogInterface;
import android.view.View;

class EndTripConfirmListener implements DialogInterface.OnClickListener {
    final StopTripListener outer;

    EndTripConfirmListener(StopTripListener outer) {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int id) {
        this.outer.screen.pdStop.show();
        dialog.cancel();
        this.outer.screen.STP.setVisibility(View.GONE);
        this.outer.screen.starttripflag = 0;
        this.outer.screen.endtripflag = 1;
        this.outer.screen.new AsyncCallerStartEndTrip().execute();
    }
}

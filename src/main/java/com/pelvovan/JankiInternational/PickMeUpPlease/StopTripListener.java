/*
 * Click handler for the stop-trip button that asks for confirmation. The Yes and No answers go to
 * EndTripConfirmListener and EndTripCancelListener, which receive this listener.
 */
package com.pelvovan.JankiInternational.PickMeUpPlease;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;

// The stop-trip button's listener: asks before the trip is stopped.
class StopTripListener implements View.OnClickListener {
    final mapScreen screen;

    StopTripListener(mapScreen screen) {
        this.screen = screen;
    }

    public void onClick(View v) {
        // A fresh non-cancelable progress dialog is stored on the screen's pdStop before asking;
        // it is not shown here.
        screen.pdStop = new ProgressDialog(screen);
        screen.pdStop.setMessage("\tLoading...");
        screen.pdStop.setCancelable(false);
        screen.pdStop.setCanceledOnTouchOutside(false);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(screen);
        alertDialogBuilder.setMessage("Are you sure, you want to stop the trip?")
        .setCancelable(false)
        .setPositiveButton("Yes", new EndTripConfirmListener(this));
        alertDialogBuilder.setNegativeButton("No", new EndTripCancelListener(this));
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
}

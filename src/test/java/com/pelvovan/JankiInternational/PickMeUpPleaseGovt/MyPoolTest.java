/*
 * Drives the Govt app's OFFER A RIDE screen (MyPool) as user 3, who has a registered vehicle,
 * while other users act by posting straight to the server scripts. Each test checks both what the
 * screen shows and what the server answers, so the two must agree. Trips are numbered from 1 in
 * the order they are offered within a test, which is why later steps hard-code trip "1" or "2".
 */
package com.pelvovan.JankiInternational.PickMeUpPleaseGovt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.pelvovan.JankiInternational.PickMeUpPlease.RideNowBase;

import org.junit.Test;

public class MyPoolTest extends RideNowBase {
    /**
     * Returns the server's status reply for user n's request. The assertions read its
     * requestApproved field, expecting "1" after ACCEPT, "2" after REJECT and "0" for a request
     * left unanswered.
     */
    String reqstatus(int n) {
        return script("reqstatus.php", "UserId=" + n);
    }

    @Test
    public void offerARide() {
        MyPool pool = pool(options(3, true));
        assertShows(pool, "You are not offering a ride now");
        // The offer needs a location fix; without it the screen refuses with a location toast, as
        // the next test shows.
        at(18.5590, 73.7868);
        offer(pool, "Hinjewadi Phase 2", "3");
        assertShows(pool, "You are offering a ride to Hinjewadi Phase 2 (Trip ID 1)", "Seats offered: 3", "No requests yet");

        // User 2 asks for 2 of the 3 seats on trip 1; ACCEPT on row 0 of the request list answers
        // that request.
        requested(2, "1", 2);
        press(pool.MPRequests, "ACCEPT", 0);
        toast("Request accepted");
        // The row changes only after the server replies, so it is waited for rather than read at
        // once.
        waitUntil("accepted", () -> screenText(pool.MPRequests).contains("Rahul Verma (Male)\n2 seat(s) - Accepted"));
        assertShows(pool, "Seats offered: 3, accepted: 2");
        assertTrue(reqstatus(2).contains("\"requestApproved\":\"1\""));

        // Moving the owner's phone must reach the server: trackCar.php for trip 1 is polled until
        // its latitude reads 18.57.
        at(18.5700, 73.7700);
        waitUntil("car moved", () -> script("trackCar.php", "TripId=1").contains("\"lastLat\":\"18.57\""));
        // A fresh MyPool must rebuild the ongoing offer and its accepted request from the server
        // alone.
        MyPool again = pool(options(3, true));
        assertShows(again, "You are offering a ride to Hinjewadi Phase 2 (Trip ID 1)");
        waitUntil("requests", () -> screenText(again.MPRequests).contains("2 seat(s) - Accepted"));

        // Stopping takes effect only after the confirmation; then the empty form is back and
        // trackCar.php returns an empty array for trip 1.
        click(again, R.id.MPStop);
        press(alert("Are you sure, you want to stop offering the ride?"), AlertDialog.BUTTON_POSITIVE);
        toast("You have stopped offering the ride");
        assertShows(again, "You are not offering a ride now", "Destination");
        assertEquals("[]", script("trackCar.php", "TripId=1"));
    }

    @Test
    public void offersTheServerRefusesAndRequestsThatNoLongerFit() {
        MyPool pool = pool(options(3, true));
        // The checks come in this order: blank fields, then zero seats, then a missing location
        // fix.
        click(pool, R.id.MPOffer);
        toast("Fields should not be left blank..");
        type(pool, R.id.MPDest, "Hinjewadi Phase 2");
        type(pool, R.id.MPSeats, "0");
        click(pool, R.id.MPOffer);
        toast("Please enter the number of seats you offer");
        type(pool, R.id.MPSeats, "2");
        click(pool, R.id.MPOffer);
        toast("Location not determined, please try again..");
        at(18.5590, 73.7868);

        // closeHour=0 leaves no open hours, so the server refuses the offer with the hours alert;
        // the hours are reopened at once.
        call("POST", "http://rideshare.example/stub/settings", "openHour=0&closeHour=0");
        click(pool, R.id.MPOffer);
        press(alert("This service is only available from 7AM till 9PM."), AlertDialog.BUTTON_POSITIVE);
        call("POST", "http://rideshare.example/stub/settings", "openHour=0&closeHour=24");
        // User 5's offer becomes trip 1 and user 3 requests a seat on it, so user 3's own offer is
        // refused as an ongoing trip. Cancelling that request frees user 3, and the new offer
        // becomes trip 2.
        offered(5, "lat=18.561&long=73.789", "Pune+Railway+Station", 4);
        requested(3, "1", 1);
        click(pool, R.id.MPOffer);
        press(alert("You cannot offer a ride now, since you already have an ongoing trip."), AlertDialog.BUTTON_POSITIVE);
        script("cancelreq.php", "TId=1&UId=3");
        offer(pool, "Hinjewadi Phase 2", "2");

        // Trip 2 has 2 seats. The rows follow request order, as the final statuses confirm: user 2
        // asks for 2, user 10 for 2, user 6 for 1. Accepting row 1 fills both seats, so row 0's 2
        // seats no longer fit and user 2 stays at "0".
        requested(2, "2", 2);
        requested(10, "2", 2);
        requested(6, "2", 1);
        // Waits for the last requester's row, so all three rows exist before getChildAt indexes
        // them.
        waitUntil("requests", () -> screenText(pool.MPRequests).contains("Karan Mehta"));
        press(pool.MPRequests.getChildAt(1), "ACCEPT", 0);
        toast("Request accepted");
        press(pool.MPRequests.getChildAt(0), "ACCEPT", 0);
        alert("The seats requested do not fit in the seats left in your car");
        press(pool.MPRequests.getChildAt(2), "REJECT", 0);
        toast("Request rejected");
        assertTrue(reqstatus(6).contains("\"requestApproved\":\"2\""));
        assertTrue(reqstatus(2).contains("\"requestApproved\":\"0\""));
    }

    @Test
    public void serverDownThenUp() {
        android.app.Activity options = options(3, true);
        // The server is down when MyPool opens. Once it is back, the form appears without any
        // further tap.
        serverDown(true);
        MyPool pool = pool(options);
        toast("Cannot Connect..");
        assertShows(pool, "Cannot Connect..");
        serverDown(false);
        waitUntil("form", () -> pool.MPForm.isShown());
    }
}

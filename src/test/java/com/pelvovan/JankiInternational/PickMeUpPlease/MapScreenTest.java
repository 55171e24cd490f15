package com.pelvovan.JankiInternational.PickMeUpPlease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import com.google.android.gms.maps.GoogleMap;
import com.pelvovan.JankiInternational.PickMeUpPleaseGovt.MyPool;
import com.pelvovan.JankiInternational.PickMeUpPleaseGovt.Options;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

public class MapScreenTest extends RideNowBase {
    @Test
    public void aWholeRide() throws Exception {
        // Amit's MyPool screen (options(3, true)) is kept open, so the owner's side of the request
        // shows up later in the same test.
        MyPool owner = pool(options(3, true));
        at(18.5590, 73.7868);
        offer(owner, "Hinjewadi Phase 2", "3");

        mapScreen rider = ride(options(2, false));
        at(18.5600, 73.7880);
        tap(rider, "1");
        assertShows(rider, "Destination:\nHinjewadi Phase 2", "Seats available:\n3", "Offeror's gender:\nMale", "REQUEST A SEAT");
        click(rider, R.id.request);
        // Item 1 is the second entry of the seat list, so two seats; the owner's card below reads
        // "2 seat(s)".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        loaded();
        shown(rider, R.id.waitingForResponse);

        // The owner's list is filled by the app, not by the test, so this waits until the rider's
        // request has reached it through the server.
        waitUntil("request in MyPool", () -> screenText(owner.getWindow().getDecorView()).contains("Rahul Verma (Male)\n2 seat(s) - Waiting"));
        press(owner, "ACCEPT", 0);
        // The owner's acceptance gives a toast on his own screen and an alert on the rider's
        // screen, which must already be polling.
        toast("Request accepted");
        alert("Owner has accepted your request");
        shown(rider, R.id.start, R.id.Call, R.id.Docs);
        assertShows(rider, "Amit", "+919800000003", "MH12AB1234", "Maruti Swift", "White");

        click(rider, R.id.start);
        press(alert("SAFETY FIRST"), AlertDialog.BUTTON_POSITIVE);
        alert("The trip has been started");
        shown(rider, R.id.stop, R.id.SOSU, R.id.reRouteC, R.id.Docs1);
        waitUntil("route", () -> !map(rider).polylines.isEmpty());

        click(rider, R.id.SOSU);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        waitUntil("SOS text", () -> sms.getLastSentMultipartTextMessageParams() != null);
        assertEquals("+919811000002", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertTrue(String.join("", sms.getLastSentMultipartTextMessageParams().getParts()).startsWith("SOS from Rahul Verma"));
        assertTrue(call("GET", "http://rideshare.example/stub/sos", "").contains("SOS from Rahul Verma"));

        at(18.5860, 73.6960);
        click(rider, R.id.stop);
        // The negative button keeps the trip running, so stop is still shown and can be pressed
        // again.
        press(alert("Are you sure, you want to stop the trip?"), AlertDialog.BUTTON_NEGATIVE);
        shown(rider, R.id.stop);
        click(rider, R.id.stop);
        press(alert("Are you sure, you want to stop the trip?"), AlertDialog.BUTTON_POSITIVE);
        JSONObject distance = new JSONObject(call("GET", "http://maps.googleapis.com/maps/api/directions/json?origin=18.56,73.788&destination=18.586,73.696", ""))
                .getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0).getJSONObject("distance");
        // Integer arithmetic, multiplied before dividing and then times the two seats. For
        // example, 10500 m gives 10500*4=42000, then /1000=42, then *2=84. Dividing first would
        // give 10*4*2=80.
        int share = distance.getInt("value") * 4 / 1000 * 2;
        AlertDialog fare = alert("recommended share Rs " + share);
        assertTrue(shadowOf(fare).getMessage().toString().contains("2 seat(s) and travelled\n" + distance.getString("text") + "\nfrom\nBaner Road, Baner, Pune\nto\nHinjewadi Phase 2, Pune."));
        // The fare must also be stored for rider 2 on trip 1, with the same km text and rate as
        // the alert, before the alert is closed.
        waitUntil("cost saved", () -> call("GET", "http://rideshare.example/stub/costs", "").contains(
                "\"UserId\":\"2\",\"TripId\":\"1\",\"km\":\"" + distance.optString("text") + "\",\"rate\":\"" + share + "\""));
        press(fare, AlertDialog.BUTTON_POSITIVE);
        alert("The Trip has been ended");
        follow(Options.class);
    }

    /** The rider taps the car of the trip and asks for seats (item = seats - 1); the server answers. */
    void request(mapScreen rider, String trip, int item) {
        tap(rider, trip);
        click(rider, R.id.request);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        loaded();
    }

    /** Amit (3) offers 3 seats to Hinjewadi; Rahul, near his car, asks for one from his map screen. */
    mapScreen requestedOneSeat(Activity options) {
        offered(3, "lat=18.559&long=73.7868", "Hinjewadi+Phase+2", 3);
        mapScreen rider = ride(options);
        at(18.5600, 73.7880);
        request(rider, "1", 0);
        return rider;
    }

    /**
     * Rider 1 is refused Amit's car (trip 1, offeror Male) by the same-gender rule. Trip 2, a
     * shared cab, can still be requested.
     */
    @Test
    public void sameGenderRuleAndASharedCab() throws Exception {
        offered(3, "lat=18.559&long=73.7868", "Hinjewadi+Phase+2", 3);
        offered(5, "lat=18.561&long=73.789", "Pune+Railway+Station", 4);
        mapScreen rider = ride(options(1, false));
        at(18.5600, 73.7880);
        tap(rider, "1");
        press(alert("Sorry, cannot proceed, lift can only be requested from the same gender"), AlertDialog.BUTTON_POSITIVE);
        assertFalse(rider.findViewById(R.id.request).isShown());
        request(rider, "2", 0);
        assertShows(rider, "Pune Railway Station (SHARED CAB)", "Male");
        shown(rider, R.id.waitingForResponse);
        // Approve=1 accepts the request here; approve=2 rejects it in the next test.
        script("respondreq.php", "TId=2&UserId=1&approve=1");
        shown(rider, R.id.start);
        click(rider, R.id.Call);
        // ACTION_CALL dials the offeror of trip 2 directly, not through the dialer's ACTION_DIAL.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:+919800000005", dial.getDataString());
        click(rider, R.id.Docs);
        Activity docs = settled(follow(Documents.class));
        assertShows(docs, "Vijay", "MH12EF9012");

        click(rider, R.id.start);
        press(alert("SAFETY FIRST"), AlertDialog.BUTTON_POSITIVE);
        shown(rider, R.id.stop);
        at(18.5286, 73.8743);
        click(rider, R.id.stop);
        press(alert("Are you sure, you want to stop the trip?"), AlertDialog.BUTTON_POSITIVE);
        // The negative button opens the rate card. An alert with the same message is then still
        // found, and its positive button ends the trip.
        press(alert("Please pay the fare according to the rate card"), AlertDialog.BUTTON_NEGATIVE);
        follow(PuneRateCard.class);
        press(alert("Please pay the fare according to the rate card"), AlertDialog.BUTTON_POSITIVE);
        alert("The Trip has been ended");
    }

    @Test
    public void rejectedThenWaitingRestoredThenCancelled() throws Exception {
        Activity options = options(2, false);
        mapScreen rider = requestedOneSeat(options);
        shown(rider, R.id.waitingForResponse);
        assertFalse(rider.findViewById(R.id.StoponWait).isShown());
        // Stop-on-wait is hidden at first and only shows once the main looper's clock has moved on
        // three minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        shown(rider, R.id.StoponWait);
        script("respondreq.php", "TId=1&UserId=2&approve=2");
        press(alert("The offeror has rejected your Request"), AlertDialog.BUTTON_POSITIVE);

        // The rejection hands the rider a fresh mapScreen, which follow() opens.
        rider = settled((mapScreen) follow(mapScreen.class));
        request(rider, "1", 1);
        shown(rider, R.id.waitingForResponse);
        // Leaving and reopening the screen must restore the pending two-seat request from the
        // server, with its cancel button.
        rider.onBackPressed();
        rider = ride(options);
        shown(rider, R.id.waitingForResponse, R.id.StoponWait, R.id.destinationValue);
        assertShows(rider, "Hinjewadi Phase 2", "Seats requested:\n2");
        click(rider, R.id.StoponWait);
        press(alert("Are you sure, you want to cancel the trip?"), AlertDialog.BUTTON_POSITIVE);
        alert("Your Trip has been cancelled");
        mapScreen cancelled = rider;
        // The cancelled screen's map is kept so it can be checked after that screen is destroyed.
        GoogleMap old = map(cancelled);
        rider = settled((mapScreen) follow(mapScreen.class));
        destroy(cancelled); // the finished screen neither polls nor follows the phone any more
        runFor("calls under way", 1000);
        // Clearing the old map first means any marker seen later can only come from a poll after
        // destroy().
        old.clear();
        at(18.5610, 73.7890);
        runFor("a trips poll", 6000);
        assertTrue(old.markers.isEmpty());
        // The destroyed screen's latitude stays at the spot before the move to 18.5610.
        assertEquals(18.5600, cancelled.latitude, 0);
        tap(rider, "1");
        shown(rider, R.id.request);
    }

    @Test
    public void tripRestoredWithItsRouteAndRerouted() throws Exception {
        Activity options = options(2, false);
        mapScreen rider = requestedOneSeat(options);
        script("respondreq.php", "TId=1&UserId=2&approve=1");
        shown(rider, R.id.start);
        click(rider, R.id.start);
        press(alert("SAFETY FIRST"), AlertDialog.BUTTON_POSITIVE);
        shown(rider, R.id.stop);
        rider.onBackPressed();

        mapScreen again = ride(options);
        shown(again, R.id.stop, R.id.SOSU, R.id.reRouteC, R.id.Docs1);
        assertFalse(again.findViewById(R.id.start).isShown());
        // A restored started trip draws one route line and one circle. After the re-route there
        // are two lines and still one circle.
        waitUntil("route", () -> map(again).polylines.size() == 1 && map(again).circles.size() == 1);
        at(18.5700, 73.7500);
        click(again, R.id.reRouteC);
        press(alert("Re-Route"), AlertDialog.BUTTON_POSITIVE);
        waitUntil("new route", () -> map(again).polylines.size() == 2 && map(again).circles.size() == 1);
        click(again, R.id.Docs1);
        // Docs1 opens the documents of the offeror (user 3), not those of the rider.
        assertEquals("3", shadowOf(app).getNextStartedActivity().getStringExtra("UserId"));
    }

    @Test
    public void theRiderIsToldWhenTheOwnerStopsOffering() throws Exception {
        Activity options = options(2, false);
        mapScreen rider = requestedOneSeat(options);
        script("respondreq.php", "TId=1&UserId=2&approve=1");
        shown(rider, R.id.start);
        // The offeror stops the offer after accepting. The alert differs between the open screen
        // and a reopened one, and both leave stop-on-wait and SOS to the rider.
        script("stopoffer.php", "UId=3&TId=1");
        alert("Your offeror has stopped his the trip or the seats got full in case request is pending");
        shown(rider, R.id.StoponWait);
        rider.onBackPressed();
        mapScreen again = ride(options);
        alert("Your offeror has stopped his the trip or the seats got full, Cancel the request if you are not in the car");
        shown(again, R.id.StoponWait, R.id.SOSU);
    }

    @Test
    public void requestsTheServerRefuses() throws Exception {
        offered(3, "lat=18.559&long=73.7868", "Hinjewadi+Phase+2", 2);
        offered(5, "lat=18.561&long=73.789", "Pune+Railway+Station", 4);
        mapScreen rider = ride(options(2, false));
        at(18.5600, 73.7880);
        // An opening window from hour 0 to hour 0 makes every request fall outside service hours.
        // 0 to 24 then opens it again.
        call("POST", "http://rideshare.example/stub/settings", "openHour=0&closeHour=0");
        request(rider, "1", 1);
        alert("This service is only available from 7AM till 9PM.");
        shown(rider, R.id.request);

        call("POST", "http://rideshare.example/stub/settings", "openHour=0&closeHour=24");
        // Another user's accepted request on trip 1, which offers two seats, leaves too few for
        // the rider's two, so no destination is shown.
        requested(10, "1", 1);
        script("respondreq.php", "TId=1&UserId=10&approve=1");
        click(rider, R.id.request);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        alert("Number of seats requested is not available now");
        assertFalse(rider.findViewById(R.id.destinationValue).isShown());

        // The rider already holds a request on trip 2, so a request on trip 1 is refused as an
        // ongoing trip.
        requested(2, "2", 1);
        request(rider, "1", 0);
        alert("You cannot ride now, since you already have an ongoing trip.");
        assertFalse(rider.findViewById(R.id.waitingForResponse).isShown());
    }

    @Test
    public void noCarsNearbyAndServerDown() throws Exception {
        Activity options = options(2, false);
        mapScreen first = ride(options);
        serverDown(true); // the first trips poll, half a second after the status is read, fails
        runFor("the first trips poll", 1500);
        first.onBackPressed();
        click(options, R.id.getPool);
        mapScreen rider = settled((mapScreen) follow(mapScreen.class));
        // The failed first poll shows its toast on the reopened screen. Once the server is back
        // and the phone has a place, the empty result gives a different toast, and the only marker
        // is the rider's own.
        toast("Cannot Connect..");
        serverDown(false);
        at(18.5600, 73.7880);
        toast("No cars nearby...");
        assertEquals("Me", map(rider).markers.get(0).getTitle());
    }
}

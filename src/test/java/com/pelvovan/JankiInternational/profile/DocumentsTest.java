/*
 * Opens the Documents screen from four places in the rider app: the user's own profile, the map
 * during a shared trip, a booked later ride, and the co-travellers of an offered later ride. Each
 * time it checks the name, PAN and vehicle details shown for the user that screen points at. Each
 * test seeds trips or bookings by calling the server scripts directly, logs in and walks the
 * screens to the button. documents() then follows the new activity and waits for it to load, and
 * assertShows() searches its text.
 */
package com.pelvovan.JankiInternational.profile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.pelvovan.JankiInternational.PickMeUpPlease.Documents;
import com.pelvovan.JankiInternational.PickMeUpPlease.LaterOptions;
import com.pelvovan.JankiInternational.PickMeUpPlease.MyOfferedRides;
import com.pelvovan.JankiInternational.PickMeUpPlease.MyReqRides;
import com.pelvovan.JankiInternational.PickMeUpPlease.R;
import com.pelvovan.JankiInternational.PickMeUpPlease.SeeCoTravellers;
import com.pelvovan.JankiInternational.PickMeUpPlease.mapScreen;
import com.pelvovan.JankiInternational.PickMeUpPleaseGovt.Options;

import org.junit.Test;

/** Documents shows a user's ID documents, from each screen that opens it (rider app). */
public class DocumentsTest extends Steps {
    static final String API = "http://rideshare.example/scripts/";

    /** Follows to Documents and waits for what it shows. */
    Activity documents() {
        // follow() comes first to pick up the activity that was just opened, then loaded() waits
        // for its data before anything reads the screen.
        Activity d = follow(Documents.class);
        loaded();
        return d;
    }

    static void assertShows(Activity d, String... values) {
        String s = shown(d);
        // Each value only has to appear somewhere in the shown text. The failure message includes
        // the whole text to show what was there instead.
        for (String v : values) assertTrue(v + " in " + s, s.contains(v));
    }

    @Test
    public void documentsFromProfileShowOwnId() throws Exception {
        Activity p = profile(login(RIDER, 1, "priya@example.com", "priya1234"));
        click(p, R.id.Docs1);
        Activity d = documents();
        assertShows(d, "ID DOCUMENTS", "Priya Sharma", "PAN", "ABCPS1234A");
        // Priya has no vehicle, so the vehicle section stays hidden.
        assertFalse(visible(d, R.id.DVehicle));
    }

    @Test
    public void documentsFromMapScreenShowOwnersId() throws Exception {
        // Sets the stub's hours to the full 0 to 24 range before the offer below.
        call("POST", "http://rideshare.example/stub/settings", "openHour=0&closeHour=24");
        // Amit (user 3) offers trip 1, and Rahul (user 2) requests a seat near the start point and
        // is approved. Each call passes the IMEI for its own user.
        call("POST", API + "offertrip.php", "UId=3&lat=18.5590&long=73.7868&destination=Hinjewadi Phase 2&seats=3&IMEI=" + imei(3));
        call("POST", API + "onRequest.php", "TripId=1&UserId=2&Lat=18.5600&Long=73.7870&seatsReq=1&IMEI=" + imei(2));
        call("POST", API + "respondreq.php", "TId=1&UserId=2&approve=1");
        locate(18.5600, 73.7870);
        Activity now = login(RIDER, 2, "rahul@example.com", "rahul1234");
        click(now, R.id.CurrTrips);
        Activity options = follow(Options.class);
        loaded();
        click(options, R.id.getPool);
        Activity map = follow(mapScreen.class);
        // The location is set again after the map opens, before the test waits for the owner's
        // details to appear there.
        locate(18.5600, 73.7870);
        waitUntil("owner's details", () -> visible(map, R.id.Docs));
        click(map, R.id.Docs); // before the trip starts
        assertShows(documents(), "Amit Kulkarni", "CDEPK3456C", "MH12AB1234", "Maruti Swift", "MA3EJKD1S00123456");

        click(map, R.id.start);
        press(alert("SAFETY FIRST!!"), DialogInterface.BUTTON_POSITIVE);
        alert("The trip has been started");
        // Once the trip has started, the Docs button is hidden and Docs1 opens the same owner's
        // documents.
        assertFalse(visible(map, R.id.Docs));
        click(map, R.id.Docs1); // during the trip
        assertShows(documents(), "Amit Kulkarni", "MH12AB1234");
    }

    @Test
    public void documentsFromMyReqRidesShowOfferorsId() throws Exception {
        // suresh, whose vehicle has a discrepancy, offers a ride later and priya books a seat
        call("POST", API + "Pre/offerLater.php", "UId=10&Src=Pashan Road&Dst=University Road&OfrTime=9 AM&OfrSeats=3");
        call("POST", API + "Pre/bookseat.php", "UId=1&TId=1&SeatsReq=1");
        Activity now = login(RIDER, 1, "priya@example.com", "priya1234");
        click(now, R.id.PreTrips);
        Activity later = follow(LaterOptions.class);
        click(later, R.id.myrequests);
        Activity rides = follow(MyReqRides.class);
        loaded();
        // Presses the first button labelled OFFEROR'S ID in the list of Priya's booked rides.
        press(rides, "OFFEROR'S ID", 0);
        Activity d = documents();
        // Suresh's vehicle is flagged, so a toast warns about it, yet his vehicle details are
        // still listed.
        waitToast("There is discrepancy in the vehicle details of this user..");
        assertShows(d, "Suresh Iyer", "JKLPI0123J", "MH12JK7890", "Tata Nexon", "S Iyer");
    }

    @Test
    public void documentsFromSeeCoTravellersShowEachRequestorsId() throws Exception {
        call("POST", API + "Pre/offerLater.php", "UId=3&Src=Baner Road&Dst=Hinjewadi Phase 2&OfrTime=9 AM&OfrSeats=3");
        call("POST", API + "Pre/bookseat.php", "UId=1&TId=1&SeatsReq=1");
        call("POST", API + "Pre/bookseat.php", "UId=2&TId=1&SeatsReq=2");
        Activity now = login(RIDER, 3, "amit@example.com", "amit1234");
        click(now, R.id.PreTrips);
        Activity later = follow(LaterOptions.class);
        click(later, R.id.myofferings);
        Activity mine = follow(MyOfferedRides.class);
        loaded();
        press(mine, "View your Co-travellers", 0);
        Activity co = follow(SeeCoTravellers.class);
        loaded();
        // Button 1 belongs to Rahul and button 0 to Priya, as the assertions that follow show.
        press(co, "VIEW ID", 1);
        Activity d = documents();
        assertShows(d, "Rahul Verma", "BCDPV2345B");
        // Rahul has no vehicle, so the vehicle section stays hidden for him.
        assertFalse(visible(d, R.id.DVehicle));
        press(co, "VIEW ID", 0);
        assertShows(documents(), "Priya Sharma", "ABCPS1234A");
    }
}

/*
 * Each test seeds later-trip data by posting offers and bookings to the server, then opens screens
 * as seeded users and waits for listed text, toasts, alerts or dial intents. User 1 acts as the
 * rider and user 3 as the offeror. Trip IDs count from 1 in the order offers are made in a test.
 * Outcomes are checked on freshly opened screens, so they come from the server rather than from a
 * screen's earlier state.
 */
package com.pelvovan.JankiInternational.PickMeUpPleaseGovt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.pelvovan.JankiInternational.PickMeUpPlease.R;
import com.pelvovan.JankiInternational.RideLaterBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Ride later in the Govt version: NowOrLater -> LaterOptions -> its screens. */
public class RideLaterGovtTest extends RideLaterBase {
    /**
     * Opens LaterOptions through this version's NowOrLater. RideLaterBase derives the sos extra
     * from the uid.
     */
    Activity later(String uid, String name, String vreg, String gender) {
        return laterOptions(NowOrLater.class, LaterOptions.class, uid, name, vreg, gender);
    }

    /**
     * User 1, no registered vehicle (vreg "0").
     */
    Activity priya() { return later("1", "Priya Sharma", "0", "Female"); }

    /**
     * User 3, registered vehicle (vreg "1").
     */
    Activity amit() { return later("3", "Amit Kulkarni", "1", "Male"); }

    @Test
    public void laterOptionsOpensEachScreenWithTheUsersExtras() {
        Activity options = priya();
        int[] ids = {R.id.picklater, R.id.offerlater, R.id.myofferings, R.id.myrequests};
        Class<?>[] screens = {ReqLater.class, OfferLater.class, MyOfferedRides.class, MyReqRides.class};
        // Buttons and screens pair by index; each started intent must carry user 1's extras.
        assertEachOpensWithPriyasExtras(options, ids, screens);
    }

    @Test
    public void offeredRideAppearsInOwnersOfferedRidesAndInOthersRideList() {
        Activity options = amit();
        Activity offer = press(options, R.id.offerlater, OfferLater.class);
        // Waits until the form shows its destination before typing into it.
        waitText(offer, "Hinjewadi Phase 2, Pune");
        type(offer, R.id.OFRTIME, "2030-01-11 08:30");
        type(offer, R.id.OFRSEATS, "2");
        click(offer, R.id.Confirm);
        press(alert("Your trip has been successfullly created!"), AlertDialog.BUTTON_POSITIVE);
        // After the success alert OfferLater finishes. The trip then appears in the owner's list
        // with 2 seats left, and as the only Book My Seat entry in user 1's list.
        assertTrue(offer.isFinishing());
        Activity mine = press(options, R.id.myofferings, MyOfferedRides.class);
        waitText(mine, "Amit Kulkarni\nSource:\nBaner Road, Baner, Pune\nDestination: \nHinjewadi Phase 2, Pune\n"
                + "2030-01-11 08:30\nSeats Remaining: 2\nGender: Male\nContact: +919800000003\nView your Co-travellers");
        Activity list = press(priya(), R.id.picklater, ReqLater.class);
        waitText(list, "Amit Kulkarni\nSource:\nBaner Road, Baner, Pune");
        assertEquals(1, buttons(list.getWindow().getDecorView(), "Book My Seat").size());
    }

    @Test
    public void reqLaterBooksOneSeatAndCallDialsTheOfferor() {
        // Seeds trip 1 by user 3 with 3 seats.
        offer("3", "Baner", "Hinjewadi", 3);
        Activity list = press(priya(), R.id.picklater, ReqLater.class);
        waitText(list, "Seats Remaining: 3");
        press(list, "Call", 0);
        assertDials("+919800000003");
        serverDown(true); // one booking that fails does not make the next ones fail
        press(list, "Book My Seat", 0);
        waitToast("Cannot Connect..");
        serverDown(false);
        // After the failed attempt the same button must book. A reopened list shows 2 of 3 seats
        // left, so a booking takes exactly one seat.
        press(list, "Book My Seat", 0);
        press(alert("Your seats has been booked in this car."), AlertDialog.BUTTON_POSITIVE);
        assertTrue(list.isFinishing());
        waitText(press(priya(), R.id.picklater, ReqLater.class), "Seats Remaining: 2");
    }

    @Test
    public void reqLaterBooksNothingWhenSeatsAreFullAndSaysNoTripsWhenNoneOffered() {
        // With no offers at all, the list reports that no trips were found.
        press(priya(), R.id.picklater, ReqLater.class);
        waitToast("No Trips Found!");
        offer("3", "Baner", "Hinjewadi", 1);
        Activity list = press(priya(), R.id.picklater, ReqLater.class);
        waitText(list, "Seats Remaining: 1");
        // User 2 takes the only seat on the server directly. The list still shows 1 seat, so its
        // Book My Seat is refused with an error toast and the screen stays open.
        book("2", "1", 1);
        press(list, "Book My Seat", 0);
        waitToast("Some Error has occurred!");
        assertFalse(list.isFinishing());
        // Resets the toasts so the wait below sees only the new "No Trips Found!"; user 1 has
        // booked nothing.
        ShadowToast.reset();
        press(priya(), R.id.myrequests, MyReqRides.class);
        waitToast("No Trips Found!");
    }

    @Test
    public void seeCoTravellersListsBookingsWithCallOrSaysNone() {
        // User 3 offers trips 1 and 2, and user 1 books 2 seats on trip 1 only. In the owner's
        // list, row 0 has a co-traveller with Call and row 1 has none.
        offer("3", "Baner", "Hinjewadi", 3);
        offer("3", "Hinjewadi", "Baner", 3);
        book("1", "1", 2);
        Activity mine = press(amit(), R.id.myofferings, MyOfferedRides.class);
        waitText(mine, "View your Co-travellers");
        press(mine, "View your Co-travellers", 0);
        Activity co = follow(SeeCoTravellers.class);
        waitText(co, "Priya Sharma\nCall");
        press(co, "Call", 0);
        assertDials("+919800000001");
        press(mine, "View your Co-travellers", 1);
        follow(SeeCoTravellers.class);
        waitToast("No co-travellers in this ride!");
        assertNotCleartext("myRideOffered.php");
    }

    @Test
    public void myReqRidesListsBookingsWithCall() {
        // A 1-seat booking on a 3-seat trip: the rider's list shows the seeded time, 2 seats
        // remaining, and Call dials the offeror.
        offer("3", "Baner", "Hinjewadi", 3);
        book("1", "1", 1);
        Activity mine = press(priya(), R.id.myrequests, MyReqRides.class);
        waitText(mine, "Amit Kulkarni\nSource:\nBaner\nDestination: \nHinjewadi\n2030-01-10 09:00\nSeats Remaining: 2");
        press(mine, "Call", 0);
        assertDials("+919800000003");
        assertNotCleartext("myRideReq.php");
    }
}

/*
 * Covers the ride-later flow of the rider app with seeded users: Priya (1, no vehicle), Rahul (2)
 * and Amit (3, with a vehicle). Each test opens LaterOptions with one user's extras and reaches
 * offer, list, booking and co-traveller screens by pressing buttons and following started
 * activities. Offers and bookings made by one user are checked from another user's screens.
 * Several tests end by asserting that the scripts they used were not called over plain http.
 */
package com.pelvovan.JankiInternational.PickMeUpPlease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvovan.JankiInternational.PickMeUpPleaseGovt.OfferLater;
import com.pelvovan.JankiInternational.RideLaterBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Ride later in the rider version: NowOrLater -> LaterOptions -> its screens. */
public class RideLaterTest extends RideLaterBase {
    /**
     * The two addresses the offer form fills in from the user's profile. Every offer here goes
     * between them.
     */
    static final String HOME = "Baner Road, Baner, Pune", OFFICE = "Hinjewadi Phase 2, Pune";

    /**
     * The vehicle argument is "0" for users without a registered vehicle; offering later is
     * refused for them.
     */
    Activity later(String uid, String name, String vreg, String gender) {
        return laterOptions(NowOrLater.class, LaterOptions.class, uid, name, vreg, gender);
    }

    Activity priya() { return later("1", "Priya Sharma", "0", "Female"); }

    Activity amit() { return later("3", "Amit Kulkarni", "1", "Male"); }

    @Test
    public void laterOptionsOpensEachScreenWithTheUsersExtrasAndRefusesOfferWithoutVehicle() {
        Activity options = priya();
        click(options, R.id.offerlater);
        press(alert("You have not registered your vehicle with us."), AlertDialog.BUTTON_POSITIVE);
        // The refusal alert must not start any screen, so nothing is queued before the three other
        // buttons are checked.
        assertNull(shadowOf(app).getNextStartedActivity());
        int[] ids = {R.id.picklater, R.id.myofferings, R.id.myrequests};
        Class<?>[] screens = {ReqLater.class, MyOfferedRides.class, MyReqRides.class};
        assertEachOpensWithPriyasExtras(options, ids, screens);
    }

    @Test
    public void offeredRideAppearsInOwnersOfferedRidesAndInOthersRideList() {
        Activity options = amit();
        Activity offer = press(options, R.id.offerlater, OfferLater.class);
        waitText(offer, HOME);
        type(offer, R.id.OFRTIME, "2030-01-10 09:00");
        type(offer, R.id.OFRSEATS, "3");
        click(offer, R.id.Confirm);
        press(alert("Your trip has been successfullly created!"), AlertDialog.BUTTON_POSITIVE);
        // A created offer finishes the offer screen once the success alert is acknowledged.
        assertTrue(offer.isFinishing());
        Activity mine = press(options, R.id.myofferings, MyOfferedRides.class);
        waitText(mine, "View your Co-travellers");
        // The card texts come in view order: name, source, destination, registration, time, then
        // seats.
        assertTrue(screenText(mine.getWindow().getDecorView()).contains("Amit Kulkarni\nSource:\n" + HOME + "\nDestination: \n" + OFFICE + "\nMH12AB1234\n2030-01-10 09:00\nSeats Remaining: 3"));
        Activity list = press(priya(), R.id.picklater, ReqLater.class);
        waitText(list, "BOOK MY SEAT");
        assertTrue(screenText(list.getWindow().getDecorView()).contains("Amit Kulkarni\nSource:\n" + HOME));
        // Exactly one CALL button shows that the list holds only Amit's single offer.
        assertEquals(1, buttons(list.getWindow().getDecorView(), "CALL").size());
    }

    @Test
    public void offerLaterRadiosSwapAddressesAndFieldsAreChecked() {
        Activity offer = press(amit(), R.id.offerlater, OfferLater.class);
        // The form fills both addresses before the radios are used, so waiting for the office
        // address is enough.
        waitText(offer, OFFICE);
        ((RadioButton) offer.findViewById(R.id.FromOffice)).setChecked(true);
        ((RadioButton) offer.findViewById(R.id.ToHome)).setChecked(true);
        assertEquals(OFFICE, ((TextView) offer.findViewById(R.id.SrcAddr)).getText().toString());
        assertEquals(HOME, ((TextView) offer.findViewById(R.id.DstAddr)).getText().toString());
        type(offer, R.id.OFRTIME, "2030-01-10 18:00");
        click(offer, R.id.Confirm);
        // The seats field is still empty, so the form refuses before any address check.
        waitToast("All fields are mandatory.");
        type(offer, R.id.OFRSEATS, "2");
        ((RadioButton) offer.findViewById(R.id.FromHome)).setChecked(true);
        click(offer, R.id.Confirm);
        // From home to home is refused on the device, and the form stays open.
        waitToast("The source and destination cannot be same.");
        assertTrue(offer.findViewById(R.id.Confirm).isShown());
        ((RadioButton) offer.findViewById(R.id.ToOffice)).setChecked(true);
        type(offer, R.id.OFRSEATS, "0");
        click(offer, R.id.Confirm);
        waitToast("There was an error!!"); // the server refuses an offer of no seats
        assertTrue(offer.findViewById(R.id.Confirm).isShown());
    }

    @Test
    public void reqLaterBooksTheChosenSeatsAndCallsThroughChargedCall() {
        offer("3", "Baner", "Hinjewadi", 3);
        Activity list = press(priya(), R.id.picklater, ReqLater.class);
        waitText(list, "Seats Remaining: 3");
        serverDown(true); // one call that fails does not make the next ones fail
        press(list, "CALL", 0);
        waitToast("Cannot Connect, please make sure you have an active internet connection");
        serverDown(false);
        press(list, "CALL", 0);
        // The second CALL goes through and dials the offeror's number.
        assertDials("+919800000003");
        press(list, "BOOK MY SEAT", 0);
        AlertDialog seats = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Seats Required", shadowOf(seats).getTitle().toString());
        // The seat list has one entry per remaining seat (3). Item 1 books two seats, which leaves
        // the one seat Rahul sees below.
        assertEquals(3, seats.getListView().getCount());
        shadowOf(seats).clickOnItem(1);
        press(alert("Your seats has been booked in this car."), AlertDialog.BUTTON_POSITIVE);
        assertTrue(list.isFinishing());
        Activity again = press(later("2", "Rahul Verma", "0", "Male"), R.id.picklater, ReqLater.class);
        waitText(again, "Seats Remaining: 1");
        // Checked after the whole flow, so every call to these scripts since setup counts.
        assertNotCleartext("rideLists.php", "chargedCall.php", "bookseat.php");
    }

    @Test
    public void reqLaterSaysSeatsFullWhenOthersBookedFirstAndNoTripsWhenNoneOffered() {
        Activity none = press(priya(), R.id.picklater, ReqLater.class);
        waitToast("No Trips Found!");
        assertTrue(buttons(none.getWindow().getDecorView(), "BOOK MY SEAT").isEmpty());
        offer("3", "Baner", "Hinjewadi", 2);
        Activity list = press(priya(), R.id.picklater, ReqLater.class);
        waitText(list, "Seats Remaining: 2");
        // Another booking lands after Priya's list was loaded, so her list still reads 2 seats
        // while only 1 is left on the server. Her two-seat booking is refused, and her screen
        // stays open.
        book("2", "1", 1);
        press(list, "BOOK MY SEAT", 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        press(alert("The number of seat(s) requested is not available now!"), AlertDialog.BUTTON_POSITIVE);
        assertFalse(list.isFinishing());
    }

    @Test
    public void seeCoTravellersListsBookingsWithCallAndViewIdOrSaysNone() {
        offer("3", "Baner", "Hinjewadi", 3);
        // A second offer with no bookings gives the second co-traveller button its empty case.
        offer("3", "Hinjewadi", "Baner", 3);
        book("1", "1", 2);
        Activity mine = press(amit(), R.id.myofferings, MyOfferedRides.class);
        waitText(mine, "View your Co-travellers");
        press(mine, "View your Co-travellers", 0);
        Activity co = follow(SeeCoTravellers.class);
        // The card names the rider and her booked seat count from book("1", "1", 2).
        waitText(co, "Priya Sharma, 2 Seat(s) Booked");
        press(co, "CALL REQUESTOR", 0);
        assertDials("+919800000001");
        press(co, "VIEW ID", 0);
        Intent docs = shadowOf(app).getNextStartedActivity();
        assertEquals(Documents.class.getName(), docs.getComponent().getClassName());
        // VIEW ID carries the booking rider's id, while OFFEROR'S ID below carries the offeror's
        // id.
        assertEquals("1", docs.getStringExtra("UserId"));
        press(mine, "View your Co-travellers", 1);
        follow(SeeCoTravellers.class);
        waitToast("No co-travellers in this ride!");
        assertNotCleartext("myRideOffered.php", "getcotravellers.php");
    }

    @Test
    public void myReqRidesListsBookingsWithCallAndOfferorsIdOrSaysNone() {
        offer("3", "Baner", "Hinjewadi", 3);
        book("1", "1", 1);
        Activity mine = press(priya(), R.id.myrequests, MyReqRides.class);
        waitText(mine, "Amit Kulkarni\nSource:\nBaner");
        press(mine, "CALL", 0);
        assertDials("+919800000003");
        press(mine, "OFFEROR'S ID", 0);
        Intent docs = shadowOf(app).getNextStartedActivity();
        assertEquals(Documents.class.getName(), docs.getComponent().getClassName());
        assertEquals("3", docs.getStringExtra("UserId"));
        // Rahul has booked nothing, so his requests screen gets the same empty-list toast as an
        // empty ride list.
        press(later("2", "Rahul Verma", "0", "Male"), R.id.myrequests, MyReqRides.class);
        waitToast("No Trips Found!");
        assertNotCleartext("myRideReq.php");
    }
}

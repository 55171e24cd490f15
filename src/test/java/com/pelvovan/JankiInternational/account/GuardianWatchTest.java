/*
 * Tests the guardian-watch path: a code typed on a login screen is checked by the server and, when
 * accepted, opens GWatch for the watched user. watch() covers both outcomes and requires the GW
 * button to be enabled again afterwards. The first test seeds a ride-now trip through the server
 * scripts, then starts and moves it, so the watch screen must update itself.
 */
package com.pelvovan.JankiInternational.account;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pelvovan.JankiInternational.PickMeUpPlease.GWatch;
import com.pelvovan.JankiInternational.PickMeUpPlease.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class GuardianWatchTest extends AccountTestBase {
    /** Enters the code on the app's login screen; the watch screen it opens, when it opens one. */
    ActivityController<GWatch> watch(String label, String code, String toast) throws Exception {
        Activity login = launch(label);
        type(login, R.id.GWCode, code);
        // Resetting first makes waitToast match only this attempt's toast.
        ShadowToast.reset();
        click(login, R.id.GW);
        waitToast(toast);
        assertTrue(login.findViewById(R.id.GW).isEnabled());
        // Only the success toast starts an activity; any other message must leave no started
        // intent.
        if (!toast.equals("Code Authentication Successful")) {
            assertNull(shadowOf(app).getNextStartedActivity());
            return null;
        }
        // A click in Robolectric only records the started intent, so GWatch is built from that
        // intent and set up here.
        return Robolectric.buildActivity(GWatch.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    String shown(Activity a) {
        return screenText(a.getWindow().getDecorView());
    }

    @Test
    public void codeOpensTheWatchedUsersTripAndFollowsTheCar() throws Exception {
        // Amit offers a ride now, Priya (GW1001) asks for a seat and Amit accepts her
        call("POST", "http://rideshare.example/stub/settings", "openHour=0&closeHour=24");
        // Takes the new TripId from the first element of the offertrip.php reply array instead of
        // assuming a number.
        String trip = new JSONArray(call("POST", SCRIPTS + "offertrip.php",
                "UId=3&lat=18.5590&long=73.7868&destination=Hinjewadi+Phase+2&seats=3&IMEI=356938035643803"))
                .getJSONObject(0).getString("TripId");
        call("POST", SCRIPTS + "onRequest.php", "TripId=" + trip + "&UserId=1&Lat=18.5600&Long=73.7900&seatsReq=1&IMEI=356938035643801");
        // approve=1 accepts user 1's request, so the watch reports an accepted request on a trip
        // not yet started.
        call("POST", SCRIPTS + "respondreq.php", "TId=" + trip + "&UserId=1&approve=1");

        ActivityController<GWatch> watch = watch(GOVT, "GW1001", "Code Authentication Successful");
        GWatch w = watch.get();
        waitUntil("the trip", () -> shown(w).contains("Vehicle: MH12AB1234, Maruti Swift, White"));
        String text = shown(w);
        for (String line : new String[] {"Watching Priya Sharma",
                "Priya Sharma's ride request is accepted, the trip has not started yet", "Trip ID: " + trip,
                "Seats requested: 1", "Destination: Hinjewadi Phase 2", "The car is at 18.559, 73.7868",
                "Owner: Amit, +919800000003"}) {
            assertTrue(line + " in\n" + text, text.contains(line));
        }
        // the trip starts and the car moves on: the screen follows without being touched
        call("POST", SCRIPTS + "starttrip.php", "UId=1&TId=" + trip + "&lat=18.5600&long=73.7900");
        call("POST", SCRIPTS + "updateloc.php", "UId=3&TId=" + trip + "&lat=18.5701&long=73.7502");
        waitUntil("the moved car", () -> shown(w).contains("The car is at 18.5701, 73.7502")
                && shown(w).contains("Priya Sharma is on a trip, started at"));
        watch.pause().stop().destroy();
    }

    @Test
    public void codeWithoutATripOrRefusedSaysSo() throws Exception {
        ActivityController<GWatch> watch = watch(RIDER, "GW1002", "Code Authentication Successful");
        // A valid code for a user with no active trip still opens the watch screen, which then
        // says so.
        waitUntil("no trip", () -> shown(watch.get()).contains("Rahul Verma has no active trip"));
        watch.pause().stop().destroy();

        String barred = "This user been Temporarily/Permanently barred from using the services of this Application and hence cannot take a trip";
        String denied = "Your verification process did not go well, please contact us for more information";
        // code, rider app's message, Govt app's message
        String[][] cases = {
            {"GW9999", "Invalid Code Provided", "Invalid Code Provided"},
            {"GW1008", barred, barred},
            {"GW1009", denied, denied},
            {"GW1007", "This user has not completed his Mobile Verification.", "This user has not been verified yet"}};
        // Each code is tried on both apps. The messages match except for the unverified user,
        // where the wording differs.
        for (String[] c : cases) {
            watch(RIDER, c[0], c[1]);
            watch(GOVT, c[0], c[2]);
        }
    }
}

/*
 * Checks which of GET A RIDE and OFFER A RIDE the Options screen lets through, depending on a
 * user's vehicle and trip status, and what it shows instead. The govt flag of options() picks
 * which app's NowOrLater leads there.
 */
package com.pelvovan.JankiInternational.PickMeUpPleaseGovt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.pelvovan.JankiInternational.PickMeUpPlease.RideNowBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OptionsTest extends RideNowBase {
    @Test
    public void optionsOpensTheRideNowScreens() {
        // User 3 (vreg "1") gets both screens; user 2 (vreg "0") in the rider app is refused the
        // offer screen but can still get a ride.
        Activity owner = options(3, true);
        assertShows(owner, "GET A RIDE", "OFFER A RIDE");
        ride(owner);
        pool(owner);
        Activity rider = options(2, false);
        click(rider, R.id.myPool);
        toast("You have not registered your vehicle with us. You are not eligible to 'OFFER A RIDE'");
        ride(rider);
    }

    @Test
    public void optionsRefusesWhatTheStatusForbids() {
        // User 6 has vreg "1" yet is refused as unverified, so the check rests on more than the
        // vreg extra.
        click(options(6, true), R.id.myPool);
        toast("Your vehicle is not yet verified, kindly wait for us to verify it first..");

        // Trip 1 is user 3's offer and trip 2 is user 5's. An owner with a trip cannot get a ride,
        // and user 4, a requester on trip 2, cannot offer one.
        offered(3, "lat=18.559&long=73.7868", "Hinjewadi+Phase+2", 3);
        offered(5, "lat=18.561&long=73.789", "Pune+Railway+Station", 4);
        click(options(3, true), R.id.getPool);
        toast("You have an active trip in 'offer a ride'. Please stop it first");
        requested(4, "2", 1);
        click(options(4, false), R.id.myPool);
        toast("You have an active trip in 'Pick me up please'. Please stop it first");
    }

    @Test
    public void gpsOffAndServerDown() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the alert's positive button must start the location settings screen.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        options(2, false);
        press(alert("Please enable GPS the on your device"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // With the server down the status never loads. Each button only repeats the toast, which
        // is reset before each click so the wait sees a fresh one, and no activity starts.
        serverDown(true);
        Activity o = options(3, false);
        toast("Cannot Connect..");
        for (int id : new int[] {R.id.getPool, R.id.myPool}) { // the status is unknown: nothing opens
            ShadowToast.reset();
            click(o, id);
            waitToast("Cannot Connect..");
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

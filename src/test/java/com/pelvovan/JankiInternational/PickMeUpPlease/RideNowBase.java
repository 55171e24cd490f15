package com.pelvovan.JankiInternational.PickMeUpPlease;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.telephony.SmsManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.pelvovan.JankiInternational.AppTestBase;
import com.pelvovan.JankiInternational.PickMeUpPleaseGovt.MyPool;
import com.pelvovan.JankiInternational.PickMeUpPleaseGovt.Options;

import java.util.List;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Ride now (Options, mapScreen, MyPool) as the users of users.txt reach it from NowOrLater. */
public abstract class RideNowBase extends AppTestBase {
    /** The extras login hands to NowOrLater: UserId, sos, name, vreg, gender, cab. */
    protected static final String[][] USERS = {null,
        {"1", "+919811000001", "Priya Sharma", "0", "Female", "0"},
        {"2", "+919811000002", "Rahul Verma", "0", "Male", "0"},
        {"3", "+919811000003", "Amit Kulkarni", "1", "Male", "0"},
        {"4", "+919811000004", "Sneha Patil", "1", "Female", "0"},
        {"5", "+919811000005", "Vijay Pawar", "1", "Male", "1"},
        {"6", "+919811000006", "Karan Mehta", "1", "Male", "0"}};

    @Before
    public void openAllDay() {
        call("POST", "http://rideshare.example/stub/settings", "openHour=0&closeHour=24");
        // Robolectric has no SMS service to name the default subscription that divideMessage() asks for
        ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
    }

    /** A call to the stand-in's scripts from another user's phone. */
    protected static String script(String name, String form) {
        return call("POST", "http://rideshare.example/scripts/" + name, form);
    }

    /** Owner n offers seats from here (on the owner's phone); trips are numbered 1, 2, ... */
    protected static void offered(int n, String latLong, String destination, int seats) {
        script("offertrip.php", "UId=" + n + "&" + latLong + "&destination=" + destination + "&seats=" + seats + "&IMEI=" + imei(n));
    }

    /** Rider n requests seats on the trip from n's phone. */
    protected static void requested(int n, String trip, int seats) {
        script("onRequest.php", "TripId=" + trip + "&UserId=" + n + "&Lat=18.56&Long=73.788&seatsReq=" + seats + "&IMEI=" + imei(n));
    }

    /** User n's NowOrLater (of the Govt app or the rider app) on n's phone -> CURRENT TRIPS -> Options, status read. */
    protected Activity options(int n, boolean govt) {
        String[] u = USERS[n];
        phone(n);
        String[] extras = {"UserId", u[0], "sos", u[1], "name", u[2], "vreg", u[3], "gender", u[4], "cab", u[5]};
        Activity now = govt ? open(com.pelvovan.JankiInternational.PickMeUpPleaseGovt.NowOrLater.class, extras)
                : open(NowOrLater.class, extras);
        click(now, R.id.CurrTrips);
        return settled(follow(Options.class));
    }

    /** Options -> GET A RIDE -> mapScreen, its current trip read. */
    protected mapScreen ride(Activity options) {
        click(options, R.id.getPool);
        return settled((mapScreen) follow(mapScreen.class));
    }

    /** Options -> OFFER A RIDE -> MyPool, its current offer read. */
    protected MyPool pool(Activity options) {
        click(options, R.id.myPool);
        return settled((MyPool) follow(MyPool.class));
    }

    protected <T extends Activity> T settled(T a) {
        loaded();
        return a;
    }

    /** Puts the phone here and lets the screens hear of it. */
    protected void at(double lat, double lng) {
        locate(lat, lng);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void offer(Activity pool, String destination, String seats) {
        type(pool, R.id.MPDest, destination);
        type(pool, R.id.MPSeats, seats);
        click(pool, R.id.MPOffer);
        toast("Your ride is offered, riders nearby can now see your car");
    }

    /** Waits for a toast with this text (later toasts may follow it at once). */
    protected void toast(String text) {
        waitUntil("toast " + text, () -> ShadowToast.showedToast(text));
    }

    protected static GoogleMap map(Activity a) {
        return ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** Waits for the car of this trip on the rider's map and taps it. */
    protected void tap(mapScreen rider, String trip) {
        waitUntil("car " + trip, () -> car(rider, trip) != null);
        rider.onMarkerClick(car(rider, trip));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Marker car(Activity a, String trip) {
        for (Marker m : map(a).markers) if (trip.equals(m.getTitle())) return m;
        return null;
    }

    protected void shown(Activity a, int... ids) {
        for (int id : ids) waitUntil(a.getResources().getResourceEntryName(id), () -> a.findViewById(id).isShown());
    }

    protected void assertShows(Activity a, String... texts) {
        String s = screenText(a.getWindow().getDecorView());
        for (String t : texts) assertTrue("screen lacks " + t + ":\n" + s, s.contains(t));
    }
}

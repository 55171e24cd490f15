package com.pelvovan.JankiInternational;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelvovan.JankiInternational.PickMeUpPlease.R;


/** Steps shared by the ride-later tests of both versions. */
public abstract class RideLaterBase extends AppTestBase {
    /** NowOrLater with the extras LoginPage passes for a seeded user (UserId, sos, name, vreg, gender, cab). */
    protected Activity nowOrLater(Class<? extends Activity> screen, String uid, String name, String vreg, String gender) {
        return open(screen, "UserId", uid, "sos", "+91981100000" + uid, "name", name, "vreg", vreg, "gender", gender, "cab", "0");
    }

    /** NowOrLater -> the pre-booked trips button -> LaterOptions. */
    protected Activity laterOptions(Class<? extends Activity> now, Class<? extends Activity> later,
                                    String uid, String name, String vreg, String gender) {
        Activity a = nowOrLater(now, uid, name, vreg, gender);
        click(a, R.id.PreTrips);
        return follow(later);
    }

    /** Presses each button on Priya's LaterOptions: each starts its screen, handing on her extras. */
    protected void assertEachOpensWithPriyasExtras(Activity options, int[] ids, Class<?>[] screens) {
        for (int i = 0; i < ids.length; i++) {
            click(options, ids[i]);
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            Bundle b = next.getExtras();
            assertEquals("1", b.getString("UserId"));
            assertEquals("Priya Sharma", b.getString("name"));
            assertEquals("+919811000001", b.getString("sos"));
            assertEquals("Female", b.getString("gender"));
        }
    }

    /** Presses a button and opens the screen it starts. */
    protected Activity press(Activity a, int id, Class<? extends Activity> next) {
        click(a, id);
        return follow(next);
    }

    protected void waitText(Activity a, String text) {
        waitUntil("screen text " + text, () -> screenText(a.getWindow().getDecorView()).contains(text));
    }

    /** The next started intent with this action (skipping others). */
    protected Intent started(String action) {
        Intent next;
        do next = shadowOf(app).getNextStartedActivity();
        while (next != null && !action.equals(next.getAction()));
        assertTrue("nothing started with " + action, next != null);
        return next;
    }

    /** Waits for the app to start a call and checks the number it dials. */
    protected void assertDials(String number) {
        waitUntil("a call", () -> shadowOf(app).peekNextStartedActivity() != null);
        android.net.Uri tel = started(Intent.ACTION_CALL).getData();
        assertEquals("tel", tel.getScheme());
        assertEquals(number, tel.getSchemeSpecificPart());
    }

    /** Seeds a ride offered later by a user, from home to office, as OfferLater sends it. */
    protected static void offer(String uid, String src, String dst, int seats) {
        call("POST", "http://carpool-service.example/scripts/Pre/offerLater.php",
                "UId=" + uid + "&Src=" + src + "&Dst=" + dst + "&OfrTime=2030-01-10+09%3A00&OfrSeats=" + seats);
    }

    protected static void book(String uid, String tid, int seats) {
        call("POST", "https://rides.example/scripts/Pre/bookseat.php", "UId=" + uid + "&TId=" + tid + "&SeatsReq=" + seats);
    }
}

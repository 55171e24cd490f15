/*
 * Covers the login screens of both apps against seeded accounts: success, server refusals, version
 * checks, an unverified user, no server, and the rider screen's view swap. phone(n) sets whose
 * device the app runs on, and the device case depends on it. After every attempt the Login button
 * must be enabled again, and refused attempts must start no activity.
 */
package com.pelvovan.JankiInternational.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.pelvovan.JankiInternational.PickMeUpPlease.R;
import com.pelvovan.JankiInternational.PickMeUpPlease.VerifyUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AccountTestBase {
    /**
     * Any label other than RIDER maps to the Govt NowOrLater.
     */
    static Class<? extends Activity> nowOrLater(String label) {
        return label.equals(RIDER) ? com.pelvovan.JankiInternational.PickMeUpPlease.NowOrLater.class
                : com.pelvovan.JankiInternational.PickMeUpPleaseGovt.NowOrLater.class;
    }

    @Test
    public void seededUserLogsInToNowOrLaterInBothApps() throws Exception {
        // User 1 signs in on user 1's own phone; the device case below shows that another phone is
        // refused.
        phone(1);
        for (String label : new String[] {RIDER, GOVT}) {
            Activity login = signIn(label, "priya@example.com", "priya1234");
            waitToast("successfully logged in..");
            Bundle extras = follow(nowOrLater(label)).getIntent().getExtras();
            assertEquals("1", extras.getString("UserId"));
            assertEquals("Priya Sharma", extras.getString("name"));
            assertEquals("Female", extras.getString("gender"));
            assertEquals("0", extras.getString("vreg"));
            assertEquals("+919811000001", extras.getString("sos"));
            // Only the rider app hands on the cab extra; in the Govt app's intent it is absent.
            assertEquals(label.equals(RIDER) ? "0" : null, extras.getString("cab"));
            assertTrue(login.findViewById(R.id.Login).isEnabled());
        }
        assertNotCleartext("Login.php");
    }

    @Test
    public void refusedLoginsShowTheirMessageAndEnableTheButtonAgain() throws Exception {
        String barred = "You have been Temporarily/Permanently barred from using the services of this Application";
        String device = "You can login only through the device from which you had registered yourself";
        // phone, e-mail, password, rider app's message, Govt app's message
        String[][] cases = {
            {"1", "priya@example.com", "priya12345", "Invalid Credentials", "Invalid Credentials"},
            {"2", "priya@example.com", "priya1234", device, device},
            {"8", "rohit@example.com", "rohit1234", barred, barred},
            {"9", "meera@example.com", "meera1234",
                "You have been denied the authority to login, please contact us support@rideshare.example for more information",
                "Your verification process did not go well, please contact us for more information"}};
        for (String[] c : cases) {
            phone(Integer.parseInt(c[0]));
            for (String label : new String[] {RIDER, GOVT}) {
                Activity login = signIn(label, c[1], c[2]);
                waitToast(label.equals(RIDER) ? c[3] : c[4]);
                assertTrue(login.findViewById(R.id.Login).isEnabled());
                assertNull(shadowOf(app).getNextStartedActivity());
            }
        }
    }

    @Test
    public void outdatedVersionWarnsFirstAndVeryOutdatedOneIsSentToTheStore() throws Exception {
        phone(1);
        // latestVersion=2 makes the app outdated but usable: the warning comes first, nothing
        // starts until it is dismissed, and then login completes.
        call("POST", "http://rideshare.example/stub/settings", "latestVersion=2");
        for (String label : new String[] {RIDER, GOVT}) {
            signIn(label, "priya@example.com", "priya1234");
            AlertDialog warning = alert("Your version of this app is outdated, please upgrade it soon");
            assertNull(shadowOf(app).getNextStartedActivity());
            press(warning, AlertDialog.BUTTON_POSITIVE);
            assertEquals("successfully logged in..", ShadowToast.getTextOfLatestToast());
            assertEquals("1", follow(nowOrLater(label)).getIntent().getStringExtra("UserId"));
        }
        call("POST", "http://rideshare.example/stub/settings", "minVersion=2");
        for (String label : new String[] {RIDER, GOVT}) {
            Activity login = signIn(label, "priya@example.com", "priya1234");
            AlertDialog alert = alert("Your version of this app is very outdated");
            assertTrue(login.findViewById(R.id.Login).isEnabled());
            press(alert, AlertDialog.BUTTON_POSITIVE);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (label.equals(GOVT)) {
                assertNull(next);
            } else {
                assertEquals(Intent.ACTION_VIEW, next.getAction());
                assertEquals("market://details?id=com.pelvovan.JankiInternational.PickMeUpPlease", next.getDataString());
            }
        }
    }

    @Test
    public void notVerifiedUserVerifiesInTheRiderAppAndIsAskedForDocumentsInTheGovtApp() throws Exception {
        // User 7 has not verified a number. The rider app opens VerifyUser with the contact and an
        // optcount of "1"; the Govt app asks for documents and stays on login.
        phone(7);
        signIn(RIDER, "anjali@example.com", "anjali1234");
        waitToast("Verify your number");
        Bundle extras = follow(VerifyUser.class).getIntent().getExtras();
        assertEquals("7", extras.getString("UserId"));
        assertEquals("+919800000007", extras.getString("contact"));
        assertEquals("1", extras.getString("optcount"));
        Activity govt = signIn(GOVT, "anjali@example.com", "anjali1234");
        alert("Please attach clear images of your PAN Card, another govt ID and RC for the Vehicle Registered here");
        assertTrue(govt.findViewById(R.id.Login).isEnabled());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unreachableServerSaysCannotConnectAndEnablesTheButtonAgain() throws Exception {
        phone(1);
        // Both screens are launched while the server is still up.
        Activity[] screens = {launch(RIDER), launch(GOVT)};
        stopBackend();
        try {
            for (Activity login : screens) {
                type(login, R.id.EML, "priya@example.com");
                type(login, R.id.PSW, "priya1234");
                type(login, R.id.GWCode, "GW1001");
                // Each screen's Login and GW buttons must each fail with the connection toast and
                // be enabled again.
                for (int button : new int[] {R.id.Login, R.id.GW}) {
                    ShadowToast.reset();
                    click(login, button);
                    waitToast("Cannot Connect..");
                    assertTrue(login.findViewById(button).isEnabled());
                }
            }
        } finally {
            // Restarting in finally keeps a failed assertion from leaving the server stopped.
            startBackend();
        }
    }

    @Test
    public void riderLoginScreenSwapsTheLoginAndCodeViews() throws Exception {
        Activity login = launch(RIDER);
        int[] loginViews = {R.id.EML, R.id.PSW, R.id.Login}, codeViews = {R.id.GWCode, R.id.GW};
        // GWV and LoginV switch between the two sets of views; while one set shows, every view of
        // the other is hidden.
        click(login, R.id.GWV);
        for (int id : loginViews) assertFalse(login.findViewById(id).isShown());
        for (int id : codeViews) assertTrue(login.findViewById(id).isShown());
        click(login, R.id.LoginV);
        for (int id : loginViews) assertTrue(login.findViewById(id).isShown());
        for (int id : codeViews) assertFalse(login.findViewById(id).isShown());
    }
}

/*
 * Checks the profile screen in both the rider and Govt apps. It covers what is shown for a user
 * with no vehicle, with a vehicle, or with a vehicle flagged for a discrepancy. It also covers
 * changing the password with its checks, and registering a vehicle with the blank-field checks,
 * the one-vehicle-per-user refusal and the five-users-per-car limit. Each test reaches the screen
 * through profile(login(...)). Some seed server state first with direct script calls such as
 * registerVehicle(). Both apps share that state within a test, so a password changed in one app is
 * the one the other logs in with.
 */
package com.pelvovan.JankiInternational.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvovan.JankiInternational.PickMeUpPlease.R;

import org.junit.Test;

/** Profile in both apps - details, change password, register a vehicle. */
public class ProfileTest extends Steps {
    static final String[] APPS = {RIDER, GOVT};
    /**
     * Every view of the vehicle form, including the colour group and the add button. All are shown
     * after Yes and hidden after No or a successful registration.
     */
    static final int[] VEHICLE_FORM = {R.id.PVEHICLENO, R.id.PradioVColor, R.id.PVEHICLENAME, R.id.PRCENo, R.id.PRCchNo,
            R.id.PRCOwNm, R.id.PAddCar};

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    @Test
    public void profileShowsTheUsersDetails() throws Exception {
        call("POST", "http://rideshare.example/scripts/Pre/offerLater.php", "UId=3&Src=Baner&Dst=Hinjewadi&OfrTime=9 AM&OfrSeats=2");
        // Amit's later offer is trip 1, and charging Priya on it makes her owe 1, which OweValue
        // shows.
        call("POST", "http://rideshare.example/scripts/Pre/chargedCall.php", "UId=1&TId=1"); // priya owes Rs 1
        Activity p = profile(login(RIDER, 1, "priya@example.com", "priya1234"));
        String s = shown(p);
        for (String v : new String[] {"Priya", "Sharma", "Female", "1994/05/12", "+919800000001", "priya@example.com", "Pune",
                "Maharashtra", "India", "+919811000001", "GW1001", "MY DOCUMENTS", "Register a vehicle to offer rides?"})
            assertTrue(v + " in " + s, s.contains(v));
        assertEquals("1", text(p, R.id.OweValue));
        assertTrue(visible(p, R.id.OweValue));
        // Priya has no vehicle, so no vehicle rows appear.
        assertFalse(visible(p, R.id.PTVEHICLENOValue));

        Activity g = profile(login(GOVT, 3, "amit@example.com", "amit1234"));
        s = shown(g);
        for (String v : new String[] {"Amit", "Kulkarni", "Baner Road, Baner", "PAN: ", "CDEPK3456C", "MH12AB1234", "White",
                "Maruti Swift", "K12MN4001234", "MA3EJKD1S00123456", "Amit Kulkarni", "GW1003"})
            assertTrue(v + " in " + s, s.contains(v));
        // Amit already has a vehicle, so the question about registering one is not asked.
        assertFalse(visible(g, R.id.PradioVehiclePool));
    }

    @Test
    public void profileByVehicleState() throws Exception {
        // rider app, a user with a vehicle: its rows, dues and documents, no vehicle form
        Activity p = profile(login(RIDER, 3, "amit@example.com", "amit1234"));
        assertEquals("MH12AB1234", text(p, R.id.PTVEHICLENOValue));
        assertEquals("White", text(p, R.id.PTCOLORValue));
        assertEquals("Maruti Swift", text(p, R.id.PTVEHICLENAMEValue));
        assertTrue(visible(p, R.id.OweValue) && visible(p, R.id.Docs1) && visible(p, R.id.PradioChangePass));
        assertFalse(visible(p, R.id.PradioVehiclePool));
        // Govt app, no vehicle: the vehicle question, no dues or documents button
        Activity g = profile(login(GOVT, 2, "rahul@example.com", "rahul1234"));
        assertTrue(visible(g, R.id.PradioVehiclePool) && visible(g, R.id.PCardValue));
        // Without a vehicle in the Govt app, there are no dues or documents buttons, only the
        // vehicle question.
        assertFalse(visible(g, R.id.OweValue) || visible(g, R.id.Docs1));
        // a vehicle with a discrepancy: the toast, no vehicle rows and no vehicle form, in both apps
        for (String app : APPS) {
            Activity d = profile(login(app, 10, "suresh@example.com", "suresh1234"));
            waitToast("There is discrepancy in your vehicle details, please contact us..");
            assertTrue(shown(d).contains("Suresh") && visible(d, R.id.PradioChangePass));
            // A flagged vehicle hides both the vehicle rows and the form to add one, while the
            // password change stays available.
            assertFalse(visible(d, R.id.PTVEHICLENOValue) || visible(d, R.id.PradioVehiclePool));
        }
    }

    @Test
    public void changePasswordChangesIt() throws Exception {
        // Each row is app, old password, new password. The second row's old password is the first
        // row's new one, so the change chains priya1234 to newsecret in the rider app, then to
        // newsecret2 in the Govt app.
        String[][] changes = {{RIDER, "priya1234", "newsecret"}, {GOVT, "newsecret", "newsecret2"}};
        for (String[] c : changes) {
            Activity p = profile(login(c[0], 1, "priya@example.com", c[1]));
            click(p, R.id.PPYES);
            type(p, R.id.PCurrPass, c[1]);
            type(p, R.id.PnewPass1, c[2]);
            type(p, R.id.PnewPass2, c[2]);
            clickToast(p, R.id.PconfirmchangePass, "Password changed successfully..");
            // A successful change hides the password question and its fields.
            assertFalse(visible(p, R.id.PradioChangePass) || visible(p, R.id.PCurrPass));

            // A fresh login screen with the old password gets Invalid Credentials.
            Activity login = launch(c[0]); // the old password no longer logs in
            type(login, R.id.EML, "priya@example.com");
            type(login, R.id.PSW, c[1]);
            clickToast(login, R.id.Login, "Invalid Credentials");
        }
        // The last password set in the chain is the one that now logs in.
        login(RIDER, 1, "priya@example.com", "newsecret2");
        assertNotCleartext("changePass.php");
    }

    @Test
    public void changePasswordChecks() throws Exception {
        for (String app : APPS) {
            Activity p = profile(login(app, 1, "priya@example.com", "priya1234"));
            assertFalse(visible(p, R.id.PCurrPass));
            click(p, R.id.PPYES);
            clickToast(p, R.id.PconfirmchangePass, "Password should not be blank..");
            type(p, R.id.PCurrPass, "priya1234");
            type(p, R.id.PnewPass1, "newsecret");
            // Differs from newsecret only in case, so the match check is case-sensitive.
            type(p, R.id.PnewPass2, "newsecreT");
            clickToast(p, R.id.PconfirmchangePass, "New passwords do not match");
            // Six characters, one below the minimum of 7.
            type(p, R.id.PnewPass1, "short1");
            type(p, R.id.PnewPass2, "short1");
            clickToast(p, R.id.PconfirmchangePass, "password must be atleast 7 characters");
            // Only the current password is wrong here, so the refusal comes from the
            // current-password check rather than the form checks.
            type(p, R.id.PCurrPass, "priya12345");
            type(p, R.id.PnewPass1, "newsecret");
            type(p, R.id.PnewPass2, "newsecret");
            clickToast(p, R.id.PconfirmchangePass, "The current password  is incorrect!!");
            assertTrue(visible(p, R.id.PconfirmchangePass)); // ready to try again
            click(p, R.id.PPNO);
            assertFalse(visible(p, R.id.PCurrPass) || visible(p, R.id.PconfirmchangePass));
        }
        // None of the attempts above changed anything, so the original password still logs in.
        login(GOVT, 1, "priya@example.com", "priya1234"); // unchanged
    }

    /** Checks "Yes" and fills the vehicle form; colour null leaves it unpicked. */
    static void fillVehicle(Activity p, String vno, String colour) {
        p.findViewById(R.id.PYES).performClick();
        // Requires every vehicle-form view to be shown. The failure message is the view's resource
        // name, so it says which one is missing.
        for (int id : VEHICLE_FORM) assertTrue(p.getResources().getResourceEntryName(id), visible(p, id));
        ((TextView) p.findViewById(R.id.PVEHICLENO)).setText(vno);
        ((TextView) p.findViewById(R.id.PVEHICLENAME)).setText("Honda Jazz");
        ((TextView) p.findViewById(R.id.PRCENo)).setText("L12B3" + vno);
        ((TextView) p.findViewById(R.id.PRCchNo)).setText("MAKGE" + vno);
        ((TextView) p.findViewById(R.id.PRCOwNm)).setText("Owner of " + vno);
        RadioGroup colours = p.findViewById(R.id.PradioVColor);
        // Clicks the button whose label equals colour. A null colour equals no label, so the group
        // is left unpicked.
        for (int i = 0; i < colours.getChildCount(); i++) {
            RadioButton b = (RadioButton) colours.getChildAt(i);
            if (b.getText().toString().equals(colour)) b.performClick();
        }
    }

    /**
     * Links a vehicle to a user behind the screen's back and returns the server's reply, which
     * callers test for "Success". The RC fields derive from the user id; for user 2 they are E2,
     * C2 and Owner2.
     */
    static String registerVehicle(int user, String vno) {
        return call("POST", "http://rideshare.example/scripts/RegisterVehicle.php", "UId=" + user + "&VNumber=" + vno
                + "&VColor=Red&VName=Car&RCEg=E" + user + "&RCch=C" + user + "&RCnm=Owner" + user);
    }

    @Test
    public void registerVehicleShowsItsRows() throws Exception {
        Activity p = profile(login(RIDER, 1, "priya@example.com", "priya1234"));
        fillVehicle(p, "MH12PQ4321", "Blue");
        click(p, R.id.PAddCar);
        // In the rider app, the remaining-users alert has to be confirmed before the success toast
        // appears.
        press(alert("As of now, 4 more users can register with the car details provided here."), DialogInterface.BUTTON_POSITIVE);
        waitToast("The Vehicle has been successfully registered..");
        waitUntil("vehicle rows", () -> visible(p, R.id.PTVEHICLENOValue));
        assertEquals("MH12PQ4321", text(p, R.id.PTVEHICLENOValue));
        assertEquals("Blue", text(p, R.id.PTCOLORValue));
        assertEquals("Honda Jazz", text(p, R.id.PTVEHICLENAMEValue));
        for (int id : VEHICLE_FORM) assertFalse(visible(p, id));

        // Rahul becomes the second user of the car Priya just registered. In the Govt app the
        // success toast comes straight after the click, with no alert to confirm first.
        Activity g = profile(login(GOVT, 2, "rahul@example.com", "rahul1234"));
        fillVehicle(g, "MH12PQ4321", "Blue");
        clickToast(g, R.id.PAddCar, "The Vehicle has been successfully registered..");
        loaded();
        waitUntil("vehicle rows", () -> visible(g, R.id.PTRCOwNmValue));
        assertEquals("Owner of MH12PQ4321", text(g, R.id.PTRCOwNmValue));
        assertEquals("L12B3MH12PQ4321", text(g, R.id.PTRCNoValue));
        assertFalse(visible(g, R.id.PradioVehiclePool));
    }

    @Test
    public void registerVehicleChecksAndVExists() throws Exception {
        int user = 1;
        for (String app : APPS) {
            // The first pass is the rider app with Priya (user 1), and the second is the Govt app
            // with Rahul (user 2).
            Activity p = profile(user == 1 ? login(app, 1, "priya@example.com", "priya1234")
                    : login(app, 2, "rahul@example.com", "rahul1234"));
            for (int id : VEHICLE_FORM) assertFalse(visible(p, id));
            p.findViewById(R.id.PYES).performClick();
            clickToast(p, R.id.PAddCar, "Fields should not be left blank..");
            fillVehicle(p, "MH12ZZ0001", null);
            clickToast(p, R.id.PAddCar, "Fields should not be left blank.."); // no colour
            click(p, R.id.PNO);
            for (int id : VEHICLE_FORM) assertFalse(visible(p, id));
            // Registers a vehicle for the current user from outside the open screen. The screen's
            // own attempt that follows, with a different number, is refused because the user
            // already has one.
            assertTrue(registerVehicle(user, "MH12ZZ000" + user).contains("Success")); // meanwhile, from elsewhere
            fillVehicle(p, "MH12ZZ0009", "Red");
            clickToast(p, R.id.PAddCar, "Could not register this vehicle, a vehicle is already registered under you..");
            user++;
        }
    }

    @Test
    public void registerVehicleLinksPerCar() throws Exception {
        // Users 7, 8 and 9 join Amit's car, making four users. Priya becomes the fifth and is
        // accepted with the limit alert, and Rahul, the sixth, is refused and gets no vehicle
        // rows.
        for (int user : new int[] {7, 8, 9}) registerVehicle(user, "MH12AB1234"); // amit's car: 4 users now
        Activity p = profile(login(RIDER, 1, "priya@example.com", "priya1234"));
        fillVehicle(p, "MH12AB1234", "White");
        click(p, R.id.PAddCar);
        alert("Now, you have reached the maximum limit of registration per car.");
        waitUntil("vehicle rows", () -> visible(p, R.id.PTVEHICLENOValue));

        Activity r = profile(login(RIDER, 2, "rahul@example.com", "rahul1234"));
        fillVehicle(r, "MH12AB1234", "White");
        click(r, R.id.PAddCar);
        alert("One car can be used to register 5 users at most.");
        loaded();
        assertFalse(visible(r, R.id.PTVEHICLENOValue));
    }
}

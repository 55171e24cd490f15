/*
 * Drives new-user registration through the real form. form() reaches LoginRegister from a login
 * screen and fills every field, born() sets the date of birth, and vehicle() optionally adds a
 * car. register() then submits, accepts the terms and returns the alert that carries the server's
 * answer. The tests check the success and refusal messages, the client-side checks shown as
 * toasts, and what the server stored. Each test that expects a server answer calls phone() before
 * it builds its form. New user n is paired with phone(n), and phone(2) with user 12 draws the
 * device refusal.
 */
package com.pelvovan.JankiInternational.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvovan.JankiInternational.PickMeUpPlease.R;
import com.pelvovan.JankiInternational.PickMeUpPlease.VerifyUser;
import com.pelvovan.JankiInternational.PickMeUpPleaseGovt.LoginPage;
import com.pelvovan.JankiInternational.PickMeUpPleaseGovt.LoginRegister;
import com.pelvovan.JankiInternational.PickMeUpPleaseGovt.Paytm;
import com.pelvovan.JankiInternational.PickMeUpPleaseGovt.TandC;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AccountTestBase {
    /**
     * Matched by index with the values array in form(), which loops over FIELDS.length. A field
     * added here without a value at the same position makes form() index past the values array or
     * type a value into the wrong field.
     */
    static final int[] FIELDS = {R.id.FN, R.id.LN, R.id.EM, R.id.PASS1, R.id.PASS2, R.id.ISD, R.id.CN, R.id.PANCardNo,
        R.id.ADDR, R.id.CITY, R.id.STATE, R.id.COUNTRY, R.id.HLAT, R.id.HLONG, R.id.ADDRO, R.id.CITYO, R.id.STATEO,
        R.id.OLAT, R.id.OLONG, R.id.ISDSOS, R.id.CNSOS};

    /** Opens the form from the app's login screen, filled in for new user n, born 30 years ago. */
    Activity form(String label, int n) throws Exception {
        click(launch(label), R.id.Register);
        Activity f = follow(LoginRegister.class);
        // For n = 12 the contact field gets 9800000012. With the ISD field this becomes the
        // +919800000012 that ownerRegisters reads back. n must have two digits to give ten digits,
        // because the nine-digit 980000001 is rejected as an invalid contact number.
        String[] values = {"Neha", "Kapoor", "user" + n + "@example.com", "secret123", "secret123", "+91", "98000000" + n,
            "KLMPK12" + n + "K", "FC Road, Deccan", "Pune", "Maharashtra", "India", "18.5196", "73.8411", "Kalyani Nagar",
            "Pune", "Maharashtra", "18.5463", "73.9033", "+91", "98110000" + n};
        for (int i = 0; i < FIELDS.length; i++) type(f, FIELDS[i], values[i]);
        // Index 1 is the button the server stores as Female, as ownerRegisters checks.
        radio(f, R.id.radioGender, 1);
        born(f, 30, 0);
        return f;
    }

    void radio(Activity f, int group, int index) {
        ((RadioButton) ((RadioGroup) f.findViewById(group)).getChildAt(index)).performClick();
    }

    /** Picks, in the date picker, the day that many years (and days) ago. */
    void born(Activity f, int yearsAgo, int daysAgo) {
        // A negative daysAgo moves the date forward. born(f, 18, -1) picks the day after the 18th
        // birthday, so the user is still 17, which the form reports in its toast.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -yearsAgo);
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        click(f, R.id.DOB);
        DatePickerDialog picker = null;
        // Keeps the last DatePickerDialog that is still showing, so a picker left over from an
        // earlier call is skipped. If none is showing, picker stays null and the next line throws
        // a NullPointerException.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof DatePickerDialog && d.isShowing()) picker = (DatePickerDialog) d;
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects, so it passes
        // through unchanged.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        press(picker, DatePickerDialog.BUTTON_POSITIVE);
    }

    /**
     * Clicking YES reveals the vehicle fields, and NO hides them again. The registration and
     * chassis numbers are built from the vehicle number, so each car gets its own. Colour index 0
     * is the one stored as White.
     */
    void vehicle(Activity f, String number) {
        click(f, R.id.YES);
        type(f, R.id.VEHICLENO, number);
        type(f, R.id.VEHICLENAME, "Honda Jazz");
        type(f, R.id.RCegNo, "L12B3" + number);
        type(f, R.id.RCchNo, "MAKGE" + number);
        type(f, R.id.RCOwNm, "Neha Kapoor");
        radio(f, R.id.radioVColor, 0);
    }

    /** Presses REGISTER and says yes to the terms; the alert the server's answer brings. */
    AlertDialog register(Activity f, String answer) {
        // Clears earlier toasts so that any toast read after this submission comes from this
        // attempt.
        ShadowToast.reset();
        click(f, R.id.Register);
        // The terms alert must be accepted before anything is sent. Pressing the negative button
        // instead cancels the registration and leaves the form open.
        press(alert("By registering here, you agree to accept our Terms and Conditions."), AlertDialog.BUTTON_POSITIVE);
        return alert(answer);
    }

    @Test
    public void newUserRegistersFromTheRiderLoginAndCanThenLogIn() throws Exception {
        phone(11);
        Activity f = form(RIDER, 11);
        AlertDialog alert = register(f, "Registration has been successfully completed");
        String done = String.valueOf(shadowOf(alert).getMessage());
        // With no vehicle the answer reports 5 users still possible. ownerRegisters, which adds a
        // new car, sees 4.
        assertTrue(done, done.contains("As of now, 5 more users can be registered with the vehicle details provided here."));
        // Captures the guardian code from the success message so it can be entered at the login
        // screen afterwards.
        Matcher code = Pattern.compile("Guardian Watch code is: (\\w+)").matcher(done);
        assertTrue(done, code.find());
        press(alert, AlertDialog.BUTTON_POSITIVE);
        // Dismissing the success alert finishes the form and opens LoginPage.
        assertTrue(f.isFinishing());
        Activity login = follow(LoginPage.class);
        type(login, R.id.EML, "user11@example.com");
        type(login, R.id.PSW, "secret123");
        click(login, R.id.Login);
        // The fresh account logs in but is asked for its PAN card images. The guardian code then
        // still meets the not-yet-verified check.
        alert("Please attach clear images of your PAN Card");
        type(login, R.id.GWCode, code.group(1));
        click(login, R.id.GW);
        waitToast("This user has not been verified yet");
    }

    @Test
    public void ownerRegistersWithAVehicleFromTheGovtLogin() throws Exception {
        phone(12);
        Activity f = form(GOVT, 12);
        vehicle(f, "MH12XY4321");
        AlertDialog done = register(f, "Registration has been successfully completed");
        assertTrue(String.valueOf(shadowOf(done).getMessage()).contains("As of now, 4 more users can be registered"));
        press(done, AlertDialog.BUTTON_POSITIVE);
        follow(LoginPage.class);
        // A new user is not verified, so sign-in leads to VerifyUser. Its UserId extra is the key
        // for reading the stored profile.
        signIn(RIDER, "user12@example.com", "secret123");
        waitToast("Verify your number");
        String id = follow(VerifyUser.class).getIntent().getStringExtra("UserId");
        // what the form sent, as the server keeps it
        JSONObject p = new org.json.JSONArray(call("POST", SCRIPTS + "profileDetails.php", "UId=" + id)).getJSONObject(0);
        assertEquals("SuccessVehicle", p.getString("Message"));
        // Each part traces back to the form. The contact field is ISD +91 with 9800000012, gnd
        // comes from gender index 1, VColor from colour index 0, and sos from the SOS pair +91
        // with 9811000012.
        assertEquals("+919800000012 Female MH12XY4321 White +919811000012", p.getString("cont") + " " + p.getString("gnd")
                + " " + p.getString("Vno") + " " + p.getString("VColor") + " " + p.getString("sos"));
    }

    @Test
    public void formChecksEachShowTheirMessageAndOpenTermsAndPaytm() throws Exception {
        // No phone() call, because every submission here is stopped by a client check or cancelled
        // before the server is reached.
        Activity f = form(GOVT, 11);
        click(f, R.id.Step3);
        assertTrue(screenText(follow(TandC.class).getWindow().getDecorView()).contains("TERMS AND CONDITIONS"));
        click(f, R.id.Paytm);
        assertTrue(screenText(follow(Paytm.class).getWindow().getDecorView()).contains("PAYMENTS"));

        expect(f, R.id.LN, "", "All Fields are Mandatory");
        expect(f, R.id.EM, "user11.example.com", "Invalid email address");
        expect(f, R.id.CN, "980000001", "Invalid contact number");
        expect(f, R.id.PASS2, "secret124", "password doesnot matches");
        // PASS1 is shortened first so that the shortened PASS2 matches it, isolating the length
        // check from the match check. PASS1 is then restored by hand, since expect() restores only
        // the field it changed.
        type(f, R.id.PASS1, "secret");
        expect(f, R.id.PASS2, "secret", "password must be atleast 7 characters");
        type(f, R.id.PASS1, "secret123");
        // no gender picked, and a vehicle without a colour: blank fields, not a crash
        ((RadioGroup) f.findViewById(R.id.radioGender)).clearCheck();
        // FN is set to its current value only so that expect() submits again, now without a
        // gender.
        expect(f, R.id.FN, "Neha", "All Fields are Mandatory");
        radio(f, R.id.radioGender, 1);
        vehicle(f, "MH12XY4321");
        ((RadioGroup) f.findViewById(R.id.radioVColor)).clearCheck();
        expect(f, R.id.FN, "Neha", "All Fields are Mandatory");
        // Choosing NO hides the vehicle section, so the unpicked colour no longer blocks the later
        // submissions.
        click(f, R.id.NO);
        assertFalse(f.findViewById(R.id.VEHICLENO).isShown());

        // One day short of 18 years: the toast says 17 and submission is refused. Exactly 18 years
        // is accepted.
        born(f, 18, -1);
        assertEquals("You are 17 years in age", ShadowToast.getTextOfLatestToast());
        expect(f, R.id.FN, "Neha", "You must be atleast 18 years in age to register here");
        born(f, 18, 0);
        assertEquals("You are 18 years in age", ShadowToast.getTextOfLatestToast());
        click(f, R.id.Register);
        // Declining the terms only shows a cancellation toast; the form stays open with REGISTER
        // still showing.
        press(alert("you agree to accept our Terms and Conditions"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Your registration process has been cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(f.findViewById(R.id.Register).isShown());
    }

    /**
     * Changes one field, submits, and requires the given toast as the latest one. It then puts the
     * old text back so the next check starts from the filled-in form. If the assertion fails, the
     * restore is never reached, but the test has already failed.
     */
    void expect(Activity f, int field, String value, String message) {
        TextView view = f.findViewById(field);
        CharSequence old = view.getText();
        view.setText(value);
        ShadowToast.reset();
        click(f, R.id.Register);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        view.setText(old);
    }

    @Test
    public void serverRefusesKnownUsersUsedPhonesAndASixthUserOfACar() throws Exception {
        phone(11);
        Activity f = form(GOVT, 11);
        type(f, R.id.EM, "priya@example.com");
        register(f, "This user has been already registered.");
        phone(2);
        f = form(RIDER, 12);
        // User 12 on phone(2) is refused for the device, not the email.
        register(f, "Someone has already registered with this device, the device cannot be used for registration anymore.");
        // Amit's car MH12AB1234 gets three more users, the form adds the fifth and last one
        for (int n = 21; n <= 23; n++) {
            // %2B is the URL-encoded plus sign of the contact number. With Amit these three give
            // MH12AB1234 four users.
            call("POST", SCRIPTS + "Register.php", "FirstName=U&Email=u" + n + "@example.com&Cnum=%2B9198000000" + n
                    + "&Password=secret123&IMEI=3569380356438" + n + "&GND=Male&VReg=1&VNumber=MH12AB1234");
        }
        phone(13);
        f = form(GOVT, 13);
        vehicle(f, "MH12AB1234");
        // The fifth user on the car is still accepted, with the alert saying the limit is now
        // reached.
        register(f, "Now, you have reached the maximum limit of registration per car.");
        phone(14);
        f = form(GOVT, 14);
        vehicle(f, "MH12AB1234");
        // The sixth user on the same car is refused outright.
        register(f, "One car can be used to register 5 users at most. You have reached the maximum limit.");
    }
}

/*
 * Tests mobile-number verification for a seeded user who is not yet verified. verifyScreen() signs
 * her in after phone(7) and lands on VerifyUser. sendOtp() requests a code and checks the
 * confirmation, and texts() reads back the messages the SMS stub received. One test takes the OTP
 * from the sent text, rejects a wrong code and then accepts the right one, after which login goes
 * straight through. The other pushes the send count to its limit first.
 */
package com.pelvovan.JankiInternational.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.pelvovan.JankiInternational.PickMeUpPlease.NowOrLater;
import com.pelvovan.JankiInternational.PickMeUpPlease.R;
import com.pelvovan.JankiInternational.PickMeUpPlease.VerifyUser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VerifyUserTest extends AccountTestBase {
    /** Anjali (not verified yet) logs in on her phone and reaches VerifyUser. */
    Activity verifyScreen() throws Exception {
        phone(7);
        signIn(RIDER, "anjali@example.com", "anjali1234");
        waitToast("Verify your number");
        return follow(VerifyUser.class);
    }

    JSONArray texts() throws Exception {
        // Returns the stub's record of sent texts as a JSON array, each entry carrying the numbers
        // and the message body.
        return new JSONArray(call("GET", "http://sms.hspsms.com/stub/sms", ""));
    }

    void sendOtp(Activity v) {
        click(v, R.id.SendOTP);
        // Waits for the confirmation to show before reading it. Once the code is out, the send
        // button is hidden.
        waitUntil("OTP sent", () -> v.findViewById(R.id.OTPSent).isShown());
        assertEquals("OTP SENT TO YOUR NUMBER\n+919800000007", ((TextView) v.findViewById(R.id.OTPSent)).getText().toString());
        assertFalse(v.findViewById(R.id.SendOTP).isShown());
    }

    @Test
    public void otpSentByTextMessageVerifiesTheNumber() throws Exception {
        Activity v = verifyScreen();
        sendOtp(v);
        JSONObject text = texts().getJSONObject(0);
        assertEquals("+919800000007", text.getString("numbers"));
        // Captures the digits of the code from the text body so the test can type exactly what was
        // sent.
        Matcher otp = Pattern.compile("One Time Password \\(OTP\\) is (\\d+)\\.").matcher(text.getString("message"));
        assertTrue(text.getString("message"), otp.find());

        type(v, R.id.OTPCode, "000000");
        click(v, R.id.VerifyOTP);
        AlertDialog wrong = alert("You have provided wrong OTP");
        press(wrong, AlertDialog.BUTTON_POSITIVE);
        // A wrong code leaves the verify button enabled so the user can try again.
        assertTrue(v.findViewById(R.id.VerifyOTP).isEnabled());

        type(v, R.id.OTPCode, otp.group(1));
        click(v, R.id.VerifyOTP);
        waitToast("Your mobile number has been successfully verified");
        // The verified user moves on to NowOrLater, carrying her id as the string "7".
        assertEquals("7", follow(NowOrLater.class).getIntent().getStringExtra("UserId"));
        assertTrue(v.isFinishing());

        signIn(RIDER, "anjali@example.com", "anjali1234");
        waitToast("successfully logged in..");
        assertEquals("Anjali Deshmukh", follow(NowOrLater.class).getIntent().getStringExtra("name"));
    }

    @Test
    public void tenthOtpIsTheLastOneSent() throws Exception {
        // Nine direct calls raise the send count for user 7, so the screen's next send is the
        // tenth. That tenth send succeeds and the eleventh is refused.
        for (int i = 1; i <= 9; i++) call("POST", SCRIPTS + "sendOTPcount.php", "UId=7");
        sendOtp(verifyScreen());
        Activity v = verifyScreen();
        ShadowToast.reset();
        click(v, R.id.SendOTP);
        assertEquals("You have exceeded the limit to send OTP. Kindly contact us.", ShadowToast.getTextOfLatestToast());
        assertTrue(v.findViewById(R.id.SendOTP).isEnabled());
        // Only the tenth send reached the stub; the count calls sent no texts.
        assertEquals(1, texts().length());
    }
}

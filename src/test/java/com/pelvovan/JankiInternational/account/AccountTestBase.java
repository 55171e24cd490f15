package com.pelvovan.JankiInternational.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.pelvovan.JankiInternational.AppTestBase;
import com.pelvovan.JankiInternational.PickMeUpPlease.R;

import org.robolectric.shadows.ShadowToast;

/** What the account tests share: the seeded users' phones and signing in from a launcher. */
abstract class AccountTestBase extends AppTestBase {
    static final String RIDER = "Pick Me Up Please", GOVT = "Pick Me Up Please Govt";
    static final String SCRIPTS = "http://rideshare.example/scripts/";

    /** The phone of user n (seeded users 1-10; higher numbers are phones nobody registered from). */
    protected void phone(int n) {
        String id = String.format("3569380356438%02d", n);
        device(id + ";" + id + "," + id);
    }

    /** Opens the app's login screen and signs in with these credentials. */
    protected Activity signIn(String app, String email, String password) throws Exception {
        Activity login = launch(app);
        type(login, R.id.EML, email);
        type(login, R.id.PSW, password);
        ShadowToast.reset();
        click(login, R.id.Login);
        return login;
    }

    protected void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

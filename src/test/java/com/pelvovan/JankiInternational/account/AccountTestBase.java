package com.pelvovan.JankiInternational.account;


import android.app.Activity;

import com.pelvovan.JankiInternational.AppTestBase;
import com.pelvovan.JankiInternational.PickMeUpPlease.R;

import org.robolectric.shadows.ShadowToast;

/** What the account tests share: signing in from a launcher. */
abstract class AccountTestBase extends AppTestBase {
    static final String SCRIPTS = "http://rideshare.example/scripts/";

    /** Opens the app's login screen and signs in with these credentials. */
    protected Activity signIn(String app, String email, String password) throws Exception {
        Activity login = launch(app);
        type(login, R.id.EML, email);
        type(login, R.id.PSW, password);
        ShadowToast.reset();
        click(login, R.id.Login);
        return login;
    }
}

package com.pelvovan.JankiInternational.profile;


import android.app.Activity;

import com.pelvovan.JankiInternational.AppTestBase;
import com.pelvovan.JankiInternational.PickMeUpPlease.R;

import org.robolectric.shadows.ShadowToast;

/** Steps a person takes on the way to Profile and Documents, shared by this package's tests. */
abstract class Steps extends AppTestBase {
    /** Logs in from the app's launcher on the user's own phone; returns NowOrLater. */
    Activity login(String app, int user, String email, String password) throws Exception {
        phone(user);
        Activity login = launch(app);
        type(login, R.id.EML, email);
        type(login, R.id.PSW, password);
        clickToast(login, R.id.Login, "successfully logged in..");
        return follow(app.equals(RIDER) ? com.pelvovan.JankiInternational.PickMeUpPlease.NowOrLater.class
                : com.pelvovan.JankiInternational.PickMeUpPleaseGovt.NowOrLater.class);
    }

    /** Presses "profile" on NowOrLater and waits for the details to load. */
    Activity profile(Activity now) {
        click(now, R.id.profile);
        Activity p = follow(now instanceof com.pelvovan.JankiInternational.PickMeUpPlease.NowOrLater
                ? com.pelvovan.JankiInternational.PickMeUpPlease.Profile.class
                : com.pelvovan.JankiInternational.PickMeUpPleaseGovt.Profile.class);
        loaded();
        return p;
    }

    /** Clicks and waits for a new toast with this text. */
    void clickToast(Activity a, int id, String text) {
        int shown = ShadowToast.shownToastCount();
        click(a, id);
        waitUntil("toast " + text, () -> ShadowToast.shownToastCount() > shown && text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String shown(Activity a) { return screenText(a.getWindow().getDecorView()); }

    static boolean visible(Activity a, int id) { return a.findViewById(id).isShown(); }
}

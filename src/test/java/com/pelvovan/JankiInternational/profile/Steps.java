package com.pelvovan.JankiInternational.profile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelvovan.JankiInternational.AppTestBase;
import com.pelvovan.JankiInternational.PickMeUpPlease.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps a person takes on the way to Profile and Documents, shared by this package's tests. */
abstract class Steps extends AppTestBase {
    static final String RIDER = "Pick Me Up Please", GOVT = "Pick Me Up Please Govt";

    /** The phone id of seeded user n (users.txt). */
    static String imei(int user) { return String.format("3569380356438%02d", user); }

    /** Logs in from the app's launcher on the user's own phone; returns NowOrLater. */
    Activity login(String app, int user, String email, String password) throws Exception {
        String id = imei(user);
        device(id + ";" + id + "," + id);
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

    /** Waits until no "Loading..." dialog is showing. */
    void loaded() {
        waitUntil("loading", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return false;
            return true;
        });
    }

    /** Clicks and waits for a new toast with this text. */
    void clickToast(Activity a, int id, String text) {
        int shown = ShadowToast.shownToastCount();
        click(a, id);
        waitUntil("toast " + text, () -> ShadowToast.shownToastCount() > shown && text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Presses the alert's button. */
    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row-th shown button with this text on the screen. */
    static Button button(Activity a, String text, int row) {
        java.util.List<Button> found = new java.util.ArrayList<>();
        buttons(a.getWindow().getDecorView(), text, found);
        assertTrue("no button " + text + " #" + row, found.size() > row);
        return found.get(row);
    }

    private static void buttons(View v, String text, java.util.List<Button> out) {
        if (v instanceof Button && v.isShown() && text.contentEquals(((Button) v).getText())) out.add((Button) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) buttons(((ViewGroup) v).getChildAt(i), text, out);
    }

    static String shown(Activity a) { return screenText(a.getWindow().getDecorView()); }

    static boolean visible(Activity a, int id) { return a.findViewById(id).isShown(); }

    /** Waits for a showing alert (not a "Loading..." one) whose message holds the text. */
    AlertDialog alert(String text) {
        AlertDialog[] found = new AlertDialog[1];
        waitUntil("alert " + text, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
                        && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text)) found[0] = (AlertDialog) d;
            return found[0] != null;
        });
        return found[0];
    }
}

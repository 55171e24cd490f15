/*
 * Starts each of the two launcher entries by label and checks that each one opens its own app's
 * LoginPage with the login form visible. Both screens are checked with the same layout ids, so the
 * two login layouts must share them.
 */
package com.pelvovan.JankiInternational;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;

import com.pelvovan.JankiInternational.PickMeUpPlease.R;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void eachLauncherOpensItsLoginScreen() throws Exception {
        Activity rider = launch("Pick Me Up Please");
        assertEquals(com.pelvovan.JankiInternational.PickMeUpPlease.LoginPage.class, rider.getClass());
        Activity govt = launch("Pick Me Up Please Govt");
        assertEquals(com.pelvovan.JankiInternational.PickMeUpPleaseGovt.LoginPage.class, govt.getClass());
        for (Activity login : new Activity[] {rider, govt}) {
            assertTrue(login.findViewById(R.id.EML).isShown());
            assertTrue(login.findViewById(R.id.PSW).isShown());
            assertTrue(login.findViewById(R.id.Login).isShown());
            // The code field only has to exist, not show; the rider app hides it until the code
            // view is chosen, as LoginTest checks.
            assertTrue(login.findViewById(R.id.GWCode) != null);
            assertTrue(login.findViewById(R.id.Register).isShown());
            // laid out, the form has room (an ad that serves nothing takes none)
            assertTrue(login.findViewById(R.id.Login).getGlobalVisibleRect(new Rect()));
        }
    }
}

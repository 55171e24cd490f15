package com.pelvovan.JankiInternational;

import android.app.Activity;

import org.junit.Test;

/** Not a test: `bash .ci/app rider|govt` starts that app's launcher entry and prints what its screen shows. */
public class AppLauncher extends AppTestBase {
    @Test
    public void start() throws Exception {
        String label = "govt".equals(System.getProperty("app")) ? "Pick Me Up Please Govt" : "Pick Me Up Please";
        Activity screen = launch(label);
        System.out.println("=== " + label + " (" + screen.getClass().getName() + ") ===");
        System.out.print(screenText(screen.getWindow().getDecorView()));
    }
}

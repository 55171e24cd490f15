package com.pelvovan.JankiInternational;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs the app under Robolectric against the backend stand-in (stubs/backend), started once per JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String RIDER = "Pick Me Up Please", GOVT = "Pick Me Up Please Govt";
    private static Process backend;
    private static final ProxySelector DIRECT = ProxySelector.getDefault();

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend != null || call("POST", "http://rideshare.example/stub/reset", "") != null) return;
        File log = new File("target/backend/backend.log");
        log.getParentFile().mkdirs();
        backend = new ProcessBuilder("bash", "stubs/backend/run.sh").redirectErrorStream(true)
                .redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
        long end = System.currentTimeMillis() + 120_000;
        while (call("POST", "http://rideshare.example/stub/reset", "") == null) {
            assertTrue("backend stand-in did not start, see " + log, System.currentTimeMillis() < end && backend.isAlive());
            Thread.sleep(200);
        }
    }

    /** Stops the stand-in, as a server that can't be reached; startBackend() starts it again. */
    protected static void stopBackend() throws InterruptedException {
        if (backend == null) return;
        backend.destroy();
        backend.waitFor();
        backend = null;
    }

    @After
    public void serverUp() {
        serverDown(false);
    }

    /** While down, every connection to the servers goes to a closed port, as to a server that is off. */
    protected static void serverDown(boolean down) {
        ProxySelector.setDefault(!down ? DIRECT : new ProxySelector() {
            public List<Proxy> select(URI uri) { return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9))); }
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {}
        });
    }

    /** A request to the stand-in; null when it can't be reached. */
    protected static String call(String method, String url, String form) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(2000);
            if (method.equals("POST")) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) { out.write(form.getBytes(StandardCharsets.UTF_8)); }
            }
            try (InputStream in = conn.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
        } catch (Exception e) {
            return null;
        }
    }

    /** Fails if the app called any of these scripts over plain http since the test began. */
    protected static void assertNotCleartext(String... scripts) {
        String plain = call("GET", "http://rideshare.example/stub/plain", "");
        for (String script : scripts) assertFalse(script + " was sent over plain http", plain.contains(script));
    }

    protected Application app;

    @Before
    public void setUpDevice() throws Exception {
        call("POST", "http://rideshare.example/stub/reset", "");
        app = RuntimeEnvironment.getApplication();
        // the manifest's permissions, granted as an install would
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        device("356938035643809;356938035643809,356938035643817");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** The phone id of seeded user n (stubs/backend/users.txt); higher numbers are phones nobody registered from. */
    protected static String imei(int n) {
        return String.format("3569380356438%02d", n);
    }

    /** Puts the app on seeded user n's phone. */
    protected void phone(int n) {
        device(imei(n) + ";" + imei(n) + "," + imei(n));
    }

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    private <T extends Activity> T opened(ActivityController<T> screen) {
        screens.add(screen.setup());
        return screen.get();
    }

    /** Ends a screen the way the system ends a finished one: paused, stopped, destroyed. */
    protected void destroy(Activity a) {
        for (ActivityController<? extends Activity> c : screens) if (c.get() == a) c.pause().stop().destroy();
    }

    /** The screens' own timers outlive a test: stop those of the screens this test opened (not the static ones). */
    @After
    public void closeScreens() throws IllegalAccessException {
        for (ActivityController<? extends Activity> c : screens) {
            Activity screen = c.get();
            for (Field f : screen.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                if (f.get(screen) instanceof TimerTask) ((TimerTask) f.get(screen)).cancel();
                if (f.get(screen) instanceof Timer) ((Timer) f.get(screen)).cancel();
            }
            screen.finish();
        }
        // calls already under way answer into this test, not the next one
        runFor("calls under way", 500);
    }

    /** Sets the phone's ids so that the app sends this IMEI string ("device;sim1,sim2"). */
    protected void device(String imei) {
        String[] ids = imei.split("[;,]");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId(ids[0]);
        shadowOf(tm).setDeviceId(0, ids[1]);
        shadowOf(tm).setDeviceId(1, ids[2]);
    }

    /** Puts the phone at this place, on both providers. */
    protected void locate(double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(l);
        }
    }

    /** Starts the launcher entry with this label, as the home screen would. */
    protected Activity launch(String label) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(main, 0)) {
            if (label.equals(String.valueOf(entry.loadLabel(app.getPackageManager())))) {
                Intent intent = new Intent(main).setClassName(app, entry.activityInfo.name);
                Class<? extends Activity> screen = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
                return opened(Robolectric.buildActivity(screen, intent));
            }
        }
        throw new AssertionError("no launcher entry " + label);
    }

    protected <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(app, screen);
        Bundle bundle = new Bundle();
        for (int i = 0; i < extras.length; i += 2) bundle.putString(extras[i], extras[i + 1]);
        intent.putExtras(bundle);
        return opened(Robolectric.buildActivity(screen, intent));
    }

    /** Opens the screen that the app last started, as the system would. */
    protected Activity follow(Class<? extends Activity> expected) {
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && (next.getComponent() == null
                || !next.getComponent().getClassName().equals(expected.getName()))) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertTrue("did not open " + expected.getSimpleName(), next != null);
        return opened(Robolectric.buildActivity(expected, next));
    }

    /** Runs the main looper (and its clock) until the condition holds; background calls run for real. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for this many milliseconds of real time, while timers and background calls run. */
    protected void runFor(String what, long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(what, () -> System.currentTimeMillis() > end);
    }

    protected void waitToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for a shown alert (another may show over it) whose message contains the text, and returns it. */
    protected AlertDialog alert(String text) {
        AlertDialog[] found = {null};
        waitUntil("alert " + text, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof AlertDialog && d.isShowing() && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text))
                    found[0] = (AlertDialog) d;
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits until no "Loading..." dialog shows. */
    protected void loaded() {
        waitUntil("loading", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return false;
            return true;
        });
    }

    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the index-th shown button with this text (cards are built in code) and taps it. */
    protected void press(View root, String text, int index) {
        waitUntil("button " + text + " #" + index, () -> buttons(root, text).size() > index);
        buttons(root, text).get(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void press(Activity a, String text, int index) {
        press(a.getWindow().getDecorView(), text, index);
    }

    protected static List<Button> buttons(View v, String text) {
        List<Button> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof Button && v.isEnabled() && text.contentEquals(((Button) v).getText())) out.add((Button) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(buttons(((ViewGroup) v).getChildAt(i), text));
        return out;
    }

    protected void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("not shown: " + a.getResources().getResourceEntryName(id), v.isShown());
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the screen shows a person: the text of each visible view, in order. */
    protected static String screenText(View v) {
        StringBuilder out = new StringBuilder();
        collect(v, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) out.append(s).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}

package com.dravenix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Server;

/**
 * Runs the app's real activities in Robolectric against a fresh stand-in backend on a free port of this machine.
 */
public class Driver {
    /** The ANDROID_ID of the device that the seed data allows for dravenix, dhaka_dealer and new_dealer. */
    public static final String DEVICE = "5f2d0c8e9a7b3c41";

    public final Server server;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final PrintStream console = System.out;

    public Driver() {
        try {
            server = Server.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setOut(new PrintStream(new Tee(console, printed), true));
        device(DEVICE);
    }

    public void stop() {
        System.setOut(console);
        server.stop();
    }

    public String domain() {
        return "127.0.0.1:" + server.port() + "/appserver";
    }

    /** Sends one call to the stand-in at the app's address (BCL) and answers the first line of its reply. */
    public String call(String params) {
        try (java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(
                new java.net.URL(new BCL().getUrl(domain()) + params).openStream()))) {
            return in.readLine();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void device(String androidId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    /** The login screen as the launcher starts it, pointed at the stand-in, once its first calls are answered. */
    public MainActivity start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("domain", domain());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        settle();
        return main;
    }

    /** Lets the main looper run until no backend call is in progress. */
    public void settle() {
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 5) {
            ShadowLooper.idleMainLooper();
            boolean busy = false;
            for (Dialog d : ShadowDialog.getShownDialogs()) busy |= d instanceof ProgressDialog && d.isShowing();
            quiet = busy ? 0 : quiet + 1;
            if (System.currentTimeMillis() > end) fail("a backend call did not finish");
            pause();
        }
    }

    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper();
            pause();
        }
    }

    private static void pause() {
        try {
            Thread.sleep(15);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Clicks a view and waits for the calls it makes. */
    public void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    public void click(View v) {
        v.performClick();
        settle();
    }

    public void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public CharSequence error(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getError();
    }

    /** The activity that `from` started, created from its Intent; fails if it is another one. */
    public <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        settle();
        return activity;
    }

    /** Tries a user and password on a new login screen, terms accepted; answers that screen. */
    public MainActivity attempt(String user, String pass) {
        MainActivity main = start();
        type(main, R.id.txtUser, user);
        type(main, R.id.txtPass, pass);
        ((android.widget.CheckBox) main.findViewById(R.id.chkTerm)).setChecked(true);
        click(main, R.id.btnLogin);
        return main;
    }

    /** Logs in with a password on the login screen; answers the PIN screen. */
    public PinActivity login(String user, String pass) {
        return next(attempt(user, pass), PinActivity.class);
    }

    /** Logs in with password and PIN; answers the screen the PIN opens: the tabs, or the OTP screen on a new device. */
    public <T extends Activity> T afterPin(String user, String pass, String pin, Class<T> screen) {
        PinActivity pinScreen = login(user, pass);
        type(pinScreen, R.id.txtPin, pin);
        click(pinScreen, R.id.btnPin);
        return next(pinScreen, screen);
    }

    /** Logs in with password and PIN from an allowed device: the four tabs. */
    public BaseActivity tabs(String user, String pass, String pin) {
        return afterPin(user, pass, pin, BaseActivity.class);
    }

    public BaseActivity tabs() {
        return tabs("dravenix", "Dravenix1", "1234");
    }

    /** The last OTP that the stand-in printed. */
    public String otp() {
        Matcher m = Pattern.compile("OTP (\\d{6}) for").matcher(printed.toString());
        String code = null;
        while (m.find()) code = m.group(1);
        assertNotNull("the stand-in printed no OTP", code);
        return code;
    }

    /** Shows tab `index` of the four (0 Home, 1 Reseller, 2 History, 3 Settings) and answers its fragment's view. */
    public View tab(BaseActivity tabs, int index) {
        ((android.support.v4.view.ViewPager) tabs.findViewById(R.id.view_pager)).setCurrentItem(index);
        settle();
        return tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + index).getView();
    }

    /** Clicks `button` on tab `index` and answers the screen it opens. */
    public <T extends Activity> T open(BaseActivity tabs, int index, int button, Class<T> screen) {
        click(tab(tabs, index).findViewById(button));
        return next(tabs, screen);
    }

    /** The dialog shown last. */
    public android.support.v7.app.AlertDialog dialog() {
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Every text under a view, one a line, in layout order: what a table or dialog shows. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    private static final class Tee extends java.io.OutputStream {
        private final java.io.OutputStream a, b;

        Tee(java.io.OutputStream a, java.io.OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public synchronized void write(int c) throws IOException {
            a.write(c);
            b.write(c);
        }

        @Override
        public synchronized void write(byte[] buf, int off, int len) throws IOException {
            a.write(buf, off, len);
            b.write(buf, off, len);
        }
    }
}

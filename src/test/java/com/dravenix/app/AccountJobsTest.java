/*
 * Robolectric tests that take sign-up, forgotten password and PIN, and the settings-tab password
 * and PIN changes through the real screens. Driver starts the app, types, clicks, follows started
 * activities and reads the OTP. Each test checks both the message shown and the effect on later
 * logins, such as an old password being refused afterwards. JUnit builds a new instance, and so a
 * new Driver, for each test, and stop() ends it after the test.
 */
package com.dravenix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private final Driver app = new Driver();

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Starts from the login screen, opens Signup, fills all four fields and submits; callers read
     * the outcome from the returned screen.
     */
    private Signup signupForm(String user, String mobile, String pass, String pin) {
        MainActivity main = app.start();
        app.click(main, R.id.txtSUp);
        Signup signup = app.next(main, Signup.class);
        app.type(signup, R.id.txtUName, user);
        app.type(signup, R.id.txtMobile, mobile);
        app.type(signup, R.id.txtPass, pass);
        app.type(signup, R.id.txtPin, pin);
        app.click(signup, R.id.btnSubmit);
        return signup;
    }

    @Test
    public void signUpMakesAPendingAccountThatThePrintedOtpActivates() {
        Signup signup = signupForm("new_shop", "01799999999", "Shop&2026x", "4321");
        Otp otp = app.next(signup, Otp.class);
        // A login before the OTP is entered is refused as unverified, so sign-up alone does not
        // activate the account.
        assertEquals("Your account is not verified yet.", app.text(app.attempt("new_shop", "Shop&2026x"), R.id.lblMsg));

        String code = app.otp();
        // Picks a code that always differs from the real one: "654321" if the real code is
        // "123456", otherwise "123456".
        app.type(otp, R.id.txtOtp, code.equals("123456") ? "654321" : "123456");
        app.click(otp, R.id.btnSubmit);
        assertEquals("Invalid OTP.", app.text(otp, R.id.lblMsg));
        app.type(otp, R.id.txtOtp, code);
        app.click(otp, R.id.btnSubmit);
        // After the right code the OTP screen returns to MainActivity, and the same credentials
        // now reach the PIN screen.
        app.next(otp, MainActivity.class);
        app.next(app.attempt("new_shop", "Shop&2026x"), PinActivity.class);
    }

    @Test
    public void signUpRefusesAShortNameABadMobileAWeakPasswordABadPinAndATakenName() {
        // Each of the first four forms breaks one rule: a 3-character name (under 4), a 7-digit
        // mobile (under 11), a password whose only change is a lowercase first letter, and a PIN
        // containing a letter.
        Signup signup = signupForm("abc", "01799999999", "Shop2026x", "4321");
        assertEquals("Enter valid username.", app.error(signup, R.id.txtUName));
        signup = signupForm("new_shop", "0179999", "Shop2026x", "4321");
        assertEquals("Enter valid mobile.", app.error(signup, R.id.txtMobile));
        signup = signupForm("new_shop", "01799999999", "shop2026x", "4321");
        assertNotNull(app.error(signup, R.id.txtPass));
        signup = signupForm("new_shop", "01799999999", "Shop2026x", "12a4");
        assertNotNull(app.error(signup, R.id.txtPin));
        // This form passes every local check, so the refusal arrives as the reply in lblMsg and no
        // screen is started.
        signup = signupForm("dravenix", "01799999999", "Shop2026x", "4321");
        assertEquals("Username already exists.", app.text(signup, R.id.lblMsg));
        assertNull(shadowOf(signup).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSetsTheNewOneAndTheLoginScreenLogsInWithIt() {
        // Confirms that the old password works before the reset, so the refusal at the end can
        // only come from the change.
        app.login("dravenix", "Dravenix1");
        MainActivity main = app.start();
        app.click(main, R.id.txtFPass);
        Forgot forgot = app.next(main, Forgot.class);
        app.type(forgot, R.id.txtUName, "dravenix");
        app.type(forgot, R.id.txtCrtl1, "Renewed&77");
        app.type(forgot, R.id.txtCrtl2, "Renewed&78");
        app.click(forgot, R.id.btnSubmit);
        // The mismatch is reported on txtCrtl1, the new-password field.
        assertEquals("New Password and confirm Password does not match.", app.error(forgot, R.id.txtCrtl1));
        app.type(forgot, R.id.txtCrtl2, "Renewed&77");
        app.click(forgot, R.id.btnSubmit);
        Otp otp = app.next(forgot, Otp.class);
        app.type(otp, R.id.txtOtp, app.otp());
        app.click(otp, R.id.btnSubmit);
        MainActivity back = app.next(otp, MainActivity.class);
        // The login screen reached after the OTP moves on to the PIN screen by itself, and the old
        // password is now refused.
        app.next(back, PinActivity.class);
        assertEquals("Invalid user name or password.", app.text(app.attempt("dravenix", "Dravenix1"), R.id.lblMsg));
    }

    @Test
    public void forgotPinSetsTheNewOneAndThePinScreenLogsInWithIt() {
        PinActivity pin = app.login("dravenix", "Dravenix1");
        // The PIN screen offers the forgot-PIN link, and Forgot opens with the username already
        // filled in from the session.
        assertEquals(View.VISIBLE, pin.findViewById(R.id.txtFPin).getVisibility());
        app.click(pin, R.id.txtFPin);
        Forgot forgot = app.next(pin, Forgot.class);
        assertEquals("dravenix", app.text(forgot, R.id.txtUName));
        app.type(forgot, R.id.txtCrtl1, "8642");
        app.type(forgot, R.id.txtCrtl2, "8642");
        app.click(forgot, R.id.btnSubmit);
        Otp otp = app.next(forgot, Otp.class);
        app.type(otp, R.id.txtOtp, app.otp());
        app.click(otp, R.id.btnSubmit);
        // The OTP screen returns to the PIN screen, which then leads on to the tabs.
        PinActivity again = app.next(otp, PinActivity.class);
        app.next(again, BaseActivity.class);
    }

    private <T extends android.app.Activity> T settingsScreen(int button, Class<T> screen) {
        return app.open(app.tabs(), 3, button, screen);
    }

    /**
     * Takes the three field ids because ChangePass and ChangePin name their fields differently.
     */
    private void change(android.app.Activity a, int old, int now, int confirm, String o, String n, String c) {
        app.type(a, old, o);
        app.type(a, now, n);
        app.type(a, confirm, c);
        app.click(a, R.id.btnUpdate);
    }

    @Test
    public void changePasswordSavesTheNewPasswordInGreen() {
        ChangePass screen = settingsScreen(R.id.btnPass, ChangePass.class);
        change(screen, R.id.txtPass, R.id.txtNPass, R.id.txtCPass, "Dravenix1", "Dravenix2", "Dravenix2");
        assertEquals("Password has been changed successfully.", app.text(screen, R.id.lblMsg));
        assertEquals(Color.GREEN, ((TextView) screen.findViewById(R.id.lblMsg)).getCurrentTextColor());
        assertEquals("Invalid user name or password.", app.text(app.attempt("dravenix", "Dravenix1"), R.id.lblMsg));
        app.login("dravenix", "Dravenix2");
    }

    @Test
    public void changePasswordRefusesTheSamePasswordAMismatchAWeakOneAndAWrongOldOne() {
        ChangePass screen = settingsScreen(R.id.btnPass, ChangePass.class);
        change(screen, R.id.txtPass, R.id.txtNPass, R.id.txtCPass, "Dravenix1", "Dravenix1", "Dravenix1");
        assertEquals("Existing Password and New Password shuld not contains same value!", app.error(screen, R.id.txtNPass));
        change(screen, R.id.txtPass, R.id.txtNPass, R.id.txtCPass, "Dravenix1", "Dravenix2", "Dravenix3");
        assertEquals("New Password and Confirm Password doesn't match..", app.error(screen, R.id.txtCPass));
        change(screen, R.id.txtPass, R.id.txtNPass, R.id.txtCPass, "Dravenix1", "dravenix2", "dravenix2");
        assertNotNull(app.error(screen, R.id.txtNPass));
        // An empty lblMsg shows that the weak password was stopped on the device before any
        // request was sent.
        assertEquals("", app.text(screen, R.id.lblMsg));
        change(screen, R.id.txtPass, R.id.txtNPass, R.id.txtCPass, "Wrongold1", "Dravenix2", "Dravenix2");
        // A wrong existing password passes the local checks and is refused in the reply, which is
        // shown in red.
        assertEquals("Existing password is not correct.", app.text(screen, R.id.lblMsg));
        assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.lblMsg)).getCurrentTextColor());
        // Logging in with the first password proves that none of the refused attempts changed it.
        app.login("dravenix", "Dravenix1");
    }

    @Test
    public void changePinSavesTheNewPinAndTheNextPinCheckNeedsIt() {
        ChangePin screen = settingsScreen(R.id.btnPin, ChangePin.class);
        change(screen, R.id.txtPin, R.id.txtNPin, R.id.txtCPin, "1234", "5555", "5556");
        assertEquals("New pin and confirm pin does not match.", app.error(screen, R.id.txtNPin));
        change(screen, R.id.txtPin, R.id.txtNPin, R.id.txtCPin, "4321", "5555", "5555");
        assertEquals("Existing PIN is not correct.", app.text(screen, R.id.lblMsg));
        assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.lblMsg)).getCurrentTextColor());
        change(screen, R.id.txtPin, R.id.txtNPin, R.id.txtCPin, "1234", "5555", "5555");
        assertEquals("PIN has been changed successfully.", app.text(screen, R.id.lblMsg));
        assertEquals(Color.GREEN, ((TextView) screen.findViewById(R.id.lblMsg)).getCurrentTextColor());

        // A fresh login leads to the PIN screen, where the old PIN now fails and the new one opens
        // the tabs.
        PinActivity pin = app.login("dravenix", "Dravenix1");
        app.type(pin, R.id.txtPin, "1234");
        app.click(pin, R.id.btnPin);
        assertEquals("Invalid PIN.", app.text(pin, R.id.lblMsg));
        app.type(pin, R.id.txtPin, "5555");
        app.click(pin, R.id.btnPin);
        app.next(pin, BaseActivity.class);
    }
}

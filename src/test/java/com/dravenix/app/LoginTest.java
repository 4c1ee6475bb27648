/*
 * Drives the login flow end to end under Robolectric: the start screen, the terms dialog, field
 * checks, the PIN screen, the device OTP step and the forced password reset. Each test gets its
 * activities from a Driver, which starts screens, types, clicks and hands over the next activity a
 * screen started. stop() runs after every test. Steps within a test build on each other, so a
 * later app.start() or app.login() in the same test sees what an earlier one stored.
 */
package com.dravenix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * JUnit creates a new instance for each test method, so this field is never shared between
     * tests.
     */
    private final Driver app = new Driver();

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void startShowsTheLogoPoweredByAndTheLinksThePrivilegesTurnOn() {
        MainActivity main = app.start();
        // The logo is cast only after its drawable has become a BitmapDrawable; casting earlier
        // would throw ClassCastException.
        app.waitFor(() -> ((ImageView) main.findViewById(R.id.imgLogo)).getDrawable() instanceof BitmapDrawable);
        assertEquals(96, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.imgLogo)).getDrawable()).getBitmap().getWidth());
        assertEquals("Powered by : Dravenix Stand-in Backend ", app.text(main, R.id.lblPord));
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtSUp).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtFPass).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llDomain).getVisibility());
    }

    @Test
    public void termsDialogSwitchesBetweenBanglaAndEnglish() {
        MainActivity main = app.start();
        main.findViewById(R.id.txtTerm).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView terms = dialog.findViewById(R.id.termData);
        // The dialog opens in Bangla, and each language button replaces the text of the same
        // TextView, so the reference taken once stays valid.
        assertTrue(terms.getText().toString().startsWith("শর্তাবলী"));
        dialog.findViewById(R.id.btnEnglish).performClick();
        assertTrue(terms.getText().toString().startsWith("Terms and Conditions"));
        dialog.findViewById(R.id.btnBangla).performClick();
        assertTrue(terms.getText().toString().startsWith("শর্তাবলী"));
    }

    @Test
    public void loginRefusesShortFieldsUncheckedTermsAndAWrongPassword() {
        MainActivity main = app.start();
        // Checks run in a fixed order: user name, then password, then the terms box, then the
        // credentials. Each step fixes only the field the last step refused, so the test must
        // clear every earlier check to reach the next message.
        app.type(main, R.id.txtUser, "dr");
        app.click(main, R.id.btnLogin);
        assertEquals("Enter user name.", app.error(main, R.id.txtUser));
        app.type(main, R.id.txtUser, "dravenix");
        app.type(main, R.id.txtPass, "Drave");
        app.click(main, R.id.btnLogin);
        assertEquals("Enter Password.", app.error(main, R.id.txtPass));
        app.type(main, R.id.txtPass, "Wrong123");
        app.click(main, R.id.btnLogin);
        assertEquals("Please read and Terms & Condition", ShadowToast.getTextOfLatestToast());
        ((CheckBox) main.findViewById(R.id.chkTerm)).setChecked(true);
        app.click(main, R.id.btnLogin);
        // Only after the terms box is ticked does the wrong password reach the credential check,
        // which reports in red and starts no activity.
        assertEquals("Invalid user name or password.", app.text(main, R.id.lblMsg));
        assertEquals(Color.RED, ((TextView) main.findViewById(R.id.lblMsg)).getCurrentTextColor());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void rightPasswordOpensThePinScreenAndRememberMeFillsTheNextStart() {
        MainActivity main = app.start();
        app.type(main, R.id.txtUser, "dravenix");
        app.type(main, R.id.txtPass, "Dravenix1");
        ((CheckBox) main.findViewById(R.id.chkRem)).setChecked(true);
        ((CheckBox) main.findViewById(R.id.chkTerm)).setChecked(true);
        app.click(main, R.id.btnLogin);
        PinActivity pin = app.next(main, PinActivity.class);
        assertEquals("Dravenix Telecom", pin.getTitle().toString());

        // A second start in the same test must come back with user name, password and the remember
        // box filled, because chkRem was ticked before the successful login.
        MainActivity again = app.start();
        assertEquals("dravenix", app.text(again, R.id.txtUser));
        assertEquals("Dravenix1", app.text(again, R.id.txtPass));
        assertTrue(((CheckBox) again.findViewById(R.id.chkRem)).isChecked());
    }

    @Test
    public void pinScreenRefusesAWrongPinAndOpensTheTabsWithTheRates() {
        PinActivity pin = app.login("dravenix", "Dravenix1");
        app.type(pin, R.id.txtPin, "9999");
        app.click(pin, R.id.btnPin);
        assertEquals("Invalid PIN.", app.text(pin, R.id.lblMsg));
        assertEquals(null, shadowOf(pin).getNextStartedActivity());

        app.type(pin, R.id.txtPin, "1234");
        app.click(pin, R.id.btnPin);
        BaseActivity tabs = app.next(pin, BaseActivity.class);
        ArrayList<String> rates = tabs.getIntent().getExtras().getStringArrayList("rate_info");
        // The tab screen receives the rates as one flat list of strings: 16 * 16 = 256 entries,
        // which RequestJobsTest walks as records of 16 fields.
        assertEquals(16 * 16, rates.size());
        assertEquals("Dravenix Telecom", app.text(tabs, R.id.title));
    }

    @Test
    public void aNewDeviceGoesThroughThePrintedOtp() {
        // Registers this device id before login, so the PIN step leads to the OTP screen instead
        // of the tabs.
        app.device("0a0b0c0d0e0f1011");
        Otp otp = app.afterPin("dravenix", "Dravenix1", "1234", Otp.class);
        // The wrong code can never equal the printed one: if app.otp() is "000000" the test types
        // "111111", otherwise it types "000000".
        app.type(otp, R.id.txtOtp, "000000".equals(app.otp()) ? "111111" : "000000");
        app.click(otp, R.id.btnSubmit);
        assertEquals("Invalid OTP.", app.text(otp, R.id.lblMsg));
        app.type(otp, R.id.txtOtp, app.otp());
        app.click(otp, R.id.btnSubmit);
        app.next(otp, BaseActivity.class);

        // Once the OTP has been accepted, the same device logs in again and goes from the PIN
        // straight to the tabs, with no second OTP.
        PinActivity again = app.login("dravenix", "Dravenix1");
        app.type(again, R.id.txtPin, "1234");
        app.click(again, R.id.btnPin);
        app.next(again, BaseActivity.class);
    }

    @Test
    public void anAccountThatMustChangeItsPasswordIsResetFirst() {
        MainActivity main = app.start();
        app.type(main, R.id.txtUser, "new_dealer");
        app.type(main, R.id.txtPass, "Welcome1");
        ((CheckBox) main.findViewById(R.id.chkTerm)).setChecked(true);
        app.click(main, R.id.btnLogin);
        Reset reset = app.next(main, Reset.class);
        // A new password without digits gets an error on the field and no screen change.
        app.type(reset, R.id.txtNPass, "nodigits");
        app.type(reset, R.id.txtCPass, "nodigits");
        app.click(reset, R.id.btnUpdate);
        assertNotNull(app.error(reset, R.id.txtNPass));
        assertEquals(null, shadowOf(reset).getNextStartedActivity());

        app.type(reset, R.id.txtNPass, "Fresh2026");
        app.type(reset, R.id.txtCPass, "Fresh2026");
        app.click(reset, R.id.btnUpdate);
        PinActivity pin = app.next(reset, PinActivity.class);
        // A successful change lands on the PIN screen with a confirmation in rgb(30, 100, 30),
        // unlike the red used for failures.
        assertEquals("Password has been changed successfully.", app.text(pin, R.id.lblMsg));
        assertEquals(Color.rgb(30, 100, 30), ((TextView) pin.findViewById(R.id.lblMsg)).getCurrentTextColor());

        // The old password is refused and the new one logs in, so the change lasts beyond the
        // reset screen.
        assertEquals("Invalid user name or password.", app.text(app.attempt("new_dealer", "Welcome1"), R.id.lblMsg));
        app.login("new_dealer", "Fresh2026");
    }
}

/*
 * Robolectric tests of the reseller screens, driven through one Driver that logs in, opens screens
 * and talks to a server whose store the tests can edit directly. Each test opens the tabs screen's
 * tab at index 1 and then one of its buttons. It clicks through to the next activity and checks
 * the text that the screen's myTable renders. Several tests then log in as the changed reseller,
 * which proves that the server kept the change. The cell and table helpers depend on the table's
 * layout, in which data rows and spacer rows alternate.
 */
package com.dravenix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResellerJobsTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own Driver and
     * starts from a fresh state.
     */
    private final Driver app = new Driver();

    @After
    public void stop() {
        // @After runs even when a test fails, so the Driver is always stopped before the next test
        // starts.
        app.stop();
    }

    /** EditReseller opened by one of the Reseller tab's buttons. */
    private EditReseller resellers(int button) {
        // The same EditReseller activity serves several buttons, and the button decides what a row
        // click opens: btnRateResl opens MyRate, btnDvsAllow opens DeviceAllow, and btnEditResl
        // opens AddResseler.
        return app.open(app.tabs(), 1, button, EditReseller.class);
    }

    /** The table's texts without the empty ones of its icons and check boxes. */
    private static String table(Activity a) {
        // Driver.texts gives one line per view, so icons and check boxes leave empty lines. In
        // multiline mode, "^\n" removes each newline that starts a line, so "a\n\nb\n" becomes
        // "a\nb\n".
        return Driver.texts(a.findViewById(R.id.myTable)).replaceAll("(?m)^\n", "");
    }

    /** The views of class c under v, in layout order. */
    private static <T extends View> List<T> all(View v, Class<T> c, List<T> out) {
        // The parent is added before its children, in a depth-first walk. The one out list is
        // passed down the recursion, so the result keeps layout order.
        if (c.isInstance(v)) out.add(c.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), c, out);
        return out;
    }

    /** The first view of class c in table row k (rows and spacer rows alternate): the row's icon or check box. */
    private static <T extends View> T cell(Activity a, int k, Class<T> c) {
        // Row k is child 2k because a spacer row follows each data row, so k = 1 reads child 2.
        // CheckBox is a TextView subclass, so asking for TextView can return a check box that
        // comes first in the row. get(0) throws if the row holds no view of class c.
        return all(((TableLayout) a.findViewById(R.id.myTable)).getChildAt(2 * k), c, new ArrayList<T>()).get(0);
    }

    @Test
    public void resellerListShowsTheDownlineOfALevelBySearchAndOpensTheModesScreen() {
        EditReseller list = resellers(R.id.btnAddBal);
        String rows = table(list);
        // Passing rows as the message prints the whole table when the prefix does not match.
        assertTrue(rows, rows.startsWith("Username : dhaka_dealer\nStatus : Active\nBalance : 10000.00\nLast Login :"));
        assertTrue(rows.contains("Username : ctg_dealer") && rows.contains("Username : new_dealer"));
        // mirpur_agent belongs to another level (spinner position 2 finds it), so the default
        // level leaves it out.
        assertFalse(rows.contains("mirpur"));

        // "CTG" in capitals still finds ctg_dealer, so the search ignores case.
        app.type(list, R.id.txtResl, "CTG");
        app.click(list, R.id.btnSearch);
        assertTrue(table(list).startsWith("Username : ctg_dealer\nStatus : Active\nBalance : 10000.00\nLast Login :"));
        // Four lines are exactly one reseller's Username, Status, Balance and Last Login, so only
        // one row matched.
        assertEquals(4, table(list).split("\n").length);

        app.type(list, R.id.txtResl, "");
        ((Spinner) list.findViewById(R.id.spinLvl)).setSelection(2);
        // Lets the work queued by setSelection run before the search reads the spinner.
        app.settle();
        app.click(list, R.id.btnSearch);
        assertTrue(table(list).startsWith("Username : mirpur_agent\n"));

        // Changing the mode on the open list resets the level spinner to position 0 and lists from
        // the start again.
        app.click(list, R.id.btnRateResl);
        assertEquals(0, ((Spinner) list.findViewById(R.id.spinLvl)).getSelectedItemPosition());
        assertTrue(table(list).startsWith("Username : dhaka_dealer\n"));
        app.click(cell(list, 1, TextView.class));
        MyRate rates = app.next(list, MyRate.class);
        assertEquals("Rate Details of ctg_dealer", app.text(rates, R.id.lblTitel));
        assertTrue(list.isFinishing());
    }

    @Test
    public void addResellerRefusesWhatSignupRefusesAndATakenNameThenCreatesOneThatLogsIn() {
        EditReseller list = resellers(R.id.btnEditResl);
        app.click(list, R.id.btnAddResl);
        AddResseler add = app.next(list, AddResseler.class);
        app.type(add, R.id.txtUName, "abc");
        app.click(add, R.id.btnSubmit);
        assertEquals("Enter valid username.", app.error(add, R.id.txtUName));
        // The name is already taken, but that check happens on the server. The form first reports
        // the local field errors that follow.
        app.type(add, R.id.txtUName, "ctg_dealer");
        app.type(add, R.id.txtMobile, "0188");
        app.click(add, R.id.btnSubmit);
        assertEquals("Enter valid mobile.", app.error(add, R.id.txtMobile));
        app.type(add, R.id.txtMobile, "01888888888");
        app.type(add, R.id.txtPass, "uttara12");
        app.click(add, R.id.btnSubmit);
        assertTrue(app.error(add, R.id.txtPass).toString().startsWith("Password  contain"));
        app.type(add, R.id.txtPass, "Uttara12");
        app.type(add, R.id.txtPin, "12a4");
        app.click(add, R.id.btnSubmit);
        assertEquals("Pin contains only number minimum length 4", app.error(add, R.id.txtPin));
        app.type(add, R.id.txtPin, "4321");
        app.click(add, R.id.btnSubmit);
        // Once every field passes the local checks, the server refuses the taken name. Its reply
        // goes to lblMsg, not to a field error.
        assertEquals("Username already exists.", app.text(add, R.id.lblMsg));

        app.type(add, R.id.txtUName, "uttara_dealer");
        app.click(add, R.id.btnSubmit);
        EditReseller back = app.next(add, EditReseller.class);
        // A new reseller starts with a balance of 0.00 and a last login of Never.
        assertTrue(table(back).contains("Username : uttara_dealer\nStatus : Active\nBalance : 0.00\nLast Login :Never\n"));

        // The new account accepts its password and PIN, and the flow stops at the Otp screen.
        app.afterPin("uttara_dealer", "Uttara12", "4321", Otp.class);
    }

    @Test
    public void editResellerChangesThePasswordPinAndMobileAndTheResellerLogsInWithThem() {
        EditReseller list = resellers(R.id.btnEditResl);
        app.click(cell(list, 0, TextView.class));
        AddResseler edit = app.next(list, AddResseler.class);
        assertEquals("dhaka_dealer", app.text(edit, R.id.txtUName));
        // In edit mode the username is shown but cannot be changed.
        assertFalse(edit.findViewById(R.id.txtUName).isEnabled());
        app.type(edit, R.id.txtMobile, "01799999999");
        app.type(edit, R.id.txtPass, "Dhaka2026");
        app.type(edit, R.id.txtPin, "8642");
        app.click(edit, R.id.btnSubmit);
        assertEquals("Reseller has been updated successfully.", app.text(edit, R.id.lblMsg));
        app.next(edit, EditReseller.class);

        // Logging in with the new password and PIN only succeeds if the server saved them.
        BaseActivity tabs = app.tabs("dhaka_dealer", "Dhaka2026", "8642");
        // Position 74 of the login's usr_info list holds the mobile, so this checks that the new
        // number comes back with the login.
        assertEquals("01799999999", tabs.getIntent().getExtras().getStringArrayList("usr_info").get(74));
    }

    @Test
    public void deviceAllowSavesTheCheckedDevicesAndOnlyAnAllowedOneLogsInWithoutAnOtp() {
        EditReseller list = resellers(R.id.btnDvsAllow);
        app.click(cell(list, 0, TextView.class));
        DeviceAllow devices = app.next(list, DeviceAllow.class);
        assertEquals("Device List of dhaka_dealer", app.text(devices, R.id.lblTitel));
        assertTrue(table(devices).startsWith("Samsung Galaxy A54\n103.4.145.10\n"));
        // Allowed devices are listed first, so the checked Samsung row is above the unchecked one.
        assertTrue(cell(devices, 0, CheckBox.class).isChecked());
        assertFalse(cell(devices, 1, CheckBox.class).isChecked());

        app.click(cell(devices, 0, CheckBox.class));
        app.click(cell(devices, 1, CheckBox.class));
        app.click(devices, R.id.btnSubmit);
        assertEquals("Device list has been updated successfully.", app.text(devices, R.id.lblMsg));
        assertTrue(table(devices).startsWith("Xiaomi Redmi Note 12\n"));
        assertTrue(cell(devices, 0, CheckBox.class).isChecked());
        assertFalse(cell(devices, 1, CheckBox.class).isChecked());

        app.device("9c1e44b2d07a6f18");
        app.tabs("dhaka_dealer", "Dealer123", "2345");
        app.device(Driver.DEVICE);
        app.afterPin("dhaka_dealer", "Dealer123", "2345", Otp.class);
    }

    @Test
    public void longListsShowEveryResellerAndDeviceAndSubmitKeepsTheCheckedDevices() {
        // Changes the dat_app value that the server's settings feed into login replies. The counts
        // below are checked with this value in place.
        app.server.store.app.put("dat_app", "50");
        for (int i = 0; i < 25; i++) {
            // Adds 25 level-4 resellers, dealer_0 to dealer_24, under parent 101. The mobile ends
            // in i % 10, so i = 13 gives 01710000003.
            app.call("&query=Call%20sp_execute_reseller&res_id=0&parent_id=101&level=4&username=dealer_" + i
                    + "&passwrd=Dealer123&pin=2345&mobile=0171000000" + i % 10 + "&index=-4");
        }
        for (int i = 0; i < 19; i++) {
            // Nineteen new device ids, from ...1000 to ...1018. Each password attempt registers
            // another device for dhaka_dealer.
            app.device("a0b1c2d3e4f5" + (1000 + i));
            app.attempt("dhaka_dealer", "Dealer123");
        }
        app.device(Driver.DEVICE);
        EditReseller list = resellers(R.id.btnDvsAllow);
        // There is one icon per row, so the count is 28: the 3 resellers the first test lists,
        // plus the 25 added.
        assertEquals(28, all(list.findViewById(R.id.myTable), ImageView.class, new ArrayList<ImageView>()).size());
        app.click(cell(list, 0, TextView.class));
        DeviceAllow devices = app.next(list, DeviceAllow.class);
        // The count is 21: the 2 devices seen in the device test, plus the 19 registered above.
        assertEquals(21, all(devices.findViewById(R.id.myTable), CheckBox.class, new ArrayList<CheckBox>()).size());
        app.click(cell(devices, 1, CheckBox.class));
        app.click(devices, R.id.btnSubmit);
        assertTrue(cell(devices, 0, CheckBox.class).isChecked());
        // After the submit, the newly checked device is kept, and it sorts next to the one that
        // was already allowed.
        assertTrue(cell(devices, 1, CheckBox.class).isChecked());
    }

    @Test
    public void aShopAtTheLowestLevelOpensAnEmptyResellerList() {
        // shop_one has to pass the OTP before it reaches the tabs. app.otp() supplies the code to
        // type.
        Otp otp = app.afterPin("shop_one", "Shop12345", "5678", Otp.class);
        app.type(otp, R.id.txtOtp, app.otp());
        app.click(otp, R.id.btnSubmit);
        EditReseller list = app.open(app.next(otp, BaseActivity.class), 1, R.id.btnAddBal, EditReseller.class);
        // The lowest level has no downline, so after the empty-line removal the table gives an
        // empty string.
        assertEquals("", table(list));
    }

    /** dhaka_dealer's rates, opened from the first row of the Rate mode's list. */
    private MyRate dealerRates() {
        EditReseller list = resellers(R.id.btnRateResl);
        app.click(cell(list, 0, TextView.class));
        return app.next(list, MyRate.class);
    }

    @Test
    public void myRateListsTheLinesThatTheParentSetUnderTheUsersNameByServiceAndSearch() {
        app.click(cell(dealerRates(), 0, TextView.class));
        android.support.v7.app.AlertDialog dialog = app.dialog();
        ((TextView) dialog.findViewById(R.id.txtComm)).setText("2.25");
        app.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        MyRate rates = app.open(app.tabs("dhaka_dealer", "Dealer123", "2345"), 1, R.id.btnMyRate, MyRate.class);
        // When opened by the reseller, the title carries the "-102" suffix that the parent's view
        // lacks.
        assertEquals("Rate Details of dhaka_dealer-102", app.text(rates, R.id.lblTitel));
        String rows = table(rates);
        assertTrue(rows, rows.startsWith("Name : Grameenphone\nStatus : Active\nRate : 1\nComm : 2.25\nCharge : 0\n"));
        assertTrue(rows.contains("Name : GTalk VPN card"));
        // The reseller's own rate rows cannot be clicked, so only the parent can edit them.
        assertFalse(cell(rates, 0, TextView.class).isClickable());

        ((Spinner) rates.findViewById(R.id.spinSrv)).setSelection(2);
        app.settle();
        app.click(rates, R.id.btnSearch);
        // Service position 2 lists three lines. names drops the other fields, so only the names
        // and their order are compared.
        assertEquals("Name : bKash\nName : Rocket\nName : Nagad\n", names(rates));
        app.type(rates, R.id.txtSRate, "ro");
        app.click(rates, R.id.btnSearch);
        // "ro" matches "Rocket" without regard to case, and leaves out bKash and Nagad.
        assertEquals("Name : Rocket\n", names(rates));
    }

    private static String names(Activity a) {
        StringBuilder out = new StringBuilder();
        // Keeps only the "Name : " lines of the table, each ending with a newline.
        for (String line : table(a).split("\n")) if (line.startsWith("Name : ")) out.append(line).append('\n');
        return out.toString();
    }

    @Test
    public void aResellersRateDialogRefusesNonNumbersSavesGoodOnesAndHomeReturnsToTheList() {
        MyRate rates = dealerRates();
        app.click(cell(rates, 0, TextView.class));
        android.support.v7.app.AlertDialog dialog = app.dialog();
        TextView comm = dialog.findViewById(R.id.txtComm);
        assertEquals("2.5", comm.getText().toString());
        comm.setText("2,75");
        app.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Invalid commission.", comm.getError());
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.txtRate)).setText("");
        app.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Enter valid rate.", ((TextView) dialog.findViewById(R.id.txtRate)).getError());

        ((TextView) dialog.findViewById(R.id.txtRate)).setText("1");
        comm.setText("2.75");
        ((CheckBox) dialog.findViewById(R.id.chkActive)).setChecked(true);
        app.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The dialog only closes once every field is valid, and then the list shows the saved
        // values.
        assertFalse(dialog.isShowing());
        assertEquals("Rate has been updated successfully.", app.text(rates, R.id.lblMsg));
        assertTrue(table(rates).startsWith("Name : Grameenphone\nStatus : Inactive\nRate : 1\nComm : 2.75\n"));

        // Pressing the home item returns to the reseller list that opened MyRate, still in Rate
        // mode with dhaka_dealer first.
        rates.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        EditReseller back = app.next(rates, EditReseller.class);
        assertTrue(table(back).startsWith("Username : dhaka_dealer\n"));
    }
}

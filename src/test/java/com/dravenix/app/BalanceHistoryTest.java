/*
 * Robolectric tests of the money screens: a balance request from the Home tab, adding and
 * returning a reseller's balance from the reseller tab, and the history, statement and report
 * screens on the history tab. The expected figures form one ledger. The user starts at 65884.00, a
 * completed 500 request raises it to 66384.00, paying dhaka_dealer 1500 lowers it to 64384.00, and
 * taking 500 back raises it to 66384.00. Helpers at the end reach AddBalance through the reseller
 * list, read the Home tab's balance and flatten a table's texts.
 */
package com.dravenix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BalanceHistoryTest {
    private final Driver app = new Driver();

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void aBalanceRequestFromTheHomeTileIsStoredAndListedWithItsStatus() {
        BaseActivity tabs = app.tabs();
        View home = app.tab(tabs, 0);
        assertEquals("Balance Request", ((TextView) home.findViewById(R.id.lblNine)).getText().toString());
        app.click(home.findViewById(R.id.btnNine));
        BalanceRequest screen = app.next(tabs, BalanceRequest.class);
        // Three accounts in the spinner, matching the three account pairs the btnPrev dialog lists
        // before Cancel.
        assertEquals(3, ((Spinner) screen.findViewById(R.id.spinAcc)).getCount());
        app.click(screen, R.id.btnPrev);
        assertEquals("bKash\nAgent 01711000000\nRocket\nAgent 01811000000\nNagad\nAgent 01911000000\nCancel\n",
                Driver.texts(app.dialog().getWindow().getDecorView()));
        app.dialog().dismiss();

        app.type(screen, R.id.txtAmount, "500");
        app.type(screen, R.id.txtSender, "01812345678");
        app.type(screen, R.id.txtTrxId, "8FA3K2LQ9");
        app.click(screen, R.id.btnSubmit);
        assertEquals("Balance request has been submitted successfully.", ShadowToast.getTextOfLatestToast());
        String row = Driver.texts(screen.findViewById(R.id.myTable));
        // Each field shows a Rec line above a Req line; here the two agree on sender, Trx ID and
        // amount, and the row ends in Comp..
        assertTrue(row, row.startsWith(" Rec:01812345678\n Req:01812345678\n Rec:8FA3K2LQ9\n Req:8FA3K2LQ9\n Rec: 500\n Req:500\n"));
        assertTrue(row.endsWith("Comp..\n"));
        // 65884.00 plus the completed 500, with two decimals, " Tk." and three trailing spaces.
        assertEquals("66384.00 Tk.   ", balance(tabs));
    }

    @Test
    public void aBalanceRequestNeedsItsFieldsAndOneThatDoesNotMatchWhatCameInStaysPending() {
        BaseActivity tabs = app.tabs();
        BalanceRequest screen = app.open(tabs, 0, R.id.btnNine, BalanceRequest.class);
        app.click(screen, R.id.btnSubmit);
        // Validation stops at the first bad field: an empty amount, then a 10-digit sender (11
        // digits are accepted), then a 5-character Trx ID (9 characters are accepted).
        assertEquals("Enter a valid amount.", app.error(screen, R.id.txtAmount));
        app.type(screen, R.id.txtAmount, "1000");
        app.type(screen, R.id.txtSender, "0199876543");
        app.click(screen, R.id.btnSubmit);
        assertEquals("Enter a valid sender number.", app.error(screen, R.id.txtSender));
        app.type(screen, R.id.txtSender, "01998765432");
        app.type(screen, R.id.txtTrxId, "NG55X");
        app.click(screen, R.id.btnSubmit);
        assertEquals("Enter a valid Trx ID.", app.error(screen, R.id.txtTrxId));

        ((Spinner) screen.findViewById(R.id.spinAcc)).setSelection(2);
        app.settle();
        app.type(screen, R.id.txtTrxId, "NG55X1TT7");
        app.click(screen, R.id.btnSubmit);
        View table = screen.findViewById(R.id.myTable);
        String row = Driver.texts(table);
        // The Rec amount of 1200 differs from the Req amount of 1000, so the row stays Pend.. and
        // the balance does not move.
        assertTrue(row, row.startsWith(" Rec:01998765432\n Req:01998765432\n Rec:NG55X1TT7\n Req:NG55X1TT7\n Rec: 1200\n Req:1000\n"));
        assertTrue(row.endsWith("Pend..\n"));
        // Splitting on " Rec:" gives an empty piece before the first label plus one piece per
        // label, so 4 pieces means three labels, which is exactly one row.
        assertEquals(4, row.split(" Rec:").length);
        int green = ContextCompat.getColor(screen, R.color.green), red = ContextCompat.getColor(screen, R.color.red);
        // Fields that agree are shown in green and the differing amount in red.
        assertEquals(green, find(table, " Req:01998765432").getCurrentTextColor());
        assertEquals(red, find(table, " Req:1000").getCurrentTextColor());
        // Unchanged at 65884.00 because the request is still pending.
        assertEquals("65884.00 Tk.   ", balance(tabs));
    }

    @Test
    public void addBalanceFromTheResellerTabPaysTheResellerAndListsThePayment() {
        BaseActivity tabs = app.tabs();
        AddBalance pay = addBalance(tabs);
        assertEquals("Payment Information of dhaka_dealer", app.text(pay, R.id.lblTitel));
        String before = Driver.texts(pay.findViewById(R.id.myTable));
        // Listed first is the 2000 return, followed further down by a 20000 add.
        assertTrue(before, before.startsWith("\nAmout 2000.00\nType : Return\n"));
        assertTrue(before.contains("\nAmout 20000.00\nType : Add\n"));

        app.type(pay, R.id.txtAmount, "1500");
        app.type(pay, R.id.txtdesc, "More stock #7");
        app.click(pay, R.id.btnSubmit);
        ConfirmationBalance confirm = app.next(pay, ConfirmationBalance.class);
        assertEquals("Add Payment", app.text(confirm, R.id.lblType));
        // The confirmation shows dhaka_dealer's balance before the payment, 10000.00, and the
        // amount as typed.
        assertEquals("10000.00", app.text(confirm, R.id.lblBalance));
        assertEquals("1500", app.text(confirm, R.id.lblAmt));
        app.type(confirm, R.id.txtPin, "1234");
        app.click(confirm, R.id.btnConf);
        assertEquals("Payment has been added successfully.", app.text(confirm, R.id.lblMsg));
        AddBalance after = app.next(confirm, AddBalance.class);
        assertTrue(Driver.texts(after.findViewById(R.id.myTable)).startsWith("\nAmout 1500.00\nType : Add\n"));
        // the whole description arrives; the stand-in's replies carry no '#'
        assertTrue(Driver.texts(after.findViewById(R.id.myTable)).contains("Desc : More stock  7\n"));

        shadowOf(after).clickMenuItem(android.R.id.home);
        EditReseller again = app.next(after, EditReseller.class);
        // 10000.00 plus 1500 gives the 11500.00 in the list, and the user's own balance falls by
        // 1500 to 64384.00.
        assertTrue(Driver.texts(again.findViewById(R.id.myTable)).startsWith("\nUsername : dhaka_dealer\nStatus : Active\nBalance : 11500.00\n"));
        assertEquals("64384.00 Tk.   ", balance(tabs));
    }

    @Test
    public void aPaymentNeedsAnAmountAndTheRightFourDigitPinAndReturnIsOfferedOnlyWhereAllowed() {
        BaseActivity tabs = app.tabs();
        AddBalance pay = addBalance(tabs);
        // With no amount, the error appears and no confirmation screen starts.
        app.click(pay, R.id.btnSubmit);
        assertEquals("Provide vaild amount for paymet", app.error(pay, R.id.txtAmount));
        assertNull(shadowOf(pay).getNextStartedActivity());

        Spinner type = pay.findViewById(R.id.spinType);
        assertEquals(2, type.getCount());
        // Index 1 of the two payment types is Return, so the confirmation reads Return Payment.
        type.setSelection(1);
        app.settle();
        app.type(pay, R.id.txtAmount, "500");
        app.click(pay, R.id.btnSubmit);
        ConfirmationBalance confirm = app.next(pay, ConfirmationBalance.class);
        assertEquals("Return Payment", app.text(confirm, R.id.lblType));
        app.click(confirm, R.id.btnConf);
        // The PIN checks run in order: empty, fewer than four digits, a wrong PIN refused in red
        // by the reply with no screen started, then the right PIN.
        assertEquals("Provide pin for confirmation.", app.text(confirm, R.id.lblMsg));
        app.type(confirm, R.id.txtPin, "123");
        app.click(confirm, R.id.btnConf);
        assertEquals("Provide pin valid for confirmation.", app.text(confirm, R.id.lblMsg));
        app.type(confirm, R.id.txtPin, "4321");
        app.click(confirm, R.id.btnConf);
        assertEquals("Invalid PIN.", app.text(confirm, R.id.lblMsg));
        assertEquals(Color.RED, ((TextView) confirm.findViewById(R.id.lblMsg)).getCurrentTextColor());
        assertNull(shadowOf(confirm).getNextStartedActivity());
        app.type(confirm, R.id.txtPin, "1234");
        app.click(confirm, R.id.btnConf);
        assertEquals("Balance has been returned successfully.", app.text(confirm, R.id.lblMsg));
        AddBalance after = app.next(confirm, AddBalance.class);
        assertTrue(Driver.texts(after.findViewById(R.id.myTable)).startsWith("\nAmout 500.00\nType : Return\n"));
        // 65884.00 plus the 500 taken back from the reseller.
        assertEquals("66384.00 Tk.   ", balance(tabs));

        // Setting usr_info[11] to "0" in the tab screen's list leaves one payment type on the next
        // AddBalance, so Return is no longer offered.
        tabs.getIntent().getExtras().getStringArrayList("usr_info").set(11, "0");
        assertEquals(1, ((Spinner) addBalance(tabs).findViewById(R.id.spinType)).getCount());
    }

    @Test
    public void rechargeHistoryListsThePaymentsToTheUserByTypeBetweenTheDates() {
        // Logs in as dhaka_dealer, so the rows are payments that dravenix made to that account.
        BaseActivity tabs = app.tabs("dhaka_dealer", "Dealer123", "2345");
        HistoryRecharge history = app.open(tabs, 2, R.id.btnRecharge, HistoryRecharge.class);
        // The from-date defaults to one month before today, in ISO form.
        assertEquals(LocalDate.now().minusMonths(1).toString(), app.text(history, R.id.dtpFrom));
        assertTrue(rows(history).startsWith("\ndravenix\nAmount : 2000.00\nDate : " + LocalDate.now().minusDays(5)));
        assertTrue(rows(history).contains("Last Bal : 10000.00\nDesc : Returned stock\n"));
        assertTrue(rows(history).contains("\nAmount : 20000.00\n"));

        Spinner type = history.findViewById(R.id.spinType);
        assertEquals("Add", type.getAdapter().getItem(1));
        type.setSelection(1);
        app.settle();
        app.click(history, R.id.btnGo);
        assertTrue(rows(history).contains("\nAmount : 20000.00\n"));
        assertFalse(rows(history).contains("Returned stock"));

        LocalDate from = LocalDate.now().minusDays(10);
        app.click(history, R.id.dtpFrom);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, hence the minus one; the field then shows
        // year-month-day without zero padding.
        picker.updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        app.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(from.getYear() + "-" + from.getMonthValue() + "-" + from.getDayOfMonth(), app.text(history, R.id.dtpFrom));
        app.click(history, R.id.btnGo);
        // From ten days ago with Add selected nothing matches, because the 20000 add is older and
        // the only recent payment is a return.
        assertEquals("", rows(history));
        type.setSelection(0);
        app.settle();
        app.click(history, R.id.btnGo);
        assertTrue(rows(history).contains("Desc : Returned stock\n"));
        assertFalse(rows(history).contains("20000.00"));
    }

    @Test
    public void paymentHistoryListsTheUsersRequestsByDateAndMobileAndARowOpensItsDetail() {
        BaseActivity tabs = app.tabs();
        HistoryRequest history = app.open(tabs, 2, R.id.btnPayment, HistoryRequest.class);
        String all = rows(history);
        // Each row lists the service, number, amount, reseller and cost; the first row is the 50
        // recharge to 01812345678.
        assertTrue(all, all.startsWith("Mobile Recharge:\n01812345678\nAmt: \n50\nResl:\ndravenix\nCost:\n48.60\n"));
        assertTrue(all.contains("\n01811223344\n") && all.contains("\n01711000001\n"));

        app.type(history, R.id.dtpFrom, LocalDate.now().minusDays(1).toString());
        app.type(history, R.id.txtMob, "018");
        app.click(history, R.id.btnGo);
        // Go starts a new HistoryRequest that carries the filters instead of refreshing this one.
        HistoryRequest filtered = app.next(history, HistoryRequest.class);
        assertTrue(rows(filtered).contains("\n01812345678\n"));
        // Both numbers start with 018, so 01811223344 is dropped by the from-date, not by the
        // mobile filter.
        assertFalse(rows(filtered).contains("\n01811223344\n"));
        assertTrue(rows(filtered).endsWith("Failed\n"));

        // Rows carry view ids starting at 0, so id 0 is the first row, and tapping it opens the
        // detail dialog.
        app.click(filtered.findViewById(R.id.myTable).findViewById(0));
        View detail = app.dialog().getWindow().getDecorView();
        assertEquals("dravenix", ((TextView) detail.findViewById(R.id.lblRes)).getText().toString());
        String lines = Driver.texts(detail.findViewById(R.id.tblData));
        assertTrue(lines, lines.startsWith("Service\n:\nMobile Recharge\nReseller\n:\ndravenix\n"));
        assertTrue(lines.contains("Number\n:\n01812345678\nAmount\n:\n50\nCost\n:\n48.60\n"));
        assertTrue(lines.contains("Status\n:\nFailed\n"));
    }

    @Test
    public void requestHistoryFromTheHistoryTabHidesTheServiceButtons() {
        BaseActivity tabs = app.tabs();
        RequestActivity requests = app.open(tabs, 2, R.id.btnRequest, RequestActivity.class);
        // When opened from the history tab, the service buttons in llRequst are hidden and only
        // the list shows.
        assertEquals(View.GONE, requests.findViewById(R.id.llRequst).getVisibility());
        String all = rows(requests);
        assertTrue(all, all.startsWith("Num : 01911111111\nSts:Completed\n"));
        assertTrue(all.contains("Rsl : shop_one-1\n") && all.contains("Num : 01711000001\n"));
    }

    @Test
    public void overSalesStatementShowsTheCreditsTheDebitsAndTheFinalBalance() {
        BaseActivity tabs = app.tabs();
        OverSales statement = app.open(tabs, 2, R.id.btnOverSales, OverSales.class);
        assertEquals("Sales Statement of dravenix-101", app.text(statement, R.id.lblTitel));
        // Credits are 2000.00 + 100000.00 + 2.50 = 102002.50, debits are 35000.00 + 1118.50 =
        // 36118.50, and 102002.50 − 36118.50 = 65884.00, the starting balance the other tests use.
        assertEquals("Return from downline\n:\n2000.00\nReceive from admin\n:\n100000.00\nMy Commission\n:\n2.50\n"
                + "Total Credit\n:\n102002.50\nAdd in downline\n:\n35000.00\nMy use\n:\n1118.50\n"
                + "Total Debit\n:\n36118.50\nFinal Balance\n:\n65884.00\n", rows(statement));
    }

    @Test
    public void dailyReportShowsTheSameSumsBetweenTheDatesAndGoAsksForNewDates() {
        BaseActivity tabs = app.tabs();
        DailyReport report = app.open(tabs, 2, R.id.btnDReport, DailyReport.class);
        assertEquals(LocalDate.now().toString(), app.text(report, R.id.dtpFrom));
        // The default from-date is today, when nothing has happened, so both totals are 0.00.
        assertEquals("Total Credit\n:\n0.00\nTotal Debit\n:\n0.00\n", rows(report));

        app.type(report, R.id.dtpFrom, LocalDate.now().minusDays(5).toString());
        app.click(report, R.id.btnGo);
        // From five days ago, only the 2000 return, the 2.50 commission and the 1118.50 own use
        // fall in range: 2002.50 of credit and 1118.50 of debit.
        assertEquals("Return from downline\n:\n2000.00\nMy Commission\n:\n2.50\nTotal Credit\n:\n2002.50\n"
                + "My use\n:\n1118.50\nTotal Debit\n:\n1118.50\n", rows(report));
    }

    /** Reseller tab, add-balance mode, the first reseller's row (dhaka_dealer). */
    private AddBalance addBalance(BaseActivity tabs) {
        EditReseller list = app.open(tabs, 1, R.id.btnAddBal, EditReseller.class);
        app.click(list.findViewById(R.id.myTable).findViewById(0));
        return app.next(list, AddBalance.class);
    }

    /** The user's balance as the Home tab's Balance button shows it. */
    private String balance(BaseActivity tabs) {
        View home = app.tab(tabs, 0);
        // The label is read after a tap on the button, which is when it shows the balance.
        app.click(home.findViewById(R.id.btnBalance));
        return ((TextView) home.findViewById(R.id.btnBalance)).getText().toString();
    }

    private static String rows(Activity a) {
        return Driver.texts(a.findViewById(R.id.myTable));
    }

    private static TextView find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case; get(0)
        // throws if no view matches.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(0);
    }
}

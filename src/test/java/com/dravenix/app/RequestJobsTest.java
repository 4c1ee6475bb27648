/*
 * Exercises the request jobs started from the Home tab's tiles: recharges of each service kind,
 * internet packages, prepaid cards and the request list. Each test logs in through a Driver, taps
 * a tile of the Home tab and follows the activity each screen starts, usually Recharge, then
 * Confirmation, then RequestActivity. Along the way it asserts the texts and colours each screen
 * shows. The fields tabs and home are filled lazily by login(), so a test can change server data
 * or the Home fragment's rate list before the first tile is tapped. The helpers at the end type,
 * settle, submit and read view trees as newline-joined text through Driver.texts.
 */
package com.dravenix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

/** The request jobs, each started from a tile of the Home tab: recharges, packages, cards, the request list. */
@RunWith(RobolectricTestRunner.class)
public class RequestJobsTest {
    /**
     * Created fresh for each test instance and stopped after each test.
     */
    private final Driver app = new Driver();
    /**
     * Both stay null until login() runs; tile() checks tabs so login happens once per test.
     */
    private BaseActivity tabs;
    private View home;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void mobileRechargePicksTheOperatorByPrefixAndIsListedWithItsCost() {
        Recharge r = tile(R.id.btnOne, Recharge.class);
        // The spinner starts on its first operator. The operator confirmed later comes from the
        // 019 prefix that submit types, not from this starting choice.
        assertEquals("Grameenphone", shown(r, R.id.spinOpt));
        Confirmation c = submit(r, "01912345678", "100");
        assertEquals("Banglalink", app.text(c, R.id.lblOpt));
        // An amount of 100 costs 97.2. The list row repeats it as Cst 97.20 with Com 2.80, which
        // is 100 - 97.20.
        assertEquals("97.2", app.text(c, R.id.lblCost));
        app.type(c, R.id.txtPin, "4321");
        app.click(c, R.id.btnConf);
        // A wrong PIN keeps the confirmation open with a red message and starts nothing; the right
        // PIN then goes through confirm().
        assertEquals("Invalid PIN.", app.text(c, R.id.lblMsg));
        assertEquals(Color.RED, ((TextView) c.findViewById(R.id.lblMsg)).getCurrentTextColor());
        assertNull(shadowOf(c).getNextStartedActivity());

        RequestActivity list = confirm(c, "1234");
        assertTrue(rows(list).startsWith("Num : 01912345678\nSts:Pending\n"));
        assertTrue(rows(list).contains("Amt : 100.00\nCst : 97.20\nCom : 2.80\nBal : 65786\n"));
        // Pending status is drawn in rgb(242, 57, 2); the request list test checks the colours of
        // the other statuses.
        assertEquals(Color.rgb(242, 57, 2), find(list.findViewById(R.id.myTable), "Sts:Pending").getCurrentTextColor());
    }

    @Test
    public void rechargeRefusesEmptyFieldsAnAmountOutOfRangeAWrongLengthAndAnInactiveRate() {
        login();
        // The Home fragment sits in the ViewPager under the standard FragmentPagerAdapter tag for
        // position 0, and its arguments carry a rate_info list.
        ArrayList<String> rates = tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0")
                .getArguments().getStringArrayList("rate_info");
        // The list is read as records of 16 strings. Each record whose field 5 is "4" gets field 1
        // set to "1" before the tile is tapped, and the 016 prefix later expects "Service rate is
        // inactive.".
        for (int i = 0; i < rates.size(); i += 16) if (rates.get(i + 5).equals("4")) rates.set(i + 1, "1");   // Airtel's rate
        Recharge r = tile(R.id.btnOne, Recharge.class);
        // Validation runs in order: number present, amount present, amount range, number length,
        // then the rate. Each step supplies what the step before refused.
        app.type(r, R.id.txtAmt, "100");
        app.click(r, R.id.btnSubmit);
        assertEquals("Prive valid destination number,", app.error(r, R.id.txtNum));
        app.type(r, R.id.txtNum, "01712345678");
        app.type(r, R.id.txtAmt, "");
        app.click(r, R.id.btnSubmit);
        assertEquals("Prive valid amount,", app.error(r, R.id.txtAmt));
        // An amount of 5 is refused as out of range while 50 passes. A ten-digit number is refused
        // for its length while eleven digits pass.
        app.type(r, R.id.txtAmt, "5");
        app.click(r, R.id.btnSubmit);
        assertEquals("Invalid Amount.", app.error(r, R.id.txtAmt));
        app.type(r, R.id.txtNum, "0171234567");
        app.type(r, R.id.txtAmt, "50");
        app.click(r, R.id.btnSubmit);
        assertEquals("Invalid number.", app.error(r, R.id.txtNum));
        // The prefix is typed and settled on its own first, as submit does, so the operator
        // follows it before the full number arrives.
        app.type(r, R.id.txtNum, "016");
        app.settle();
        app.type(r, R.id.txtNum, "01612345678");
        app.click(r, R.id.btnSubmit);
        assertEquals("Airtel", shown(r, R.id.spinOpt));
        assertEquals("Service rate is inactive.", app.text(r, R.id.lblMsg));
        assertNull(shadowOf(r).getNextStartedActivity());
    }

    @Test
    public void confirmationAsksForAFourDigitPinOnlyWhereTheRateSaysSoAndShowsTheCountrysCost() {
        Recharge r = tile(R.id.btnOne, Recharge.class);
        // Choosing the second country swaps the operator list, whose first entry then shows.
        choose(r, R.id.spinCon, 1);
        assertEquals("Digi", shown(r, R.id.spinOpt));
        Confirmation c = submit(r, "60123456789", "20");
        // This rate turns 20 into a cost of 19.8 and an actual cost of 495.00. At 40 the actual
        // cost is 990.00, so it is 24.75 per unit of amount.
        assertEquals("19.8", app.text(c, R.id.lblCost));
        assertEquals("495.00", app.text(c, R.id.lblActCost));
        // With no PIN the message asks for one, and a two-digit PIN is refused. Neither starts a
        // screen.
        app.click(c, R.id.btnConf);
        assertEquals("Provide pin for confirmation.", app.text(c, R.id.lblMsg));
        app.type(c, R.id.txtPin, "12");
        app.click(c, R.id.btnConf);
        assertEquals("Provide pin valid for confirmation.", app.text(c, R.id.lblMsg));
        assertNull(shadowOf(c).getNextStartedActivity());

        c = submit(r, "60123456789", "40");
        assertEquals("990.00", app.text(c, R.id.lblActCost));

        // Back on the first country, operator position 4 has a rate without a PIN, so the PIN row
        // is hidden and confirm() succeeds with an empty PIN.
        choose(r, R.id.spinCon, 0);
        choose(r, R.id.spinOpt, 4);
        c = submit(r, "01512345678", "50");
        assertEquals("Teletalk", app.text(c, R.id.lblOpt));
        assertEquals(View.GONE, c.findViewById(R.id.llPin).getVisibility());
        assertTrue(rows(confirm(c, "")).startsWith("Num : 01512345678\n"));
    }

    @Test
    public void mobileBankingCashOutCarriesItsTypeAndCharge() {
        Recharge r = tile(R.id.btnTwo, Recharge.class);
        assertEquals("bKash", shown(r, R.id.spinOpt));
        assertEquals("Cash In", shown(r, R.id.spinType));
        // Type position 1 switches Cash In to Cash Out. 1000 then costs 1018.5, which is 18.5 on
        // top of the amount.
        choose(r, R.id.spinType, 1);
        Confirmation c = submit(r, "01812345678", "1000");
        assertEquals("Mobile Banking", app.text(c, R.id.lblSrv));
        assertEquals("Cash Out", app.text(c, R.id.lblType));
        assertEquals("1018.5", app.text(c, R.id.lblCost));
        RequestActivity list = confirm(c, "1234");
        assertTrue(rows(list).startsWith("Num : 01812345678\nSts:Pending\n"));
        // The row with id 0 opens its detail dialog, which carries the chosen type.
        app.click(list.findViewById(R.id.myTable).findViewById(0));
        assertTrue(dialogTexts().contains("Type\n:\nCash Out\n"));
    }

    @Test
    public void bankTransferCarriesTheBranchAndRoutingNumber() {
        Recharge r = tile(R.id.btnThree, Recharge.class);
        assertEquals("AB Bank", shown(r, R.id.spinOpt));
        assertEquals("Branch Name", ((TextView) r.findViewById(R.id.txtDes)).getHint().toString());
        assertEquals("Routing Number", ((TextView) r.findViewById(R.id.txtMon)).getHint().toString());
        // For bank transfer the description and month fields hold the branch name and routing
        // number; the confirmation labels the second one Route Number.
        app.type(r, R.id.txtDes, "Gulshan #2");
        app.type(r, R.id.txtMon, "125261724");
        Confirmation c = submit(r, "1234567890", "5000");
        assertEquals("Gulshan #2", app.text(c, R.id.lblDes));
        assertEquals("Route Number", app.text(c, R.id.tvMon));
        assertEquals("125261724", app.text(c, R.id.lblMon));
        // 5000 costs 5010.0, 10 more than the amount.
        assertEquals("5010.0", app.text(c, R.id.lblCost));
        assertTrue(rows(confirm(c, "1234")).startsWith("Num : 1234567890\nSts:Pending\n"));
    }

    @Test
    public void billPayCarriesTheCustomerMobileAndBillMonth() {
        Recharge r = tile(R.id.btnFour, Recharge.class);
        assertEquals("NESCO", shown(r, R.id.spinOpt));
        assertEquals("Bill Month", ((TextView) r.findViewById(R.id.txtMon)).getHint().toString());
        // Bill pay hides lnrMain. The description field holds the customer mobile and the month
        // field holds the bill month.
        assertEquals(View.GONE, r.findViewById(R.id.lnrMain).getVisibility());
        app.type(r, R.id.txtDes, "01712345678");
        app.type(r, R.id.txtMon, "March");
        Confirmation c = submit(r, "20231234", "1500");
        assertEquals("01712345678", app.text(c, R.id.lblDes));
        assertEquals("Bill Month", app.text(c, R.id.tvMon));
        assertEquals("March", app.text(c, R.id.lblMon));
        // 1500 costs 1505.0, 5 more than the amount. The detail dialog joins the mobile and the
        // month with a space under Remarks.
        assertEquals("1505.0", app.text(c, R.id.lblCost));
        RequestActivity list = confirm(c, "1234");
        assertTrue(rows(list).startsWith("Num : 20231234\nSts:Pending\n"));
        app.click(list.findViewById(R.id.myTable).findViewById(0));
        assertTrue(dialogTexts().contains("Remarks\n:\n01712345678 March\n"));
    }

    @Test
    public void aPackageOfTheChosenOperatorAndTypeFillsTheRechargeForm() {
        login();
        // Tile seven is checked only through the intent it starts; tile six is then opened for
        // real.
        app.click(home.findViewById(R.id.btnSeven));
        assertEquals(InternetPackage.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        InternetPackage packages = tile(R.id.btnSix, InternetPackage.class);
        String table = Driver.texts(packages.findViewById(R.id.tblPackage));
        assertEquals("1.\n49 TK.\n1GB 7 Days\n2.\n149 TK.\n5GB 30 Days\n", table);
        // Type position 1 narrows the table to one entry, and operator position 1 swaps it for
        // that operator's entry.
        choose(packages, R.id.spinType, 1);
        assertEquals("1.\n69 TK.\n100 Minutes 7 Days\n", Driver.texts(packages.findViewById(R.id.tblPackage)));
        choose(packages, R.id.spinOpt, 1);
        assertEquals("1.\n58 TK.\n80 Minutes 7 Days\n", Driver.texts(packages.findViewById(R.id.tblPackage)));

        // Tapping row 0 opens Recharge already filled with the package's operator, price and
        // description, so only the number is typed.
        app.click(packages.findViewById(R.id.tblPackage).findViewById(0));
        Recharge r = app.next(packages, Recharge.class);
        assertEquals("Banglalink", shown(r, R.id.spinOpt));
        assertEquals("58", app.text(r, R.id.txtAmt));
        assertEquals("80 Minutes 7 Days", app.text(r, R.id.lblMsg));
        app.type(r, R.id.txtNum, "01912345678");
        app.click(r, R.id.btnSubmit);
        Confirmation c = app.next(r, Confirmation.class);
        assertEquals("Banglalink", app.text(c, R.id.lblOpt));
        assertEquals("80 Minutes 7 Days", app.text(c, R.id.lblMsg));
        assertTrue(rows(confirm(c, "1234")).contains("Num : 01912345678\nSts:Pending\n"));
    }

    @Test
    public void packagesOpenOnTheBundleTypeAndAServiceWithoutACountryOpensOnThePlaceholder() {
        // Server values are replaced before tile() logs in, so the login sees them.
        app.server.store.app.put("pac_type", "4");
        app.server.store.app.put("con_acces", "8,Bangladesh,1,1-45,Malaysia,1,25-8,Bangladesh,3,1-8,Bangladesh,4,1");
        assertEquals("Bundle", shown(tile(R.id.btnSix, InternetPackage.class), R.id.spinType));
        // With these values the package screen opens on "Bundle", and the country spinner of the
        // tile-two recharge screen shows the placeholder "Not Faound".
        assertEquals("Not Faound", shown(tile(R.id.btnTwo, Recharge.class), R.id.spinCon));
    }

    @Test
    public void prepaidCardsAreBoughtByQuantityWithThePinAndListed() {
        PrepaidCard shop = tile(R.id.btnFive, PrepaidCard.class);
        assertEquals("Recharge Card", app.text(shop, R.id.lblMsg));
        assertEquals("  100\nZain\nZain recharge card 100\n  50\nZain\nZain recharge card 50\n \n",
                Driver.texts(shop.findViewById(R.id.tblPackage)));
        app.click(shop.findViewById(R.id.tblPackage).findViewById(0));
        app.click(app.dialog().findViewById(R.id.btnPlus));
        app.click(app.dialog().findViewById(R.id.btnPlus));
        // Quantity starts at 1, so plus, plus, minus leaves 2, and the amount is 2 × 100 = 200.0.
        app.click(app.dialog().findViewById(R.id.btnMinus));
        assertEquals("2", ((TextView) app.dialog().findViewById(R.id.lblCnt)).getText().toString());
        assertEquals("200.0", ((TextView) app.dialog().findViewById(R.id.lblAmt)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // The first positive press shows a summary costing 196.0 for 200.0. The second press, with
        // no PIN, sets an error on the PIN field and keeps the dialog open.
        assertTrue(dialogTexts().contains("Amount\n200.0\nDescription\nZain recharge card 100\nQuantity\n2\nCost\n196.0\nPIN\n"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Provide your pin.", ((TextView) app.dialog().findViewById(R.id.txtPin)).getError());
        ((TextView) app.dialog().findViewById(R.id.txtPin)).setText("1234");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Information has been successfully saved.", app.text(shop, R.id.lblMsg));

        RequestActivity list = app.next(shop, RequestActivity.class);
        // Both cards of the quantity appear in the list, and the detail dialog of row 0 shows the
        // card ending 0002.
        assertTrue(rows(list).startsWith("Num : Zain\nSts:Completed\n"));
        assertTrue(rows(list).contains("Crd : 5521-0002-7788\nNum : Zain\n"));
        assertTrue(rows(list).contains("Crd : 5521-0001-7788\n"));
        app.click(list.findViewById(R.id.myTable).findViewById(0));
        assertTrue(dialogTexts().contains("Card\n:\n5521-0002-7788\nDesc\n:\nZain recharge card 100\n"));
    }

    @Test
    public void theNextCardStartsAtOneAfterACancelledCount() {
        PrepaidCard shop = tile(R.id.btnFive, PrepaidCard.class);
        app.click(shop.findViewById(R.id.tblPackage).findViewById(0));
        app.click(app.dialog().findViewById(R.id.btnPlus));
        // Cancelling after raising the count must not carry it over: the other package opens at
        // quantity 1, costs 49.0 for 50.0, and only the first card of its series is listed.
        press(DialogInterface.BUTTON_NEGATIVE);
        app.click(shop.findViewById(R.id.tblPackage).findViewById(1));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogTexts().contains("Amount\n50.0\nDescription\nZain recharge card 50\nQuantity\n1\nCost\n49.0\nPIN\n"));
        ((TextView) app.dialog().findViewById(R.id.txtPin)).setText("1234");
        press(DialogInterface.BUTTON_POSITIVE);
        String rows = rows(app.next(shop, RequestActivity.class));
        assertTrue(rows, rows.contains("Crd : 5510-0001-3344\n") && !rows.contains("5510-0002"));
    }

    @Test
    public void aCardWithoutAPinRateHidesThePinAndARefusalStaysInTheShop() {
        PrepaidCard shop = tile(R.id.btnFive, PrepaidCard.class);
        // Type button four reloads the shop on another card type.
        app.click(shop, R.id.btnFour);
        shop = app.next(shop, PrepaidCard.class);
        assertEquals("VPN Card", app.text(shop, R.id.lblMsg));
        app.click(shop.findViewById(R.id.tblPackage).findViewById(0));
        app.click(app.dialog().findViewById(R.id.btnPlus));
        app.click(app.dialog().findViewById(R.id.btnPlus));
        // Three cards cost 712.5, that is 237.5 each. This rate hides the PIN, and a stock refusal
        // keeps the shop open with its message and no new screen.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, app.dialog().findViewById(R.id.txtPin).getVisibility());
        assertEquals("712.5", ((TextView) app.dialog().findViewById(R.id.lblCst)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Not enough cards in stock.", app.text(shop, R.id.lblMsg));
        assertNull(shadowOf(shop).getNextStartedActivity());
    }

    @Test
    public void requestListFiltersByMobileAndDateAndShowsTheReceiptWithTheResellerChain() {
        RequestActivity list = tile(R.id.btnEight, RequestActivity.class);
        // Opened from the tile, the list shows its service buttons in llRequst and colours its
        // existing rows by status.
        assertEquals(View.VISIBLE, list.findViewById(R.id.llRequst).getVisibility());
        assertEquals("Package", app.text(list, R.id.lblSix));
        String all = rows(list);
        assertTrue(all.startsWith("Num : 01911111111\nSts:Completed\n"));
        assertTrue(all.contains("Num : 01812345678\nSts:Failed\n"));
        View table = list.findViewById(R.id.myTable);
        assertEquals(Color.rgb(3, 132, 1), find(table, "Sts:Completed").getCurrentTextColor());
        assertEquals(Color.GRAY, find(table, "Sts:Failed").getCurrentTextColor());

        app.type(list, R.id.txtMob, "0181");
        app.click(list, R.id.btnGo);
        assertTrue(rows(list).startsWith("Num : 01812345678\n"));
        assertTrue(rows(list).contains("Num : 01811223344\n"));
        // The mobile filter matches 0181. Rows are counted by splitting on "Num : ": the leading
        // empty piece makes 3 pieces for 2 rows, hence the - 1.
        assertEquals(2, rows(list).split("Num : ").length - 1);
        app.type(list, R.id.txtMob, "");
        String yesterday = LocalDate.now().minusDays(1).toString();
        // With the mobile cleared and both dates set to yesterday, two rows remain.
        app.type(list, R.id.dtpFrom, yesterday);
        app.type(list, R.id.dtpTo, yesterday);
        app.click(list, R.id.btnGo);
        assertEquals(2, rows(list).split("Num : ").length - 1);

        app.click(list.findViewById(R.id.myTable).findViewById(0));
        // The detail dialog shows the reseller chain joined by "->", ending with the row's own
        // reseller.
        assertEquals("dravenix->dhaka_dealer->mirpur_dist->mirpur_agent->shop_one",
                ((TextView) app.dialog().findViewById(R.id.lblRes)).getText().toString());
        assertTrue(dialogTexts().contains("Reseller\n:\nshop_one\nOperator\n:\nBanglalink\n"));
        assertTrue(dialogTexts().contains("Status\n:\nCompleted\nTrxID\n:\nBL31PX0A\n"));
        app.dialog().dismiss();

        // The list's service buttons start the same screens as the Home tiles.
        app.click(list, R.id.btnOne);
        assertEquals(Recharge.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        app.click(list, R.id.btnSix);
        assertEquals(InternetPackage.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCardBoughtFromTheListReturnsWithoutTheServiceButtonsAndItsReceiptShowsTheCredential() {
        RequestActivity list = tile(R.id.btnEight, RequestActivity.class);
        // A card bought from the list's own button returns to a list with llRequst hidden, and
        // that row shows the card's user and pass.
        app.click(list, R.id.btnFive);
        PrepaidCard shop = app.next(list, PrepaidCard.class);
        app.click(shop, R.id.btnThree);
        shop = app.next(shop, PrepaidCard.class);
        app.click(shop.findViewById(R.id.tblPackage).findViewById(0));
        press(DialogInterface.BUTTON_POSITIVE);
        ((TextView) app.dialog().findViewById(R.id.txtPin)).setText("1234");
        press(DialogInterface.BUTTON_POSITIVE);

        list = app.next(shop, RequestActivity.class);
        assertEquals(View.GONE, list.findViewById(R.id.llRequst).getVisibility());
        assertTrue(rows(list).contains("User : stc40011 Pass : kq82mw\n"));
        app.click(list.findViewById(R.id.myTable).findViewById(0));
        // Here the chain holds only the logged-in user, and the dialog shows the credential.
        assertEquals("dravenix", ((TextView) app.dialog().findViewById(R.id.lblRes)).getText().toString());
        assertTrue(dialogTexts().contains("Username\n:\nstc40011\nPassword\n:\nkq82mw\nDesc\n:\nStCall 60 minutes calling card\n"));
    }

    @Test
    public void bankTransferAndBillPayOpenTheirLayoutsAndHomeGoesBackToTheHomeTab() {
        android.os.Bundle extras = app.tabs().getIntent().getExtras();
        for (Class<? extends AppCompatActivity> screen : Arrays.asList(BankTransfer.class, BillPay.class)) {
            // Both screens are built directly with the tab screen's extras, not from a tile. Each
            // inflates an empty layout and shows the home-as-up arrow.
            AppCompatActivity a = Robolectric.buildActivity(screen, new Intent().putExtras(extras)).setup().get();
            View layout = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(0, ((ViewGroup) layout).getChildCount());
            assertTrue((a.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            shadowOf(a).clickMenuItem(android.R.id.home);
            Intent back = shadowOf(a).getNextStartedActivity();
            assertEquals(BaseActivity.class.getName(), back.getComponent().getClassName());
            // The home arrow restarts BaseActivity on tab 0 and finishes the screen. The default
            // of -1 makes a missing tab_id fail this check.
            assertEquals(0, back.getIntExtra("tab_id", -1));
            assertTrue(a.isFinishing());
        }
    }

    private void login() {
        tabs = app.tabs();
        home = app.tab(tabs, 0);
    }

    /** Taps a tile of the Home tab (logging in first) and answers the screen it opens. */
    private <T extends Activity> T tile(int id, Class<T> screen) {
        // Logs in on first use only, so setup done earlier in the test is in place before login.
        if (tabs == null) login();
        app.click(home.findViewById(id));
        // The Home tab is a view inside tabs, so the screen it starts is read from tabs.
        return app.next(tabs, screen);
    }

    /** Types the number as a user does, its first three digits first, then the amount, and submits. */
    private Confirmation submit(Recharge r, String number, String amount) {
        app.type(r, R.id.txtNum, number.substring(0, 3));
        // Settling after the three-digit prefix lets the screen pick the operator before the rest
        // is typed. The second settle lets the amount take effect before submitting.
        app.settle();
        app.type(r, R.id.txtNum, number);
        app.type(r, R.id.txtAmt, amount);
        app.settle();
        app.click(r, R.id.btnSubmit);
        return app.next(r, Confirmation.class);
    }

    private RequestActivity confirm(Confirmation c, String pin) {
        // Types the PIN, even an empty one, then expects the green success message before
        // following to the request list.
        app.type(c, R.id.txtPin, pin);
        app.click(c, R.id.btnConf);
        assertEquals("Your request has been submitted successfully.", app.text(c, R.id.lblMsg));
        assertEquals(Color.GREEN, ((TextView) c.findViewById(R.id.lblMsg)).getCurrentTextColor());
        return app.next(c, RequestActivity.class);
    }

    private void choose(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // Settling lets the new selection take effect before the next step reads the screen.
        app.settle();
    }

    private void press(int button) {
        app.click(app.dialog().getButton(button));
    }

    private String dialogTexts() {
        return Driver.texts(app.dialog().getWindow().getDecorView());
    }

    private static String shown(Activity a, int spinner) {
        // Trimmed because the joined view text ends with a newline.
        return Driver.texts(a.findViewById(spinner)).trim();
    }

    private static String rows(RequestActivity list) {
        return Driver.texts(list.findViewById(R.id.myTable));
    }

    private static TextView find(View v, String text) {
        // Depth-first search that returns the first TextView whose text equals the given one
        // exactly, or null when none does.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}

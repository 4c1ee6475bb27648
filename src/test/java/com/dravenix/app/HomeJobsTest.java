/*
 * Checks the four-tab screen that follows login. It covers the tab titles and company name, the
 * Home tab's user, hotline, notice dialog and nine tiles, and the balance and logout buttons on
 * three tabs. It also covers the Notice and MyProfile screens opened from Settings, and the
 * EditReseller and MyRate screens opened from Reseller. Some tests change server data before
 * logging in, so the app reads the changed values. Tile and button clicks are checked through the
 * Intent that the tabs activity started and its extras. Notice and MyProfile are built, then left
 * by their home item.
 */
package com.dravenix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * A new instance per test method gives each test its own server and fresh data.
     */
    private final Driver app = new Driver();

    @After
    public void stop() {
        app.stop();
    }

    private static int shownTab(BaseActivity tabs) {
        // The ViewPager's current item is the index of the tab on screen.
        return ((ViewPager) tabs.findViewById(R.id.view_pager)).getCurrentItem();
    }

    @Test
    public void afterThePinTheFourTabsShowUnderTheCompanyName() {
        BaseActivity tabs = app.tabs();
        TabLayout bar = tabs.findViewById(R.id.tabs);
        assertEquals(4, bar.getTabCount());
        String[] titles = {"Home", "Reseller", "History", "Settings"};
        for (int i = 0; i < 4; i++) assertEquals(titles[i], bar.getTabAt(i).getText().toString());
        assertEquals("Dravenix Telecom", app.text(tabs, R.id.title));
        // Home, tab 0, is shown first.
        assertEquals(0, shownTab(tabs));
    }

    @Test
    public void homeTabShowsTheUserHotlineNoticesAndTheTilesThatOpenTheirScreens() {
        BaseActivity tabs = app.tabs();
        // A notice dialog is up right after login; it is checked, then dismissed.
        assertTrue(app.dialog().isShowing());
        assertEquals("Eid offer: 3 percent extra commission on every recharge this week.",
                ((TextView) app.dialog().findViewById(R.id.lblNote)).getText().toString());
        app.dialog().dismiss();
        View home = app.tab(tabs, 0);
        // The labels keep their padding spaces, and the comparison includes them.
        assertEquals(" dravenix-101     ", ((TextView) home.findViewById(R.id.lblUser)).getText().toString());
        assertEquals(" 01700000000    ", ((TextView) home.findViewById(R.id.txtHotline)).getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.myWidget)).getText().toString().startsWith("Welcome to Dravenix."));

        int[] tiles = {R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour, R.id.btnFive, R.id.btnSix, R.id.btnSeven,
                R.id.btnEight, R.id.btnNine};
        int[] labels = {R.id.lblOne, R.id.lblTwo, R.id.lblThree, R.id.lblFour, R.id.lblFive, R.id.lblSix, R.id.lblSeven,
                R.id.lblEight, R.id.lblNine};
        String[] names = {"Mobile Recharge", "Mobile Banking", "Bank Transfer", "Bill Pay", "Prepaid Card", "Package", "Drive",
                "Request", "Balance Request"};
        Class<?>[] screens = {Recharge.class, Recharge.class, Recharge.class, Recharge.class, PrepaidCard.class,
                InternetPackage.class, InternetPackage.class, RequestActivity.class, BalanceRequest.class};
        for (int i = 0; i < 9; i++) {
            assertEquals(names[i], ((TextView) home.findViewById(labels[i])).getText().toString());
            // A plain performClick without settle: only the started Intent is inspected, and no
            // screen is built.
            home.findViewById(tiles[i]).performClick();
            Intent opened = shadowOf(tabs).getNextStartedActivity();
            assertEquals(names[i], screens[i].getName(), opened.getComponent().getClassName());
            // The first four tiles all open Recharge, told apart by id_srv 1 to 4; Bill Pay, at
            // index 3, carries 4.
            if (i < 4) assertEquals(i + 1, opened.getIntExtra("id_srv", 0));
            if (i == 4) assertEquals("10", opened.getStringExtra("type_id"));
            // Package and Drive both open InternetPackage with opt_id 1; the default of 0 makes a
            // missing extra fail.
            if (i == 5 || i == 6) assertEquals(1, opened.getIntExtra("opt_id", 0));
            if (i == 7) assertEquals(1, opened.getIntExtra("req_tag", 0));
        }
    }

    @Test
    public void theHotlineRowIsHiddenWhereTheLoginSaysSo() {
        // Set before tabs() logs in, so the login reply carries it and the hotline row is GONE.
        app.server.store.app.put("ht_allow", "0");
        View home = app.tab(app.tabs(), 0);
        assertEquals(View.GONE, home.findViewById(R.id.llHotline).getVisibility());
    }

    @Test
    public void balanceShowsTheStandInsBalanceForFiveSecondsOnEachTab() {
        BaseActivity tabs = app.tabs();
        for (int tab : new int[]{0, 2, 3}) {
            TextView balance = app.tab(tabs, tab).findViewById(R.id.btnBalance);
            app.click(balance);
            assertEquals("65884.00 Tk.   ", balance.getText().toString());
            // Moves the looper clock six seconds, past the five the balance stays up, so the label
            // comes back.
            ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
            assertEquals(" Balance    ", balance.getText().toString());
        }
    }

    @Test
    public void logoutOnEachTabGoesBackToTheLoginScreen() {
        BaseActivity tabs = app.tabs();
        for (int tab : new int[]{0, 2, 3}) {
            // Logout finishes the tabs and starts the login screen; each pass builds a new
            // MainActivity from the next started Intent.
            app.click(app.tab(tabs, tab).findViewById(R.id.txtLogout));
            assertTrue(tabs.isFinishing());
            MainActivity main = app.next(tabs, MainActivity.class);
            assertEquals(View.VISIBLE, main.findViewById(R.id.btnLogin).getVisibility());
        }
    }

    @Test
    public void noticesListTheStandInsValidNoticesAndHomeReturnsToSettings() {
        BaseActivity tabs = app.tabs();
        Notice notice = app.open(tabs, 3, R.id.btnNotice, Notice.class);
        String shown = Driver.texts(notice.findViewById(R.id.myTable));
        LocalDate today = LocalDate.now();
        // Notice dates use ISO form, counted from today.
        assertTrue(shown.contains("Issue:" + today.minusDays(5) + "      Valid :" + today.plusDays(30)));
        assertTrue(shown.contains("bKash cash out charge is 1.85 percent from this month."));
        assertTrue(shown.contains("Server maintenance on Friday night from 1 AM to 3 AM."));
        assertTrue(!shown.contains("Old price list"));
        // Home goes back to the tabs with Settings, tab 3, shown.
        shadowOf(notice).clickMenuItem(android.R.id.home);
        assertEquals(3, shownTab(app.next(notice, BaseActivity.class)));
    }

    @Test
    public void myProfileShowsTheUsersDetailsAndHomeReturnsToSettings() {
        BaseActivity tabs = app.tabs();
        MyProfile profile = app.open(tabs, 3, R.id.btnProfile, MyProfile.class);
        assertEquals("dravenix-101", app.text(profile, R.id.lblUser));
        assertEquals("dravenix", app.text(profile, R.id.lblUsername));
        assertEquals("Dravenix Telecom", app.text(profile, R.id.lblCompany));
        assertEquals("01711111111", app.text(profile, R.id.lblPhone));
        assertEquals("5", app.text(profile, R.id.lblLevel));
        shadowOf(profile).clickMenuItem(android.R.id.home);
        assertEquals(3, shownTab(app.next(profile, BaseActivity.class)));
    }

    @Test
    public void resellerTabOpensEditResellerInEachModeAndMyRate() {
        BaseActivity tabs = app.tabs();
        View reseller = app.tab(tabs, 1);
        int[] modes = {R.id.btnAddBal, R.id.btnDvsAllow, R.id.btnRateResl, R.id.btnEditResl};
        for (int i = 0; i < 4; i++) {
            reseller.findViewById(modes[i]).performClick();
            Intent opened = shadowOf(tabs).getNextStartedActivity();
            assertEquals(EditReseller.class.getName(), opened.getComponent().getClassName());
            // The buttons pass tag_id 1 to 4 in order, and every mode carries resl_lvl 4.
            assertEquals(i + 1, opened.getIntExtra("tag_id", 0));
            assertEquals(4, opened.getIntExtra("resl_lvl", 0));
        }
        reseller.findViewById(R.id.btnMyRate).performClick();
        Intent rates = shadowOf(tabs).getNextStartedActivity();
        assertEquals(MyRate.class.getName(), rates.getComponent().getClassName());
        // Defaults of -1 keep a missing extra from passing as 0.
        assertEquals(0, rates.getIntExtra("rate_tag", -1));
        assertEquals(101, rates.getIntExtra("resl_id", -1));
    }
}

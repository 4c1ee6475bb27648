/*
 * Runs the complaint screens end to end in Robolectric. Each test logs in through the Driver,
 * opens the Complain list from the Settings tab, and drives it with typed text, clicks and dialog
 * buttons while the Driver's local server answers the backend calls. Assertions read a screen's
 * table as its visible texts joined by newlines. They count exact lines in that text, or pick a
 * label by its text to click it or check its colour. The tests cover searching, a long list, new
 * complaints with their checks, replies and closes from the list, and the thread screen.
 */
package com.dravenix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComplainJobsTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own Driver, its own
     * server and fresh data.
     */
    private final Driver app = new Driver();

    @After
    public void stop() {
        // Puts System.out back and stops the server; without this the next Driver would save this
        // one's tee as its console and chain onto it.
        app.stop();
    }

    /** Complain as the Settings tab's Complain button opens it. */
    private Complain complaints() {
        // Settings is tab 3; open clicks the button, waits for the calls, then builds the Complain
        // screen from the Intent the tabs started, failing if another screen was started.
        return app.open(app.tabs(), 3, R.id.btnComplain, Complain.class);
    }

    private static String table(Activity a) {
        // One visible text per line in layout order, so tests can use startsWith and contains on
        // whole lines.
        return Driver.texts(a.findViewById(R.id.myTable));
    }

    /** The visible views of class c under v, in layout order. */
    private static <T extends View> List<T> all(View v, Class<T> c, List<T> out) {
        // A hidden view drops its whole subtree, as Driver.texts does, so indexes here agree with
        // what table() shows.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (c.isInstance(v)) out.add(c.cast(v));
        // Depth first, parent before children, which gives layout order.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), c, out);
        return out;
    }

    /** The n-th (from 0) visible text `text` in the table. */
    private static TextView label(Activity a, String text, int n) {
        List<TextView> found = new ArrayList<>();
        for (TextView t : all(a.findViewById(R.id.myTable), TextView.class, new ArrayList<TextView>())) {
            if (t.getText().toString().equals(text)) found.add(t);
        }
        // Throws IndexOutOfBoundsException when fewer than n + 1 labels match; label(list,
        // "Replay", 1) needs at least two visible Replay labels.
        return found.get(n);
    }

    private static int count(String texts, String line) {
        int n = 0;
        // Only whole lines count, so "Close" does not match "Status : Close"; "Close\nStatus :
        // Close\nClose" gives 2.
        for (String l : texts.split("\n")) if (l.equals(line)) n++;
        return n;
    }

    private static String date(LocalDate d) {
        // Month and day are not zero padded, unlike LocalDate.toString, to match the text the date
        // fields hold.
        return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
    }

    @Test
    public void complaintsAreListedWithStatusColoursAndSearchedBySubjectAndDates() {
        Complain list = complaints();
        String rows = table(list);
        // Concatenating a LocalDate uses its ISO form, which is zero padded, unlike date().
        assertTrue(rows, rows.startsWith("Subject : Statement question\nComplain : Please explain the commission in my statement.\n"
                + "Opened : 24 h ago\nDate : " + LocalDate.now().minusDays(1) + "\nTime :  "));
        assertTrue(rows.contains("Subject : Recharge not received\n"));
        // The first label with each status text is checked for its colour: Pending red, Replyed
        // dark green.
        assertEquals(Color.parseColor("#ff0000"), label(list, "Status : Pending", 0).getCurrentTextColor());
        assertEquals(Color.parseColor("#006600"), label(list, "Status : Replyed", 0).getCurrentTextColor());

        // Lowercase "recharge" must still find the "Recharge not received" row.
        app.type(list, R.id.txtSrSub, "recharge");
        app.click(list, R.id.btnGo);
        // The number of Replay lines serves as the row count: one row is left after the filter.
        assertEquals(1, count(table(list), "Replay"));
        assertTrue(table(list).startsWith("Subject : Recharge not received\n"));

        // Clears the subject so that only the date range filters.
        app.type(list, R.id.txtSrSub, "");
        app.click(list, R.id.dtpFrom);
        // Clicking the From field opens a DatePickerDialog instead of taking typed text.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // DatePicker months count from 0, so month 3 is passed as 2.
        picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        app.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // The picked date is written back without zero padding, as date() builds it.
        assertEquals(date(yesterday), app.text(list, R.id.dtpFrom));
        // The To field is typed directly, without the picker.
        app.type(list, R.id.dtpTo, date(LocalDate.now()));
        app.click(list, R.id.btnGo);
        // From yesterday to today, only the Statement question row is left.
        assertEquals(1, count(table(list), "Replay"));
        assertTrue(table(list).startsWith("Subject : Statement question\n"));
    }

    @Test
    public void moreThanAHundredComplaintsAreAllListed() {
        // Changed before complaints() logs in, so the app reads the new value from its first call.
        app.server.store.app.put("dat_app", "200");
        for (int i = 0; i < 101; i++) {
            // Adds 101 complaints straight through the backend's query call, with subjects
            // "Balance 0" to "Balance 100".
            app.call("&query=Call%20sp_execute_complain(0,101,2,1,'Balance%20" + i + "','%20Not%20added%20yet',0)&index=-2");
        }
        // A split limit of -1 keeps trailing empty pieces, so pieces minus one is the number of
        // matches: 101 matches give 102 pieces.
        assertEquals(101, table(complaints()).split("Subject : Balance ", -1).length - 1);
    }

    @Test
    public void aNewComplaintNeedsFiveLettersOfSubjectAndEightOfTextAndIsListedAsPending() {
        Complain list = complaints();
        app.click(list, R.id.btnComp);
        AlertDialog dialog = app.dialog();
        TextView sub = dialog.findViewById(R.id.txtSub), text = dialog.findViewById(R.id.txtComp);
        // "Net " has four characters, one short of the five the subject needs.
        sub.setText("Net ");
        text.setText("Robi recharge of 50 failed twice.");
        app.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Enter Subjecct.", sub.getError());
        sub.setText("Can't recharge Robi");
        // "Failed " has seven characters, one short of eight.
        text.setText("Failed ");
        app.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Enter Complain.", text.getError());
        // A failed check leaves the dialog open instead of dismissing it.
        assertTrue(dialog.isShowing());

        text.setText("Robi recharge of 50 failed twice.");
        app.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());
        assertEquals("Your complain has been submitted.", ShadowToast.getTextOfLatestToast());
        String rows = table(list);
        // The new complaint is listed first, opened 0 h ago.
        assertTrue(rows, rows.startsWith("Subject : Can't recharge Robi\nComplain : Robi recharge of 50 failed twice.\nOpened : 0 h ago\n"));
        assertEquals(2, count(rows, "Status : Pending"));
        // The new row adds a Close link of its own.
        assertEquals(3, count(rows, "Close"));
    }

    @Test
    public void replyFromTheListJoinsTheThreadAndCloseMarksItClosedWithoutItsCloseLink() {
        Complain list = complaints();
        // The second Replay belongs to the Recharge row; its subject is filled in and locked, so
        // the reply joins that thread.
        app.click(label(list, "Replay", 1));
        AlertDialog dialog = app.dialog();
        TextView sub = dialog.findViewById(R.id.txtSub);
        assertEquals("Recharge not received", sub.getText().toString());
        assertFalse(sub.isEnabled());
        ((TextView) dialog.findViewById(R.id.txtComp)).setText("Still not received after the check.");
        app.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Your reply has been added.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, count(table(list), "Status : Pending"));

        // The first Close belongs to Statement question, as the close dialog's subject label
        // confirms.
        app.click(label(list, "Close", 0));
        AlertDialog close = app.dialog();
        assertEquals("Subject : Statement question", ((TextView) close.findViewById(R.id.lblSub)).getText().toString());
        app.click(close.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("The complain has been closed.", ShadowToast.getTextOfLatestToast());
        String rows = table(list);
        // A closed row turns grey and loses its Close link, but it keeps its Replay link: two are
        // still counted.
        assertEquals(Color.parseColor("#bdbdbd"), label(list, "Status : Close", 0).getCurrentTextColor());
        assertEquals(1, count(rows, "Close"));
        assertEquals(2, count(rows, "Replay"));

        // Clicking a subject opens that thread, where the reply shows under the user's name.
        app.click(label(list, "Subject : Recharge not received", 0));
        ComplainDetails thread = app.next(list, ComplainDetails.class);
        assertTrue(table(thread).contains("Reply from dravenix\nReply : Still not received after the check.\n"));
    }

    @Test
    public void theThreadShowsEachMessageWithItsPictureAnswersClosesAndGoesHomeToTheList() {
        Complain list = complaints();
        // Clicking the complaint text opens the thread as well.
        app.click(label(list, "Complain : A recharge of 100 to 01711000001 did not arrive.", 0));
        ComplainDetails thread = app.next(list, ComplainDetails.class);
        String rows = table(thread);
        assertTrue(rows, rows.startsWith("Reply from dravenix\nReply : A recharge of 100 to 01711000001 did not arrive.\n"));
        assertTrue(rows.contains("Reply from Admin\nReply : The operator confirmed the recharge. Please check the balance again.\n"));
        List<ImageView> pictures = all(thread.findViewById(R.id.myTable), ImageView.class, new ArrayList<ImageView>());
        // getCreatedFromResId names the resource a drawable came from: the user's message shows
        // rsl_img and the admin's shows adm_img.
        assertEquals(R.drawable.rsl_img, shadowOf(pictures.get(0).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.adm_img, shadowOf(pictures.get(1).getDrawable()).getCreatedFromResId());

        app.click(label(thread, "Replay", 1));
        AlertDialog dialog = app.dialog();
        ((TextView) dialog.findViewById(R.id.txtComp)).setText("It's still missing, please check.");
        app.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Your reply has been added.", ShadowToast.getTextOfLatestToast());
        assertTrue(table(thread), table(thread).contains("Reply from dravenix\nReply : It's still missing, please check.\n"));
        assertEquals(3, count(table(thread), "Status : Pending"));

        // The third Close link closes the thread: every message then shows Status : Close and no
        // Close link is left.
        app.click(label(thread, "Close", 2));
        app.click(app.dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("The complain has been closed.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, count(table(thread), "Status : Close"));
        assertEquals(0, count(table(thread), "Close"));

        // The home menu item goes back to the Complain list.
        thread.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Complain back = app.next(thread, Complain.class);
        assertTrue(table(back).contains("Subject : Recharge not received\n"));
    }
}

package com.dravenix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PrintJobsTest {
    private final Driver app = new Driver();
    private final PipedInputStream printed = new PipedInputStream(1 << 16);

    @After
    public void stop() {
        app.stop();
    }

    /** Buys one card of the Home tile's card type button `typeButton` with the PIN, as a user does. */
    private PrepaidCard buyCard(BaseActivity tabs, int typeButton) {
        PrepaidCard shop = app.open(tabs, 0, R.id.btnFive, PrepaidCard.class);
        app.click(shop, typeButton);
        shop = app.next(shop, PrepaidCard.class);
        app.click(firstClickable(shop.findViewById(R.id.tblPackage)));
        app.click(app.dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        ((TextView) app.dialog().findViewById(R.id.txtPin)).setText("1234");
        app.click(app.dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        return shop;
    }

    private static View firstClickable(View v) {
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = firstClickable(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The printer that DeviceList lists, paired with this device. */
    private void pairPrinter() {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
        shadowOf(printer).setName("Receipt printer");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
    }

    /** Chooses the paired printer in DeviceList, which `from` started, and hands the result back. */
    private void choosePrinter(Activity from) throws Exception {
        DeviceList list = app.next(from, DeviceList.class);
        ListView devices = list.findViewById(R.id.lstDevice);
        assertEquals("Receipt printer\n00:11:22:AA:BB:CC", devices.getAdapter().getItem(0));
        devices.performItemClick(null, 0, 0);
        assertTrue(list.isFinishing());
        ShadowBluetoothSocket socket = Shadow.extract(DeviceList.getSocket());
        socket.setOutputStream(new PipedOutputStream(printed));
        shadowOf(from).receiveResult(list.getIntent(), Activity.RESULT_CANCELED, null);
    }

    private String receipt() throws Exception {
        byte[] bytes = new byte[printed.available()];
        printed.read(bytes);
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    private static void assertEscPos(String receipt) {
        assertTrue(receipt.contains("\u001ba\u0001"));
        assertTrue(receipt.contains("\u001dv0\u0000"));
        assertTrue(receipt.contains("***Purchase Details***"));
        assertTrue(receipt.contains("Date : " + java.time.LocalDate.now()));
        assertTrue(receipt.contains("Merchant Name : dravenix"));
        assertTrue(receipt.contains("     >>>>   Thank you  <<<<     \n\n\n\n\n"));
    }

    @Test
    public void printFromTheRequestListSendsTheCredentialCardsReceipt() throws Exception {
        pairPrinter();
        BaseActivity tabs = app.tabs();
        PrepaidCard shop = buyCard(tabs, R.id.btnThree);
        RequestActivity requests = app.next(shop, RequestActivity.class);
        app.click(firstClickable(requests.findViewById(R.id.myTable)));
        app.click(app.dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        choosePrinter(requests);

        app.click(firstClickable(requests.findViewById(R.id.myTable)));
        app.click(app.dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        String receipt = receipt();
        assertEscPos(receipt);
        assertTrue(receipt.contains("BDT : 300.00"));
        assertTrue(receipt.contains("Credential\n"));
        assertTrue(receipt.contains("stc40011\nkq82mw"));
        assertTrue(receipt.contains("Log in to the StCall app"));
    }

    @Test
    public void printFromThePaymentHistorySendsTheCardNumber() throws Exception {
        pairPrinter();
        BaseActivity tabs = app.tabs();
        buyCard(tabs, R.id.btnOne);
        HistoryRequest history = app.open(tabs, 2, R.id.btnPayment, HistoryRequest.class);
        TextView print = findText(history.findViewById(R.id.myTable), "Print");
        app.click(print);
        choosePrinter(history);

        app.click(print);
        String receipt = receipt();
        assertEscPos(receipt);
        assertTrue(receipt.contains("Amount:100.00"));
        assertTrue(receipt.contains("Card Numbe\n"));
        assertTrue(receipt.contains("5521-0001-7788"));
    }

    private static TextView findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}

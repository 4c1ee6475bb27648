/*
 * Lists bonded devices in the order the adapter returns them and keeps the BluetoothDevice objects
 * in devices, so a tapped list position picks the matching device. A successful connect stores the
 * socket in a static field that outlives this activity, and other screens read it through
 * getSocket(); it stays null until the first connection succeeds.
 */
package com.dravenix.app;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Lists the paired Bluetooth printers; a tap connects to the chosen one over the serial port profile,
 * keeps the socket for getSocket() and finishes.
 */
public class DeviceList extends AppCompatActivity {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Static so the connection survives finish(); a later successful tap replaces it.
     */
    private static BluetoothSocket btsocket;
    ListView lstDevice;
    TextView lblMsg;
    ArrayList<BluetoothDevice> devices = new ArrayList<>();

    public static BluetoothSocket getSocket() {
        return btsocket;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        setTitle("Select a printer");
        lstDevice = (ListView) findViewById(R.id.lstDevice);
        lblMsg = (TextView) findViewById(R.id.lblMsg);

        // On API 31 and later the permission dialog is requested, but list_devices still runs now
        // and runs again from onRequestPermissionsResult whatever the user answers.
        if (Build.VERSION.SDK_INT >= 31 && checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1);
        }
        list_devices();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        list_devices();
    }

    /** Paired devices need BLUETOOTH_CONNECT on Android 12 and later. */
    private void list_devices() {
        // Cleared because this runs once from onCreate and again after the permission answer, and
        // positions must match the new names list.
        devices.clear();
        ArrayList<String> names = new ArrayList<>();
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            devices.addAll(adapter.getBondedDevices());
            for (BluetoothDevice device : devices) {
                names.add(device.getName() + "\n" + device.getAddress());
            }
        } catch (Exception e) {
            // A missing adapter or a refused permission ends up here, which leaves names empty so
            // the label below reports no printer.
            e.printStackTrace();
        }
        lblMsg.setText(names.isEmpty() ? "No paired printer." : "");
        lstDevice.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        lstDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    BluetoothSocket socket = devices.get(position).createRfcommSocketToServiceRecord(SERIAL_PORT);
                    socket.connect();
                    // The socket is stored only after connect() returns; on failure any earlier
                    // socket stays and the screen remains open.
                    btsocket = socket;
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    lblMsg.setText("Unable to connect to the printer.");
                }
            }
        });
    }
}

package com.dravenix.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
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

        ArrayList<String> names = new ArrayList<>();
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            devices.addAll(adapter.getBondedDevices());
            for (BluetoothDevice device : devices) {
                names.add(device.getName() + "\n" + device.getAddress());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (names.isEmpty()) lblMsg.setText("No paired printer.");
        lstDevice.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        lstDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    BluetoothSocket socket = devices.get(position).createRfcommSocketToServiceRecord(SERIAL_PORT);
                    socket.connect();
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

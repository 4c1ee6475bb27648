/*
 * Lets the user change their PIN. The Update button checks the three PIN fields locally, builds a
 * request URL from the "usr_info" extra and the entered PINs, and hands it to MyAsyncTaskUrl. Its
 * callback shows the server reply in lblMsg and a toast. The Up button returns to BaseActivity on
 * tab 3, passing along the extras this screen was started with.
 */
package com.dravenix.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class ChangePin extends AppCompatActivity {


    Button btnUpdate;
    EditText txtPin, txtNPin, txtCPin;
    TextView lblTitel, lblMsg;

    BCL bcl = new BCL();
    Bundle bundle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pin);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        bundle = getIntent().getExtras();
        // Entry 19 of "usr_info" is the title, as in BaseActivity and ChangePass.
        setTitle(bundle.getStringArrayList("usr_info").get(19));

        btnUpdate = findViewById(R.id.btnUpdate);
        txtPin = findViewById(R.id.txtPin);
        txtNPin = findViewById(R.id.txtNPin);
        txtCPin = findViewById(R.id.txtCPin);

        lblMsg = findViewById(R.id.lblMsg);
        lblTitel = findViewById(R.id.lblTitel);

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field needs at least four characters after trimming. Checks stop at the
                // first short field, so only one error shows at a time. This code tests length and
                // the match between new and confirm, not which characters are used.
                if (txtPin.getText().toString().trim().length() < 4) {
                    txtPin.setError("Invalid current pin.");
                    return;
                }
                if (txtNPin.getText().toString().trim().length() < 4) {
                    txtNPin.setError("Invalid new pin.");
                    return;
                }
                if (txtCPin.getText().toString().trim().length() < 4) {
                    txtCPin.setError("Invalid comfirm pin.");
                    return;
                }
                // Only the new and confirm values are compared here; nothing is checked against
                // the current PIN.
                if (!txtNPin.getText().toString().trim().equals(txtCPin.getText().toString().trim())) {
                    txtNPin.setError("New pin and confirm pin does not match.");
                    return;
                }


                // The request has the same shape as in ChangePass, with tag change_pin, and the
                // expected current PIN is "usr_info" entry 33. The encoded PINs are the raw field
                // text, not the trimmed values checked above. The replace call removes the
                // newlines that Base64.DEFAULT adds, from the whole string built so far.
                String url = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2))
                        .concat("&query=").concat("Call sp_execute_pass_pin")
                        .concat("&tag_id=1")
                        .concat("&tag=change_pin")
                        .concat("&res_id=").concat(bundle.getStringArrayList("usr_info").get(1))
                        .concat("&old_pass=").concat(Base64.encodeToString(txtPin.getText().toString().getBytes(), Base64.DEFAULT))
                        .concat("&pass=").concat(Base64.encodeToString(txtCPin.getText().toString().getBytes(), Base64.DEFAULT))
                        .concat("&ex_pass=").concat(Base64.encodeToString(bundle.getStringArrayList("usr_info").get(33).toString().getBytes(), Base64.DEFAULT))
                        .concat("&mac=").concat(bundle.getStringArrayList("usr_info").get(6)).replace("\n", "")
                        .concat("&index=-3");

                new MyAsyncTaskUrl(new AsyncResponseUrl() {
                    @Override
                    public void processFinish(String output) {
                        // A trimmed reply of "0" means failure and shows a fixed message.
                        // Otherwise the reply is shown green if it contains "successfull" and red
                        // if not, and a toast appears in every case.
                        if (!output.trim().equals("0")) {
                            lblMsg.setText(output.trim());
                            lblMsg.setTextColor(Color.RED);

                            if (output.toString().trim().contains("successfull")) {
                                lblMsg.setTextColor(Color.GREEN);
                                Toast toast = Toast.makeText(getApplicationContext(), lblMsg.getText(), Toast.LENGTH_SHORT);
                                toast.setMargin(50, 50);
                                toast.show();
                            } else {
                                lblMsg.setTextColor(Color.RED);
                                Toast toast = Toast.makeText(getApplicationContext(), lblMsg.getText(), Toast.LENGTH_SHORT);
                                toast.setMargin(50, 50);
                                toast.show();
                            }
                        } else {
                            lblMsg.setText("Unable to perform this operations.");
                            lblMsg.setTextColor(Color.RED);
                            Toast toast = Toast.makeText(getApplicationContext(), lblMsg.getText(), Toast.LENGTH_SHORT);
                            toast.setMargin(50, 50);
                            toast.show();
                        }
                    }
                }, ChangePin.this, url, "", 2).execute();

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, BaseActivity.class);
            // Tab 3 of BaseActivity opens. Reusing the received bundle carries every original
            // extra back with it.
            bundle.putInt("tab_id", 3);
            intent.putExtras(bundle);
            startActivity(intent);

            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

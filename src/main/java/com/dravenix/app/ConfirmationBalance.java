/*
 * Confirms a payment to or from a reseller, using values passed in the launching intent's extras.
 * onCreate fills the labels and shows "Add Payment" or "Return Payment" according to id_type. The
 * button listener requires a PIN of four characters, builds a server URL that carries a "Call
 * sp_execute_reseller_payment" query value, and runs MyAsyncTaskUrl. A reply of "0" is ignored,
 * and a reply containing "successfull" opens AddBalance with the same bundle. The up button
 * returns to BaseActivity with tab_id 0.
 */
package com.dravenix.app;

import android.net.Uri;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class ConfirmationBalance extends AppCompatActivity {

    Button btnConf;
    TextView lblTitel, lblMsg, lblType, lblBalance, lblAmt, lblDes;
    ImageView imgType;
    EditText txtPin;
    /**
     * Extras of the launching intent, read in onCreate and reused by both listeners and passed on
     * to the next activity.
     */
    Bundle bundle;
    BCL urlBuilder = new BCL();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation_balance);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bundle = getIntent().getExtras();
        setTitle(bundle.getStringArrayList("usr_info").get(19));
        btnConf = (Button) findViewById(R.id.btnConf);
        txtPin = (EditText) findViewById(R.id.txtPin);
        lblTitel = (TextView) findViewById(R.id.lblTitel);
        lblMsg = (TextView) findViewById(R.id.lblMsg);

        imgType = (ImageView) findViewById(R.id.imgType);

        lblType = (TextView) findViewById(R.id.lblType);
        lblBalance = (TextView) findViewById(R.id.lblBalance);
        lblAmt = (TextView) findViewById(R.id.lblAmt);
        lblDes = (TextView) findViewById(R.id.lblDes);
        lblType = (TextView) findViewById(R.id.lblType);

        //setData
        lblTitel.setText("Payment Information of " + bundle.getString("resl_name"));
        // id_type 0 means an added payment; any other value is shown as a returned payment.
        if (bundle.getInt("id_type") == 0){
            lblType.setText("Add Payment");
            imgType.setImageResource(R.drawable.add_pay);
        }else{
            lblType.setText("Return Payment");
            imgType.setImageResource(R.drawable.return_pay);
        }
        lblBalance.setText(bundle.getString("balance"));
        lblAmt.setText(bundle.getString("amount"));
        lblDes.setText(bundle.getString("desc"));


        btnConf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike Confirmation, the PIN is always required here; a blank or
                // non-four-character trimmed entry stops the request.
                if (txtPin.getText().toString().trim().equals("")) {
                    lblMsg.setText("Provide pin for confirmation.");
                    return;
                } else if (txtPin.getText().toString().trim().length() != 4) {
                    lblMsg.setText("Provide pin valid for confirmation.");
                    return;
                }


                // replace removes newlines from everything built before it, including the encoded
                // fields; "&index=-10" is appended afterwards, so it is always the last parameter.
                String url = urlBuilder.getUrl(bundle.getStringArrayList("usr_info").get(2))
                        .concat("&session_id=").concat(bundle.getStringArrayList("usr_info").get(46))
                        .concat("&session_key=").concat(bundle.getStringArrayList("usr_info").get(47))
                        .concat("&query=").concat("Call sp_execute_reseller_payment")
                        .concat("&add_by=").concat(bundle.getStringArrayList("usr_info").get(1))
                        .concat("&amount=").concat(Uri.encode(bundle.getString("amount")))
                        .concat("&desc=").concat(Uri.encode(bundle.getString("desc")))
                        .concat("&resl_id=").concat(String.valueOf(bundle.getInt("resl_id")))
                        .concat("&id_type=").concat(String.valueOf(bundle.getInt("id_type")))
                        .concat("&pin=").concat(Uri.encode(txtPin.getText().toString().trim()))
                        .concat("&ex_pin=").concat(bundle.getStringArrayList("usr_info").get(5).toString())
                        .concat("&mac=").concat(bundle.getStringArrayList("usr_info").get(6)).concat("&rpt=" + bundle.getStringArrayList("usr_info").get(56).trim())
                        .concat("&sts_id=" + bundle.getStringArrayList("apps_info").get(6).trim())
                        .concat("&frm_nft=" + bundle.getStringArrayList("apps_info").get(4).trim())
                        .concat("&eml_nft=" + bundle.getStringArrayList("apps_info").get(13).trim())
                        .replace("\n", "")
                        .concat("&index=-10");

                new MyAsyncTaskUrl(new AsyncResponseUrl() {
                    @Override
                    public void processFinish(String output) {
                // A trimmed reply of "0" changes nothing on screen; any other reply is shown, red
                // by default.
                if(!output.trim().equals("0")) {
                    try{
                        lblMsg.setTextColor(Color.RED);
                        lblMsg.setText(output.trim());
                        if (!output.trim().equals("0")) {
                            lblMsg.setText(output.trim());
                            // The substring "successfull" also matches "successfully", so both
                            // spellings count as success.
                            if (output.toString().trim().contains("successfull")) {
                                lblMsg.setTextColor(Color.GREEN);

                                // The unchanged bundle goes to AddBalance, and finish keeps back
                                // from returning here.
                                Intent i = new Intent(ConfirmationBalance.this, AddBalance.class);
                                i.putExtras(bundle);
                                startActivity(i);
                                finish();
                            }else{
                                lblMsg.setTextColor(Color.RED);
                            }
                        }else{
                            lblMsg.setText("Unable to perform this operations.");
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }, ConfirmationBalance.this, url, "", 2).execute();
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case android.R.id.home:
                // Up navigation adds tab_id 0 to the bundle and replaces this screen with
                // BaseActivity.
                Intent i = new Intent(ConfirmationBalance.this, BaseActivity.class);
                bundle.putInt("tab_id", 0);
                i.putExtras(bundle);
                startActivity(i);
                finish();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}

/*
 * Shows a summary of a pending service request taken from the launching intent's extras and, on
 * confirmation, sends it to a server as one query URL. onCreate reads the extras into bundle, sets
 * field hints and row visibility by id_srv, fills labels and images, and hides the PIN row when
 * req_pin is 0. The button listener checks the PIN, builds the URL from bundle values and entries
 * of the usr_info and apps_info lists, and runs MyAsyncTaskUrl. Its callback shows the reply and,
 * if the reply contains "successfully", opens Recharge or RequestActivity with the updated bundle.
 * The up button returns to BaseActivity.
 */
package com.dravenix.app;

import android.net.Uri;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Confirmation extends AppCompatActivity {

    Button btnConf;
    TextView lblTitel, lblMsg, lblSrv, lblOpt, lblType, lblCost, lblActCost, lblNum, lblAmt, lblDes, lblMon;
    TextView tvNum, tvAmt, tvDes, tvMon;
    /**
     * Extras of the launching intent, set in onCreate and then read and extended by the click and
     * menu handlers; the same object is handed to the next activity.
     */
    Bundle bundle;
    ImageView imgSrv, imgOpt, imgType;
    LinearLayout llPin;
    EditText txtPin;
    BCL urlBuilder = new BCL();
    /**
     * Service id from the extras: 1 or 2 hide the description row, 3 and 4 relabel the fields, and
     * any other value keeps the layout's own hints.
     */
    Integer id_srv = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation);
        // Any exception in setup is printed and the remaining setup steps are skipped; the click
        // listener is attached after this block.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            bundle = getIntent().getExtras();
            // Element 19 of the usr_info list becomes the screen title.
            setTitle(bundle.getStringArrayList("usr_info").get(19));

            llPin = (LinearLayout) findViewById(R.id.llPin);
            btnConf = (Button) findViewById(R.id.btnConf);
            txtPin = (EditText) findViewById(R.id.txtPin);
            lblTitel = (TextView) findViewById(R.id.lblTitel);
            lblMsg = (TextView) findViewById(R.id.lblMsg);
            imgSrv = (ImageView) findViewById(R.id.imgSrv);
            imgOpt = (ImageView) findViewById(R.id.imgOpt);
            imgType = (ImageView) findViewById(R.id.imgType);

            lblSrv = (TextView) findViewById(R.id.lblSrv);
            lblOpt = (TextView) findViewById(R.id.lblOpt);
            lblType = (TextView) findViewById(R.id.lblType);
            lblNum = (TextView) findViewById(R.id.lblNum);
            lblAmt = (TextView) findViewById(R.id.lblAmt);
            lblDes = (TextView) findViewById(R.id.lblDes);
            lblMon = (TextView) findViewById(R.id.lblMon);
            tvNum = (TextView) findViewById(R.id.tvNum);
            tvAmt = (TextView) findViewById(R.id.tvAmt);
            tvDes = (TextView) findViewById(R.id.tvDes);
            tvMon = (TextView) findViewById(R.id.tvMon);
            lblCost = (TextView) findViewById(R.id.lblCost);
            lblActCost = (TextView) findViewById(R.id.lblActCost);

            // initial
            tvMon.setVisibility(View.GONE);
            // The month row stays hidden unless id_srv is 3 or 4 and rut_mon holds non-blank text.
            lblMon.setVisibility(View.GONE);
            id_srv = bundle.getInt("id_srv");
            if (id_srv == 1 || id_srv == 2) {
                tvNum.setHint("Mobile Number");
                tvAmt.setHint("Amount");
                tvDes.setVisibility(View.GONE);
                lblDes.setVisibility(View.GONE);
            } else if (id_srv == 3) {
                tvNum.setHint("Account Number");
                tvAmt.setHint("Transfer Amount");
                tvDes.setHint("Branch Name");
                lblDes.setText(bundle.getString("des"));
                // rut_mon must be present for ids 3 and 4, since trim is called on it; a value
                // such as "  " trims to empty and keeps the row hidden.
                if (!bundle.getString("rut_mon").trim().equals("")) {
                    tvMon.setVisibility(View.VISIBLE);
                    lblMon.setVisibility(View.VISIBLE);
                    lblMon.setText(bundle.getString("rut_mon"));
                    tvMon.setText("Route Number");
                }
            } else if (id_srv == 4) {
                tvNum.setHint("Customer ID/ Bill No");
                tvAmt.setHint("Bill Amount");
                tvDes.setHint("Reference No");
                lblDes.setText(bundle.getString("des"));
                if (!bundle.getString("rut_mon").trim().equals("")) {
                    tvMon.setVisibility(View.VISIBLE);
                    lblMon.setVisibility(View.VISIBLE);
                    lblMon.setText(bundle.getString("rut_mon"));
                    tvMon.setText("Bill Month");
                }
            }

            // Captions (tv*) align right and values (lbl*) align left, so each caption and value
            // pair meets in the middle of its row.
            tvNum.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            lblNum.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            tvAmt.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            lblAmt.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            tvDes.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            lblDes.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            tvMon.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            lblMon.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            lblSrv.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            lblOpt.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            lblType.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            lblCost.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            lblActCost.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

            //setData
            lblTitel.setText("Create a request for ".concat(bundle.getString("name_srv")));
            lblSrv.setText(bundle.getString("name_srv"));
            lblOpt.setText(bundle.getString("name_opt"));
            lblType.setText(bundle.getString("name_type"));
            lblNum.setText(bundle.getString("number"));
            lblAmt.setText(bundle.getString("amount"));
            lblCost.setText(bundle.getString("cost"));
            lblActCost.setText(bundle.getString("mst_cost"));
            // lblMsg starts with the "desc" extra and is later reused for PIN errors and the
            // server reply.
            lblMsg.setText(bundle.getString("desc"));
            imgSrv.setImageResource(bundle.getInt("img_srv"));
            imgOpt.setImageResource(bundle.getInt("img_opt"));
            imgType.setImageResource(bundle.getInt("img_type"));

            //Check pin required
            if(bundle.getInt("req_pin") == 0){
                // With req_pin 0 the PIN is never typed; the click handler fills it from usr_info
                // instead.
                txtPin.setVisibility(View.GONE);
                llPin.setVisibility(View.GONE);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        btnConf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only req_pin equal to 1 triggers the check; any other value takes the else
                // branch.
                if(bundle.getInt("req_pin")== 1) {
                    if (txtPin.getText().toString().trim().equals("")) {
                        lblMsg.setText("Provide pin for confirmation.");
                        return;
                    } else if (txtPin.getText().toString().trim().length() != 4) {
                        lblMsg.setText("Provide pin valid for confirmation.");
                        return;
                    }
                }else{
                    // Writing the stored value into the EditText lets the pin parameter below read
                    // from one place in both cases.
                    txtPin.setText(bundle.getStringArrayList("usr_info").get(5));
                }

                // Free-text values (number, amount, des, pin, pkg_det, rut_mon) go through
                // Uri.encode; ids are written as decimal ints, and session, cost, level, resl and
                // the list entries are appended without encoding.
                String url = urlBuilder.getUrl(bundle.getStringArrayList("usr_info").get(2))
                        .concat("&index=-7")
                        .concat("&session_id=").concat(bundle.getStringArrayList("usr_info").get(46))
                        .concat("&session_key=").concat(bundle.getStringArrayList("usr_info").get(47))
                        .concat("&opt_id=").concat(String.valueOf(bundle.getInt("id_opt")))
                        .concat("&pro_id=").concat(String.valueOf(bundle.getInt("id_pro")))
                        .concat("&type_id=").concat(String.valueOf(bundle.getInt("id_type")))
                        .concat("&number=").concat(Uri.encode(bundle.getString("number")))
                        .concat("&amount=").concat(Uri.encode(bundle.getString("amount")))
                        .concat("&des=").concat(Uri.encode(bundle.getString("des")))
                        .concat("&cost=").concat(bundle.getString("cost"))
                        .concat("&level=").concat(bundle.getStringArrayList("usr_info").get(10))
                        .concat("&resl=").concat(bundle.getStringArrayList("usr_info").get(1))
                        .concat("&pin=").concat(Uri.encode(txtPin.getText().toString().trim()))
                        .concat("&mac=").concat(getDeviceIMEI()).concat("&rpt=" + bundle.getStringArrayList("usr_info").get(56).trim())
                        .concat("&sts_id=" + bundle.getStringArrayList("apps_info").get(6).trim())
                        .concat("&frm_nft=" + bundle.getStringArrayList("apps_info").get(4).trim())
                        .concat("&eml_nft=" + bundle.getStringArrayList("apps_info").get(13).trim())
                        .concat("&pkg_det=").concat(Uri.encode(bundle.getString("pkg_det")))
                        .concat("&rut_mon=").concat(Uri.encode(bundle.getString("rut_mon")));

                // The reply is handled in processFinish; the target activity defaults to
                // RequestActivity.
                new MyAsyncTaskUrl(new AsyncResponseUrl() {
                    @Override
                    public void processFinish(String output) {
                        Intent i = new Intent(Confirmation.this, RequestActivity.class);
                        try {
                            // A blank reply leaves the screen as it is; any other reply is shown
                            // in red unless it contains "successfully".
                            if (!output.trim().equals("")) {
                        lblMsg.setText(output.trim());
                        lblMsg.setTextColor(Color.RED);
                        if (output.trim().toString().contains("successfully")) {
                            lblMsg.setTextColor(Color.GREEN);

                            // When usr_info element 66 is "1" the user goes to Recharge; otherwise
                            // RequestActivity gets a date range from usr_info elements 14 and 13
                            // and req_tag 1.
                            if (bundle.getStringArrayList("usr_info").get(66).equals("1")) {
                                i = new Intent(Confirmation.this, Recharge.class);
                            } else {
                                bundle.putString("dt_from", bundle.getStringArrayList("usr_info").get(14));
                                bundle.putString("dt_to", bundle.getStringArrayList("usr_info").get(13));
                                bundle.putInt("req_tag", 1);

                            }
                            // The amount is cleared before the bundle is passed on.
                            bundle.putString("amount", "");
                            i.putExtras(bundle);
                            startActivity(i);
                            // finish removes this screen, so back does not return to a request
                            // that has already been sent.
                            finish();
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, Confirmation.this, url, "", 2).execute();
    }
});
    }


    /**
     * Returns the ANDROID_ID secure setting; the click handler sends it as the mac parameter.
     */
    public String getDeviceIMEI() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case android.R.id.home:
                // Up navigation adds tab_id 0 to the same bundle and replaces this screen with
                // BaseActivity.
                Intent i = new Intent(Confirmation.this, BaseActivity.class);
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

/*
 * Collects an OTP, sends it with identifying details to the server through MyAsyncTaskUrl, and
 * moves on when the reply contains "success", showing any other reply in red. The dvc_otp and
 * sn_tag extras decide which details go into the request and which screen follows. When dvc_otp is
 * 1 the next screen is BaseActivity; otherwise sn_tag picks PinActivity or MainActivity. The
 * launching Intent's extras, held in bundle, are passed on to the next screen.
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
import android.widget.TextView;

public class Otp extends AppCompatActivity {
    TextView lblTitel, lblMsg;
    EditText txtOtp;
    Button btnSubmit;
    BCL bcl = new BCL();
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        lblMsg = (TextView) findViewById(R.id.lblMsg);
        txtOtp = (EditText) findViewById(R.id.txtOtp);
        btnSubmit = (Button)findViewById(R.id.btnSubmit);
        lblTitel=(TextView)findViewById(R.id.lblTitel);

        // Extras holding domain, usr_info, user_id, password, dvc_otp and sn_tag, which the submit
        // handler reads later.
        bundle=getIntent().getExtras();

        try {
            // A non-blank usr_info entry 73 selects the email wording; a missing bundle, list or
            // entry throws and falls back to the mobile wording.
            if (!bundle.getStringArrayList("usr_info").get(73).trim().equals("")) {
                lblTitel.setText("Enter your email OTP within 5 minutes.");
            } else {
                lblTitel.setText("Enter your mobile OTP within 2 minutes.");
            }
        }catch (Exception e){
            lblTitel.setText("Enter your mobile OTP within 2 minutes.");
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rejects only input of fewer than six trimmed characters; longer or non-digit
                // input still goes to the server.
                if (txtOtp.getText().toString().trim().length()<6) {
                    txtOtp.setError("Enter valid OTP.");
                    return;
                }

                // The OTP is percent-encoded with Uri.encode, and index is fixed at -16.
                String otp_url=bcl.getUrl(bundle.getString("domain"))
                        .concat("&index=-16")
                        .concat("&otp=".concat(Uri.encode(txtOtp.getText().toString().trim())));


                // When dvc_otp is 1, usr_info entries 1 and 71 are sent as pk_id and dev_id with
                // an empty credential and type_tag. Otherwise the request carries user_id, dev_id
                // 0 and the encoded password, with type_tag pin when sn_tag is non-zero and
                // password when it is zero.
                if (bundle.getInt("dvc_otp")==1){

                    otp_url=otp_url.concat("&pk_id=").concat(bundle.getStringArrayList("usr_info").get(1).trim())
                            .concat("&dev_id=").concat(bundle.getStringArrayList("usr_info").get(71).trim())
                            .concat("&credential=").concat("")
                            .concat("&type_tag=").concat("");
                }
                else {


                    otp_url=otp_url.concat("&pk_id=").concat(bundle.getString("user_id"))
                            .concat("&dev_id=").concat("0")
                            .concat("&credential=").concat(Uri.encode(bundle.getString("password")))
                            .concat("&type_tag=");

                    if (bundle.getInt("sn_tag")!=0){
                        otp_url=otp_url.concat("pin");
                    }
                    else {
                        otp_url=otp_url.concat("password");
                    }
                }



                MyAsyncTaskUrl myAsyncTask1= new MyAsyncTaskUrl(new AsyncResponseUrl() {
                    @Override
                    public void processFinish(String output) {
                    // Substring match, so any reply containing "success" counts as accepted.
                    if (output.toString().trim().contains("success")){


                        try {

                            // if user verified with device
                            if (bundle.getInt("dvc_otp")==1){
                                Intent intent = new Intent(Otp.this, BaseActivity.class);
                                intent.putExtras(bundle);
                                intent.putExtra("BitmapImage", "");
                                startActivity(intent);
                                finish();
                            }
                            else {


                                // PinActivity also needs usr_info to be present; without it the
                                // flow goes to MainActivity.
                                if (bundle.getInt("sn_tag")!=0 && bundle.getStringArrayList("usr_info")!=null){
                                    Intent intent1=new Intent(Otp.this, PinActivity.class);
                                    intent1.putExtras(bundle);
                                    startActivity(intent1);
                                    finish();
                                }
                                else {
                                    Intent intent1=new Intent(Otp.this, MainActivity.class);
                                    intent1.putExtras(bundle);
                                    startActivity(intent1);
                                    finish();
                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    else{
                        // The server's reply text itself is shown as the error message.
                        lblMsg.setText(output.trim());
                        lblMsg.setTextColor(Color.RED);
                    }
                    }
                },Otp.this,otp_url,"",2);

                myAsyncTask1.execute();
            }
        });



    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                // Up returns to MainActivity without the extras and finishes this screen.
                Intent intent=new Intent(this,MainActivity.class);
                startActivity(intent);
                finish();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


}

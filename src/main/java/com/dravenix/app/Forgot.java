/*
 * Lets the user reset either a password or a PIN, depending on the integer "taker" in the intent
 * extras: 1 switches the form to a 4-digit numeric PIN and prefills the username. Any other value
 * keeps the password form. Two eye buttons flip their fields between hidden and visible input.
 * Submit runs local checks and then policy checks read from the "apps_info" list. It then sends
 * the username and new secret through MyAsyncTaskUrl, and on a reply containing "success" it adds
 * values to the same extras bundle and opens Otp.
 */
package com.dravenix.app;

import android.net.Uri;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

public class Forgot extends AppCompatActivity {

    /**
     * txtCrtl1 holds the new secret and txtCrtl2 its confirmation; only txtCrtl1 goes into the
     * request.
     */
    EditText txtUName,txtCrtl1,txtCrtl2;

    TextView lblMsg,lblTitel;
    Button btnSubmit;

    BCL apiHelper = new BCL();
    Bundle bundle;

    /**
     * pass serves two roles: it is the word spliced into error messages, and it is the mode marker
     * that the eye listeners test against "Pin". len is the minimum trimmed length checked before
     * the policy checks, 6 for passwords and 4 for PINs.
     */
    String pass = "Password";
    Integer len = 6;
    ImageButton imgPass,imgCPass;
    /**
     * Each flag is true while its field shows plain text, so the first tap reveals and the second
     * hides again.
     */
    boolean pass_flag = false,cpass_flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imgPass = (ImageButton) findViewById(R.id.imgPass);
        imgCPass = (ImageButton) findViewById(R.id.imgCPass);

        txtUName = (EditText) findViewById(R.id.txtUName);
        txtCrtl1 = (EditText) findViewById(R.id.txtCrtl1);
        txtCrtl2 = (EditText) findViewById(R.id.txtCrtl2);
        lblMsg = (TextView) findViewById(R.id.lblMsg);
        lblTitel = (TextView) findViewById(R.id.lblTitel);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        // The extras must be present: the code reads them without a null check, and they are later
        // mutated and forwarded to Otp.
        bundle = getIntent().getExtras();
        lblTitel.setText("Forgot password.");

        // Bundle.getInt returns 0 for a missing key, so only an explicit 1 enters PIN mode; the
        // username comes from index 72 of "usr_info".
        if ( bundle.getInt("taker") == 1) {
            txtUName.setText(bundle.getStringArrayList("usr_info").get(72).trim());
            pass ="Pin";
            len = 4;
            txtCrtl1.setHint("New Pin");
            txtCrtl2.setHint("Confirm Pin");
            lblTitel.setText("Forgot Pin. ");

            // The numeric-password input type keeps the digits masked and shows a number keypad.
            txtCrtl1.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
            txtCrtl2.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);

            // The 4-character cap combined with len = 4 means a PIN passes the length check only
            // when it is exactly 4 characters after trimming.
            txtCrtl1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            txtCrtl2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});

        }

        imgPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // setInputType replaces the whole type. Reveal in PIN mode therefore uses the
                // plain number class, and hide restores the number-password variation, so the
                // keypad stays numeric both ways.
                if(!pass_flag) {
                    pass_flag = true;

                    imgPass.setBackgroundResource(R.drawable.eye_off);

                    if(!pass.equals("Pin"))
                        txtCrtl1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    else
                        txtCrtl1.setInputType(InputType.TYPE_CLASS_NUMBER);

                } else {
                    pass_flag = false;

                    imgPass.setBackgroundResource(R.drawable.eye_on);

                    if(!pass.equals("Pin"))
                        txtCrtl1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    else
                        txtCrtl1.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);

                }

            }
        });

        // Same toggle for the confirmation field, with its own flag so the two fields switch
        // independently.
        imgCPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!cpass_flag) {
                    cpass_flag = true;
                    imgCPass.setBackgroundResource(R.drawable.eye_off);

                    if(!pass.equals("Pin"))
                        txtCrtl2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    else
                        txtCrtl2.setInputType(InputType.TYPE_CLASS_NUMBER);

                } else {
                    cpass_flag = false;
                    imgCPass.setBackgroundResource(R.drawable.eye_on);
                    if(!pass.equals("Pin"))
                        txtCrtl2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    else
                        txtCrtl2.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);

                }
            }

        });


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Checks run in order and stop at the first failure, so only one error shows per
                // tap. The username needs at least 4 trimmed characters.
                if(txtUName.getText().toString().trim().length() < 4 ) {
                    txtUName.setError("Enter valid username.");
                } else if(txtCrtl1.getText().toString().trim().length() < len) {
                    txtCrtl1.setError("Enter valid ".concat(pass).concat("."));
                } else if (txtCrtl2.getText().toString().trim().length() < len) {
                    txtCrtl2.setError("Enter valiod comfirm ".concat(pass).concat("."));
                } else if (!txtCrtl1.getText().toString().trim().equals(txtCrtl2.getText().toString().trim())) {
                    txtCrtl1.setError("New ".concat(pass).concat(" and confirm ").concat(pass).concat(" does not match."));
                } else {

                    // Here taker 0 selects the password policy, and every other value selects the
                    // PIN policy. Each helper sets its own error text before returning false.
                    if(bundle.getInt("taker") == 0) {
                        if(txtCrtl1.getText().toString().trim().equals("")) {
                            txtCrtl1.setError("Enter valid password.");
                            return;
                        } else if(!check_password_validation(txtCrtl1.getText().toString().trim())) {
                            return;
                        }

                    } else {
                        if(txtCrtl1.getText().toString().trim().equals("")) {
                            txtCrtl1.setError("Enter valid pin.");
                            return;
                        } else if(!check_pin_validation(txtCrtl1.getText().toString().trim())) {
                            return;
                        }
                    }




                    // The base URL comes from apiHelper.getUrl for the "domain" extra; the
                    // username and secret are URI-encoded, e.g. "ali 1" becomes "ali%201".
                    // Newlines are then stripped from the whole string before the index parameter
                    // is appended.
                    String url = apiHelper.getUrl(bundle.getString("domain")).concat("&"+"username="+Uri.encode(txtUName.getText().toString().trim()))
                            .concat("&"+"passwrd="+Uri.encode(txtCrtl1.getText().toString().trim()))
                            .replace("\n","").concat("&index=-14");



                    AsyncResponseUrl asyncResponse = new AsyncResponseUrl() {
                        @Override
                        public void processFinish(String response) {
                            // Success is a substring test on the trimmed reply. The second
                            // space-separated token becomes user_id, e.g. "success 1234" gives
                            // "1234". A reply with no second token throws inside the try, leaving
                            // the screen unchanged with no message.
                            if(response.toString().trim().contains("success")) {
                                try {




                                    Intent intent = new Intent(Forgot.this,Otp.class);
                                    // These puts write into the same extras object read in
                                    // onCreate, so Otp receives every original key plus the new
                                    // ones; sn_tag carries the mode.
                                    bundle.putInt("sn_tag",bundle.getInt("taker"));
                                    bundle.putInt("dvc_otp",0);
                                    bundle.putString("user_id",response.toString().trim().split(" ")[1]);
                                    bundle.putString("password",txtCrtl1.getText().toString().trim());
                                    bundle.putString("tem_user",txtUName.getText().toString().trim());
                                    bundle.putString("tem_pass",txtCrtl1.getText().toString().trim());

                                    intent.putExtras(bundle);

                                    startActivity(intent);
                                    // finish removes this screen, so Back from Otp does not return
                                    // to the form.
                                    finish();

                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            else
                            {
                                // Any other reply is shown verbatim in red as the failure message.
                                lblMsg.setText(response.trim());
                                lblMsg.setTextColor(Color.RED);
                            }
                        }
                    };

                    new MyAsyncTaskUrl(asyncResponse, Forgot.this, url, "", 2).execute();
                }
            }
        });

    }


    /**
     * The parameter pass shadows the field pass. Policy comes from "apps_info": index 7 is the
     * minimum length, and indexes 8 to 11 flag required uppercase, lowercase, digit and special
     * characters, where "1" means required. A non-numeric entry makes Integer.valueOf throw
     * NumberFormatException, which this method does not catch.
     */
    private boolean check_password_validation(String pass) {
        Boolean capital = false;
        Boolean smal = false;
        Boolean number = false;
        Boolean speal = false;
        String str = "";

        if(pass.length() < Integer.valueOf(bundle.getStringArrayList("apps_info").get(7))) {
            txtCrtl1.setError("New Password contains minimum length " + bundle.getStringArrayList("apps_info").get(7));
            return false;
        } else {
            capital = Integer.valueOf(bundle.getStringArrayList("apps_info").get(8))== 1  ? true : false;
            smal    = Integer.valueOf(bundle.getStringArrayList("apps_info").get(9))== 1  ? true : false;
            number  = Integer.valueOf(bundle.getStringArrayList("apps_info").get(10))== 1 ? true : false;
            speal   = Integer.valueOf(bundle.getStringArrayList("apps_info").get(11))== 1 ? true : false;

            // str lists every required class, not just the missing one. For example, with only
            // uppercase and digit required it is "Upercase Number ", so each failure shows the
            // same full list.
            str = "";
            str += capital ? "Upercase " : "";
            str += smal ? "Lowercase " : "";
            str += number ? "Number " : "";
            str += speal ? "Special " : "";

            // Each rule is an unanchored regex search; the special set is the bracketed list, so
            // characters outside it such as ',' or '.' do not count as special.
            if(capital && !pass.matches(".*[A-Z].*")) {
                txtCrtl1.setError("Password  contain minimum length "+str.concat("charecter."));
                return false;
            } else if(smal && !pass.matches(".*[a-z].*")) {
                txtCrtl1.setError("Password  contain minimum length "+str.concat("charecter."));
                return false;
            } else if(number && !pass.matches(".*[0-9].*")) {
                txtCrtl1.setError("Password  contain minimum length "+str.concat("charecter."));
                return false;
            } else if(speal && !pass.matches(".*[!@#$%&*()_+=|<>?{}\\[\\]~-].*")) {
                txtCrtl1.setError("Password  contain minimum length "+str.concat("charecter."));
                return false;
            } else return true;
        }
    }


    /**
     * Index 12 of "apps_info" gives the minimum PIN length. The numeric test parses txtCrtl1's
     * trimmed text, which equals the pin argument, so "12a4" throws, is caught, and returns false
     * with the error set.
     */
    private boolean check_pin_validation(String pin) {
        if(pin.length() < Integer.valueOf(bundle.getStringArrayList("apps_info").get(12))) {
            txtCrtl1.setError("Pin contains only number minimum length " + bundle.getStringArrayList("apps_info").get(12));
            return false;
        } else {
            try {
                Integer.valueOf(txtCrtl1.getText().toString().trim());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                txtCrtl1.setError("Pin contains only number minimum length " + bundle.getStringArrayList("apps_info").get(12));
                return false;
            }

        }
    }




    /**
     * Home/up starts MainActivity and finishes this screen, returning true as handled; every other
     * item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                Intent chintent = new Intent(Forgot.this, MainActivity.class);
                startActivity(chintent);
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}

/*
 * Registers a new account: the user types a username, a mobile number or email, a password and a
 * numeric pin, and the Submit handler checks them in order before sending them as URL parameters
 * through MyAsyncTaskUrl. The "apps_info" list in the intent extras drives the rules: entry 5
 * chooses email or mobile mode, entries 7 to 11 set the password length and character classes for
 * check_password_validation, and entry 12 sets the pin length for check_pin_validation. On a reply
 * containing "success", the entered values and the returned user id are added to the same bundle
 * and passed to Otp, and this activity finishes.
 */
package com.dravenix.app;

import android.graphics.Color;
import android.net.Uri;
import android.content.Intent;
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

public class Signup extends AppCompatActivity {
    EditText txtUName,txtMobile,txtPass,txtPin;
    TextView lblMsg;
    ImageButton imgPass,imgPin;
    Button btnSubmit;
    /**
     * Track whether each secret field is currently shown as plain text; each eye button flips only
     * its own flag.
     */
    boolean pass_flag = false,pin_flag = false;
    Bundle bundle;
    BCL urlBuilder  = new BCL();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        imgPass = (ImageButton)findViewById(R.id.imgPass);
        imgPin = (ImageButton)findViewById(R.id.imgPin);
        txtUName = (EditText)findViewById(R.id.txtUName);
        txtMobile = (EditText)findViewById(R.id.txtMobile);
        txtPass = (EditText)findViewById(R.id.txtPass);
        txtPin = (EditText)findViewById(R.id.txtPin);
        lblMsg = (TextView)findViewById(R.id.lblMsg);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        // The extras must hold "apps_info" with at least 13 entries and a "domain" string, since
        // both are read without null checks.
        bundle = getIntent().getExtras();

        // Entry 5 equal to "2" after trimming selects email mode, with an email keyboard and a
        // 30-character cap; any other value gives a phone keyboard capped at 11 characters, which
        // is also the minimum the submit check demands.
        if(bundle.getStringArrayList("apps_info").get(5).trim().equals("2")){
            txtMobile.setHint("Email");
            txtMobile.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(30);
            txtMobile.setFilters(filterArray);
        }else {
            txtMobile.setHint("Mobile");
            txtMobile.setInputType(InputType.TYPE_CLASS_PHONE);
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(11);
            txtMobile.setFilters(filterArray);
        }

        imgPass.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(!pass_flag) {
                    pass_flag = true;
                    imgPass.setBackgroundResource(R.drawable.eye_off);
                    // Changing the input type swaps between masked and visible text, and the eye
                    // icon shows the opposite state to offer the next toggle.
                    txtPass.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else{
                    pass_flag = false;
                    imgPass.setBackgroundResource(R.drawable.eye_on);
                    txtPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        imgPin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(!pin_flag) {
                    pin_flag = true;
                    imgPin.setBackgroundResource(R.drawable.eye_off);
                    // Plain TYPE_CLASS_NUMBER shows the digits; adding
                    // TYPE_NUMBER_VARIATION_PASSWORD masks them again.
                    txtPin.setInputType(InputType.TYPE_CLASS_NUMBER);
                }else{
                    pin_flag = false;
                    imgPin.setBackgroundResource(R.drawable.eye_on);
                    txtPin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                }
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The checks run as one chain and stop at the first failure, so only one field
                // shows an error per tap; the username needs at least 4 characters after trimming.
                if(txtUName.getText().toString().trim().length()<4) {
                    txtUName.setError("Enter valid username.");
                }else if(bundle.getStringArrayList("apps_info").get(5).trim().equals("2")){
                    if(txtMobile.getText().toString().trim().length()<8) {
                        txtMobile.setError("Enter valid Email.");
                    }else if(txtPass.getText().toString().trim().equals("")) {
                        txtPass.setError("Enter valid password.");
                    }else{
                        // The validators set their own field errors, so a false result simply ends
                        // the tap with no request.
                        if(check_password_validation(txtPass.getText().toString().trim())){
                            if(txtPin.getText().toString().trim().equals("")) {
                                txtPin.setError("Enter valid pin.");
                            }else{
                                if(check_pin_validation(txtPin.getText().toString().trim())){
                                    String Url = urlBuilder.getUrl(bundle.getString("domain"));
                                    // sms_tag carries entry 5, the same mode value that chose
                                    // email or mobile input; user fields go through Uri.encode so
                                    // characters such as & or a space stay inside their own
                                    // parameter.
                                    Url = Url.concat("&sms_tag="+bundle.getStringArrayList("apps_info").get(5).trim());
                                    Url = Url.concat("&username="+Uri.encode(txtUName.getText().toString().trim()));
                                    Url = Url.concat("&passwrd="+Uri.encode(txtPass.getText().toString().trim()));
                                    Url = Url.concat("&pin="+Uri.encode(txtPin.getText().toString().trim()));
                                    Url = Url.concat("&mobile="+Uri.encode(txtMobile.getText().toString().trim()));
                                    // replace applies to the whole URL built so far, removing
                                    // every line break, including one carried in entry 6.
                                    Url = Url.concat("&sts_id="+bundle.getStringArrayList("apps_info").get(6).trim()).replace("\n","");
                                    Url = Url.concat("&index=-13");

                                    AsyncResponseUrl response = new AsyncResponseUrl() {
                                        public void processFinish(String output) {
                                            if (output.toString().trim().contains("success")) {
                                                try {
                                                    Intent intent = new Intent(Signup.this, Otp.class);
                                                    // The reply is split on single spaces and the second
                                                    // token becomes user_id; for example, "success 1024"
                                                    // gives "1024". A reply of just "success" makes
                                                    // arr[1] throw, the catch only logs it, and the
                                                    // screen stays as is.
                                                    String[] arr = output.toString().trim().split(" ");
                                                    // These values and the entered credentials are added
                                                    // to the caller's bundle, which goes to Otp as
                                                    // extras.
                                                    bundle.putInt("dvc_otp",0);
                                                    bundle.putInt("sn_tag",1);
                                                    bundle.putString("user_id",arr[1].trim());

                                                    bundle.putString("username",txtUName.getText().toString().trim());
                                                    bundle.putString("mobile",txtMobile.getText().toString().trim());
                                                    bundle.putString("password",txtPass.getText().toString().trim());
                                                    bundle.putString("pin",txtPin.getText().toString().trim());

                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
                                                    finish();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }else{
                                                // Any reply without "success", including an empty
                                                // one, is shown as is in red.
                                                lblMsg.setText(output.trim());
                                                lblMsg.setTextColor(Color.RED);
                                            }
                                        }
                                    };
                                    // The empty string and 2 are passed where the balance request
                                    // in SettingsFragment passes its header tag and 1.
                                    MyAsyncTaskUrl task = new MyAsyncTaskUrl(response,Signup.this,Url,"",2);
                                    task.execute();
                                }
                            }
                        }
                    }
                }else if(txtMobile.getText().toString().trim().length()<11) {
                    // Reached in mobile mode when fewer than 11 characters are entered; with the
                    // 11-character filter, only exactly 11 passes.
                    txtMobile.setError("Enter valid mobile.");
                }else {
                    if(txtPass.getText().toString().trim().equals("")) {
                        txtPass.setError("Enter valid password.");
                    }else{
                        if(check_password_validation(txtPass.getText().toString().trim())){
                            if(txtPin.getText().toString().trim().equals("")) {
                                txtPin.setError("Enter valid pin.");
                            }else{
                                if(check_pin_validation(txtPin.getText().toString().trim())){
                                    // Builds the same request as the email branch, so any change
                                    // to the parameters has to be made in both places.
                                    String Url = urlBuilder.getUrl(bundle.getString("domain"));
                                    Url = Url.concat("&sms_tag="+bundle.getStringArrayList("apps_info").get(5).trim());
                                    Url = Url.concat("&username="+Uri.encode(txtUName.getText().toString().trim()));
                                    Url = Url.concat("&passwrd="+Uri.encode(txtPass.getText().toString().trim()));
                                    Url = Url.concat("&pin="+Uri.encode(txtPin.getText().toString().trim()));
                                    Url = Url.concat("&mobile="+Uri.encode(txtMobile.getText().toString().trim()));
                                    Url = Url.concat("&sts_id="+bundle.getStringArrayList("apps_info").get(6).trim()).replace("\n","");
                                    Url = Url.concat("&index=-13");

                                    AsyncResponseUrl response = new AsyncResponseUrl() {
                                        public void processFinish(String output) {
                                            if (output.toString().trim().contains("success")) {
                                                try {
                                                    Intent intent = new Intent(Signup.this, Otp.class);
                                                    String[] arr = output.toString().trim().split(" ");
                                                    bundle.putInt("dvc_otp",0);
                                                    bundle.putInt("sn_tag",1);
                                                    bundle.putString("user_id",arr[1].trim());

                                                    bundle.putString("username",txtUName.getText().toString().trim());
                                                    bundle.putString("mobile",txtMobile.getText().toString().trim());
                                                    bundle.putString("password",txtPass.getText().toString().trim());
                                                    bundle.putString("pin",txtPin.getText().toString().trim());

                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
                                                    finish();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }else{
                                                lblMsg.setText(output.trim());
                                                lblMsg.setTextColor(Color.RED);
                                            }
                                        }
                                    };
                                    MyAsyncTaskUrl task = new MyAsyncTaskUrl(response,Signup.this,Url,"",2);
                                    task.execute();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the rules from apps_info on each call: entry 7 is the minimum length, and entries 8 to
     * 11 equal to 1 require an uppercase letter, a lowercase letter, a digit or a special
     * character. Each entry must parse as an integer, or Integer.valueOf throws
     * NumberFormatException, which is not caught here.
     */
    boolean check_password_validation(String pass) {
        if(pass.length() < Integer.valueOf(bundle.getStringArrayList("apps_info").get(7))) {
            txtPass.setError("New Password contains minimum length ".concat(bundle.getStringArrayList("apps_info").get(7)));
            return false;
        }else {
            // s1 to s4 list every required class in the error text, whichever one actually failed.
            String s1 = "",s2="",s3="",s4="";
            if(Integer.valueOf(bundle.getStringArrayList("apps_info").get(8)) == 1)/*upper*/
                s1="Upercase ";
            if(Integer.valueOf(bundle.getStringArrayList("apps_info").get(9)) == 1)/*lower*/
                s2="Lowercase ";
            if(Integer.valueOf(bundle.getStringArrayList("apps_info").get(10)) == 1)/*num*/
                s3="Number ";
            if(Integer.valueOf(bundle.getStringArrayList("apps_info").get(11)) == 1)/*special*/
                s4="Special ";
            // The checks run upper, lower, digit, special and report only the first miss. Example:
            // with minimum 6 and flags 1,0,1,0, "abcdefgh" passes the length test, fails the
            // uppercase test, and shows "Password  contain minimum length Upercase Number
            // charecter.".
            if(Integer.valueOf(bundle.getStringArrayList("apps_info").get(8)) == 1 && !pass.matches(".*[A-Z].*")) {
                txtPass.setError("Password  contain minimum length ".concat(s1).concat(s2).concat(s3).concat(s4).concat("charecter."));
                return false;
            } else if(Integer.valueOf(bundle.getStringArrayList("apps_info").get(9)) == 1 && !pass.matches(".*[a-z].*")) {
                txtPass.setError("Password  contain minimum length ".concat(s1).concat(s2).concat(s3).concat(s4).concat("charecter."));
                return false;
            } else if(Integer.valueOf(bundle.getStringArrayList("apps_info").get(10)) == 1 && !pass.matches(".*[0-9].*")) {
                txtPass.setError("Password  contain minimum length ".concat(s1).concat(s2).concat(s3).concat(s4).concat("charecter."));
                return false;
            } else if(Integer.valueOf(bundle.getStringArrayList("apps_info").get(11)) == 1 && !pass.matches(".*[!@#$%&*()_+=|<>?{}\\[\\]~-].*")) {
                txtPass.setError("Password  contain minimum length ".concat(s1).concat(s2).concat(s3).concat(s4).concat("charecter."));
                return false;
            }else{
                return true;
            }
        }
    }

    /**
     * Entry 12 of apps_info is the minimum pin length; the numeric test parses the field text
     * again rather than the pin argument, which holds the same trimmed text when called from
     * Submit.
     */
    boolean check_pin_validation(String pin) {
        if(pin.length() < Integer.valueOf(bundle.getStringArrayList("apps_info").get(12))) {
            txtPin.setError("Pin contains only number minimum length ".concat(bundle.getStringArrayList("apps_info").get(12)));
            return false;
        }else {
            // Parsing into an int also rejects digit strings above 2147483647, such as the
            // 11-digit "12345678901", while a leading minus, as in "-1234", parses and passes.
            try {
                // throws when the pin is not numeric
                Integer.valueOf(txtPin.getText().toString().trim());
                return true;
            } catch(Exception e) {
                e.printStackTrace();
                txtPin.setError("Pin contains only number minimum length ".concat(bundle.getStringArrayList("apps_info").get(12)));
                return false;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow starts MainActivity with no extras and finishes this screen; returning true
        // marks the item as handled, and other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent4 = new Intent(Signup.this, MainActivity.class);
                startActivity(intent4);
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}

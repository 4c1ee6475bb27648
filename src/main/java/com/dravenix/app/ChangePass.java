/*
 * Lets the user change their password. The Update button first checks the three fields locally
 * against policy values in the "apps_info" extra. It then builds a request URL from the "usr_info"
 * extra and the entered values and hands it to MyAsyncTaskUrl, whose callback shows the reply in
 * lblMsg and a toast. Both lists are read from the intent extras stored in onCreate, so every
 * later step depends on those extras being present. The Up button sends the same extras back to
 * BaseActivity on tab 3.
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

public class ChangePass extends AppCompatActivity {


    Button btnUpdate;
    EditText txtPass, txtNPass, txtCPass;
    TextView lblTitel, lblMsg;

    BCL bcl = new BCL();
    Bundle bundle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        bundle = getIntent().getExtras();
        // Entry 19 of "usr_info" is the screen title, the same value BaseActivity shows in its
        // header.
        setTitle(bundle.getStringArrayList("usr_info").get(19));

        btnUpdate = findViewById(R.id.btnUpdate);
        txtPass = findViewById(R.id.txtPass);
        txtNPass = findViewById(R.id.txtNPass);
        txtCPass = findViewById(R.id.txtCPass);

        lblMsg = findViewById(R.id.lblMsg);
        lblTitel = findViewById(R.id.lblTitel);

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed before validation, so surrounding spaces never count toward
                // the length or character rules.
                if (!check_password_validation(txtPass.getText().toString().trim(), txtNPass.getText().toString().trim(), txtCPass.getText().toString().trim())) {
                    return;
                }
                String url = change_pass_url();

                new MyAsyncTaskUrl(new AsyncResponseUrl() {
                    @Override
                    public void processFinish(String output) {
                        // A trimmed reply of "0" is treated as failure and replaced by a fixed
                        // message. Any other reply is shown as-is: green if it contains
                        // "successfull", red otherwise, and a toast appears in every case.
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
                }, ChangePass.this, url, "", 2).execute();
            }
        });
    }

    /** The call that saves the password: index -3, tag change_pass, the existing password from txtPass. */
    String change_pass_url() {
        // Base64.DEFAULT wraps long output and ends each encoding with a newline. The replace call
        // below strips every newline from the whole string built so far, including those inside
        // the encoded values, before "&index=-3" is appended. The new password comes from the
        // confirm field, which validation has already required to match the new field. The
        // expected current password is "usr_info" entry 4.
        return bcl.getUrl(bundle.getStringArrayList("usr_info").get(2))
                .concat("&query=").concat("Call sp_execute_pass_pin")
                .concat("&tag_id=1")
                .concat("&tag=change_pass")
                .concat("&res_id=").concat(bundle.getStringArrayList("usr_info").get(1))
                .concat("&old_pass=").concat(Base64.encodeToString(txtPass.getText().toString().getBytes(), Base64.DEFAULT))
                .concat("&pass=").concat(Base64.encodeToString(txtCPass.getText().toString().trim().getBytes(), Base64.DEFAULT))
                .concat("&ex_pass=").concat(Base64.encodeToString(bundle.getStringArrayList("usr_info").get(4).toString().getBytes(), Base64.DEFAULT))
                .concat("&mac=").concat(bundle.getStringArrayList("usr_info").get(6)).replace("\n", "")
                .concat("&index=-3");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, BaseActivity.class);
            // Reopens BaseActivity on tab 3. The bundle is the one this screen received, so all
            // incoming extras travel back with it.
            bundle.putInt("tab_id", 3);
            intent.putExtras(bundle);
            startActivity(intent);

            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in order and stop at the first failure, which marks a field with setError and
     * returns false. The order is: new equal to old, new differing from confirm, new shorter than
     * "apps_info" entry 7, then each required character class. Entries 7 to 11 must parse as
     * integers, or Integer.valueOf throws.
     */
    boolean check_password_validation(String old_pass, String new_pass, String con_new_pass) {
        if (old_pass.equals(new_pass)) {
            txtNPass.setError("Existing Password and New Password shuld not contains same value!");
            return false;
        } else if (!new_pass.equals(con_new_pass)) {
            txtNPass.setError("New Password and Confirm Password doesn't match..");
            txtCPass.setError("New Password and Confirm Password doesn't match..");
            return false;
        } else if (new_pass.length() < Integer.valueOf(bundle.getStringArrayList("apps_info").get(7))) {
            txtNPass.setError("New Password contains minimum length " + bundle.getStringArrayList("apps_info").get(7));
            return false;
        }
        //check for uppercase, lowercase, numeric and special

        String uppercase = "", lowercase = "", numeric = "", specialc = "";

        // Each flag equal to 1 adds a word to one shared hint, so every failure message lists all
        // the required classes, not just the missing one. For example, if entries 8 and 10 are 1
        // and the others 0, the hint reads "Upercase Number ".
        uppercase = (Integer.valueOf(bundle.getStringArrayList("apps_info").get(8)) == 1) ? "Upercase " : "";
        lowercase = (Integer.valueOf(bundle.getStringArrayList("apps_info").get(9)) == 1) ? "Lowercase " : "";
        numeric = (Integer.valueOf(bundle.getStringArrayList("apps_info").get(10)) == 1) ? "Number " : "";
        specialc = (Integer.valueOf(bundle.getStringArrayList("apps_info").get(11)) == 1) ? "Special " : "";


        // Example: if entry 8 is 1, "abc12345" has no A–Z letter and fails here, and the later
        // rules are never checked.
        if (Integer.valueOf(bundle.getStringArrayList("apps_info").get(8)) == 1 && !new_pass.matches(".*[A-Z].*")) {
            txtNPass.setError("Password  contain minimum length " + uppercase + lowercase + numeric + specialc + "charecter.");
            return false;
        }
        if (Integer.valueOf(bundle.getStringArrayList("apps_info").get(9)) == 1 && !new_pass.matches(".*[a-z].*")) {
            txtNPass.setError("Password  contain minimum length " + uppercase + lowercase + numeric + specialc + "charecter.");
            return false;
        }
        if (Integer.valueOf(bundle.getStringArrayList("apps_info").get(10)) == 1 && !new_pass.matches(".*[0-9].*")) {
            txtNPass.setError("Password  contain minimum length " + uppercase + lowercase + numeric + specialc + "charecter.");
            return false;
        }
        // Only the characters inside the brackets count as special. Other punctuation, such as a
        // period, comma or caret, does not satisfy this rule.
        if (Integer.valueOf(bundle.getStringArrayList("apps_info").get(11)) == 1 && !new_pass.matches(".*[!@#$%&*()_+=|<>?{}\\[\\]~-].*")) {
            txtNPass.setError("Password  contain minimum length " + uppercase + lowercase + numeric + specialc + "charecter.");
            return false;
        }


        return true;
    }
}

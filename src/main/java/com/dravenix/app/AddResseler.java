/*
 * Validates the form when Submit is tapped, builds one request URL that names a stored procedure
 * and carries every field as a parameter, and hands it to MyAsyncTaskUrl. The reply text goes into
 * lblMsg, and a success reply returns to the EditReseller list with the same bundle. res_id 0
 * creates an account at level resl_lvl under the user's id (usr_info[1]); any other res_id keeps
 * the username fixed and updates that account.
 */
package com.dravenix.app;

import android.net.Uri;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

/**
 * Creates a reseller of the chosen level under the user (res_id 0), or changes the password, PIN and mobile of
 * an existing one (res_id and res_name of the chosen row). Asks and checks what Signup asks.
 */
public class AddResseler extends Signup {
    int res_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(bundle.getStringArrayList("usr_info").get(19));
        res_id = bundle.getInt("res_id");
        // Editing locks the username field to the chosen row's name, so the submitted username
        // always belongs to res_id.
        if (res_id != 0) {
            txtUName.setText(bundle.getString("res_name"));
            txtUName.setEnabled(false);
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String mobile = txtMobile.getText().toString().trim();
                String pass = txtPass.getText().toString().trim();
                String pin = txtPin.getText().toString().trim();
                // apps_info[5] equal to "2" turns the contact field into an email, which needs at
                // least 8 characters instead of the 11 a mobile needs; "0179999" (7 characters)
                // fails under either rule.
                boolean email = bundle.getStringArrayList("apps_info").get(5).trim().equals("2");
                // Checks run top to bottom and stop at the first failure, so each tap shows one
                // error at most, and the PIN is checked only after check_password_validation
                // accepts the password.
                if (txtUName.getText().toString().trim().length() < 4) {
                    txtUName.setError("Enter valid username.");
                } else if (email && mobile.length() < 8) {
                    txtMobile.setError("Enter valid Email.");
                } else if (!email && mobile.length() < 11) {
                    txtMobile.setError("Enter valid mobile.");
                } else if (pass.equals("")) {
                    txtPass.setError("Enter valid password.");
                } else if (check_password_validation(pass)) {
                    if (pin.equals("")) {
                        txtPin.setError("Enter valid pin.");
                    } else if (check_pin_validation(pin)) {
                        save_reseller(mobile, pass, pin);
                    }
                }
            }
        });
    }

    private void save_reseller(String mobile, String pass, String pin) {
        String Url = urlBuilder.getUrl(bundle.getStringArrayList("usr_info").get(2));
        Url = Url.concat("&query=Call sp_execute_reseller");
        Url = Url.concat("&res_id=" + res_id);
        Url = Url.concat("&parent_id=" + bundle.getStringArrayList("usr_info").get(1));
        Url = Url.concat("&level=" + bundle.getInt("resl_lvl"));
        Url = Url.concat("&username=" + Uri.encode(txtUName.getText().toString().trim()));
        Url = Url.concat("&passwrd=" + Uri.encode(pass));
        Url = Url.concat("&pin=" + Uri.encode(pin));
        Url = Url.concat("&mobile=" + Uri.encode(mobile));
        // The replace runs on the whole URL built so far, so a newline in any earlier parameter is
        // dropped too, not only one in the stored value.
        Url = Url.concat("&mac=" + bundle.getStringArrayList("usr_info").get(6)).replace("\n", "");
        Url = Url.concat("&index=-4");

        new MyAsyncTaskUrl(new AsyncResponseUrl() {
            public void processFinish(String output) {
                lblMsg.setText(output.trim());
                lblMsg.setTextColor(Color.RED);
                // Red is the default; only a reply containing "successfull", which also matches
                // "successfully", turns it green, shows a toast and leaves the screen.
                if (output.trim().contains("successfull")) {
                    lblMsg.setTextColor(Color.GREEN);
                    Toast.makeText(getApplicationContext(), output.trim(), Toast.LENGTH_SHORT).show();
                    back_to_list();
                }
            }
        }, AddResseler.this, Url, "", 2).execute();
    }

    private void back_to_list() {
        Intent intent = new Intent(AddResseler.this, EditReseller.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            back_to_list();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Reuses ChangePass's layout, its check and its URL builder, but sets its own handler on
 * btnUpdate, replacing any listener set earlier. The check treats the login password as the
 * existing one. A reply containing "successfull" adds msg and expin to the bundle and starts
 * PinActivity; any other reply stays on screen in red.
 */
package com.dravenix.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

/**
 * The forced password change after login (pass_tag "0"): ChangePass's screen and rules, with the password
 * typed at login as the existing one; a saved change goes on to the PIN screen.
 */
public class Reset extends ChangePass {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled before it is hidden, because the check below reads this field's text as the
        // existing password.
        txtPass.setText(bundle.getString("old_pass"));
        txtPass.setVisibility(View.GONE);
        lblTitel.setText("Set a new password.");

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!check_password_validation(txtPass.getText().toString().trim(), txtNPass.getText().toString().trim(), txtCPass.getText().toString().trim())) {
                    return;
                }
                String url = change_pass_url();

                new MyAsyncTaskUrl(new AsyncResponseUrl() {
                    @Override
                    public void processFinish(String output) {
                        if (output.trim().contains("successfull")) {
                            Intent intent = new Intent(Reset.this, PinActivity.class);
                            bundle.putString("msg", output.trim());
                            // expin is usr_info[5] from the login reply, passed on to the PIN
                            // screen.
                            bundle.putString("expin", bundle.getStringArrayList("usr_info").get(5));
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        } else {
                            lblMsg.setText(output.trim());
                            lblMsg.setTextColor(Color.RED);
                        }
                    }
                }, Reset.this, url, "", 2).execute();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up leaves without the bundle and goes back to a fresh login screen, so the password
            // stays unchanged.
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

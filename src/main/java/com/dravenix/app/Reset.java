package com.dravenix.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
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
        txtPass.setText(bundle.getString("old_pass"));
        txtPass.setVisibility(View.GONE);
        lblTitel.setText("Set a new password.");

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!check_password_validation(txtPass.getText().toString().trim(), txtNPass.getText().toString().trim(), txtCPass.getText().toString().trim())) {
                    return;
                }
                String url = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2))
                        .concat("&query=").concat("Call sp_execute_pass_pin")
                        .concat("&tag_id=1")
                        .concat("&tag=change_pass")
                        .concat("&res_id=").concat(bundle.getStringArrayList("usr_info").get(1))
                        .concat("&old_pass=").concat(Base64.encodeToString(bundle.getString("old_pass").getBytes(), Base64.DEFAULT))
                        .concat("&pass=").concat(Base64.encodeToString(txtCPass.getText().toString().getBytes(), Base64.DEFAULT))
                        .concat("&ex_pass=").concat(Base64.encodeToString(bundle.getStringArrayList("usr_info").get(4).getBytes(), Base64.DEFAULT))
                        .concat("&mac=").concat(bundle.getStringArrayList("usr_info").get(6)).replace("\n", "")
                        .concat("&index=-3");

                new MyAsyncTaskUrl(new AsyncResponseUrl() {
                    @Override
                    public void processFinish(String output) {
                        if (output.trim().contains("successfull")) {
                            Intent intent = new Intent(Reset.this, PinActivity.class);
                            bundle.putString("msg", output.trim());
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
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

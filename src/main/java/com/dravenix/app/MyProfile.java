/*
 * Reads the usr_info list from the launching intent and copies six of its entries into labels;
 * index 19 serves as both the title and the company. Up goes back to BaseActivity with tab_id 3
 * added to the same bundle.
 */
package com.dravenix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The user's own details, as the login returned them in usr_info.
 */
public class MyProfile extends AppCompatActivity {
    TextView lblUser, lblUsername, lblCompany, lblEmail, lblPhone, lblLevel;
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bundle = getIntent().getExtras();
        // Indices 3, 10, 19 and 72 to 74 must exist in usr_info, or get throws.
        ArrayList<String> usr_info = bundle.getStringArrayList("usr_info");
        setTitle(usr_info.get(19));

        lblUser = (TextView) findViewById(R.id.lblUser);
        lblUsername = (TextView) findViewById(R.id.lblUsername);
        lblCompany = (TextView) findViewById(R.id.lblCompany);
        lblEmail = (TextView) findViewById(R.id.lblEmail);
        lblPhone = (TextView) findViewById(R.id.lblPhone);
        lblLevel = (TextView) findViewById(R.id.lblLevel);

        lblUser.setText(usr_info.get(3));
        lblUsername.setText(usr_info.get(72));
        lblCompany.setText(usr_info.get(19));
        lblEmail.setText(usr_info.get(73));
        lblPhone.setText(usr_info.get(74));
        lblLevel.setText(usr_info.get(10));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, BaseActivity.class);
            // The bundle received from the caller is reused, so every extra it carried goes back
            // to BaseActivity together with the tab to show.
            bundle.putInt("tab_id", 3);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

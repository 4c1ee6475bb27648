/*
 * Shows the bill payment layout with an Up arrow, and keeps the intent extras so the Up handler
 * can pass them back to BaseActivity.
 */
package com.dravenix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public class BillPay extends AppCompatActivity {

    BCL bcl = new BCL();
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_pay);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bundle = getIntent().getExtras();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, BaseActivity.class);
            // This is the same bundle the screen was started with, so BaseActivity gets every
            // original extra plus tab_id 0, which opens its first page.
            bundle.putInt("tab_id", 0);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

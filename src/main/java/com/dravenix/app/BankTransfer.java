/*
 * Shows the bank transfer layout and keeps the incoming extras only so the up arrow can pass them
 * back to BaseActivity.
 */
package com.dravenix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public class BankTransfer extends AppCompatActivity {
    Bundle bundle;
    BCL urlBuilder=new BCL();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bundle=getIntent().getExtras();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(BankTransfer.this, BaseActivity.class);
                // tab_id 0 is written into the received bundle itself before it is attached, so
                // BaseActivity gets it along with the other extras.
                bundle.putInt("tab_id", 0);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}

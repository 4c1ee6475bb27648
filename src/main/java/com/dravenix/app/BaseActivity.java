/*
 * Hosts the tabbed main screen. The launching intent's extras are handed to SectionsPagerAdapter,
 * and the TabLayout mirrors the ViewPager's pages. The page named by the "tab_id" extra opens
 * first, so other screens return to a chosen tab by relaunching this activity with that extra set.
 */
package com.dravenix.app;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dravenix.app.ui.main.SectionsPagerAdapter;

public class BaseActivity extends AppCompatActivity {

    TextView title;
    Bundle bundle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this, getIntent().getExtras(), getSupportFragmentManager());

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        // With no "tab_id" extra the first page opens. ChangePass and ChangePin send 3, and
        // BillPay sends 0.
        viewPager.setCurrentItem(getIntent().getIntExtra("tab_id", 0));

        FloatingActionButton fab = findViewById(R.id.fab);

        bundle = getIntent().getExtras();


        title = findViewById(R.id.title);
        // The extras must hold a "usr_info" string list with at least 20 entries, whose entry 19
        // becomes the header text. A missing or shorter list throws here.
        title.setText(bundle.getStringArrayList("usr_info").get(19));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
    }
}

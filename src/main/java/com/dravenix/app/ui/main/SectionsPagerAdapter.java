/*
 * Builds the four pages of a tabbed pager. Each page is a new fragment that gets the Bundle passed
 * to the constructor as its arguments, so all four pages read the same data. getItem and
 * getPageTitle both map positions 0 to 3 to the same four pages, and getCount limits the pager to
 * those positions. Three titles are fixed text, and the second tab's title comes from the shared
 * Bundle.
 */
package com.dravenix.app.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dravenix.app.HistoryFragment;
import com.dravenix.app.R;
import com.dravenix.app.RequestFragment;
import com.dravenix.app.ResellerFragment;
import com.dravenix.app.SettingsFragment;

import java.util.ArrayList;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private static final int[] TAB_TITLES = new int[]{R.string.tab_text_1, R.string.tab_text_2};
    /**
     * The constructor stores this Bundle, and it is reused as the arguments of every fragment and
     * as the source of the second tab's title.
     */
    private final Bundle bundle;
    private final Context mContext;

    public SectionsPagerAdapter(Context context, Bundle arg, FragmentManager fm) {
        super(fm);
        mContext = context;
        bundle = arg;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                RequestFragment requestFragment = new RequestFragment();
                requestFragment.setArguments(bundle);
                return requestFragment;

            case 1:
                ResellerFragment resellerFragment = new ResellerFragment();
                resellerFragment.setArguments(bundle);
                return resellerFragment;

            case 2:
                HistoryFragment historyFragment = new HistoryFragment();
                historyFragment.setArguments(bundle);
                return historyFragment;

            case 3:
                SettingsFragment settingsFragment = new SettingsFragment();
                settingsFragment.setArguments(bundle);
                return settingsFragment;

        }

        // Reached only for positions outside 0–3, which the pager does not request while getCount
        // returns 4.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position){
            case 0:
                return "Home";

            case 1:
                // The reseller tab is titled from entry 45 of the user info list
                ArrayList<String> details = bundle.getStringArrayList("usr_info");
                // Requires "usr_info" to be present with at least 46 entries. A missing list
                // causes a NullPointerException, and a shorter one causes an
                // IndexOutOfBoundsException.
                return details.get(45).toString().trim();

            case 2:
                return "History";

            case 3:
                return "Settings";

        }
        return null;

    }

    @Override
    public int getCount() {
        // Must equal the number of cases handled in getItem and getPageTitle.
        return 4;
    }
}

/*
 * Each button starts an activity with the fragment's argument bundle and a few added extras. Four
 * buttons open EditReseller with tag_id 1 to 4 and the level just below the user's, and the fifth
 * opens MyRate for the user's own id and name. The same bundle object is changed in place on every
 * tap, so extras set by one button remain in it for the next.
 */
package com.dravenix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * The reseller tab: opens EditReseller in each of its four modes and MyRate for the user's own rates.
 */
public class ResellerFragment extends Fragment {
    Button btnAddBal,btnDvsAllow,btnRateResl,btnEditResl,btnMyRate;
    Bundle bundle;

    public ResellerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reseller, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bundle = getArguments();

        btnAddBal = (Button) getView().findViewById(R.id.btnAddBal);
        btnDvsAllow = (Button) getView().findViewById(R.id.btnDvsAllow);
        btnRateResl = (Button) getView().findViewById(R.id.btnRateResl);
        btnEditResl = (Button) getView().findViewById(R.id.btnEditResl);
        btnMyRate = (Button) getView().findViewById(R.id.btnMyRate);

        btnAddBal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { open_reseller(1); }
        });
        btnDvsAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { open_reseller(2); }
        });
        btnRateResl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { open_reseller(3); }
        });
        btnEditResl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { open_reseller(4); }
        });
        btnMyRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyRate.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putInt("tab_id", 1);
                bundle.putInt("rate_tag", 0);
                // usr_info[1] is the user's id as text; it is trimmed first because
                // Integer.valueOf throws NumberFormatException on surrounding spaces or any
                // non-digit.
                bundle.putInt("resl_id", Integer.valueOf(bundle.getStringArrayList("usr_info").get(1).trim()));
                bundle.putString("resl_name", bundle.getStringArrayList("usr_info").get(3));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /** EditReseller lists the first level below the user's own in the chosen mode (tag_id 1 to 4). */
    private void open_reseller(int tag_id) {
        Intent intent = new Intent(getActivity(), EditReseller.class);
        // CLEAR_TOP closes any activities above an EditReseller that is already in the task
        // instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        bundle.putInt("tab_id", 1);
        bundle.putInt("tag_id", tag_id);
        // usr_info[10] holds the user's level, and one below it is the level listed here and given
        // to new resellers in AddResseler; "3" gives resl_lvl 2.
        bundle.putInt("resl_lvl", Integer.valueOf(bundle.getStringArrayList("usr_info").get(10).trim()) - 1);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}

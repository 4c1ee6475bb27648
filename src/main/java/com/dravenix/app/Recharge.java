/*
 * Collects one payment request for a chosen service, country, operator and type, checks it against
 * rate records and forwards it to the confirmation screen. The request holds a number, an amount
 * and an optional description and month or routing field. Every choice list is parsed from comma
 * and dash separated strings in the incoming "usr_info" extra and held in parallel arrays. Four
 * spinners show these lists and cascade: picking a service rebuilds the countries, a country
 * rebuilds the operators, and an operator rebuilds the types. The listeners store the selected
 * ids, names and images in shared fields, and submit reads them. On submit, check_validation scans
 * the flat "rate_info" list to price the request, and the same bundle, extended with the results,
 * goes to the next activity.
 */
package com.dravenix.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Screen activity whose spinner listeners, text watchers and submit handler all share the
 * selection fields below, so each later step sees what an earlier listener last stored there.
 */
public class Recharge extends AppCompatActivity
{
    BCL bcl = new BCL();

    /**
     * Counts operator selection events since the last automatic operator pick; the number watchers
     * only auto-pick while it is 0, 1 or 2, and they reset it to 0 when they do.
     */
    int exe_flag = 0;
    /**
     * Earlier numbers taken from usr_info entry 38, split on commas and offered as drop-down
     * suggestions in txtNum.
     */
    String NUMBER[];

    //Init
    Spinner         spinSrv, spinCon, spinOpt, spinType,
            spinMnt, spinYer;
    TextView        lblTitel, lblMsg, lblHeader;
    AutoCompleteTextView txtNum, txtMon;
    EditText txtAmt, txtDes;
    LinearLayout    lnrMon, lnrDes, lnrMain;
    Button          btnSubmit;
    /**
     * Twelve month suggestions for txtMon, each a month name, a space and usr_info entry 61,
     * filled in onCreate.
     */
    String[]        mon_des = new String[12];
    /**
     * Extras of the starting intent, read throughout for usr_info and rate_info; submit and the
     * home button add keys to this same bundle and pass it on, so every received extra travels to
     * the next screen too.
     */
    Bundle bundle;

    /**
     * Parallel arrays: index k of each id, name, image and rate array in a group describes the
     * same spinner row k, so an init method must rebuild all arrays of its group together and the
     * matching spinner must get a new adapter afterwards.
     */
    Integer[]       pro_id, opt_id, opt_img,
                    srv_id, srv_img, type_id,
                    type_img, con_id, con_img;

    String[]        opt_name, srv_name, type_name,
            con_name,m_name,y_name;
    /**
     * Rate of each country row, copied into mst_cost when that country is selected.
     */
    Double[]        con_rate;

    //Selected
    Integer         req_pin= 0, id_pro= 0, id_srv= 0,
                    id_opt, id_type, id_con= 8,
                    img_srv, img_opt, img_type,
                    img_con, sel_con, sel_srv,
                    sel_opt, sel_type;
    /**
     * mst_cost holds the chosen country's rate, which multiplies cost on submit.
     */
    Double          mst_cost, cost = 0.00;
    /**
     * Display names of the current selections plus the prefilled amount and message from the
     * extras; month_name and year_name track the two bill month spinners.
     */
    String          name_srv, name_opt, name_type, name_con,amount = "",desc = "",month_name,year_name;

    boolean flag;
    /**
     * Reads the starting selection from the extras and builds every list before any adapter is
     * made, because the adapters index those arrays directly. It then configures the inputs for
     * the service and wires the spinner cascade, the two operator-detecting watchers and submit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bundle = this.getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, and the index lookups then fall back to the
        // first row of each list.
        id_srv = bundle.getInt("id_srv");
        id_opt = bundle.getInt("id_opt");
        id_type = bundle.getInt("id_type");
        amount = bundle.getString("amount");
        desc = bundle.getString("desc");
        flag = bundle.getBoolean("flag");
        // Order matters: init_country and init_type filter on id_srv, and init_operator on id_srv
        // and the initial id_con, so the ids must be read before these calls.
        init_country();
        init_service();
        init_operator();
        init_type();
        init_data();

        spinCon = findViewById(R.id.spinCon);
        spinSrv = findViewById(R.id.spinSrv);
        spinOpt = findViewById(R.id.spinOpt);
        spinType = findViewById(R.id.spinType);

        lblTitel = findViewById(R.id.lblTitel);
        lblMsg = findViewById(R.id.lblMsg);

        txtNum = findViewById(R.id.txtNum);
        txtAmt = findViewById(R.id.txtAmt);
        txtDes = findViewById(R.id.txtDes);
        txtMon = findViewById(R.id.txtMon);
        btnSubmit = findViewById(R.id.btnSubmit);

        lnrMon = findViewById(R.id.lnrMon);
        lnrDes = findViewById(R.id.lnrDes);
        lnrMain = findViewById(R.id.lnrMain);
        spinMnt = findViewById(R.id.spinMnt);
        spinYer = findViewById(R.id.spinYer);

        // Both optional rows start hidden; only services 3 and 4 below can make one of them
        // visible.
        lnrMon.setVisibility(View.GONE);
        lnrMain.setVisibility(View.GONE);


        // Services 1 and 2 take just a mobile number and an amount, so the description field and
        // its row are hidden.
        if (id_srv == 1 || id_srv == 2)
        {
            // usr_info entry 60 is a comma list of maximum lengths, one per service in order 1 to
            // 4; with "10,11,16,20" service 1 caps txtNum at 10 characters and service 2 at 11.
            if(id_srv==1){
                txtNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.valueOf(bundle.getStringArrayList("usr_info").get(60).split(",")[0]))});
            }else {
                txtNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.valueOf(bundle.getStringArrayList("usr_info").get(60).split(",")[1]))});
            }
            txtNum.setHint("Mobile Number");
            txtAmt.setHint("Amount");

            txtDes.setVisibility(View.GONE);
            lnrDes.setVisibility(View.GONE);
        }
        else if (id_srv == 3)
        {
            txtNum.setHint("Account Number");
            txtAmt.setHint("Transfer Amount");
            txtDes.setHint("Branch Name");

            // The third value of entry 60 limits the account number, and the branch name is capped
            // at 45 characters.
            txtNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.valueOf(bundle.getStringArrayList("usr_info").get(60).split(",")[2]))});
            txtDes.setFilters(new InputFilter[]{new InputFilter.LengthFilter(45)});

            // The routing number row appears only when usr_info entry 62 is exactly "1"; otherwise
            // txtMon stays hidden and empty.
            if (bundle.getStringArrayList("usr_info").get(62).equals("1"))
            {
                lnrMon.setVisibility(View.VISIBLE);
                txtMon.setHint("Routing Number");
            }
        }
        else if (id_srv == 4)
        {
            txtNum.setHint("Customer ID/ Bill No");
            txtAmt.setHint("Bill Amount");
            txtDes.setHint("Customer Mobile");

            // The fourth value of entry 60 limits the customer id, and the customer mobile field
            // is capped at 11 characters.
            txtNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.valueOf(bundle.getStringArrayList("usr_info").get(60).split(",")[3]))});
            txtDes.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

            // usr_info entry 59 picks how the bill month is entered: "0" shows the free text field
            // with month suggestions, any other value shows the month and year spinners inside
            // lnrMain.
            if (bundle.getStringArrayList("usr_info").get(59).equals("0"))
            {
                lnrMon.setVisibility(View.VISIBLE);
                txtMon.setHint("Bill Month");
            }
            else
            {
                lnrMain.setVisibility(View.VISIBLE);
            }
        }

        // The message and amount passed in are only starting values; the amount can be edited
        // before submit.
        lblMsg.setText(desc);
        txtAmt.setText(amount);

        // Each suggestion is built the same way; with entry 61 equal to "X", index 2 becomes
        // "March X".
        mon_des[0] = "January ".concat(bundle.getStringArrayList("usr_info").get(61));
        mon_des[1] ="February ".concat(bundle.getStringArrayList("usr_info").get(61));
        mon_des[2] ="March ".concat(bundle.getStringArrayList("usr_info").get(61));
        mon_des[3] ="April ".concat(bundle.getStringArrayList("usr_info").get(61));
        mon_des[4] ="May ".concat(bundle.getStringArrayList("usr_info").get(61));
        mon_des[5] ="June ".concat(bundle.getStringArrayList("usr_info").get(61));
        mon_des[6] ="July ".concat(bundle.getStringArrayList("usr_info").get(61));
        mon_des[7] ="August ".concat(bundle.getStringArrayList("usr_info").get(61));
        mon_des[8] ="September ".concat(bundle.getStringArrayList("usr_info").get(61));
        mon_des[9] ="October ".concat(bundle.getStringArrayList("usr_info").get(61));
        mon_des[10] ="November ".concat(bundle.getStringArrayList("usr_info").get(61));
        mon_des[11] ="December ".concat(bundle.getStringArrayList("usr_info").get(61));

       ArrayAdapter monAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, mon_des);
        txtMon.setAdapter(monAdapter);
        // The action bar title comes from usr_info entry 19.
        setTitle(bundle.getStringArrayList("usr_info").get(19));
        NUMBER = bundle.getStringArrayList("usr_info").get(38).split(",");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(Recharge.this, android.R.layout.simple_dropdown_item_1line, NUMBER);
        txtNum.setAdapter(adapter);


        // The month and year spinners are set up for every service even while lnrMain stays
        // hidden; their listeners keep month_name and year_name current for the spinner branch of
        // submit.
        spinMnt.setSelected(true);
        try {
            ArrayAdapter msAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, m_name);
            msAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinMnt.setAdapter(msAdapter);

            spinMnt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the chosen month text; submit joins it with year_name.
                    month_name = m_name[position];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

        spinYer.setSelected(true);
        try {
            ArrayAdapter msAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, y_name);
            msAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinYer.setAdapter(msAdapter);

            spinYer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    year_name = y_name[position];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
        // The service spinner is filled first and preselected from the extra id; get_service_index
        // returns 0 for an id not in the list, so the first service is chosen instead.
        spinSrv.setAdapter(new MyAdapterServ(Recharge.this, R.layout.custom, srv_name));
        sel_srv = get_service_index(id_srv);
        spinSrv.setSelection(sel_srv);
        lblTitel.setText("Create a request for ".concat(srv_name[0]));
        spinSrv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            // Runs on each service choice, including the one made by the preselection above. It
            // stores the chosen service, rebuilds the country list for it and reselects the
            // current id_con, whose field starts at 8. The new country adapter then lets the
            // country listener carry the cascade on to operators.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                try
                {
                    id_srv = srv_id[position];
                    name_srv = srv_name[position];
                    img_srv = srv_img[position];

                    lblTitel.setText("Create a request for ".concat(srv_name[position]));
                    init_country();
                    spinCon.setAdapter(new MyAdapterCon(Recharge.this, R.layout.custom, con_name));
                    sel_con = get_country_index(id_con);
                    spinCon.setSelection(sel_con);
                }
                catch (Exception ignored) { }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // The initial country adapter shows the list built in onCreate; the service listener
        // replaces it once a service is selected.
        spinCon.setAdapter(new MyAdapterCon(Recharge.this, R.layout.custom, con_name));
        spinCon.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            // On a country choice, its rate becomes mst_cost and the operators are rebuilt for the
            // current service and country. The operator id chosen before is reselected, or the
            // first row if the new list lacks it.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                id_con = con_id[position];
                name_con = con_name[position];
                img_con = con_img[position];
                mst_cost = con_rate[position];

                init_operator();
                spinOpt.setAdapter(new MyAdapterOpt(Recharge.this, R.layout.custom, opt_name));
                spinOpt.setSelection(get_operator_index(id_opt));
                sel_con = get_country_index(id_con);
                spinCon.setSelection(sel_con);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        spinOpt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            // On an operator choice, its provider id and operator id are stored for
            // check_validation. The type list is then rebuilt for the service, with the old type
            // id reselected when present.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                id_pro = pro_id[position];
                id_opt = opt_id[position];
                name_opt = opt_name[position];
                img_opt = opt_img[position];

                init_type();
                spinType.setAdapter(new MyAdapterType(Recharge.this, R.layout.custom, type_name));
                sel_type = get_type_index(id_type);
                spinType.setSelection(sel_type);

                // Every operator selection, automatic or manual, raises exe_flag. Example: the
                // first load leaves it at 1, a manual pick makes it 2, and a second manual pick
                // makes it 3, after which the number watchers no longer change the operator.
                exe_flag += 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // A type choice only records its id, name and image; nothing downstream is rebuilt.
        spinType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                id_type = type_id[position];
                name_type = type_name[position];
                img_type = type_img[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // For mobile recharge (service 1), each edit of the amount repeats operator detection from
        // the first three characters of the number, so detection also runs when the number already
        // holds more than three characters.
        txtAmt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (id_srv == 1 && exe_flag > -1 && exe_flag < 3 && txtNum.length() >= 3)
                {
                    String msg = txtNum.getText().toString();
                    // With number "1234567", the prefix "123" is looked up in field 14 of each
                    // rate record; 0 means no record lists it, and the operator is left as it is.
                    int opt_id = get_opt_id(msg.substring(0,3));

                    if (opt_id > 0)
                    {
                        spinOpt.setSelection(get_operator_index(opt_id));
                        // Resetting exe_flag keeps detection active; the selection event it causes
                        // raises the counter back to 1.
                        exe_flag = 0;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }
        });

        // Detection while typing runs only when the number is exactly three characters long, so
        // later digits do not trigger it again; the prefix is looked up the same way as for the
        // amount watcher.
        txtNum.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (id_srv == 1 && s.length() == 3 && exe_flag > -1 && exe_flag < 3) {
                    int opt_id = get_opt_id(s.toString());
                    if (opt_id > 0) {
                        spinOpt.setSelection(get_operator_index(opt_id));
                        exe_flag = 0;
                    }

                }
            }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    });

        // Submit checks in order: an empty number, an empty amount, then check_validation; only
        // result 0 goes on to build the confirmation bundle.
        btnSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Integer check_result = 0;
                if (txtNum.getText().toString().trim().equals(""))
                {
                    txtNum.setError("Prive valid destination number,");
                }
                else if(txtAmt.getText().toString().trim().equals(""))
                {
                    txtAmt.setError("Prive valid amount,");
                }
                else
                {
                    // The amount text is parsed as an int, so it must be whole digits; a 0 result
                    // from check_validation has also set cost and req_pin.
                    check_result = check_validation(txtNum.getText().toString(), Integer.valueOf(txtAmt.getText().toString()));

                    // Result codes: 1 means no matching rate record, 2 an inactive record, 3 a
                    // number length out of range and 4 an amount out of range; 1 and 2 are shown
                    // in the message label, 3 and 4 on the field.
                    if (check_result == 1)
                    {
                        lblMsg.setText("Invalid service rate.");
                    }
                    else if (check_result == 2)
                    {
                        lblMsg.setText("Service rate is inactive.");
                    }
                    else if (check_result == 3)
                    {
                        txtNum.setError("Invalid number.");
                    }
                    else if (check_result == 4)
                    {
                        txtAmt.setError("Invalid Amount.");
                    }
                    else
                    {
                        Intent i = new Intent(Recharge.this, Confirmation.class);
                        // cost is passed unformatted, while mst_cost is cost times the country
                        // rate, formatted to two decimals; for cost 198.0 and rate 1.25 these are
                        // "198.0" and "247.50".
                        DecimalFormat df = new DecimalFormat("0.00");
                       bundle.putString("cost",String.valueOf( cost));
                       bundle.putString("mst_cost", df.format(cost * mst_cost));
                        bundle.putInt("req_pin",req_pin);
                        bundle.putInt("id_pro",id_pro);
                        bundle.putInt("id_srv",id_srv);
                        bundle.putInt("id_opt",id_opt);
                        bundle.putInt("id_type",id_type);
                        //names
                        bundle.putString("name_srv",name_srv);
                        bundle.putString("name_opt",name_opt);
                        bundle.putString("name_type",name_type);
                        //img
                        bundle.putInt("img_srv",img_srv);
                        bundle.putInt("img_opt",img_opt);
                        bundle.putInt("img_type",img_type);
                       //text
                       bundle.putString("number", txtNum.getText().toString());
                        bundle.putString("amount",txtAmt.getText().toString());
                        bundle.putString("des",txtDes.getText().toString());

                        // rut_mon carries the month or routing text. Bill pay follows the same
                        // entry 59 switch as onCreate, joining the spinner month and year with a
                        // space, for example "March" plus the chosen year. Other services send
                        // txtMon as typed, which stays empty when its row was hidden.
                        if(id_srv==4){
                            if (bundle.getStringArrayList("usr_info").get(59).equals("0"))
                            {
                                bundle.putString("rut_mon", txtMon.getText().toString());
                            }
                            else
                            {
                                bundle.putString("rut_mon", month_name+" "+year_name);

                            }

                        }
                        else
                        {
                            bundle.putString("rut_mon", txtMon.getText().toString());

                        }

                       // desc is taken from the label as currently shown, not from the original
                       // extra.
                       bundle.putString("desc",lblMsg.getText().toString());

                        // FLAG_ACTIVITY_CLEAR_TOP reuses a Confirmation instance already in the
                        // task and clears the activities above it, instead of stacking a second
                        // one.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtras(bundle);
                        startActivity(i);
                    }
                }
            }
        });
    }

    /**
     * Builds the country arrays for id_srv from usr_info entry 76, whose "-" separated records
     * hold id, name, service id and rate. A counting pass and a filling pass both skip a matching
     * record with the same id as the previous matching one, so only adjacent duplicates collapse.
     * Example: "8,A,1,1.0-8,A,1,1.0-5,B,2,0.5-2,C,1,1.2" with service 1 gives ids 8 and 2. No
     * match, id_srv not above 0 or any parse error gives one placeholder row with id 0 and rate
     * 1.0.
     */
    public void init_country()
    {
        try
        {
            String country[] = bundle.getStringArrayList("usr_info").get(76).split("-");

            if (id_srv > 0)
            {
                boolean c_status = false;
                // last entry that matched the selected service
                String[] last = country[0].split(",");
                // count must equal the number of rows the filling pass writes, since the four
                // arrays are sized from it.
                int count = 0;

                if (last[2].equals(id_srv.toString()))
                {
                    count += 1;
                    c_status = true;
                }

                for (int i = 1; i < country.length; i++)
                {
                    String[] all = country[i].split(",");

                    if (all[2].equals(id_srv.toString()))
                    {
                        if (c_status == true)
                        {
                            if (!all[0].equals(last[0]))
                            {
                                count += 1;
                            }
                        }
                        else
                        {
                            if (all[2].equals(id_srv.toString()))
                            {
                                count += 1;
                                c_status = true;
                            }
                        }
                        last = all;
                    }
                }

                con_id = new Integer[count];
                con_name = new String[count];
                con_img = new Integer[count];
                con_rate = new Double[count];
                int pos = 0;
                // The filling pass restarts from record 0 and repeats the counting pass's checks,
                // so it writes exactly count rows.
                last = country[0].split(",");

                if (last[2].equals(id_srv.toString()))
                {
                    con_id[pos] = Integer.valueOf(last[0]);
                    con_name[pos] = last[1];
                    con_rate[pos] = Double.valueOf(last[3]);
                    con_img[pos] = get_country_img(last[0]);
                    pos += 1;
                }

                for (int i = 1; i < country.length; i++)
                {
                    String[] all = country[i].split(",");

                    if (all[2].equals(id_srv.toString()))
                    {
                        if (pos == 0 || !last[0].equals(all[0]))
                        {
                            con_id[pos] = Integer.valueOf(all[0]);
                            con_name[pos] = all[1];
                            con_rate[pos] = Double.valueOf(all[3]);
                            con_img[pos] = get_country_img(all[0]);
                            pos += 1;
                        }
                        last = all;
                    }

                    // Stops once every counted row is written, ignoring the remaining records.
                    if (pos == count)
                    {
                        break;
                    }
                }

                // A zero count falls through to the placeholder, so the spinner is never given an
                // empty list.
                if (count != 0)
                {
                    return;
                }
            }
        }
        catch (Exception ignored) { }

        // Placeholder row; its rate of 1.0 leaves cost unchanged when it becomes mst_cost.
        con_id = new Integer[1];
        con_name = new String[1];
        con_img = new Integer[1];
        con_rate = new Double[1];

        con_id[0] = 0;
        con_name[0] = "Not Faound";
        con_img[0] = get_country_img("0");
        con_rate[0] = 1.0;
    }

    /**
     * Builds the operator arrays from usr_info entry 77 for the current id_srv and id_con; each
     * record holds operator id, name, service id, country id and provider id. Counting and filling
     * work as in init_country, collapsing adjacent duplicate ids. A single placeholder row with
     * ids 0 is used when nothing matches, when either id is not above 0, or when parsing fails.
     */
    public void init_operator()
    {
        try
        {
            String operator[] = bundle.getStringArrayList("usr_info").get(77).split("-");

            if (id_srv > 0 && id_con > 0)
            {
                // last entry that matched the selected service and country
                String[] last = operator[0].split(",");
                int count = 0;

                if (last[2].equals(id_srv.toString()) && last[3].equals(id_con.toString()))
                {
                    count += 1;
                }

                for (int i = 1; i < operator.length; i++)
                {
                    String[] all = operator[i].split(",");

                    if (all[2].equals(id_srv.toString()) && all[3].equals(id_con.toString()))
                    {
                        if (!last[0].equals(all[0]))
                        {
                            count += 1;
                        }
                        last = all;
                    }
                }

                pro_id = new Integer[count];
                opt_id = new Integer[count];
                opt_name = new String[count];
                opt_img = new Integer[count];
                int pos = 0;
                last = operator[0].split(",");

                if (last[2].equals(id_srv.toString()) && last[3].equals(id_con.toString()))
                {
                    opt_id[pos] = Integer.valueOf(last[0]);
                    opt_name[pos] = last[1];
                    opt_img[pos] = get_operator_img(last[0]);
                    // Field 4 becomes the provider id that check_validation compares with rate
                    // field 3.
                    pro_id[pos] = Integer.valueOf(last[4]);
                    pos += 1;
                }

                for (int i = 1; i < operator.length; i++)
                {
                    String[] all = operator[i].split(",");

                    if (all[2].equals(id_srv.toString()) && all[3].equals(id_con.toString()))
                    {
                        if (!last[0].equals(all[0]))
                        {
                            opt_id[pos] = Integer.valueOf(all[0]);
                            opt_name[pos] = all[1];
                            opt_img[pos] = get_operator_img(all[0]);
                            pro_id[pos] = Integer.valueOf(all[4]);
                            pos += 1;
                        }
                        last = all;
                    }

                    if (pos == count)
                    {
                        break;
                    }
                }

                if (count != 0)
                {
                    return;
                }
            }
        }
        catch (Exception ignored) { }

        opt_id = new Integer[1];
        opt_name = new String[1];
        opt_img = new Integer[1];
        pro_id = new Integer[1];

        opt_id[0] = 0;
        opt_name[0] = "Not Faound";
        opt_img[0] = get_operator_img("0");
        pro_id[0] = 0;
    }

    /**
     * Builds the service arrays from usr_info entry 29, whose "-" separated records hold an id and
     * a name; every record becomes a row, with no filtering or deduplication.
     */
    public void init_service()
    {
        try
        {
            String service[] = bundle.getStringArrayList("usr_info").get(29).split("-");

            srv_id = new Integer[service.length];
            srv_name = new String[service.length];
            srv_img = new Integer[service.length];

            for (int i = 0; i < service.length; i++)
            {
                String[] all = service[i].split(",");
                srv_id[i] = Integer.valueOf(all[0]);
                srv_name[i] = all[1];
                srv_img[i] = get_service_img(all[0]);
            }
        }
        catch (Exception ignored) { }
    }

    /**
     * Type lists are fixed per service: service 1 has ids 1 to 3, service 2 ids 4 and 5, service 3
     * id 6, service 4 ids 1 and 2; any other service id leaves the previous arrays in place.
     */
    public void init_type()
    {
        if (id_srv == 1)
        {
            type_id = new Integer[3];
            type_name = new String[3];
            type_img = new Integer[3];

            type_id[0] = 1;
            type_id[1] = 2;
            type_id[2] = 3;
            type_name[0] = "Prepaid";
            type_name[1] = "Postpaid";
            type_name[2] = "Skitto";
            type_img[0] = R.drawable.prepaid;
            type_img[1] = R.drawable.postpaid;
            type_img[2] = R.drawable.skitto;
        }
        else if (id_srv == 2)
        {
            type_id = new Integer[2];
            type_name = new String[2];
            type_img = new Integer[2];

            type_id[0] = 4;
            type_id[1] = 5;
            type_name[0] = "Cash In";
            type_name[1] = "Cash Out";
            type_img[0] = R.drawable.cash_in;
            type_img[1] = R.drawable.cash_out;
        }
        else if (id_srv == 3)
        {
            type_id = new Integer[1];
            type_name = new String[1];
            type_img = new Integer[1];

            type_id[0] = 6;
            type_name[0] = "Bank Transfer";
            type_img[0] = R.drawable.bank_transfer;
        }

        if (id_srv == 4)
        {
            type_id = new Integer[2];
            type_name = new String[2];
            type_img = new Integer[2];

            type_id[0] = 1;
            type_id[1] = 2;
            type_name[0] = "Prepaid";
            type_name[1] = "Postpaid";
            type_img[0] = R.drawable.prepaid;
            type_img[1] = R.drawable.postpaid;
        }
    }

    private Integer get_operator_id(String msg)
    {
        switch (msg)
        {
            case "3":
                return 6;

            case "4":
                return 7;

            case "5":
                return 8;

            case "6":
                return 9;

            case "7":
                return 10;

            case "8":
                return 11;

            case "9":
                return 12;

            default:
                return 13;
        }
    }

    private Integer get_cashout_id()
    {
        switch (id_pro)
        {
            case 3:
                return 5;

            case 4:
                return 23;

            case 5:
                return 24;

            case 6:
                return 25;

            case 7:
                return 26;

            case 8:
                return 27;

            case 9:
                return 28;

            default:
                return 29;
        }
    }

    private Integer get_cashin_id()
    {
        switch (id_pro)
        {
            case 3:
                return 6;

            case 4:
                return 7;

            case 5:
                return 8;

            case 6:
                return 9;

            case 7:
                return 10;

            case 8:
                return 11;

            case 9:
                return 12;

            default:
                return 13;
        }
    }

    /**
     * Maps a country id string to its image resource; ids without an entry, including the
     * placeholder "0", get the generic internet image.
     */
    private Integer get_country_img(String msg)
    {
        switch (msg)
        {
            case "2":
                return R.drawable.in;

            case "5":
                return R.drawable.pk;

            case "8":
                return R.drawable.bd;

            case "13":
                return R.drawable.ph;

            case "15":
                return R.drawable.ve;

            case "26":
                return R.drawable.mm;

            case "45":
                return R.drawable.my;

            case "49":
                return R.drawable.np;

            default:
                return R.drawable.internet;
        }
    }

    /**
     * Maps a service id string to its small image for the service spinner, with the generic
     * internet image for other ids.
     */
    private Integer get_service_img(String msg)
    {
        switch (msg)
        {
            case "1":
                return R.drawable.mobile_recharge_sm;

            case "2":
                return R.drawable.mobile_banking_sm;

            case "3":
                return R.drawable.general_banking_sm;

            case "4":
                return R.drawable.bill_pay_sm;

            case "5":
                return R.drawable.prepaid_card_sm;

            default:
                return R.drawable.internet;
        }
    }

    /**
     * Maps an operator id string to its logo resource, with the generic internet image for unknown
     * ids and the placeholder "0".
     */
    private Integer get_operator_img(String msg)
    {
        switch (msg)
        {
            case "1":
                return R.drawable.bd_grammen;

            case "2":
                return R.drawable.bd_banglalink;

            case "3":
                return R.drawable.bd_robi;

            case "4":
                return R.drawable.bd_airtel;

            case "5":
                return R.drawable.bd_teletalk;

            case "6":
                return R.drawable.bd_bkash;

            case "7":
                return R.drawable.bd_rocket;

            case "8":
                return R.drawable.bd_nagad;

            case "9":
                return R.drawable.bd_ucash;

            case "10":
                return R.drawable.bd_sure_cash;

            case "11":
                return R.drawable.bd_mycash;

            case "12":
                return R.drawable.bd_telecash;

            case "13":
                return R.drawable.bd_mcash;

            case "14":
                return R.drawable.bd_nesco;

            case "15":
                return R.drawable.bd_desco;

            case "16":
                return R.drawable.bd_palli_bidyut;

            case "17":
                return R.drawable.bd_bpdb;

            case "18":
                return R.drawable.bd_dpdc;

            case "19":
                return R.drawable.bd_wasa;

            case "20":
                return R.drawable.my_digi;

            case "21":
                return R.drawable.my_hotlink;

            case "22":
                return R.drawable.my_marchantrade;

            case "23":
                return R.drawable.my_tune_talk;

            case "24":
                return R.drawable.my_umobile;

            case "25":
                return R.drawable.my_xox;

            case "26":
                return R.drawable.my_yes;

            case "27":
                return R.drawable.my_redone;

            case "28":
                return R.drawable.id_xl_axiata;

            case "29":
                return R.drawable.id_hutchison_three;

            case "30":
                return R.drawable.id_telkom_kartu_as;

            case "31":
                return R.drawable.id_indosat_im3;

            case "32":
                return R.drawable.id_telkomsel_simpati;

            case "33":
                return R.drawable.id_axis;

            case "34":
                return R.drawable.id_indosat_mentari;

            case "35":
                return R.drawable.in_tata;

            case "36":
                return R.drawable.in_idea;

            case "37":
                return R.drawable.in_jio;

            case "38":
                return R.drawable.in_vodafone;

            case "39":
                return R.drawable.in_bsnl;

            case "40":
                return R.drawable.in_airtel;

            case "41":
                return R.drawable.mm_mytel;

            case "42":
                return R.drawable.mm_ooredoo;

            case "43":
                return R.drawable.mm_mpt;

            case "44":
                return R.drawable.mm_telenor;

            case "45":
                return R.drawable.np_ncell;

            case "46":
                return R.drawable.np_utl;

            case "47":
                return R.drawable.np_ntc;

            case "48":
                return R.drawable.pk_mobilink;

            case "49":
                return R.drawable.pk_warid;

            case "50":
                return R.drawable.pk_ufone;

            case "51":
                return R.drawable.pk_telenor;

            case "52":
                return R.drawable.pk_zong;

            case "53":
                return R.drawable.ph_sun;

            case "54":
                return R.drawable.ph_globe;

            case "55":
                return R.drawable.ph_smart;

            case "56":
                return R.drawable.ve_beeline;

            case "57":
                return R.drawable.ve_vietaam_mobile;

            case "58":
                return R.drawable.ve_vina_phone;

            case "59":
                return R.drawable.ve_viettel_mobile;

            case "60":
                return R.drawable.ve_mobifone;
            case "61":
                return R.drawable.bd_ab_bank;

            default:
                return R.drawable.internet;
        }
    }

    private Integer get_opt_img(String msg)
    {
        switch (msg)
        {
            case "3":
                return R.drawable.opt_bkash;

            case "4":
                return R.drawable.opt_rocket;

            case "5":
                return R.drawable.opt_nagad;

            case "6":
                return R.drawable.opt_ucash;

            case "7":
                return R.drawable.opt_surecash;

            case "8":
                return R.drawable.opt_mycash;

            case "9":
                return R.drawable.opt_telecash;

            default:
                return R.drawable.opt_mcash;
        }
    }

    private String get_opt_name(String msg)
    {
        switch (msg)
        {
            case "3":
                return "bKash";

            case "4":
                return "Rocket";

            case "5":
                return "Nagad";

            case "6":
                return "U Cash";

            case "7":
                return "Sure Cash";

            case "8":
                return "My Cash";

            case "9":
                return "Tele Cash";

            default:
                return "M Cash";
        }
    }

    /**
     * Linear search for the row that holds a service id; the position equals the loop index, and 0
     * is returned when the id is absent, so callers select the first row rather than fail.
     */
    private int get_service_index(int msg)
    {
        int ret = 0;

        for (int i = 0; i < srv_id.length; i++)
        {
            if (msg == srv_id[i])
            {
                return ret;
            }
            else
            {
                ret++;
            }
        }
        return 0;
    }

    /**
     * Same search over country ids; with ids [8, 2], id 2 gives 1 and id 5 gives 0.
     */
    private int get_country_index(int msg)
    {
        int ret = 0;

        for (int i = 0; i < con_id.length; i++)
        {
            if (msg == con_id[i])
            {
                return ret;
            }
            else
            {
                ret++;
            }
        }
        return 0;
    }

    /**
     * Same search over operator ids, falling back to row 0.
     */
    private int get_operator_index(int msg)
    {
        int ret = 0;

        for (int i = 0; i < opt_id.length; i++)
        {
            if (msg == opt_id[i])
            {
                return ret;
            }
            else
            {
                ret++;
            }
        }
        return 0;
    }

    /**
     * Same search over type ids; for service 4 ids [1, 2], a type id of 3 left from service 1
     * gives row 0.
     */
    private int get_type_index(int msg)
    {
        int ret = 0;

        for (int i = 0; i < type_id.length; i++)
        {
            if (msg == type_id[i])
            {
                return ret;
            }
            else
            {
                ret++;
            }
        }
        return 0;
    }

    // rate_info holds 16 fields per rate; field 14 lists the number prefixes of the operator in field 5
    public int get_opt_id(String msg)
    {
        // Returns field 5 of the first record whose field 14 list holds msg once each entry is
        // trimmed, or 0 when none does. Each step reads fields i to i + 15, so the list length
        // must be a multiple of 16.
        for (int i = 0; i < bundle.getStringArrayList("rate_info").size(); i += 16) {
            String j0 = bundle.getStringArrayList("rate_info").get(i);
            String j1 = bundle.getStringArrayList("rate_info").get(i + 1);
            String j2 = bundle.getStringArrayList("rate_info").get(i + 2);
            String j3 = bundle.getStringArrayList("rate_info").get(i + 3);
            String j4 = bundle.getStringArrayList("rate_info").get(i + 4);
            String j5 = bundle.getStringArrayList("rate_info").get(i + 5);
            String j6 = bundle.getStringArrayList("rate_info").get(i + 6);
            String j7 = bundle.getStringArrayList("rate_info").get(i + 7);
            String j8 = bundle.getStringArrayList("rate_info").get(i + 8);
            String j9 = bundle.getStringArrayList("rate_info").get(i + 9);
            String j10 = bundle.getStringArrayList("rate_info").get(i + 10);
            String j11 = bundle.getStringArrayList("rate_info").get(i + 11);
            String j12 = bundle.getStringArrayList("rate_info").get(i + 12);
            String j13 = bundle.getStringArrayList("rate_info").get(i + 13);
            String j14 = bundle.getStringArrayList("rate_info").get(i + 14);
            String j15 = bundle.getStringArrayList("rate_info").get(i + 15);

            String[] code = j14.split(",");
            for (int j = 0; j < code.length; j++)
                if (msg.equals(code[j].toString().trim())) {
                    return Integer.valueOf(j5);
                }
        }
        return 0;
    }

    /**
     * Scans the 16-field rate records in order for one matching the current service (field 2),
     * provider (3), type (4) and operator (5), and returns a status code. 0 means priced, with
     * cost and req_pin set as fields. 1 means nothing fit or a parse or index error occurred. 2
     * means the record is inactive, 3 that dest has the wrong length, and 4 that the amount is out
     * of range.
     */
    public int check_validation(String dest, int amount)
    {
        try
        {
            int i = 0;
            while (i < bundle.getStringArrayList("rate_info").size())
            {
                String j0 = bundle.getStringArrayList("rate_info").get(i);
                String j1 = bundle.getStringArrayList("rate_info").get(i + 1);
                String j2 = bundle.getStringArrayList("rate_info").get(i + 2);
                String j3 = bundle.getStringArrayList("rate_info").get(i + 3);
                String j4 = bundle.getStringArrayList("rate_info").get(i + 4);
                String j5 = bundle.getStringArrayList("rate_info").get(i + 5);
                String j6 = bundle.getStringArrayList("rate_info").get(i + 6);
                String j7 = bundle.getStringArrayList("rate_info").get(i + 7);
                String j8 = bundle.getStringArrayList("rate_info").get(i + 8);
                String j9 = bundle.getStringArrayList("rate_info").get(i + 9);
                String j10 = bundle.getStringArrayList("rate_info").get(i + 10);
                String j11 = bundle.getStringArrayList("rate_info").get(i + 11);
                String j12 = bundle.getStringArrayList("rate_info").get(i + 12);
                String j13 = bundle.getStringArrayList("rate_info").get(i + 13);
                String j14 = bundle.getStringArrayList("rate_info").get(i + 14);
                String j15 = bundle.getStringArrayList("rate_info").get(i + 15);
                i += 16;

                // A type field of 0 matches any type, and provider 12 ignores the type altogether;
                // the other three ids must agree exactly.
                if (id_srv == Integer.valueOf(j2) && id_pro == Integer.valueOf(j3) && (id_type == Integer.valueOf(j4) || Integer.valueOf(j4) == 0 || id_pro == 12) && id_opt == Integer.valueOf(j5))
                {
                    // Field 1 acts as a status: any value other than 0 ends the scan with 2.
                    if (Integer.valueOf(j1) != 0)
                    {
                        return 2;
                    }

                    // Length bounds are inclusive: with field 11 at 10 and field 12 at 11, numbers
                    // of 10 or 11 characters pass.
                    if (Integer.valueOf(j11) > dest.length() || Integer.valueOf(j12) < dest.length())
                    {
                        return 3;
                    }

                    // Amount bounds in fields 9 and 10 are inclusive too. An out-of-range amount
                    // ends with 4 only for percentage records; for fixed-value records the scan
                    // moves on to later matching records, ending with 1 if none fits.
                    if (Double.valueOf(j9) <= amount && Double.valueOf(j10) >= amount)
                    {
                        double charge;
                        double discount;

                        // j15 == "1": j7 and j8 are percentages of the amount, else fixed values
                        if (j15.equals("1"))
                        {
                            // Percentage example: amount 200 with field 7 = 2 and field 8 = 1
                            // gives discount 4 and charge 2, so cost becomes 198.
                            discount = Double.valueOf(j7) != 0 ? amount * Double.valueOf(j7) / 100 : 0;
                            charge = Double.valueOf(j8) != 0 ? amount * Double.valueOf(j8) / 100 : 0;
                        }
                        else
                        {
                            // Fixed example: amount 200 with field 7 = 5 and field 8 = 10 gives
                            // cost 200 + 10 - 5 = 205.
                            discount = Double.valueOf(j7);
                            charge = Double.valueOf(j8);
                        }

                        // cost and req_pin are fields rather than return values; submit reads both
                        // right after a 0 result.
                        cost = amount + charge - discount;
                        // Field 13 is forwarded to the confirmation screen under the key req_pin.
                        req_pin = Integer.valueOf(j13);
                        return 0;
                    }
                    else if (j15.equals("1"))
                    {
                        return 4;
                    }
                }
            }
        }
        catch (Exception ignored) { }
        // Reached when no record produced a result, or after any parse or index error was caught
        // above.
        return 1;
    }


    /**
     * The up arrow opens BaseActivity on tab 0 with the same bundle and finishes this screen, so
     * it is not left on the back stack.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent i = new Intent(Recharge.this, BaseActivity.class);
                bundle.putInt("tab_id", 0);
                i.putExtras(bundle);
                startActivity(i);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Fills the fixed month names and year strings shown by the bill month spinners; onCreate
     * calls it before those spinners get their adapters.
     */
    public void init_data()
    {
        m_name = new String[12];
        y_name = new String[4];

        m_name[0] = "January";
        m_name[1] = "February";
        m_name[2] = "March";
        m_name[3] = "April";
        m_name[4] = "May";
        m_name[5] = "June";
        m_name[6] = "July";
        m_name[7] = "August";
        m_name[8] = "September";
        m_name[9] = "October";
        m_name[10] = "November";
        m_name[11] = "December";
        y_name[0] = "2023";
        y_name[1] = "2022";
        y_name[2] = "2021";
        y_name[3] = "2020";

    }

    /**
     * Country spinner adapter whose row text and image come from con_name and con_img at the same
     * position, not from the array given to the constructor, so both must be the same list. Each
     * call inflates a new R.layout.custom row without reusing convertView, and the closed spinner
     * and the drop-down share this view.
     */
    public class MyAdapterCon extends ArrayAdapter
    {
        public MyAdapterCon(Context context,
                            int resource, String datas[])
        {
            super(context, resource, datas);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.custom, parent, false);
            TextView tvLanguage = row.findViewById(R.id.tvLanguage);
            tvLanguage.setText(con_name[position]);
            tvLanguage.setTextSize(20);
            tvLanguage.setTextColor(Color.rgb(75, 180, 225));

            ImageView imgLanguage = row.findViewById(R.id.imgLanguage);
            imgLanguage.setImageResource(con_img[position]);

            return row;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            return getCustomView(position, convertView, parent);
        }
    }

    /**
     * Service spinner adapter built like the country one, reading srv_name and srv_img, so those
     * arrays must keep the length of the list the adapter was given.
     */
    public class MyAdapterServ extends ArrayAdapter
    {
        public MyAdapterServ(Context context,
                             int resource, String datas[])
        {
            super(context, resource, datas);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.custom, parent, false);
            TextView tvLanguage = row.findViewById(R.id.tvLanguage);
            tvLanguage.setText(srv_name[position]);
            tvLanguage.setTextSize(20);
            tvLanguage.setTextColor(Color.rgb(75, 180, 225));

            ImageView imgLanguage = row.findViewById(R.id.imgLanguage);
            imgLanguage.setImageResource(srv_img[position]);

            return row;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            return getCustomView(position, convertView, parent);
        }
    }

    /**
     * Operator spinner adapter built like the country one, reading opt_name and opt_img;
     * init_operator replaces these arrays, so a new adapter is set right after each rebuild.
     */
    public class MyAdapterOpt extends ArrayAdapter
    {
        public MyAdapterOpt(Context context,
                            int resource, String datas[])
        {
            super(context, resource, datas);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.custom, parent, false);
            TextView tvLanguage = row.findViewById(R.id.tvLanguage);
            tvLanguage.setText(opt_name[position]);
            tvLanguage.setTextSize(20);
            tvLanguage.setTextColor(Color.rgb(75, 180, 225));

            ImageView imgLanguage = row.findViewById(R.id.imgLanguage);
            imgLanguage.setImageResource(opt_img[position]);

            return row;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            return getCustomView(position, convertView, parent);
        }
    }

    /**
     * Type spinner adapter built like the country one, reading type_name and type_img, which
     * init_type replaces whenever the operator changes.
     */
    public class MyAdapterType extends ArrayAdapter
    {
        public MyAdapterType(Context context,
                             int resource, String datas[])
        {
            super(context, resource, datas);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.custom, parent, false);
            TextView tvLanguage = row.findViewById(R.id.tvLanguage);
            tvLanguage.setText(type_name[position]);
            tvLanguage.setTextSize(20);
            tvLanguage.setTextColor(Color.rgb(75, 180, 225));

            ImageView imgLanguage = row.findViewById(R.id.imgLanguage);
            imgLanguage.setImageResource(type_img[position]);

            return row;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            return getCustomView(position, convertView, parent);
        }
    }
}

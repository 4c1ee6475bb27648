/*
 * Lists the resellers of one level for the signed-in account and sends a tapped row to the screen
 * for the chosen action. onCreate reads the launching Intent's extras into bundle, builds the
 * level spinner through initResellerLevel, and calls init_data. init_data sends a Base64-encoded
 * stored-procedure call through MyAsyncTaskUrl, and its callback parses the XML reply into a flat
 * list that showTableLayout turns into table rows. tag_id and resl_lvl are shared state: the
 * action buttons and the spinner set them, and the query, the row icons and the row click handler
 * all read them. The same bundle is extended and forwarded to every screen this activity opens.
 */
package com.dravenix.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.StringReader;
import java.util.ArrayList;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EditReseller extends AppCompatActivity {
    /**
     * Used here only to build the base request URL in init_data.
     */
    BCL bcl=new BCL();
    TextView lblTitel;
    Spinner spinLvl;
    TableLayout table;
    Button btnSearch;
    TextView txtResl;
    Bundle bundle;
    LinearLayout llAddBal,llDvsAllow,llRateResl,llAddResl,llEditResl;
    Button btnAddBal,btnDvsAllow,btnRateResl,btnAddResl,btnEditResl;
    TextView lblAddBal,lblDvsAllow,lblRateResl,lblAddResl,lblEditResl;
    /**
     * Level names split on '-' from usr_info entry 34. initResellerLevel and intitTitel read index
     * 0 as the name of level 4, down to index 3 for level 1, so that entry must hold at least four
     * parts.
     */
    String[] arrLvl;
    /**
     * Level numbers that run parallel to lvl_name and lvl_img, highest first, so spinner position
     * i stands for level lvl_id[i].
     */
    Integer[] lvl_id;
    /**
     * Starts empty so the spinner adapter still gets an array, with no items, when
     * initResellerLevel matches none of its branches.
     */
    String[] lvl_name = new String[0];
    Integer[] lvl_img;
    String id="0";
    String name="";
    /**
     * Per-row lookup tables indexed by the row position that perform_operation stores as the
     * icon's view id. showTableLayout replaces all three with arrays sized to the number of
     * records received.
     */
    int[] resl_id=new int[26];
    String[] resl_name=new String[26];
    String[] resl_bal=new String[26];
    /**
     * The six column tags sent with the request and used again to pull values from each info
     * element, in this order. showTableLayout depends on this order when it reads six values per
     * record.
     */
    String header="id user_name logins_last amount rsl_balance status";
    /**
     * Level currently listed. It is overwritten from the extras in onCreate and then by the
     * spinner and the action buttons. It is also passed into the query and forwarded to the next
     * screen.
     */
    int resl_lvl=4;
    /**
     * Selects the row action: 1 opens AddBalance, 2 DeviceAllow, 3 MyRate and 4 AddResseler, as
     * the switch in perform_operation shows. It also picks the row icons.
     */
    int tag_id=4;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_reseller);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lblTitel=(TextView)findViewById(R.id.lblTitel);
        spinLvl=(Spinner)findViewById(R.id.spinLvl);
        table=(TableLayout)findViewById(R.id.myTable);
        btnSearch=(Button)findViewById(R.id.btnSearch);
        txtResl=(TextView)findViewById(R.id.txtResl);
        llAddBal=(LinearLayout)findViewById(R.id.llAddBal);
        llDvsAllow=(LinearLayout)findViewById(R.id.llDvsAllow);
        llRateResl=(LinearLayout)findViewById(R.id.llRateResl);
        llAddResl=(LinearLayout)findViewById(R.id.llAddResl);
        llEditResl=(LinearLayout)findViewById(R.id.llEditResl);
        btnAddBal=(Button)findViewById(R.id.btnAddBal);
        btnDvsAllow=(Button)findViewById(R.id.btnDvsAllow);
        btnRateResl=(Button)findViewById(R.id.btnRateResl);
        btnAddResl=(Button)findViewById(R.id.btnAddResl);
        btnEditResl=(Button)findViewById(R.id.btnEditResl);
        lblAddBal=(TextView)findViewById(R.id.lblAddBal);
        lblDvsAllow=(TextView)findViewById(R.id.lblDvsAllow);
        lblRateResl=(TextView)findViewById(R.id.lblRateResl);
        lblAddResl=(TextView)findViewById(R.id.lblAddResl);
        lblEditResl=(TextView)findViewById(R.id.lblEditResl);

        // The extras Bundle is kept and reused. Later navigation writes extra keys into this same
        // object before forwarding it, so every key it came with travels on as well.
        bundle =getIntent().getExtras();
        resl_lvl =bundle.getInt("resl_lvl");
        tag_id=bundle.getInt("tag_id");
        setTitle(bundle.getStringArrayList("usr_info").get(19));
        // initResellerLevel must run before the adapter is built and before intitTitel, because
        // both read the arrays it fills.
        initResellerLevel();
        intitTitel();
        spinLvl.setAdapter(new MyAdapterLvl(this, R.layout.custom, lvl_name));


        // A spinner selection changes only the title and resl_lvl. It does not reload the table;
        // the list refreshes when the search button or an action button calls init_data.
        spinLvl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                lblTitel.setText("Create A New ".concat(lvl_name[i].toString()));
                resl_lvl =lvl_id[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Maps the incoming level to a spinner position, because lvl_id runs downward from a start
        // that depends on usr_info entry 10. With "5", lvl_id is {4,3,2,1}, so resl_lvl 4 gives
        // 4-4=0 and resl_lvl 1 gives 3. With "3", lvl_id is {2,1}, so resl_lvl 1 gives 2-1=1.
        if(bundle.getStringArrayList("usr_info").get(10).equals("5")){
            spinLvl.setSelection(4- resl_lvl);
        }
        else if(bundle.getStringArrayList("usr_info").get(10).equals("4")){
            spinLvl.setSelection(3- resl_lvl);
        }
        else if(bundle.getStringArrayList("usr_info").get(10).equals("3")){
            spinLvl.setSelection(2- resl_lvl);
        }
        else if(bundle.getStringArrayList("usr_info").get(10).equals("2")){
            spinLvl.setSelection(1- resl_lvl);
        }
        // All five action panels are hidden when usr_info entry 25 is "0" or entry 10 is "1". Only
        // the list and search remain visible.
        if(bundle.getStringArrayList("usr_info").get(25).equals("0") || bundle.getStringArrayList("usr_info").get(10).equals("1")){
            llAddBal.setVisibility(View.GONE);
            llDvsAllow.setVisibility(View.GONE);
            llRateResl.setVisibility(View.GONE);
            llAddResl.setVisibility(View.GONE);
            llEditResl.setVisibility(View.GONE);
        }
        // Each of the four action buttons follows the same sequence: set tag_id, return the
        // spinner to its first level, clear the search text, set resl_lvl and reload.
        btnAddBal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tag_id=1;
                spinLvl.setSelection(0);
                txtResl.setText("");
                // resl_lvl is set directly instead of being left to the spinner listener.
                // init_data runs on the next line and must already query the first level.
                resl_lvl =lvl_id[0];
                init_data();

            }
        });
        btnDvsAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tag_id=2;
                spinLvl.setSelection(0);
                txtResl.setText("");
                resl_lvl =lvl_id[0];
                init_data();

            }
        });
        btnRateResl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tag_id=3;
                spinLvl.setSelection(0);
                txtResl.setText("");
                resl_lvl =lvl_id[0];
                init_data();

            }
        });
        btnEditResl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tag_id=4;
                spinLvl.setSelection(0);
                txtResl.setText("");
                resl_lvl =lvl_id[0];
                init_data();

            }
        });
        // Opens AddResseler in create mode: res_id 0 and an empty res_name, at the highest level
        // this account offers. Unlike a row tap, this activity is not finished.
        btnAddResl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in=new Intent(EditReseller.this,AddResseler.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putInt("res_id",0);
                bundle.putString("res_name","");
                bundle.putInt("resl_lvl",lvl_id[0]);

                in.putExtras(bundle);
                startActivity(in);
            }
        });
        // Initial load using the tag_id and resl_lvl taken from the extras.
        init_data();
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                init_data();
            }


        });

    }

    /**
     * Builds the request URL from the current level and search text, then hands it to
     * MyAsyncTaskUrl with a callback. The table is cleared first, so a reply of "0" or one that
     * fails to parse leaves it empty.
     */
    private void init_data() {
        table.removeAllViews();



        // The base URL comes from bcl using usr_info entry 2. The query, index and header
        // parameters are appended to it below.
        String url=bcl.getUrl(bundle.getStringArrayList("usr_info").get(2));
        // escape the search text so it stays inside the SQL string literal
        String search=txtResl.getText().toString().trim().replace("\\","\\\\").replace("'","''");
        // The stored procedure takes six arguments in this order: 0, usr_info entry 1, the
        // selected level, the quoted search text, 0 and usr_info entry 55. For example, a search
        // of O'Neil is sent as 'O''Neil'.
        String query= "Call sp_select_reseller(0, " +bundle.getStringArrayList("usr_info").get(1)+"," + resl_lvl +",'"+
                search+"'" +","+"0"+","+bundle.getStringArrayList("usr_info").get(55)+");";
        // The SQL text and the header are Base64 encoded so they can be appended as query-string
        // values without further escaping.
        url=url.concat("&query=")
                .concat(Base64.encodeToString(query.getBytes(),Base64.DEFAULT));
        url=url.concat("&index=-1")
                .concat("&header=")
                .concat(Base64.encodeToString(header.getBytes(),Base64.DEFAULT));

        // Runs with the response text. It collects six values per info element, in header order,
        // into arrInfo and then draws the table.
        AsyncResponseUrl asyncResponseUrl=new AsyncResponseUrl() {
            @Override
            public void processFinish(String output) {


                // A reply of exactly "0", after trimming, is treated as no data, and nothing is
                // drawn.
                if(!output.trim().equals("0")){
                    ArrayList arrInfo=new ArrayList();
                    try {
                        // Ampersands are removed because a bare '&' makes the XML parser reject
                        // the whole reply.
                        output=output.replaceAll("&","");
                        javax.xml.parsers.DocumentBuilderFactory factory=javax.xml.parsers.DocumentBuilderFactory.newInstance();
                        javax.xml.parsers.DocumentBuilder builder=factory.newDocumentBuilder();
                        InputSource inputSource=new InputSource();
                        inputSource.setCharacterStream(new StringReader(output));
                        Document doc=builder.parse(inputSource);
                        // Splitting on whitespace turns the header into its six tag names. arrInfo
                        // gains exactly one entry per tag for each info element.
                        String[] strArr=header.split("\\s");

                        NodeList list=doc.getElementsByTagName("all_info");
                        for (int j = 0; j < list.getLength(); j++) {
                            NodeList nd=doc.getElementsByTagName("info");
                            for (int i = 0; i < nd.getLength(); i++) {
                                Element elm = (Element) nd.item(i);
                                for (int k = 0; k < strArr.length; k++) {
                                    // If an info element lacks one of the tags, item(0) is null.
                                    // getCharacterDataFromElement then throws, the catch below
                                    // handles it, and the table stays cleared.
                                    arrInfo.add(getCharacterDataFromElement((Element)elm.getElementsByTagName(strArr[k].trim()).item(0)));
                                }

                            }}

                        // arrInfo is flat. For two resellers it holds 12 strings, and
                        // showTableLayout splits them back into records six at a time.
                        showTableLayout(arrInfo);
                    }
                    catch (Exception ex){
                        ex.printStackTrace();

                    }
                }
            }
        };

        MyAsyncTaskUrl myAsyncTaskUrl=new MyAsyncTaskUrl(asyncResponseUrl,this,url,header,1);
        myAsyncTaskUrl.execute();


    }
    /**
     * Redraws the table from scratch. Each record becomes a row with three cells, an action icon,
     * a text block and a picture, followed by a blank spacer row. The record's id, name and
     * balance are also stored in the lookup arrays used by row clicks.
     */
    public void showTableLayout(ArrayList arrInfo){
        table.removeAllViews();
        table.setStretchAllColumns(true);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int wdt = displayMetrics.widthPixels;

        // The table is given 94% of the screen width. On a 1080-pixel screen this is 1080 - 64 =
        // 1016.
        int wdt_p=wdt- ((wdt*6)/100);

        TableLayout.LayoutParams params=new TableLayout.LayoutParams(wdt_p, LinearLayout.LayoutParams.MATCH_PARENT);
        table.setLayoutParams(params);
        try {
            int count=-1;
            // Integer division sizes the arrays by record count, so 12 values give 2 records. The
            // loop below writes one slot per record.
            resl_id=new int[arrInfo.size()/6];resl_name=new String[arrInfo.size()/6];resl_bal=new String[arrInfo.size()/6];
            // each record spans the six header columns
            for (int i = 0; i < arrInfo.size(); i = i + 6) {

                // count is the zero-based record index. It is used for the array slots, the row
                // striping and the icon's view id.
                count++;
                String id=arrInfo.get(i).toString().trim();
                String name=arrInfo.get(i + 1).toString().trim();
                String lastLogin=arrInfo.get(i + 2).toString().trim();
                String amount=arrInfo.get(i + 3).toString().trim();
                String balance=arrInfo.get(i + 4).toString().trim();
                String state=arrInfo.get(i + 5).toString().trim();
                // An id that is not a number throws here. The outer catch keeps the rows already
                // added and stops drawing further ones.
                resl_id[count]=Integer.valueOf(id);
                resl_name[count]=name;
                // When usr_info entry 1 is "1", the amount column is used as the balance.
                // Otherwise rsl_balance is used. The same choice appears again for the displayed
                // text.
                if(bundle.getStringArrayList("usr_info").get(1).equals("1")) {
                    resl_bal[count] = amount;
                }
                else{
                    resl_bal[count] = balance;
                }
                TableRow rw_btn=new TableRow(this);
                GradientDrawable gd_btn=new GradientDrawable();
                TableRow.LayoutParams params_rw=new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                rw_btn.setLayoutParams(params_rw);
                // Rows alternate colours. Records 0, 2, … use col_even and records 1, 3, … use
                // back_white.
                if(count % 2 ==1){
                    rw_btn.setBackgroundColor(ContextCompat.getColor(this, R.color.back_white));

                }
                else{
                    rw_btn.setBackgroundColor(ContextCompat.getColor(this, R.color.col_even));

                }

                // The left and right cells each take 15% of the table width and the middle takes
                // 70%. With 1016 pixels this gives 152, 711 and 152.
                int p=(wdt_p*15)/100;
                int row_W=p;

                LinearLayout llLeft=new LinearLayout(this);
                llLeft.setGravity(Gravity.CENTER_VERTICAL);
                llLeft.setOrientation(LinearLayout.VERTICAL);
                TableRow.LayoutParams ll_para=new TableRow.LayoutParams(row_W, TableRow.LayoutParams.MATCH_PARENT);
                llLeft.setBackgroundResource(R.drawable.row_border);
                llLeft.setLayoutParams(ll_para);
                int r_w=p;

                LinearLayout l3=new LinearLayout(this);
                l3.setBackgroundColor(Color.rgb(102, 0, 102));
                l3.setGravity(Gravity.CENTER_VERTICAL);
                l3.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams para=new LinearLayout.LayoutParams(r_w, TableRow.LayoutParams.MATCH_PARENT);
                para.setMargins(10,10,10,10);
                l3.setLayoutParams(para);
                TextView t1=new TextView(this);
                t1.setTextSize(20);
                t1.setTextColor(Color.WHITE);

                // The icon shows which action a tap will perform, following the tag_id values used
                // in perform_operation.
                if(tag_id==1){
                    t1.setBackgroundResource(R.drawable.ic_baseline_account_balance_24);
                }
                else if(tag_id==2){
                    t1.setBackgroundResource(R.drawable.ic_baseline_device_unknown_24);
                }
                else if(tag_id==3){
                    t1.setBackgroundResource(R.drawable.ic_baseline_rate_review_24);
                }
                else{
                    t1.setBackgroundResource(R.drawable.ic_baseline_edit_24);
                }
                // Binds this icon to record count, so a tap opens the action screen for that
                // reseller.
                perform_operation(t1, count);
                LinearLayout.LayoutParams para1=new LinearLayout.LayoutParams(r_w, LinearLayout.LayoutParams.MATCH_PARENT);
                t1.setLayoutParams(para1);
                l3.addView(t1);
                llLeft.addView(l3);
                rw_btn.addView(llLeft);

                // The middle cell stacks three lines: the username, the status with the balance
                // beside it, and the last login.
                int c_w=(wdt_p*70)/100;
                LinearLayout l5=new LinearLayout(this);
                l5.setBackgroundColor(Color.WHITE);
                l5.setGravity(Gravity.CENTER_VERTICAL);
                l5.setOrientation(LinearLayout.VERTICAL);
                TableRow.LayoutParams para5=new TableRow.LayoutParams(c_w, TableRow.LayoutParams.MATCH_PARENT);
                l5.setBackgroundResource(R.drawable.row_border);
                l5.setLayoutParams(para5);
                LinearLayout l2=new LinearLayout(this);
                l2.setOrientation(LinearLayout.HORIZONTAL);
                TextView t2=new TextView(this);
                t2.setPadding(20,0,0,0);
                t2.setTextColor(ContextCompat.getColor(this, R.color.col_two));
                t2.setTextSize(16);

                t2.setTypeface(Typeface.create("ans-serif-light", Typeface.BOLD));
                t2.setText("Username : ".concat(name));
                l2.addView(t2);
                l5.addView(l2);

                LinearLayout l4=new LinearLayout(this);
                l4.setOrientation(LinearLayout.HORIZONTAL);
                TextView t4=new TextView(this);
                t4.setPadding(20,0,0,0);
                t4.setTextColor(ContextCompat.getColor(this, R.color.col_one));
                t4.setTextSize(13);

                t4.setTypeface(Typeface.create("ans-serif-light", Typeface.BOLD));
                t4.setText("Status : "+state);
                l4.addView(t4);
                TextView t5=new TextView(this);
                t5.setPadding(20,0,0,0);
                t5.setTextColor(ContextCompat.getColor(this, R.color.col_six));

                t5.setTypeface(null, Typeface.BOLD);
                t5.setTextSize(15);
                if(bundle.getStringArrayList("usr_info").get(1).equals("1")) {
                    t5.setText("Balance : " + amount);
                }
                else{
                    t5.setText("Balance : " + balance);
                }
                l4.addView(t5);
                l5.addView(l4);

                LinearLayout l6=new LinearLayout(this);
                l6.setOrientation(LinearLayout.HORIZONTAL);
                TextView t6=new TextView(this);
                t6.setPadding(20,0,0,0);
                t6.setTextColor(ContextCompat.getColor(this, R.color.col_three));
                t6.setTextSize(16);

                t6.setTypeface(Typeface.create("ans-serif-light", Typeface.NORMAL));
                t6.setText("Last Login :"+lastLogin);
                l6.addView(t6);
                l5.addView(l6);
                rw_btn.addView(l5);

                // The right cell shows a 150x150 picture chosen by get_resel_img. It depends only
                // on tag_id and resl_lvl, so every row shows the same picture.
                int img_w=p;
                LinearLayout l_lf=new LinearLayout(this);
                l_lf.setBackgroundColor(Color.rgb(255, 255, 255));
                l_lf.setGravity(Gravity.CENTER_VERTICAL);
                l_lf.setOrientation(LinearLayout.VERTICAL);
                TableRow.LayoutParams ll_paras=new TableRow.LayoutParams(img_w, TableRow.LayoutParams.MATCH_PARENT);
                ll_paras.gravity = Gravity.CENTER;
                l_lf.setBackgroundResource(R.drawable.row_border);
                l_lf.setLayoutParams(ll_paras);

                LinearLayout l_lf3=new LinearLayout(this);
                l_lf3.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams paras=new LinearLayout.LayoutParams(img_w, LinearLayout.LayoutParams.MATCH_PARENT);
                paras.gravity = Gravity.CENTER;
                l_lf3.setLayoutParams(paras);
                Space space = new Space(this);

                space.setMinimumHeight(10);
                l_lf3.addView(space);
                ImageView img1=new ImageView(this);
                LinearLayout.LayoutParams para_lf1=new LinearLayout.LayoutParams(150,150);
                para_lf1.gravity = Gravity.CENTER;
                img1.setLayoutParams(para_lf1);
                img1.setImageResource(get_resel_img());
                l_lf3.addView(img1);
                l_lf.addView(l_lf3);
                rw_btn.addView(l_lf);


                table.addView(rw_btn);
                // The empty row with a 15-pixel-high Space separates consecutive records.
                TableRow rw_btn1=new TableRow(this);
                TableRow.LayoutParams params_rw1=new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
                rw_btn1.setLayoutParams(params_rw1);
                Space space1 = new Space(this);
                space1.setMinimumHeight(15);

                rw_btn1.addView(space1);
                table.addView(rw_btn1);


            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }
    /**
     * Stores the record index in the view's id. The click handler reads the id back to find that
     * record in resl_id, resl_name and resl_bal, so these arrays must not change between drawing
     * and tapping.
     */
    public void perform_operation( TextView img, int i){
        img.setId(i);
        img.setClickable(true);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The index comes from the clicked view rather than from the loop variable.
                    // This way each listener reaches its own record.
                    int resl_ID = resl_id[((TextView) view).getId()];
                    String resl_Name = resl_name[((TextView) view).getId()];
                    String resl_Bal = resl_bal[((TextView) view).getId()];
                    Intent in;
                    // tag_id picks the target screen. Only the rate screen gets rate_tag, and only
                    // the edit screen gets res_id and res_name. Any value outside 1 to 4 falls
                    // back to AddBalance.
                    switch (tag_id){
                        case 1:
                            in=new Intent(EditReseller.this,AddBalance.class);
                            break;
                        case 2:
                            in=new Intent(EditReseller.this,DeviceAllow.class);
                            break;
                        case 3:
                            in=new Intent(EditReseller.this,MyRate.class);
                            bundle.putInt("rate_tag",1);
                            break;
                        case 4:
                            in=new Intent(EditReseller.this,AddResseler.class);
                            bundle.putInt("res_id", resl_ID);
                            bundle.putString("res_name", resl_Name);
                            break;
                        default:
                            in=new Intent(EditReseller.this,AddBalance.class);
                            break;
                    }


                    // These five keys are written for every target, so the next screen can find
                    // the reseller, its balance and the current action and level.
                    bundle.putInt("resl_id", resl_ID);
                    bundle.putString("resl_name", resl_Name);
                    bundle.putString("balance", resl_Bal);
                    bundle.putInt("tag_id", tag_id);
                    bundle.putInt("resl_lvl", resl_lvl);


                    in.putExtras(bundle);
                    startActivity(in);
                    // This activity is finished after opening the action screen. Returning later
                    // depends on the next screen starting it again with these extras.
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
    /**
     * Fills lvl_id, lvl_name and lvl_img according to usr_info entry 10. "5" offers levels 4 down
     * to 1, "4" offers 3 to 1, "3" offers 2 and 1, and "2" offers level 1 only. Names are taken
     * from the matching tail of arrLvl, so level n always uses arrLvl[4-n]. Any other value leaves
     * the arrays as they were.
     */
    private void initResellerLevel(){
        arrLvl=bundle.getStringArrayList("usr_info").get(34).split("-");
        if(bundle.getStringArrayList("usr_info").get(10).equals("5")){
            lvl_id=new Integer[4];
            lvl_name=new String[4];
            lvl_img=new Integer[4];
            lvl_id[0]=4;
            lvl_id[1]=3;
            lvl_id[2]=2;
            lvl_id[3]=1;
            lvl_name[0]=arrLvl[0];
            lvl_name[1]=arrLvl[1];
            lvl_name[2]=arrLvl[2];
            lvl_name[3]=arrLvl[3];
            lvl_img[0]=R.drawable.reseller4_sm;
            lvl_img[1]=R.drawable.reseller3_sm;
            lvl_img[2]=R.drawable.reseller2_sm;
            lvl_img[3]=R.drawable.reseller1_sm;
        }
        else if(bundle.getStringArrayList("usr_info").get(10).equals("4")){
            lvl_id=new Integer[3];
            lvl_name=new String[3];
            lvl_img=new Integer[3];
            lvl_id[0]=3;
            lvl_id[1]=2;
            lvl_id[2]=1;

            lvl_name[0]=arrLvl[1];
            lvl_name[1]=arrLvl[2];
            lvl_name[2]=arrLvl[3];
            lvl_img[0]=R.drawable.reseller3_sm;
            lvl_img[1]=R.drawable.reseller2_sm;
            lvl_img[2]=R.drawable.reseller1_sm;
        }
        else if(bundle.getStringArrayList("usr_info").get(10).equals("3")){
            lvl_id=new Integer[2];
            lvl_name=new String[2];
            lvl_img=new Integer[2];
            lvl_id[0]=2;
            lvl_id[1]=1;

            lvl_name[0]=arrLvl[2];
            lvl_name[1]=arrLvl[3];
            lvl_img[0]=R.drawable.reseller2_sm;
            lvl_img[1]=R.drawable.reseller1_sm;
        }
        else if(bundle.getStringArrayList("usr_info").get(10).equals("2")){
            lvl_id=new Integer[1];
            lvl_name=new String[1];
            lvl_img=new Integer[1];
            lvl_id[0]=1;

            lvl_name[0]=arrLvl[3];
            lvl_img[0]=R.drawable.reseller1_sm;
        }
    }

    /**
     * Draws each spinner item from the outer lvl_name and lvl_img arrays by position rather than
     * from the array passed to super. Both must therefore have at least as many entries as the
     * adapter.
     */
    public class MyAdapterLvl extends ArrayAdapter {
        public MyAdapterLvl(Context context, int resource, String[] lan_name_Array){
            super(context, resource, lan_name_Array);

        }
        /**
         * A new row is inflated on every call and resultview is not reused. Each row pairs the
         * level name with its image.
         */
        public View getCustomView(int position, View resultview, ViewGroup parent){

            LayoutInflater inflt=EditReseller.this.getLayoutInflater();
            View row=inflt.inflate(R.layout.custom,parent,false);
            TextView tv=(TextView)row.findViewById(R.id.tvLanguage);
            tv.setText(lvl_name[position]);
            tv.setTextSize(20);
            tv.setTextColor(Color.rgb(75,180,225));
            ImageView image=(ImageView)row.findViewById(R.id.imgLanguage);
            image.setImageResource(lvl_img[position]);


            return row;
        }


        /**
         * The drop-down items and the closed spinner both go through getCustomView, so they look
         * the same.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return getCustomView(position, convertView, parent);
        }
    }
    /**
     * Writes the title for the starting level, naming the level from arrLvl[4-resl_lvl], so level
     * 4 uses arrLvl[0]. Any other level leaves the title unchanged. Once the spinner listener
     * runs, it replaces this text.
     */
    public void intitTitel(){
        switch (resl_lvl) {
            case 4:
                lblTitel.setText("Show last active 25 ".concat(arrLvl[0]).concat(" list"));
                break;
            case 3:
                lblTitel.setText("Show last active 50 ".concat(arrLvl[1]).concat(" list"));
                break;
            case 2:
                lblTitel.setText("Show last active 75 ".concat(arrLvl[2]).concat(" list"));
                break;
            case 1:
                lblTitel.setText("Show last active 10 ".concat(arrLvl[3]).concat(" list"));
                break;
        }
    }
    /**
     * The home arrow opens BaseActivity with tab_id 1 added to the shared bundle, then finishes
     * this activity. Other items go to the default handling.
     */
    @Override

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                Intent in=new Intent(EditReseller.this,BaseActivity.class);
                bundle.putInt("tab_id",1);
                in.putExtras(bundle);
                startActivity(in);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Returns the text of the element's first child when that child is character data, for example
     * text or CDATA. It returns an empty string for an empty element or one whose first child is
     * another element. A null element throws.
     */
    public static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }
    /**
     * tag_id values 1 to 3 each have a fixed action picture. For 4, the picture matches the
     * current level from 1 to 4. Any other combination returns 0.
     */
    private int get_resel_img(){
        int img=0;
        switch (tag_id){
            case 1:
                img=R.drawable.add_balance_sm;
                break;
            case 2:
                img=R.drawable.deveice_allow_sm;
                break;
            case 3:
                img=R.drawable.reseller_rate_sm;
                break;
            case 4:
                switch (resl_lvl){
                    case 1:
                        img=R.drawable.reseller1_sm;
                        break;
                    case 2:
                        img=R.drawable.reseller2_sm;
                        break;
                    case 3:
                        img=R.drawable.reseller3_sm;
                        break;
                    case 4:
                        img=R.drawable.reseller4_sm;
                        break;

                }
                break;
        }
        return img;
    }
}

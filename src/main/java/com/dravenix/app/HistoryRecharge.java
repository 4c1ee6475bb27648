/*
 * Shows a reseller's payment history as styled table rows, filtered by a date range and a payment
 * type. On creation it reads the caller's usr_info list and date extras, builds the type spinner,
 * and fetches data once; the Go button fetches again with the current filters. init_data encodes a
 * stored-procedure call and the header into the request URL and hands it to MyAsyncTaskUrl. Its
 * callback parses the XML reply into a flat list that showTableLayout draws. The two date fields
 * share one picker dialog, and dtp_tag decides which field it fills.
 */
package com.dravenix.app;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class HistoryRecharge extends AppCompatActivity {


    /**
     * Builds the base request URL from one usr_info value; init_data appends the query, index and
     * header parameters to it.
     */
    BCL urlBuilder =new BCL();
    TableLayout table;
    EditText dtpFrom,dtpTo ;
    Spinner spinType ;
    Button btnGo;
    TextView lblTitel;

    /**
     * Spinner-selected type id sent in the query; the default "-1" matches the first entry of both
     * lists init_type can build, so the first fetch uses that entry even before the user touches
     * the spinner.
     */
    String id_type = "-1";
    /**
     * Parallel arrays filled by init_type: type_id[i] is the value sent for the label type_name[i]
     * shown at spinner position i.
     */
    String[] type_id;
    String[] type_name;

    /**
     * Space-separated XML tag names, sent Base64-encoded to the server and split again to read
     * each info element; its six words set the stride of six that showTableLayout relies on.
     */
    String header = "reseller last_balance Amount Type Date remarks";


    private Calendar calendar;
    private int year, month, day;
    /**
     * false routes the next picked date to dtpFrom, true to dtpTo; set just before the shared
     * dialog opens.
     */
    boolean dtp_tag = false;
    Bundle bundle ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_recharge);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Today's date seeds the DatePickerDialog built in onCreateDialog.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // The extras must carry usr_info, or the get calls here and in init_data and init_type
        // fail; index 19 is used as the title.
        bundle = getIntent().getExtras( );
        ArrayList usr_info = bundle.getStringArrayList("usr_info");
        setTitle((String) usr_info.get(19));
        // Must run before the adapter below is built, since the adapter reads type_name.
        init_type();


        table = (TableLayout) findViewById(R.id.myTable);
        dtpFrom = (EditText) findViewById(R.id.dtpFrom);
        dtpTo = (EditText) findViewById(R.id.dtpTo);
        spinType = (Spinner)findViewById(R.id.spinType);
        btnGo = (Button)findViewById(R.id.btnGo);

        // Starting range comes from the caller's dt_from and dt_to extras.
        dtpFrom.setText(bundle.getString("dt_from"));
        dtpTo.setText(bundle.getString("dt_to"));

        spinType.setSelected(true);
        try {

            // If type_name were still null the adapter constructor would throw, and the catch
            // leaves the spinner empty.
            ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, type_name);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinType.setAdapter(adapter);

            spinType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()     {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // Positions map one to one onto type_id, so the selected label's id is what
                    // the next init_data sends.
                    id_type = type_id[position];
                }
                @Override
                public void onNothingSelected(AdapterView<?> arg0)
                {}});

        }catch (Exception e){  e.printStackTrace();   }

        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                init_data();
            }
        });
        // Any failure in the first fetch is swallowed, so the activity still opens with an empty
        // table.
        try {
            init_data();
        }catch (Exception ex){ }


    }

    /**
     * Clears the table, then starts an asynchronous request whose callback refills it, so the
     * table stays empty while the request runs.
     */
    public void init_data(){

        table.removeAllViews();

        String send_url = "";
        send_url = urlBuilder.getUrl(bundle.getStringArrayList("usr_info").get(2))    ;
        // Arguments in order: fixed 0, usr_info index 1, 0, the selected type id, -1, -1, an empty
        // quoted string, the two quoted dates, 0 and usr_info index 55. Backslashes and single
        // quotes in the date text are doubled before they go inside the quoted literals.
        String query = "Call sp_select_reseller_payment(0,"+bundle.getStringArrayList("usr_info").get(1).concat(",0,").concat(id_type.trim()).concat(",-1,-1,").concat("'','").concat(dtpFrom.getText().toString().trim().replace("\\","\\\\").replace("'","''")).concat("','").concat(dtpTo.getText().toString().trim().replace("\\","\\\\").replace("'","''")).concat("',0,"+bundle.getStringArrayList("usr_info").get(55)+");");
        // Base64 makes the SQL text fit in a URL parameter; the header is encoded the same way two
        // lines below.
        send_url = send_url.concat("&query=").concat(Base64.encodeToString(query.getBytes(), Base64.DEFAULT))   ;
        send_url = send_url.concat("&index=-1")   ;
        send_url = send_url.concat("&header=").concat(Base64.encodeToString(header.getBytes(), Base64.DEFAULT))   ;

        MyAsyncTaskUrl task = new MyAsyncTaskUrl(new AsyncResponseUrl() {
            @Override
            public void processFinish(String output) {



                // An empty or blank reply leaves the table cleared and adds no rows.
                if(!output.trim().equals("")){
                    ArrayList statArrayList = new ArrayList();
                    try {
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(output));
                        Document doc = dBuilder.parse(is);
                        // Splits on single whitespace characters, giving the six tag names in
                        // header order.
                        String[] header_cells = header.split("\\s");
                        NodeList node_all_info = doc.getElementsByTagName("all_info");
                        // Each pass over all_info re-reads every info element in the whole
                        // document, not just those under node k.
                        for (int k = 0; k < node_all_info.getLength(); k++) {
                            NodeList node_info = doc.getElementsByTagName("info");
                            for (int i = 0; i < node_info.getLength(); i++) {
                                Element ele_info = (Element) node_info.item(i);
                                for (int h = 0; h < header_cells.length; h++) {
                                    // Takes the first child element named after the header word;
                                    // the value goes into the list in header order, so each info
                                    // adds six consecutive entries.
                                    Element elem = (Element) ele_info.getElementsByTagName(header_cells[h].trim()).item(0);
                                    statArrayList.add(getCharacterDataFromElement(elem));
                                }
                            }
                        }



                        // A parse error, or a missing tag that makes elem null inside
                        // getCharacterDataFromElement, lands in the catch before this call, and
                        // nothing is drawn.
                        showTableLayout(statArrayList);


                    }catch (Exception e){ e.printStackTrace();  }
                }
            }
        },HistoryRecharge.this,send_url,header,1);

        task.execute();




    }
    /**
     * Reads the flat list six entries at a time, in the order reseller, last_balance, Amount,
     * Type, Date, remarks. Each group becomes one two-column row followed by a spacer row.
     */
    public void showTableLayout(ArrayList statArrayList){
        table.removeAllViews();
        table.setStretchAllColumns(true);


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // Table width is 94% of the screen, rounded down by integer division; for 1080 px,
        // 1080*6/100 = 64, so tW_1 = 1016.
        int tW_1 = (width- ((width* 6)/100) );
        TableLayout.LayoutParams tabParam = new TableLayout.LayoutParams(
                tW_1,
                TableRow.LayoutParams.MATCH_PARENT
        );
        table.setLayoutParams(tabParam);
        // Row counter for the alternating colours; it starts at -1 so the first row becomes 0.
        int j = -1 ;
        String reseller = "Reseller";
        String last_balance = "Last Bal";
        String amount = "Amount";
        String type = "Type";
        String created_date = "Date";
        String desc = "Desc";


        try{
            // A trailing group shorter than six throws IndexOutOfBoundsException; the catch below
            // keeps the rows already added and stops there.
            for (int i = 0; i < statArrayList.size(); i = i+6) {
                j++;
                reseller = statArrayList.get(i).toString().trim();
                last_balance = statArrayList.get(i+1).toString().trim();
                amount = statArrayList.get(i+2).toString().trim();
                type = statArrayList.get(i+3).toString().trim();
                created_date = statArrayList.get(i+4).toString().trim();
                desc = statArrayList.get(i+5).toString().trim();


                TableRow tr = new TableRow(this);
                GradientDrawable gd = new GradientDrawable();
                TableRow.LayoutParams trLay = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT
                );
                tr.setLayoutParams(trLay);

                // alternate row background colours
                if (j % 2 == 1) {
                    tr.setBackgroundColor(ContextCompat.getColor(this, R.color.back_white));
                } else {
                    tr.setBackgroundColor(ContextCompat.getColor(this, R.color.col_even));
                }

                // Icon column width is 15% of the table, kept as tC_1/100 to divide late; with
                // tW_1 = 1016, 15240/100 gives 152 px.
                int tC_1 = (tW_1 * 15);


                //icon
                LinearLayout ltc_0 = new LinearLayout(this);
                ltc_0.setGravity(Gravity.CENTER_VERTICAL);
                ltc_0.setOrientation(LinearLayout.VERTICAL);
                TableRow.LayoutParams stCParam0 = new TableRow.LayoutParams(
                        tC_1 / 100,
                        TableRow.LayoutParams.MATCH_PARENT
                );

                ltc_0.setBackgroundResource(R.drawable.row_border);
                ltc_0.setLayoutParams(stCParam0);

                // Inner icon box uses the same 152 px width as its cell, with 10 px margins on
                // every side inside the bordered cell.
                int tC00 = ((tC_1 / 100));
                LinearLayout ltc_0_1 = new LinearLayout(this);
                ltc_0_1.setBackgroundColor(Color.rgb(102,0,102));
                ltc_0_1.setGravity(Gravity.CENTER_VERTICAL);
                ltc_0_1.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams stCParam0_1 = new LinearLayout.LayoutParams(
                        ((tC00 )),
                        TableRow.LayoutParams.MATCH_PARENT
                );
                stCParam0_1.setMargins(10, 10, 10, 10);
                ltc_0_1.setLayoutParams(stCParam0_1);
                //icon
                TextView txt_0 = new TextView(this);
                txt_0.setTextSize(20);
                txt_0.setTextColor(Color.WHITE);

                // Only the exact text "Add" gets the add icon; any other type, including an empty
                // string, gets the return icon.
                if(type.equals("Add")){
                    txt_0.setBackgroundResource(R.drawable.add_pay);
                }else{
                    txt_0.setBackgroundResource(R.drawable.return_pay);
                }
                txt_0.setLayoutParams(new LinearLayout.LayoutParams( ((tC00 )) ,TableRow.LayoutParams.MATCH_PARENT));
                ltc_0_1.addView(txt_0);
                ltc_0.addView(ltc_0_1);
                tr.addView(ltc_0);

                // reseller, amount, date, last balance, desc
                int tC = ((tW_1 * 85) / 100);
                LinearLayout ltc = new LinearLayout(this);
                ltc.setBackgroundColor(Color.WHITE);
                ltc.setGravity(Gravity.CENTER_VERTICAL);
                ltc.setOrientation(LinearLayout.VERTICAL);
                TableRow.LayoutParams stCParam = new TableRow.LayoutParams(
                        ((tC)),
                        TableRow.LayoutParams.MATCH_PARENT
                );
                ltc.setBackgroundResource(R.drawable.row_border);
                ltc.setLayoutParams(stCParam);

                int padd_val = 20;

                LinearLayout lc = new LinearLayout(this);
                lc.setOrientation(LinearLayout.HORIZONTAL);
                TextView desc_style = new TextView(this);
                desc_style.setPadding(padd_val, 0, 0, 0);
                // Reseller and amount share the icon's rule: col_one for "Add", colorDarkRed for
                // everything else.
                if(type.equals("Add")){
                    desc_style.setTextColor(ContextCompat.getColor(this, R.color.col_one));
                }else{
                    desc_style.setTextColor(ContextCompat.getColor(this, R.color.colorDarkRed));
                }

                desc_style.setTextSize(14);
                desc_style.setTypeface(Typeface.create("ans-serif-light", Typeface.BOLD));
                desc_style.setText(reseller);
                lc.addView(desc_style);
                desc_style = new TextView(this);
                desc_style.setPadding(padd_val, 0, 0, 0);
                if(type.equals("Add")){
                    desc_style.setTextColor(ContextCompat.getColor(this, R.color.col_one));
                }else{
                    desc_style.setTextColor(ContextCompat.getColor(this, R.color.colorDarkRed));
                }
                desc_style.setTextSize(18);
                desc_style.setTypeface(Typeface.create("ans-serif-light", Typeface.BOLD));
                desc_style.setText("Amount : ".concat(amount));
                lc.addView(desc_style);
                ltc.addView(lc);


                lc = new LinearLayout(this);
                lc.setOrientation(LinearLayout.HORIZONTAL);
                desc_style = new TextView(this);
                desc_style.setPadding(padd_val, 0, 0, 0);
                desc_style.setTextColor(ContextCompat.getColor(this, R.color.col_two));
                desc_style.setTextSize(14);
                desc_style.setTypeface(Typeface.create("ans-serif-light", Typeface.NORMAL));
                desc_style.setText("Date : ".concat(created_date));
                lc.addView(desc_style);
                desc_style = new TextView(this);
                desc_style.setPadding(padd_val, 0, 0, 0);
                desc_style.setTextColor(ContextCompat.getColor(this, R.color.col_three));
                desc_style.setTextSize(16);
                desc_style.setTypeface(Typeface.create("ans-serif-light", Typeface.NORMAL));
                desc_style.setText("Last Bal : ".concat(last_balance));
                lc.addView(desc_style);
                ltc.addView(lc);




                lc = new LinearLayout(this);
                lc.setOrientation(LinearLayout.HORIZONTAL);
                desc_style = new TextView(this);
                desc_style.setPadding(padd_val, 0, 0, 0);
                desc_style.setTextColor(ContextCompat.getColor(this, R.color.col_five));
                desc_style.setTypeface(null, Typeface.BOLD);
                desc_style.setTextSize(14);
                desc_style.setText("Desc : ".concat(desc));
                lc.addView(desc_style);
                ltc.addView(lc);

                tr.addView(ltc);
                table.addView(tr);

                // Spacer row with a 15 px Space separates consecutive entries.
                TableRow tr1 = new TableRow(this);
                TableRow.LayoutParams trLayy = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.MATCH_PARENT
                );
                tr1.setLayoutParams(trLayy);
                Space tv = new Space(this);
                tv.setMinimumHeight(15);
                tr1.addView(tv);

                table.addView(tr1);



            }

        }catch (Exception e){e.printStackTrace();}



    }
    /**
     * Usr_info index 11 equal to "1" gives the three choices All (-1), Add (0) and Return (1). Any
     * other value gives a single entry with id -1, shown as Add.
     */
    public void init_type(){


        if (bundle.getStringArrayList("usr_info").get(11).equals("1")){

            type_id = new String[3];
            type_name = new String[3];

            type_id[0] = "-1";
            type_id[1] = "0";
            type_id[2] = "1";

            type_name[0] = "All";
            type_name[1] = "Add";
            type_name[2] = "Return";
        }else {

            type_id = new String[1];
            type_name = new String[1];

            type_id[0] = "-1";
            type_name[0] = "Add";
        }

    }
    /**
     * Returns the text of the element's first child when that child is character data, such as
     * text or CDATA; an empty element or one whose first child is another element yields "".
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
     * Bound to a view outside this code; marks the From field as the target, then opens the shared
     * dialog.
     */
    public void setDateFrom(View view){
        dtp_tag = false;
        // Both date fields use id 999, so onCreateDialog builds the dialog once and later calls
        // reuse it, showing the last date picked instead of today.
        showDialog(999);
        Toast.makeText(getApplicationContext(), "Date From",
                Toast.LENGTH_SHORT)
                .show();
    }

    public void setDateTo(View view){
        dtp_tag = true;
        showDialog(999);
        Toast.makeText(getApplicationContext(), "Date To",
                Toast.LENGTH_SHORT)
                .show();
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        // Unknown ids return null, so no dialog is shown.
        if (id == 999) {
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return null;
    }

    /**
     * The picker reports zero-based months, so one is added before showDate formats the value.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker arg0,
                              int arg1, int arg2, int arg3) {
            // arg1 = year
            // arg2 = month
            // arg3 = day
            showDate(arg1, arg2 + 1, arg3);
        }
    };

    /**
     * Writes year-month-day without zero padding, so month 3 day 7 comes out as -3-7 after the
     * year, into the field dtp_tag selects.
     */
    private void showDate(int year, int month, int day) {
        if (!dtp_tag) {
            dtpFrom.setText(new StringBuilder().append(year).append("-")
                    .append(month).append("-").append(day));

        } else {
            dtpTo.setText(new StringBuilder().append(year).append("-")
                    .append(month).append("-").append(day));

        }


    }


    /**
     * The Up arrow reopens BaseActivity instead of simply going back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                Intent intent = new Intent(HistoryRecharge.this, BaseActivity.class);
                // Adds tab_id 2 to the same bundle this activity received, so BaseActivity gets
                // every original extra plus the tab; finish then removes this screen.
                bundle.putInt("tab_id", 2);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}

/*
 * Shows a reseller's recent requests as a list of cards, opens a receipt popup for a tapped
 * record, and prints prepaid card details to a Bluetooth printer. onCreate reads the launching
 * intent's bundle, whose usr_info string list supplies ids, the API type and permissions by index.
 * It builds the service buttons through initAccess then setAccess, and loads the list through
 * init_data. Each server call sends a Base64 stored-procedure call plus a Base64 list of XML tag
 * names, and the info elements of the reply are flattened into a string list that is read back in
 * fixed positions. Tapping a record stores its id in pk_id, which promts_request and print_card
 * both read; printing needs btsocket, which onActivityResult sets after DeviceList returns.
 */
package com.dravenix.app;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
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

/**
 * Holds the state shared by the list, receipt and print flows: the service slots, the
 * row-position-to-id map, the tag lists for each call and the printer stream.
 */
public class RequestActivity extends AppCompatActivity {
    /**
     * Extras of the launching intent; every method reads usr_info from it by fixed index, and
     * statActivity and onOptionsItemSelected add keys to it before passing it on, so the next
     * screen also receives every value this screen added.
     */
    Bundle bundle;
    TableLayout table;
    /**
     * Its getUrl result, given usr_info item 2, is the base URL that each request in this class
     * extends with query parameters.
     */
    BCL webServiceLocator=new BCL();
    TextView lblTitel;
    /**
     * Set by initAccess when two or more parsed services have id 1 or 2, and sent to Recharge
     * under the key flag; setAccess declares its own local flag, which hides this one inside that
     * method.
     */
    Boolean flag=false;
    Button btnOne,btnTwo,btnThree,btnFour,btnFive,btnSix;
    LinearLayout llOne,llTwo,llThree,llFour,llFive,llSix,llRequst;
    TextView lblOne,lblTwo,lblThree,lblFour,lblFive,lblSix;
    /**
     * Index of the last parsed service, not a count: one service gives 0, three give 2. setAccess
     * loops up to and including it, and the Package entry is stored at serLen plus one.
     */
    int serLen=0;
    /**
     * Record id of the last tapped list row, taken from myArray; promts_request and print_card
     * both splice it into their procedure calls.
     */
    String pk_id="";
    /**
     * Parallel arrays indexed by button slot and filled by initAccess: slot i is shown on the i-th
     * button, and statActivity(i) routes on serId[i]. The six slots hold the parsed services
     * followed by the appended Package entry.
     */
    String serId[] = new String[6];
    String serName[] = new String[6];
    Integer opt_type[]=new Integer[6];
    String id="0";int add_id=0;
    /**
     * Maps a list row's position to its record id; showTableLayout resizes it to one slot per
     * record, and every view of a row carries that position as its view id.
     */
    String myArray[]=new String[100];
    /**
     * XML tag names requested by the receipt call, 21 in all; the receipt table reads the result
     * by these positions, such as 13 to 17 for lv1 to lv5, 18 for card_type, 19 for card_info and
     * 20 for card_desc.
     */
    String pmt_filed="service pdate ptime reseller operator type_name req_no amount prn_cost reqest_status tan_id sim_no remarks lv1 lv2 lv3 lv4 lv5 card_type card_info card_desc";
    /**
     * Receipt row labels, 13 in all, paired by position with the first 13 tags of pmt_filed, so
     * Number labels req_no and Status labels reqest_status.
     */
    String field="Service Date Time Reseller Operator Type Number Amount Cost Status TrxID Sender Remarks";
    byte FONT_TYPE;
    /**
     * Static, so a connected printer socket stays set for new instances of this activity in the
     * same process; print_card sends nothing until it is non-null.
     */
    private static BluetoothSocket btsocket;
    /**
     * Stream of btsocket that every print helper writes to; print_card assigns it before any
     * helper is called, and the helpers depend on that order.
     */
    private static OutputStream outputStream;
    /**
     * Tag names for the list call, 19 in all; showTableLayout walks the flat result in steps of 19
     * using this order, so a change here needs the same change in its index offsets.
     */
    String header="id opt_id type_id reseller level_id req_no amount reqest_date upd_date resl_cost resl_bal com_act request_status tan_id remarks snd_no card_id card_info operator";
    EditText dtpFrom,dtpTo,txtMob;
    Button btnGo;
    private Calendar calendar;
    private DatePicker datePicker;
    /**
     * Start values for the date picker; month stays zero-based as Calendar returns it, which is
     * also what DatePickerDialog expects.
     */
    private int year, month, day;
    /**
     * Tag names for the card print call, 11 in all; print_card reads positions 0 to 10 in this
     * order.
     */
    String pdata="card pdate ptime recharge_info reseller amount type_id remarks opt_id operator crnc";
    /**
     * Chooses which date box the picker fills: false for dtpFrom, true for dtpTo.
     */
    boolean dtp_tag=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        // to use home as back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        /*the below code added for getting dynamic table */
        table=(TableLayout)findViewById(R.id.myTable);
        lblTitel=(TextView)findViewById(R.id.lblTitel);
        btnOne=(Button)findViewById(R.id.btnOne);
        btnTwo=(Button)findViewById(R.id.btnTwo);
        btnThree=(Button)findViewById(R.id.btnThree);
        btnFour=(Button)findViewById(R.id.btnFour);
        btnFive=(Button)findViewById(R.id.btnFive);
        btnSix=(Button)findViewById(R.id.btnSix);
        llOne=(LinearLayout)findViewById(R.id.llOne);
        llTwo=(LinearLayout)findViewById(R.id.llTwo);
        llThree=(LinearLayout)findViewById(R.id.llThree);
        llFour=(LinearLayout)findViewById(R.id.llFour);
        llFive=(LinearLayout)findViewById(R.id.llFive);
        llSix=(LinearLayout)findViewById(R.id.llSix);
        // All six service rows start hidden; setAccess later shows only the slots that hold a
        // service or the Package entry.
        llOne.setVisibility(View.GONE);llTwo.setVisibility(View.GONE);llThree.setVisibility(View.GONE);llFour.setVisibility(View.GONE);
        llFive.setVisibility(View.GONE);llSix.setVisibility(View.GONE);
        lblOne=(TextView)findViewById(R.id.lblOne);lblTwo=(TextView)findViewById(R.id.lblTwo);lblThree=(TextView)findViewById(R.id.lblThree);
        lblFour=(TextView)findViewById(R.id.lblFour);lblFive=(TextView)findViewById(R.id.lblFive);lblSix=(TextView)findViewById(R.id.lblSix);
        // Get current date by calender
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH)  ;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        dtpFrom=(EditText)findViewById(R.id.dtpFrom);
        dtpTo=(EditText)findViewById(R.id.dtpTo);
        txtMob=(EditText)findViewById(R.id.txtMob);
        btnGo=(Button)findViewById(R.id.btnGo);
        // Precondition: the intent carries extras with a usr_info list of at least 56 items, since
        // items up to index 55 are read in this class.
        bundle=getIntent().getExtras();
        //==============================================================================================
        llRequst=(LinearLayout)findViewById(R.id.llRequst);//for verfication of the requst Menu
        // getInt yields 0 when req_tag is absent, so the request menu row is hidden unless the
        // caller set a non-zero value.
        if (bundle.getInt("req_tag")==0){llRequst.setVisibility(View.GONE);}
        //==============================================================================================
        initAccess(); // for assign value on serLen,serName,serId,opt_type
        setAccess();  // for access in View the permited Menu using

        //Title from the user info
        setTitle(bundle.getStringArrayList("usr_info").get(19));
        //==============================================================================================
        //Get previous Data

        try {
            // Restores the filter that an earlier visit put in the bundle; only if reading these
            // throws are usr_info items 14 and 13 used as the from and to dates instead.
            dtpFrom.setText(bundle.getString("dt_from"));
            dtpTo.setText(bundle.getString("dt_to"));
            txtMob.setText(bundle.getString("mobile"));
        }catch (Exception e){
            e.printStackTrace();
            try {
                dtpFrom.setText(bundle.getStringArrayList("usr_info").get(14));
                dtpTo.setText(bundle.getStringArrayList("usr_info").get(13));
            }catch (Exception e2){
                e2.printStackTrace();
            }
        }
        //==============================================================================================
        lblTitel.setText("Last 25 Requst Record.");
        // ================================
        btnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button passes its slot position, which statActivity looks up in serId; the
                // six listeners differ only in that number.
                statActivity(0);
            }
        });
        // ================================
        btnTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statActivity(1);
            }
        });
        // ================================
        btnThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statActivity(2);
            }
        });
        // ================================
        btnFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statActivity(3);
            }
        });
        // ================================
        btnFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statActivity(4);
            }
        });
        // ================================
        btnSix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statActivity(5);
            }
        });

        //load the request list
        init_data();
        // Go reloads with the current mobile and date text; init_data clears the table first, so
        // repeated taps do not stack rows.
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    init_data();
                }catch (Exception e){e.printStackTrace();}
            }
        });
    }
    /**
     * Requests the reseller's request list filtered by the mobile and date boxes, then hands the
     * parsed strings to showTableLayout.
     */
    private void init_data() {
        // Cleared before the call, so the old list disappears even when the server answers 0 and
        // nothing new is drawn.
        table.removeAllViews();
        String query="";
        // Passed as a fixed 1 in the procedure's argument list.
        int r_all=1;

        // Backslashes and single quotes in typed text are doubled so the value stays inside its
        // quoted literal, e.g. ab'c becomes ab''c. The usr_info items 1, 10 and 21 are inserted
        // without quotes.
        query ="Call sp_select_request_by_resellers(" + bundle.getStringArrayList("usr_info").get(1) + "," + bundle.getStringArrayList("usr_info").get(10) + "," + bundle.getStringArrayList("usr_info").get(21) +",'','"+txtMob.getText().toString().replace("\\","\\\\").replace("'","''")+"','','',0,0,0,0,0,0,0,0,"+r_all+",'";
        query =query.concat(dtpFrom.getText().toString().trim().replace("\\","\\\\").replace("'","''"));
        query =query.concat("' ,'");
        query =query.concat(dtpTo.getText().toString().trim().replace("\\","\\\\").replace("'","''"));
        query=query.concat("',0,"+bundle.getStringArrayList("usr_info").get(55)+");");
        // Only the procedure call is Base64 encoded; the date text is also sent a second time,
        // unencoded, as dt_from and dt_to.
        String encodedQuery= Base64.encodeToString(query.getBytes(),Base64.DEFAULT);
        query=webServiceLocator.getUrl(bundle.getStringArrayList("usr_info").get(2));//Api select type and Parse URL
        query=query.concat("&query=");
        query=query.concat(encodedQuery);
        query=query.concat("&dt_from=");
        query=query.concat(dtpFrom.getText().toString().trim());
        query=query.concat("&dt_to=");
        query=query.concat(dtpTo.getText().toString().trim());
        query=query.concat("&index="+-1);
        query=query.concat("&header=");
        query=query.concat(Base64.encodeToString(header.getBytes(),Base64.DEFAULT));
        // The callback receives the response text; the string 0 means no records, and then the
        // table stays empty.
        new MyAsyncTaskUrl(new AsyncResponseUrl(){
            @Override
            public void processFinish(String output) {
                if (!output.trim().equals("0")) {
                    ArrayList<String> arList = new ArrayList<String>();
                    try {
                        // Every ampersand, hash and line break is removed before parsing, so a
                        // bare ampersand cannot stop the XML parser; those characters are also
                        // lost from the field values.
                        output=output.replaceAll("&","");
                        output=output.replaceAll("#","");
                        output=output.replaceAll("\n","");
                        DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(output));
                        Document doc = dBuilder.parse(is);
                        String myPat[]=header.split("\\s");
                        NodeList nList = doc.getElementsByTagName("all_info");
                        // For a document with one all_info element, each info element adds 19
                        // strings in header order, which is the layout showTableLayout expects.
                        for (int j = 0; j < nList.getLength(); j++) {
                            NodeList nodeList = doc.getElementsByTagName("info");
                            for (int i = 0; i < nodeList.getLength(); i++) {
                                Element element2 = (Element) nodeList.item(i);
                                for (int k = 0; k < myPat.length; k++) {
                                    // item(0) is null when a record lacks the tag;
                                    // getCharacterDataFromElement then throws, and the catch below
                                    // skips drawing the whole list.
                                    arList.add(getCharacterDataFromElement((Element) element2.getElementsByTagName(myPat[k].trim()).item(0)));
                                }
                            }
                        }
                        // Runs only after a successful parse; with no info elements it receives an
                        // empty list and draws nothing.
                        showTableLayout(arList);//Assign data to ArrayList
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        },this,query,header,1).execute();
    }//End of init_data()
    /**
     * Draws one bordered card per record from a flat list of 19 strings each, followed by a spacer
     * row; any exception stops drawing and leaves the rows already added.
     */
    public void showTableLayout(final ArrayList dbList) { //Dynamic Table for the request list
        TextView txtDetails,txtDisplay;
        TableRow row;
        int w;
        table.removeAllViews();
        table.setStretchAllColumns(true);
        try{
            DisplayMetrics displaymetrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            // The three columns take 10, 58 and 32 percent of this width: a 1080-pixel screen
            // gives w of 1000 and columns of 100, 580 and 320 pixels.
            width=width-(40+40);//screen width size minus margin for size reference
            w=width;
            //*************************************************************Display Data
            myArray=new String[dbList.size()/19];
            for (int i = 0,j=0; i <dbList.size() ; i = i + 19 ) {//Display ArryaList data, 19 fields per record
                String id = dbList.get(i).toString().trim();
                String opt_id = dbList.get(i+1).toString().trim();
                String type_id = dbList.get(i+2).toString().trim();
                String reseller = dbList.get(i+3).toString().trim();
                String level_id = dbList.get(i+4).toString().trim();
                String req_no= dbList.get(i+5).toString().trim();
                String amount = dbList.get(i+6).toString().trim();
                String req_date = dbList.get(i+7).toString().trim();
                String upd_date = dbList.get(i+8).toString().trim();
                String resl_cost= dbList.get(i+9).toString().trim();
                String resl_bal= dbList.get(i+10).toString().trim();
                String com_act= dbList.get(i+11).toString().trim();
                String status = dbList.get(i+12).toString().trim();
                String tan_id= dbList.get(i+13).toString().trim();
                String remarks= dbList.get(i+14).toString().trim();
                String snd_no = dbList.get(i+15).toString().trim();
                String card_id= dbList.get(i+16).toString().trim();
                String card_info= dbList.get(i+17).toString().trim();
                String operator= dbList.get(i+18).toString().trim();
                // j counts records, so j-1 is the position stored in myArray and used as the view
                // id of every clickable part of this row.
                j++;
                myArray[j-1]=id;

                row = new TableRow(this);
                row.setLayoutParams(new TableRow.LayoutParams(w, 20));
                row.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_shape));
                //          11111111111111111111111111111111111111111111111111111111111
                LinearLayout l11 = new LinearLayout(this);
                l11.setOrientation(LinearLayout.HORIZONTAL);
                // The image column is 10 percent of w; each image is 10 pixels narrower than the
                // column to leave room for its left padding.
                int w1=(10*w)/(100);
                l11.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout l12 = new LinearLayout(this);
                l12.setLayoutParams(new TableRow.LayoutParams(w1, 270));
                l12.setOrientation(LinearLayout.VERTICAL);
                l12.setGravity(Gravity.CENTER_VERTICAL);
                //operator Image
                ImageView operatorImgView = new ImageView(this); operatorImgView.setPadding(10,10,0,0);
                operatorImgView.setLayoutParams(new TableRow.LayoutParams(w1-10, 140));
                operatorImgView.setImageResource(get_operator_img(opt_id));
                // Every view in the card gets the same position id, so a tap anywhere on it opens
                // that record's receipt.
                promts_details(operatorImgView,j-1);
                l12.addView(operatorImgView);
                //View line for border
                View vRowTp = new View(this);
                vRowTp.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 3));
                vRowTp.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                l12.addView(vRowTp);

                //Type Image
                ImageView txtType = new ImageView(this);txtType.setPadding(10,10,0,0);
                txtType.setLayoutParams(new TableRow.LayoutParams(w1-10, 140));
                txtType.setImageResource(get_type_img(type_id));
                l12.addView(txtType);
                promts_details(txtType,j-1);
                l11.addView(l12);
                //View line for border
                View vRowTp2 = new View(this);
                vRowTp2.setLayoutParams(new TableRow.LayoutParams(3, ViewGroup.LayoutParams.MATCH_PARENT));
                vRowTp2.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                l11.addView(vRowTp2);
                //          22222222222222222222222222222222222222222222222222222222222
                //main layout
                LinearLayout l21 = new LinearLayout(this);
                l21.setOrientation(LinearLayout.VERTICAL);
                LinearLayout l22 = new LinearLayout(this);
                l22.setOrientation(LinearLayout.HORIZONTAL);
                l22.setGravity(Gravity.CENTER_VERTICAL);
                int w2=(58*w)/(100);
                l21.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout l23 = new LinearLayout(this);
                l23.setOrientation(LinearLayout.VERTICAL);
                l23.setLayoutParams(new TableRow.LayoutParams(w2, 270));
                l23.setGravity(Gravity.CENTER_VERTICAL);
                //Number
                txtDisplay = new TextView(this);txtDisplay.setPadding(20,0,20,0);
                txtDisplay.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                txtDisplay.setTextSize(14);
                txtDisplay.setText("Num : "+req_no);
                promts_details(txtDisplay,j-1);
                l23.addView(txtDisplay);
                //Status
                txtDetails = new TextView(this);txtDetails.setPadding(20,0,20,0);
                txtDetails.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                txtDetails.setTextSize(15);
                txtDetails.setTypeface(Typeface.create("ans-serif-light", Typeface.BOLD));
                // Known status names get fixed colours; any other status keeps the dark primary
                // colour set just above.
                if (status.equals("Completed")){ txtDetails.setTextColor(Color.rgb(3,132,1));}
                else if (status.equals("Pending")){ txtDetails.setTextColor(Color.rgb(242,57,2));}
                else if (status.equals("Processed")){ txtDetails.setTextColor(Color.MAGENTA);}
                else if (status.equals("Failed")){ txtDetails.setTextColor(Color.GRAY);}
                else if (status.equals("Canceled")){ txtDetails.setTextColor(Color.LTGRAY);}
                else if (status.equals("Waiting")){ txtDetails.setTextColor(Color.MAGENTA);}
                txtDetails.setText("Sts:"+status);
                promts_details(txtDetails,j-1);
                l23.addView(txtDetails);
                //Update Date
                txtDetails = new TextView(this);txtDetails.setPadding(20,0,20,0);
                txtDetails.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                txtDetails.setTextSize(14);
                // Shows the update time, or the request time while no update is recorded.
                if (!upd_date.equals("")){txtDetails.setText("Upd : "+upd_date);}
                else {txtDetails.setText("Upd : "+req_date);}
                promts_details(txtDetails,j-1);
                l23.addView(txtDetails);
                //Reseller
                txtDetails = new TextView(this);txtDetails.setPadding(20,0,20,0);
                txtDetails.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                txtDetails.setTextSize(14);
                // The reseller name and level_id are joined with a dash.
                txtDetails.setText("Rsl : "+reseller.concat("-").concat(level_id));
                promts_details(txtDetails,j-1);
                l23.addView(txtDetails);
                l22.addView(l23);
                //View line for border
                View vRowTp3 = new View(this);
                vRowTp3.setLayoutParams(new TableRow.LayoutParams(3, ViewGroup.LayoutParams.MATCH_PARENT));
                vRowTp3.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                l22.addView(vRowTp3);
//                  3333333333333333333333333333333333333333333333333333333333333
                int w3=(32*w)/(100);
                //linear3333
                LinearLayout l31 = new LinearLayout(this);
                l31.setOrientation(LinearLayout.VERTICAL);
                l31.setLayoutParams(new TableRow.LayoutParams(w3, 260));
                l31.setGravity(Gravity.CENTER_VERTICAL);
                txtDetails = new TextView(this);txtDetails.setPadding(20,0,20,0);
                txtDetails.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                txtDetails.setTextSize(13);
                txtDetails.setText("Amt : "+amount);
                promts_details(txtDetails,j-1);
                l31.addView(txtDetails);
                //For cost row
                txtDetails = new TextView(this);txtDetails.setPadding(20,0,20,0);
                txtDetails.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                txtDetails.setTextSize(13);
                txtDetails.setText("Cst : "+resl_cost);
                promts_details(txtDetails,j-1);
                l31.addView(txtDetails);
                txtDetails = new TextView(this);txtDetails.setPadding(20,0,20,0);
                txtDetails.setTextColor(Color.rgb(0,102,0));
                txtDetails.setTextSize(13);
                txtDetails.setText("Com : " + com_act);
                promts_details(txtDetails,j-1);
                l31.addView(txtDetails);
                //For balance
                txtDetails = new TextView(this);txtDetails.setPadding(20,0,20,0);
                txtDetails.setTextColor(Color.RED);
                txtDetails.setTextSize(12);
                // Only the part before the first dot is shown, so 1250.75 appears as 1250; an
                // empty balance shows as empty.
                txtDetails.setText("Bal : "+resl_bal.trim().split("\\.")[0]);
                promts_details(txtDetails,j-1);
                l31.addView(txtDetails);
                l22.addView(l31);
                //Line
                vRowTp3 = new View(this);
                vRowTp3.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3));
                vRowTp3.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                l21.addView(l22);
                l21.addView(vRowTp3);
                //Transaction ID
                txtDetails = new TextView(this);txtDetails.setPadding(20,10,20,10);
                txtDetails.setTextColor(Color.BLUE);
                txtDetails.setTextSize(14);
                // card_id 0 marks a non-card request. For opt_id below 6 the transaction id wins
                // over the sender number, which wins over remarks; for other operators the sender
                // number wins, then the transaction id, then remarks, all under the Snd label. A
                // non-numeric card_id or opt_id throws and stops the list.
                if (Integer.valueOf(card_id) == 0){
                    if (Integer.valueOf(opt_id) < 6){
                        if (tan_id.trim().equals("") ){
                            if (snd_no.trim().equals("")){txtDetails.setText("Snd : ".concat(remarks));//remarks
                            }else {txtDetails.setText("Snd : ".concat(snd_no));}//sender number
                        }else {txtDetails.setText("Trx : ".concat(tan_id));}//transaction number if found
                    }else {
                        if (snd_no.trim().equals("") ){
                            if (tan_id.trim().equals("")){txtDetails.setText("Snd : ".concat(remarks));//remarks
                            }else { txtDetails.setText("Snd : ".concat(tan_id));}//transaction number
                        }else {txtDetails.setText("Snd : ".concat(snd_no));}//sender number if found
                    }
                    txtDetails.setTextSize(15);
                    txtDetails.setTypeface(Typeface.create("ans-serif-light", Typeface.BOLD));
                }else {
                    // Credentials are shortened: Username:ab Password:cd becomes User : ab Pass :
                    // cd. The check ignores case, but the replacements only match these exact
                    // capitalisations.
                    if (card_info.toLowerCase().contains("username")){
                        txtDetails.setText(card_info.replace("Username","User").replace("Password","Pass").replace(":"," : "));
                    }else{ txtDetails.setText("Crd : ".concat(card_info));}
                }
                promts_details(txtDetails,j-1);
                l21.addView(txtDetails);
                l11.addView(l21);
                row.addView(l11);
                table.addView(row);
                // A separate row holding a 20-pixel Space makes the gap between cards.
                TableRow row2 = new TableRow(this);
                row2.setLayoutParams(new TableRow.LayoutParams(w,ViewGroup.LayoutParams.MATCH_PARENT));
                Space space = new Space(this);
                space.setMinimumHeight(20);
                row2.addView(space);
                table.addView(row2);
            }//for end
        }catch(Exception e){
        }
        //end
    }//funtion end
    /**
     * Parses usr_info item 29 into the slot arrays, appends a Package entry with id 6 after the
     * last one, and sets flag. Example: 1,Recharge,1-2,Banking,2 gives ids 1 and 2, serLen 1,
     * Package in slot 2 and flag true.
     */
    private void initAccess() {
        try {
            int t_rec=0;
            // Split the text by dash, then each part by comma
            String str_accs=bundle.getStringArrayList("usr_info").get(29);
            String[] data = str_accs.split("-");
            for (int i=0;i<data.length;i++){
                String[] data2 = data[i].split(",");
                // Each dash part needs at least three comma fields with a numeric third; otherwise
                // the exception ends parsing at that part and the Package entry is not added.
                serId[i]=data2[0];serName[i]=data2[1];opt_type[i]=Integer.valueOf(data2[2]);serLen=i;
                if (data2[0].equals("1") || data2[0].equals("2")){t_rec++;}//count services with id 1 or 2
            }
            serId[serLen+1]="6"; serName[serLen+1]="Package";opt_type[serLen+1]=1;//id 6 is internet package
            //Below code for check both recharge service enable
            if(t_rec>1){flag=true;}
        }catch (Exception e){e.printStackTrace();}
    }//End of initAccess Function
    /**
     * Maps a service id, trimmed, to its button icon; ids outside 1 to 5, including the Package id
     * 6, get the package icon.
     */
    private int get_service_img(String id) {
        switch(id.trim()){
            case "1":return R.drawable.mobile_recharge_sm;
            case "2":return R.drawable.mobile_banking_sm;
            case "3":return R.drawable.general_banking_sm;
            case "4":return R.drawable.bill_pay_sm;
            case "5":return R.drawable.prepaid_card_sm;
            default:return R.drawable.package_sm;
        }
    }//end switch
    /**
     * Shows one button row per parsed service in slots 0 to 4, then places the Package button in
     * the next free slot, but only when the first service has id 1.
     */
    private void setAccess() {
        // This local flag hides the field of the same name; it only records whether slot 0 holds
        // service 1.
        boolean flag=false;
        int i=0;
        try {
            for(;i<=serLen;i++){
                switch (i){
                    case 0:
                        lblOne.setText(serName[i].toString());llOne.setVisibility(View.VISIBLE);
                        btnOne.setCompoundDrawablesWithIntrinsicBounds ( get_service_img(serId[i]), 0, 0, 0);
                        if (serId[i].trim().equals("1")){flag=true;}//here if the first service is recharge enabled then flag=true;
                        break;
                    case 1:
                        lblTwo.setText(serName[i].toString());llTwo.setVisibility(View.VISIBLE);
                        btnTwo.setCompoundDrawablesWithIntrinsicBounds ( get_service_img(serId[i]), 0, 0, 0);
                        break;
                    case 2:
                        lblThree.setText(serName[i].toString());llThree.setVisibility(View.VISIBLE);
                        btnThree.setCompoundDrawablesWithIntrinsicBounds ( get_service_img(serId[i]), 0, 0, 0);
                        break;
                    case 3:
                        lblFour.setText(serName[i].toString());llFour.setVisibility(View.VISIBLE);
                        btnFour.setCompoundDrawablesWithIntrinsicBounds (get_service_img(serId[i]), 0, 0, 0);
                        break;
                    case 4:
                        lblFive.setText(serName[i].toString());llFive.setVisibility(View.VISIBLE);
                        btnFive.setCompoundDrawablesWithIntrinsicBounds (get_service_img(serId[i]), 0, 0, 0);
                        break;
                }
            }
            // After the loop i is serLen plus one, the slot after the last service. With two
            // services i is 2, so Package appears on btnThree, and statActivity(2) reads serId[2],
            // which initAccess set to 6.
            if (i>0) { //show the package button after the last service
                if(flag){
                    switch (i){
                        case 1:lblTwo.setText("Package");llTwo.setVisibility(View.VISIBLE);
                            btnTwo.setCompoundDrawablesWithIntrinsicBounds ( get_service_img("6"), 0, 0, 0);
                            break;
                        case 2:lblThree.setText("Package");llThree.setVisibility(View.VISIBLE);
                            btnThree.setCompoundDrawablesWithIntrinsicBounds ( get_service_img("6"), 0, 0, 0);
                            break;
                        case 3:lblFour.setText("Package");llFour.setVisibility(View.VISIBLE);
                            btnFour.setCompoundDrawablesWithIntrinsicBounds ( get_service_img("6"), 0, 0, 0);
                            break;
                        case 4:lblFive.setText("Package");llFive.setVisibility(View.VISIBLE);
                            btnFive.setCompoundDrawablesWithIntrinsicBounds ( get_service_img("6"), 0, 0, 0);
                            break;
                        case 5:lblSix.setText("Package");llSix.setVisibility(View.VISIBLE);
                            btnSix.setCompoundDrawablesWithIntrinsicBounds ( get_service_img("6"), 0, 0, 0);
                            break;
                    }
                }//end if flag
            }//end if i>0

        }catch (Exception e){e.printStackTrace();}
    }//End of setAccess Function

    //==============================================================================================
    //For get data from xml file byTAG
    public static String getCharacterDataFromElement(Element e) {
        // Returns the text of the element's first child when that child is text or CDATA; an empty
        // element, or one whose first child is another element, gives the empty string. A null
        // element throws, which the callers' catch blocks absorb.
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    /**
     * Prints the tapped record's card details. Without a socket it only opens DeviceList for a
     * result, so the user has to press Print again once a printer has been chosen.
     */
    public void print_card(){
        try {
            if (btsocket==null){
                Intent intent = new Intent(getApplicationContext(), DeviceList.class);
                startActivityForResult(intent, 0);
            }else{
            String query="";
            // pk_id is the id of the row tapped before this popup opened.
            query="CALL sp_select_prepaid_card_details(".concat(pk_id).concat(", 1)");
            String encodedQuery= Base64.encodeToString(query.getBytes(),Base64.DEFAULT);
            query=webServiceLocator.getUrl(bundle.getStringArrayList("usr_info").get(2));//Api select type and Parse URL
            query=query.concat("&index=-5");
            query=query.concat("&query=");
            query=query.concat(encodedQuery);
            query=query.concat("&index="+-1);
            query=query.concat("&header=");
            query=query.concat(Base64.encodeToString(pdata.getBytes(),Base64.DEFAULT));

            new MyAsyncTaskUrl(new AsyncResponseUrl() {
                @Override
                public void processFinish(String output) {
                    // Unlike the list call, an empty response is skipped here as well as 0.
                    if (!output.trim().equals("") && !output.trim().equals("0")) {
                        final ArrayList<String> arList = new ArrayList<String>();
                    // all_info->info->tags(all field)
                    try {
                        DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource is = new InputSource();is.setCharacterStream(new StringReader(output));
                        final Document doc = dBuilder.parse(is);

                        //Server Data Filed
                        String myPat[]=pdata.split("\\s");
                        //Parse xml response data
                        NodeList nList = doc.getElementsByTagName("all_info");
                        // Same parse as init_data but with the pdata tags and without removing
                        // ampersands or hashes, so a bare ampersand in the reply makes parsing
                        // throw and nothing is printed.
                        for (int j = 0; j < nList.getLength(); j++) {
                            NodeList nodeList = doc.getElementsByTagName("info");
                            for (int i = 0; i < nodeList.getLength(); i++) {
                                Element element2 = (Element) nodeList.item(i);
                                for (int k=0;k<myPat.length;k++){
                                    arList.add(getCharacterDataFromElement((Element) element2.getElementsByTagName(myPat[k].trim()).item(0)));
                                }
                            }
                        }
                        //Prise all necessary data for printing from ArrayList
                        String s_number=arList.get(0).toString();
                        String s_date=arList.get(1).toString();
                        String s_time=arList.get(2).toString();
                        String s_rechargeinfo=arList.get(3).toString();
                        String s_reseller=arList.get(4).toString();
                        String s_amount=arList.get(5).toString();
                        String typeid=arList.get(6).toString();
                        String s_remarks=arList.get(7).toString();
                        String optid=arList.get(8).toString();
                        String s_operator=arList.get(9).toString();
                        String s_crnc=arList.get(10).toString();
                        //Arrylist data End================================================================
                        outputStream=null;
                        try {
                            outputStream = btsocket.getOutputStream();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        try
                        {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
                        try {
                            outputStream = btsocket.getOutputStream();
                            int op_img=get_operator_img(optid);
                            // Slip order: operator logo and name, title, date, time and merchant,
                            // a Utils.UNICODE_TEXT line, currency and amount in the size 2 mode,
                            // then the card or credential block, recharge info, remarks and
                            // several feed lines.
                            printCustom(" ",0,1);
                            if(op_img>0){   printPhoto(op_img); }
                            printCustom(s_operator, 1,1);
                            printCustom("***Purchase Details***", 0,1);
                            printNewLine();printNewLine();
                            printText("Date : ".concat(s_date));printNewLine();
                            printText("Time : ".concat(s_time));printNewLine();
                            printText("Merchant Name : ".concat(s_reseller));printNewLine();
                            printNewLine();
                            printUnicode();printNewLine();
                            printCustom(s_crnc.concat(" : ").concat(s_amount), 2, 1);//(data, val, aligment)
                            printCustom(" ", 0,1);
                            printUnicode();
                            // type_id below 12 prints s_number as one card number; 12 and up
                            // splits it at the first run of whitespace into two lines, so ab cd
                            // prints ab then cd. Without whitespace parts[1] throws, and the outer
                            // catch handles it after part of the slip is already sent.
                            if(Integer.parseInt(typeid)<12){
                                printText("Card Numbe");printNewLine();
                                printCustom("=====================", 0,1);printNewLine();
                                printText(s_number); printNewLine();
                            }else{
                                printText("Credential");printNewLine();
                                printCustom("=====================", 0,1);printNewLine();
                                String[] parts = s_number.split("\\s+",2);
                                printText(parts[0]);printNewLine();printText(parts[1]);
                            }
                            printNewLine();printNewLine();
                            printText("Recharge Information");printNewLine();
                            printCustom("=====================", 0,1);
                            printText(s_rechargeinfo);printNewLine();
                            printCustom("=====================", 0,1);
                            printText(s_remarks);printNewLine();printNewLine();
                            printText("     >>>>   Thank you  <<<<     ");
                            printNewLine();printNewLine();printNewLine();printNewLine();printNewLine();
                            // flush pushes any buffered bytes out; an IOException anywhere in this
                            // block stops the remaining output and is only logged.
                            outputStream.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                    }
                }
            },this,query,pdata, 1).execute();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }//Function End Here

    /**
     * Makes a list view clickable and tags it with its row position as view id; the click copies
     * that row's record id into pk_id and opens the receipt popup.
     */
    public void promts_details(final TextView current_pmt,final int id){
        current_pmt.setId(id);
        current_pmt.setClickable(true);
        current_pmt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //****************************************
                try{
                    TextView v=(TextView) view;
                    int id=v.getId();
                    // The position indexes myArray, which holds the ids of the list drawn last.
                    pk_id=myArray[id];

                    promts_request();

                }catch (Exception e){
                    e.printStackTrace();
                }
                //***************************************
            }
        });
    }//End of Function
    /**
     * Same behaviour as the TextView overload, used for the operator and type images.
     */
    public void promts_details(final ImageView imgView,final int id){
        imgView.setId(id);
        imgView.setClickable(true);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //****************************************
                try{
                    ImageView v=(ImageView) view;
                    int id=v.getId();
                    pk_id=myArray[id];

                    promts_request();

                }catch (Exception e){
                    e.printStackTrace();
                }
                //***************************************
            }
        });
    }//End of Function
    /**
     * Builds the receipt popup for pk_id. The request starts first and the dialog is shown at
     * once, so the response fills tblData and lblRes afterwards, and the popup stays empty if the
     * reply cannot be parsed.
     */
    public void promts_request(){
        View v2 = LayoutInflater.from(this).inflate(R.layout.prompts_req, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(v2);
        final TableLayout tbldata = (TableLayout) v2.findViewById(R.id.tblData);
        final TextView lblRes = (TextView) v2.findViewById(R.id.lblRes);
        String query="";
        query="Call sp_select_request_receipt(".concat(pk_id).concat(");");
        String encodedQuery= Base64.encodeToString(query.getBytes(),Base64.DEFAULT);
        query=webServiceLocator.getUrl(bundle.getStringArrayList("usr_info").get(2));//Api select type and Parse URL
        query=query.concat("&query=");
        query=query.concat(encodedQuery);
        query=query.concat("&index="+-1);
        query=query.concat("&header=");
        query=query.concat(Base64.encodeToString(pmt_filed.getBytes(),Base64.DEFAULT));
        new MyAsyncTaskUrl(new AsyncResponseUrl(){
            @Override
            public void processFinish(String output) {
                Bundle b2=new Bundle();
                // Only an empty response is skipped; a reply of 0 reaches the XML parser, which
                // rejects it, leaving the popup table empty.
                if (!output.trim().equals("")) {
                    ArrayList<String> arList = new ArrayList<String>();
                    try {
                        DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(output));
                        Document doc = dBuilder.parse(is);
                        String myPat[]=pmt_filed.split("\\s");
                        NodeList nList = doc.getElementsByTagName("all_info");
                        for (int j = 0; j < nList.getLength(); j++) {
                            NodeList nodeList = doc.getElementsByTagName("info");
                            for (int i = 0; i < nodeList.getLength(); i++) {
                                Element element2 = (Element) nodeList.item(i);
                                for (int k=0;k<myPat.length;k++){
                                    arList.add(getCharacterDataFromElement((Element) element2.getElementsByTagName(myPat[k].trim()).item(0)));
                                }
                            }
                        }
                        // Reads only the first 21 strings, so a reply with several info elements
                        // shows its first record; a shorter list throws and the popup stays empty.
                        showTableLayout(arList,tbldata,lblRes);  //display in pop menu
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        },this,query,pmt_filed, 1).execute();
        // setCancelable(false) keeps back presses and outside taps from closing the popup, leaving
        // Cancel and Print; Print calls print_card, which uses the pk_id this popup was opened
        // for.
        dialogBuilder.setCancelable(false).setNegativeButton(Html.fromHtml("<font color='#fc1100'>Cancel</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(Html.fromHtml("<font color='#3765f0'>Print</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                print_card();
            }
        });
        AlertDialog b = dialogBuilder.create();
        b.show();
    }
    /**
     * Fills the receipt popup from one record of 21 strings in pmt_filed order: a title from the
     * lv fields, a label : value row per field label, and for prepaid cards extra card rows.
     */
    public void showTableLayout(final ArrayList dbList,TableLayout tableData,TextView txtLavel) { //Dynamic Table for the receipt popup
        tableData.removeAllViews();
        tableData.setStretchAllColumns(true);
        tableData.bringToFront();

        String myPat[]=field.split("\\s");// spit data
        String aeegArray[]=new String[myPat.length];  //define string aeegArray of myPat length
        boolean lvl=false;
        // split by space
        for (int i=0;i<myPat.length;i++){
            // lvl marks a prepaid card record, detected by the service text at position 0 being
            // exactly Prepaid Card.
            if (i==0 && dbList.get(i).toString().trim().equals("Prepaid Card")){lvl=true;}
            aeegArray[i]=dbList.get(i).toString().trim();// assaign array
        }
        //Label for Title
        String title="";String tmp="";
        // The title runs from lv5 down to lv1, each non-empty value followed by ->; with only lv2
        // and lv1 set it reads lv2->lv1, and when lv1 is empty it ends with the arrow.
        if (dbList.get(17).toString().trim().equals("")==false){ tmp = dbList.get(17).toString().trim()+"->" ;title= title.concat(tmp);}
        if (dbList.get(16).toString().trim().equals("")==false){ tmp = dbList.get(16).toString().trim()+"->" ;title= title.concat(tmp);}
        if (dbList.get(15).toString().trim().equals("")==false){ tmp = dbList.get(15).toString().trim()+"->" ;title= title.concat(tmp);}
        if (dbList.get(14).toString().trim().equals("")==false){ tmp = dbList.get(14).toString().trim()+"->" ;title= title.concat(tmp);}
        if (dbList.get(13).toString().trim().equals("")==false){tmp = dbList.get(13).toString().trim();title= title.concat(tmp);}
        txtLavel.setText(title);
        for (int i = 0; i <aeegArray.length; i++ ) {
            try {
                //create new table row  display data
                TableRow newRow = new TableRow(this);
                newRow.setPadding(70, 0, 10, 0);
                // myPat comes from a fresh split, so renaming Number to Request only affects this
                // popup and leaves field unchanged.
                if (lvl){if (myPat[i].trim().equals("Number")){ myPat[i]="Request";}}
                String n2 = aeegArray[i];
                //add key first
                TextView textView = new TextView(this);
                textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                // For a prepaid card the rows stop before Status, so only the nine labels Service
                // to Cost are shown; the key view is created but never added.
                if(i==9 && lvl){break;}
                textView.setText(myPat[i]);
                textView.setTextSize(16);
                textView.setHeight(100);
                newRow.addView(textView);
                textView = new TextView(this);
                textView.setText(":"); textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                textView.setTextSize(16);
                textView.setHeight(100);
                newRow.addView(textView);
                textView = new TextView(this);
                textView.setText(n2);
                textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                textView.setSingleLine(false);
                textView.setTextSize(16);
                textView.setHeight(100);
                newRow.addView(textView);
                tableData.addView(newRow);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(lvl){
            // For card_type above 11, card_info is split on whitespace into key:value rows, so
            // User:ab Pass:cd gives rows User : ab and Pass : cd. A token without a colon throws
            // here and the remaining rows are not added.
            if (Integer.valueOf(dbList.get(18).toString())>11){
                String n2=dbList.get(19).toString();
                String myPat2[]=n2.split("\\s");
                String myPat3[]=null;
                for (int i=0;i<myPat2.length;i++){
                    //create new table row
                    TableRow newRow = new TableRow(this);
                    newRow.setPadding(70, 0, 10, 0);
                    myPat3=myPat2[i].split(":");
                    TextView textView = new TextView(this);textView.setText(myPat3[0]);
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                    textView.setTextSize(16);
                    textView.setHeight(100);
                    newRow.addView(textView);
                    textView = new TextView(this);
                    textView.setText(":"); textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    textView.setTextSize(16);
                    textView.setHeight(100);
                    newRow.addView(textView);
                    textView = new TextView(this);
                    textView.setText(myPat3[1]);textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                    textView.setSingleLine(false);
                    textView.setTextSize(16);
                    textView.setHeight(100);
                    newRow.addView(textView);
                    tableData.addView(newRow);
                }
            }
            else{
                // For card_type 11 or below, card_info is shown whole in a single Card row.
                TableRow newRow = new TableRow(this);
                newRow.setPadding(70, 0, 10, 0);
                TextView textView = new TextView(this);
                textView.setText("Card");
                textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                textView.setTextSize(16);
                textView.setHeight(100);
                newRow.addView(textView);
                textView = new TextView(this);
                textView.setText(":"); textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                textView.setTextSize(16);
                textView.setHeight(100);
                newRow.addView(textView);
                textView = new TextView(this);
                textView.setText(dbList.get(19).toString());textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                textView.setSingleLine(false);
                textView.setTextSize(16);
                textView.setHeight(100);
                newRow.addView(textView);
                tableData.addView(newRow);
            }
            //description
            //create new table row
            TableRow newRow = new TableRow(this);
            newRow.setPadding(70, 0, 10, 0);
            TextView textView = new TextView(this);
            textView.setText("Desc");
            textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            textView.setTextSize(16);
            textView.setHeight(100);
            newRow.addView(textView);
            textView = new TextView(this);
            textView.setText(":"); textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textView.setTextSize(16);
            textView.setHeight(100);
            newRow.addView(textView);
            textView = new TextView(this);
            textView.setText(dbList.get(20).toString());textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            textView.setSingleLine(false);
            textView.setTextSize(16);
            textView.setHeight(100);
            newRow.addView(textView);
            tableData.addView(newRow);
        }
    }//end Table Display
    //==============================================================================================
    // to use home as back button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow opens BaseActivity with tab_id 1 and the whole bundle, then finishes this
        // activity instead of relying on the back stack.
        switch (item.getItemId()){
            case android.R.id.home :
                Intent intent= new Intent(this, BaseActivity.class);
                bundle.putInt("tab_id",1);
                intent.putExtras(bundle); //pass the data to next screen
                startActivity(intent);
                finish();
                return true;
            default:return super.onOptionsItemSelected(item);
        }
    }//Function end

    /**
     * Returns true when acc_id equals any trimmed entry of the comma list in usr_info item 11: 1,
     * 3,7 contains 3, while 3 does not match 33. Matching is exact and case-sensitive.
     */
    public boolean get_access(String acc_id){
        String acc_str = bundle.getStringArrayList("usr_info").get(11);
        String acc_arr[]=acc_str.split(",");
        for (int p=0;p<acc_arr.length;p++){
            if (acc_arr[p].trim().equals(acc_id)){return true;}
        }
        return false;
    }

    /**
     * Centres the line, then prints Utils.UNICODE_TEXT; like every print helper it needs
     * outputStream to be set.
     */
    public void printUnicode() {
        try {
            outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
            printText(Utils.UNICODE_TEXT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Writes the text bytes in the platform default charset with no line feed; callers add
     * printNewLine where a break is wanted.
     */
    private void printText(String msg) {
        try {
            // Print normal text
            outputStream.write(msg.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Writes raw bytes, such as the image command from printPhoto, then ends the line unless the
     * write failed.
     */
    private void printText(byte[] msg) {
        try {
            // Print raw bytes followed by a new line
            outputStream.write(msg);
            printNewLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends PrinterCommands.FEED_LINE to advance the paper; failures are only logged.
     */
    private void printNewLine() {
        try {
            outputStream.write(PrinterCommands.FEED_LINE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs when DeviceList returns; the request and result codes are ignored, and btsocket takes
     * whatever DeviceList.getSocket returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            btsocket = DeviceList.getSocket();
        }catch (Exception e){
            e.printStackTrace();}
    }

    //print photo
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),img);
            if(bmp!=null){
                byte[] command = Utils.decodeBitmap(bmp);
                outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                printText(command);
            }else{
                Log.e("Print Photo error", "the file isn't exists");
            }
        }catch(Exception e){
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Sends one of four preset mode sequences chosen by size 0 to 3, then an alignment command
     * chosen by align 0 to 2, then the text and a line feed byte. A size or align value outside
     * these ranges sends no command for that part.
     */
    private void printCustom(String msg, int size, int align) {
        //Print config "mode"
        byte[] cc = new byte[]{0x1B,0x21,0x03};  // 0- normal size text
        byte[] bb = new byte[]{0x1B,0x21,0x08};  // 1- only bold text
        byte[] bb2 = new byte[]{0x1B,0x21,0x20}; // 2- bold with medium text
        byte[] bb3 = new byte[]{0x1B,0x21,0x10}; // 3- bold with large text
        try {
            switch (size){
                case 0:
                    outputStream.write(cc);
                    break;
                case 1:
                    outputStream.write(bb);
                    break;
                case 2:
                    outputStream.write(bb2);
                    break;
                case 3:
                    outputStream.write(bb3);
                    break;
            }

            switch (align){
                case 0:
                    //left align
                    outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
                    break;
                case 1:
                    //center align
                    outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    break;
                case 2:
                    //right align
                    outputStream.write(PrinterCommands.ESC_ALIGN_RIGHT);
                    break;
            }
            outputStream.write(msg.getBytes());
            outputStream.write(10); // line feed
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a type id, trimmed, to its icon; types outside 1 to 9 fall back to the prepaid icon.
     */
    private int get_type_img(String id) {
        switch(id.trim()){
            case "1"://prepaid
                return R.drawable.prepaid;
            case "2"://postpaid
                return R.drawable.postpaid;
            case "3":// skitto transfer
                return R.drawable.skitto;
            case "4":// cash_in
                return R.drawable.cash_in;
            case "5":// cash_out
                return R.drawable.cash_out;
            case "6": //bank transfer
                return R.drawable.bank_transfer;
            case "7": //Electricity bill
                return R.drawable.electricity_bill;
            case "8": // gas bill
                return R.drawable.gas_bill;
            case "9": // water bill
                return R.drawable.water_bill;
            default: // all other types
                return R.drawable.prepaid;
        }
    }//end of get_type_img
    /**
     * Maps an operator id to its logo; unlike get_type_img the id is not trimmed, so a padded id
     * gets the default internet image, and a null id throws because a String switch calls
     * hashCode.
     */
    private Integer get_operator_img(String id){
        switch(id){
            case "1": return R.drawable.bd_grammen;
            case "2": return R.drawable.bd_banglalink;
            case "3": return R.drawable.bd_robi;
            case "4": return R.drawable.bd_airtel;
            case "5": return R.drawable.bd_teletalk;
            //mobile banking start
            case "6": return R.drawable.bd_bkash;
            case "7": return R.drawable.bd_rocket;
            case "8": return R.drawable.bd_nagad;
            case "9": return R.drawable.bd_ucash;
            case "10": return R.drawable.bd_sure_cash;
            case "11": return R.drawable.bd_mycash;
            case "12": return R.drawable.bd_telecash;
            case "13": return R.drawable.bd_mcash;
            //bill pay
            case "14": return R.drawable.bd_nesco;
            case "15": return R.drawable.bd_desco;
            case "16": return R.drawable.bd_palli_bidyut;
            case "17": return R.drawable.bd_bpdb;
            case "18": return R.drawable.bd_dpdc;
            case "19": return R.drawable.bd_wasa;
            //Malasia Recharge
            case "20": return R.drawable.my_digi;
            case "21": return R.drawable.my_hotlink;
            case "22": return R.drawable.my_marchantrade;
            case "23": return R.drawable.my_tune_talk;
            case "24": return R.drawable.my_umobile;
            case "25": return R.drawable.my_xox;
            case "26": return R.drawable.my_yes;
            case "27": return R.drawable.my_redone;
            //Indonesia Recharge
            case "28": return R.drawable.id_xl_axiata;
            case "29": return R.drawable.id_hutchison_three;
            case "30": return R.drawable.id_telkom_kartu_as;
            case "31": return R.drawable.id_indosat_im3;
            case "32": return R.drawable.id_telkomsel_simpati;
            case "33": return R.drawable.id_axis;
            case "34": return R.drawable.id_indosat_mentari;
            //India Recharge
            case "35": return R.drawable.in_tata;
            case "36": return R.drawable.in_idea;
            case "37": return R.drawable.in_jio;
            case "38": return R.drawable.in_vodafone;
            case "39": return R.drawable.in_bsnl;
            case "40": return R.drawable.in_airtel;
            //Myanmar Recharge and bill
            case "41": return R.drawable.mm_mytel;
            case "42": return R.drawable.mm_ooredoo;
            case "43": return R.drawable.mm_mpt;
            case "44": return R.drawable.mm_telenor;
            //Nepal Recharge
            case "45": return R.drawable.np_ncell;
            case "46": return R.drawable.np_utl;
            case "47": return R.drawable.np_ntc;
            //Pakistan Recharge
            case "48": return R.drawable.pk_mobilink;
            case "49": return R.drawable.pk_warid;
            case "50": return R.drawable.pk_ufone;
            case "51": return R.drawable.pk_telenor;
            case "52": return R.drawable.pk_zong;
            //Philippines Recharge
            case "53": return R.drawable.ph_sun;
            case "54": return R.drawable.ph_globe;
            case "55": return R.drawable.ph_smart;
            //Vietnam Recharge
            case "56": return R.drawable.ve_beeline;
            case "57": return R.drawable.ve_vietaam_mobile;
            case "58": return R.drawable.ve_vina_phone;
            case "59": return R.drawable.ve_viettel_mobile;
            case "60": return R.drawable.ve_mobifone;
            //banking
            case "61": return R.drawable.bd_ab_bank;
            default: return R.drawable.internet;
        }

    }//end integer function
    // for click on a service button
    private void statActivity(int pointId){
        // id_srv is set from the slot first; cases 1 to 4 then set it again to the same value with
        // preset operator and type ids for Recharge, 5 opens PrepaidCard, and any other id,
        // including Package's 6, opens InternetPackage with operator and type from usr_info items
        // 31 and 30.
        bundle.putInt("id_srv",Integer.valueOf(serId[pointId]));
        Intent intent;
        switch (serId[pointId]){
            case "1":
                intent = new Intent(this, Recharge.class);
                bundle.putInt("id_srv",1);
                bundle.putInt("id_opt",1);
                bundle.putInt("id_type",1);
                bundle.putBoolean("flag",flag);
                bundle.putString("amount","");bundle.putString("desc","");
                bundle.putString("pkg_det","0");
                break;
            case "2":
                intent = new Intent(this, Recharge.class);
                bundle.putInt("id_srv",2);
                bundle.putInt("id_opt",6);
                bundle.putInt("id_type",4);
                bundle.putBoolean("flag",flag);
                bundle.putString("amount","");bundle.putString("desc","");
                bundle.putString("pkg_det","0");
                break;
            case "3":
                intent = new Intent(this, Recharge.class);
                bundle.putInt("id_srv",3);
                bundle.putInt("id_opt",0);
                bundle.putInt("id_type",6);
                bundle.putBoolean("flag",flag);
                bundle.putString("amount","");bundle.putString("desc","");
                bundle.putString("pkg_det","0");
                break;
            case "4":
                intent = new Intent(this, Recharge.class);
                bundle.putInt("id_srv",4);
                bundle.putInt("id_opt",0);
                bundle.putInt("id_type",7);
                bundle.putBoolean("flag",flag);
                bundle.putString("amount","");bundle.putString("desc","");
                bundle.putString("pkg_det","0");
                break;
            case "5":
                intent = new Intent(this, PrepaidCard.class);
                break;
            default:
                intent = new Intent(this, InternetPackage.class);
                bundle.putInt("opt_id",Integer.valueOf(bundle.getStringArrayList("usr_info").get(31)));
                bundle.putInt("type_id",Integer.valueOf(bundle.getStringArrayList("usr_info").get(30)));
                // Here flag is stored as the int 0, replacing the boolean the Recharge cases would
                // store under the same key in this shared bundle.
                bundle.putInt("flag",0);
                break;
        }
        // CLEAR_TOP together with finish leaves no copy of this screen behind; coming back means
        // starting it again with the bundle.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle); //pass the data to next screen
        startActivity(intent);
        finish();
    }
    /**
     * Points the picker at dtpFrom before opening it; the Toast names the box being set.
     */
    public void setDateFrom(View view) {
        dtp_tag=false;
        showDialog(999);
        Toast.makeText(getApplicationContext(), "Date From", Toast.LENGTH_SHORT)
                .show();
    }
    /**
     * Same as setDateFrom but makes the picker fill dtpTo.
     */
    public void setDateTo(View view) {
        dtp_tag=true;
        showDialog(999);
        Toast.makeText(getApplicationContext(), "Date To", Toast.LENGTH_SHORT)
                .show();
    }
    /**
     * Called through showDialog(999); the activity keeps the created dialog and reuses it on later
     * calls, so the picker first opens at today's date and afterwards at the last date picked, for
     * either box.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 999) {
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker arg0, int arg1, int arg2, int arg3) {

            // Picker months are zero-based, so one is added before the date is written out.
            showDate(arg1, arg2+1, arg3);
        }
    };
    /**
     * Writes year-month-day into the box chosen by dtp_tag without zero padding, so picker month 2
     * and day 5 are written as 3 and 5; init_data sends this text to the server as it stands.
     */
    private void showDate(int year, int month, int day) {
        if (dtp_tag==false){
            dtpFrom.setText(new StringBuilder().append(year).append("-")
                    .append(month).append("-").append(day));
        }else{
            dtpTo.setText(new StringBuilder().append(year).append("-")
                    .append(month).append("-").append(day));
        }
    }
    //==============================================================================================

}

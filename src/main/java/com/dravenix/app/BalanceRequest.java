/*
 * Lets the user file a balance request against one of their accounts and lists recent requests
 * with received and requested values side by side. onCreate reads the usr_info string list from
 * the intent extras, and init_acc splits one of its entries into parallel account arrays that feed
 * the spinner, its adapter and the account dialog. Submit checks three inputs, builds a
 * stored-procedure call, Base64-encodes it into a URL from urlBuilder and runs it through
 * MyAsyncTaskUrl. A reply containing "successfully" reloads the list through init_table, which
 * parses the XML reply in header order and hands a flat list to showTableLayout.
 */
package com.dravenix.app;

import static android.graphics.Color.rgb;
import static android.util.Base64.encodeToString;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BalanceRequest extends AppCompatActivity {
    TextView lblTitel;
    Button btnSubmit, btnPrev;
    EditText txtTrxId, txtSender, txtAmount;
    Bundle bundle;
    TableLayout table;
    Spinner spinAcc;
    /**
     * Builds the base request URL from usr_info entry 2 in both submit and init_table; the query,
     * index and header parameters are appended to its result.
     */
    BCL urlBuilder=new BCL();
    /**
     * Account id sent with a submit; it starts at 0 and keeps that value until the spinner reports
     * a selection.
     */
    int id_acc=0;
    /**
     * acc_id, acc_img, acc_name and acc_opt are parallel: index i in each describes the same
     * account, and spinner and dialog positions index into them directly.
     */
    Integer[] acc_id, acc_img;
    String[] acc_name, acc_opt;
    /**
     * Receives the id of each rendered request row at that row's index, filled by showTableLayout;
     * it has room for 100 ids.
     */
    String[] myArray=new String[100];
    /**
     * Column names the list query asks for; init_table splits this on whitespace to look up one
     * tag per field inside each info element, so this order fixes the flat list layout that
     * showTableLayout reads ten at a time (id at offset 0, status at offset 9).
     */
    String header="id opt_id date_req rec_no req_no rec_trxid req_trxid rec_amt req_amt status";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_balance_request);
        // The up arrow is handled in onOptionsItemSelected, which goes back to BaseActivity with
        // the same extras.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtTrxId =(EditText) findViewById(R.id.txtTrxId);
        txtSender=(EditText) findViewById(R.id.txtSender);
        txtAmount =(EditText) findViewById(R.id.txtAmount);
        lblTitel =(TextView) findViewById(R.id.lblTitel);
        btnSubmit =(Button) findViewById(R.id.btnSubmit);
        btnPrev=(Button) findViewById(R.id.btnPrev);
        // The extras must carry a "usr_info" string list; entries 1, 2, 19 and 50 are read in this
        // class.
        bundle = getIntent().getExtras();

        table=(TableLayout)findViewById(R.id.myTable);
        spinAcc = (Spinner) findViewById(R.id.spinAcc);
        String title=bundle.getStringArrayList("usr_info").get(19);
        setTitle(title);


        // Must run before the adapter is built, because MyAdapterAcc and the account dialog read
        // the acc_ arrays it fills.
        init_acc();

        // acc_name becomes the adapter's item list, so the spinner shows one entry per parsed
        // account.
        MyAdapterAcc  adapter = new MyAdapterAcc (BalanceRequest.this, R.layout.custom, acc_name);
        spinAcc.setAdapter(adapter);

        spinAcc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // position indexes the same arrays the adapter draws from, so the chosen account's
                // id is the one sent on the next submit.
                id_acc=acc_id[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Shows the parsed accounts in a dialog for reference; its rows have no click handlers, so
        // nothing is selected from here.
        btnPrev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                LayoutInflater inflater = LayoutInflater.from(BalanceRequest.this);
                View subView = inflater.inflate(R.layout.promts_account, null);

                AlertDialog.Builder confirm = new AlertDialog.Builder(BalanceRequest.this);
                confirm.setView(subView);

                TableLayout myTable=(TableLayout) subView.findViewById(R.id.myTable);
                // Clearing the freshly inflated table ensures it holds only the rows built below.
                myTable.removeAllViews();
                myTable.setStretchAllColumns(true);

                int terms=0;

                // terms is advanced inside the body; each account adds two rows, the account row
                // and a 50-pixel spacer, so three accounts give six rows.
                for (; terms < acc_name.length; ) {

                    TableRow tr = new TableRow(BalanceRequest.this);
                    tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 20));
                    tr.setBackground(ContextCompat.getDrawable(BalanceRequest.this, R.drawable.rounded_shape));

                    LinearLayout lin=new LinearLayout(BalanceRequest.this);

                    lin.setGravity(Gravity.CENTER_VERTICAL);
                    lin.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout linVertical_left=new LinearLayout(BalanceRequest.this);
                    linVertical_left.setGravity(Gravity.CENTER_VERTICAL);
                    linVertical_left.setOrientation(LinearLayout.VERTICAL);

                    LinearLayout linVertical_Center=new LinearLayout(BalanceRequest.this);
                    linVertical_Center.setGravity(Gravity.CENTER_VERTICAL);
                    linVertical_Center.setOrientation(LinearLayout.VERTICAL);

                    LinearLayout innerLayout_img=new LinearLayout(BalanceRequest.this);
                    innerLayout_img.setGravity(Gravity.CENTER_VERTICAL);
                    innerLayout_img.setOrientation(LinearLayout.VERTICAL);
                    // LayoutParams sizes are raw pixels, so the 150-pixel logo box takes less
                    // physical space on denser screens.
                    innerLayout_img.setLayoutParams(new TableRow.LayoutParams(150,150));

                    ImageView logo =new ImageView(BalanceRequest.this);
                    logo.setPadding(10, 10, 0, 0);
                    logo.setLayoutParams(new TableRow.LayoutParams(140,150));
                    logo.setImageResource(acc_img[terms]);
                    innerLayout_img.addView(logo);
                    linVertical_Center.addView(innerLayout_img);
                    lin.addView(linVertical_Center);

                    View mview = new View(BalanceRequest.this);
                    // A 3-pixel-wide bar in the dark primary color separates the logo from the
                    // account name.
                    mview.setLayoutParams(new TableRow.LayoutParams(3, 150));
                    mview.setBackgroundColor(ContextCompat.getColor(BalanceRequest.this, R.color.colorPrimaryDark));

                    lin.addView(mview);

                    LinearLayout innerLayout=new LinearLayout(BalanceRequest.this);
                    innerLayout.setGravity(Gravity.CENTER_VERTICAL);
                    innerLayout.setOrientation(LinearLayout.VERTICAL);
                    innerLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,150));

                    TextView accNameLabel = new TextView(BalanceRequest.this);
                    accNameLabel.setPadding(20,0,20,0);
                    accNameLabel.setTextColor(ContextCompat.getColor(BalanceRequest.this, R.color.colorPrimaryDark));
                    accNameLabel.setTextSize(20);
                    // init_acc has already turned the first space of each name into a line break,
                    // so names with a space show on two lines.
                    accNameLabel.setText(acc_name[terms]);
                    innerLayout.addView(accNameLabel);

                    linVertical_left.addView(innerLayout);
                    lin.addView(linVertical_left);
                    tr.addView(lin);

                    myTable.addView(tr);
                    terms=terms+1;

                    TableRow tr1= new TableRow(BalanceRequest.this);

                    TableRow.LayoutParams trParams=new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.MATCH_PARENT);

                    tr1.setLayoutParams(trParams);
                    Space lblRes = new Space(BalanceRequest.this);
                    lblRes.setMinimumHeight(50);
                    tr1.addView(lblRes);
                    myTable.addView(tr1);

                }

                // Because cancelable is false, the back key and taps outside do not close the
                // dialog; the red Cancel button is the only way out.
                confirm.setCancelable(false).setNegativeButton(Html.fromHtml("<font color='#fc1100'>Cancel</font>"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }});

                AlertDialog alert = confirm.create();
                alert.show();

            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order and stop at the first failure, so only one field is flagged
                // at a time; an empty amount together with a 5-character sender flags just the
                // amount.
                if(txtAmount.getText().toString().trim().equals("")){
                    txtAmount.setError("Enter a valid amount.");
                }
                else if(txtSender.getText().toString().trim().length()<11){
                    txtSender.setError("Enter a valid sender number.");
                }
                else if(txtTrxId.getText().toString().trim().length()<6){
                    txtTrxId.setError("Enter a valid Trx ID.");
                }
                else {

                    // The base URL comes from usr_info entry 2, and the first procedure argument
                    // below is usr_info entry 1.
                    String url=urlBuilder.getUrl(bundle.getStringArrayList("usr_info").get(2));
                    String query="Call sp_execute_auto_balance_request(";

                    // user input is placed inside SQL string literals, so backslashes and quotes are doubled
                    query=query.concat(bundle.getStringArrayList("usr_info").get(1)).concat(",");
                    // id_acc goes in unquoted as a number, while sender, amount and Trx ID are
                    // each wrapped in single quotes; with entry 1 = 7, account 3, sender
                    // 12345678901, amount 500 and Trx ID AB12CD the text is Call
                    // sp_execute_auto_balance_request(7,3,'12345678901','500','AB12CD',0);
                    query=query.concat(String.valueOf(id_acc)).concat(",'");
                    query=query.concat(txtSender.getText().toString().trim().replace("\\", "\\\\").replace("'", "''")).concat("','");
                    query=query.concat(txtAmount.getText().toString().trim().replace("\\", "\\\\").replace("'", "''")).concat("','");
                    query=query.concat(txtTrxId.getText().toString().trim().replace("\\", "\\\\").replace("'", "''")).concat("',");
                    query=query.concat("0").concat(");");

                    url=url.concat("&query=");
                    // Base64.DEFAULT breaks its output into lines with '\n', which would split the
                    // query parameter; the replace strips every newline from the whole URL built
                    // so far.
                    url=url.concat(encodeToString(query.getBytes(), Base64.DEFAULT)).replace("\n","");
                    url=url.concat("&index=-2");
                    // The inputs are cleared as soon as the request is built, before any reply
                    // arrives, so the form is empty whatever the outcome.
                    txtTrxId.setText("");
                    txtSender.setText("");
                    txtAmount.setText("");

                    AsyncResponseUrl asyncResponse = new AsyncResponseUrl() {
                        @Override
                        public void processFinish(String response) {

                            try {
                                String str=response.trim();
                                // A blank reply shows nothing; any other reply is shown as a short
                                // toast exactly as received, trimmed.
                                if(!str.isEmpty()){
                                    Toast.makeText(getApplicationContext(), response.trim(), Toast.LENGTH_SHORT).show();
                                    // Only a reply containing "successfully" reloads the list, so
                                    // the new request appears without leaving the screen.
                                    if(response.trim().toString().contains("successfully")){
                                        init_table();
                                    }

                                }
                            } catch (Exception e) {
                                // Any failure while handling the reply is only logged, and the
                                // screen stays as it was.
                                e.printStackTrace();
                            }
                        }
                    };

                    MyAsyncTaskUrl asyncTask=new MyAsyncTaskUrl(asyncResponse, BalanceRequest.this, url, "", 2);
                    asyncTask.execute();
                }
            }
        });


        // Loads the request list once when the screen opens; later loads only follow a successful
        // submit.
        init_table();
    }

    /**
     * Clears the table at once, then requests the user's entries and refills the table when the
     * reply arrives; a reply of "0" or one that fails to parse leaves it empty.
     */
    public void init_table(){
        table.removeAllViews();

        String url = urlBuilder.getUrl(bundle.getStringArrayList("usr_info").get(2));
        String query = "Call sp_select_auto_balance(";

        // Every argument is fixed except usr_info entry 1; with that entry = 7 the text is Call
        // sp_select_auto_balance(0,  7,'', '', '', '', '', '=', '-1', '', '' ,'0' ,'5');
        query = query.concat("0").concat(",  ");
        query = query.concat(bundle.getStringArrayList("usr_info").get(1)).concat(",");
        query = query.concat("''").concat(", ");
        query = query.concat("'', '', '', '', '=', '-1', '', ''");
        query = query.concat(" ,'0' ,'5'");
        query = query.concat(");");

        url = url.concat("&query=");
        url = url.concat(encodeToString(query.getBytes(), Base64.DEFAULT));
        url = url.concat("&index=-1");
        // The same header string is sent Base64-encoded here and used below to read the reply, so
        // editing it changes both the request and the parsing.
        url = url.concat("&header=").concat(Base64.encodeToString(header.getBytes(), Base64.DEFAULT));

        AsyncResponseUrl asyncResponse = new AsyncResponseUrl() {
            @Override
            public void processFinish(String response) {

                // A trimmed reply of exactly "0" is not parsed, and since the table was cleared
                // before the call, nothing is shown.
                if (response.trim().equals("0")) {

                }
                else {
                    ArrayList arr = new ArrayList<>();

                    try {
                        // A bare '&' makes XML not well-formed and parse would throw, so every
                        // ampersand is removed first; values that contained '&' lose it.
                        response = response.replaceAll("&","");

                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(response));

                        Document doc = db.parse(is);

                        String[] fieldsData = header.split("\\s");
                        // With no all_info element nothing is added, and showTableLayout receives
                        // an empty list and leaves the table empty.
                        NodeList nodes = doc.getElementsByTagName("all_info");

                        for (int index = 0; index < nodes.getLength(); index++) {
                            NodeList nodes1 = doc.getElementsByTagName("info");

                            for (int index1 = 0; index1 < nodes1.getLength(); index1++) {
                                Element e = (Element) nodes1.item(index1);

                                for (int index2 = 0; index2 < fieldsData.length; index2++) {
                                    // item(0) takes the first tag of that name inside this info;
                                    // if it is missing, the null element makes
                                    // getCharacterDataFromElement throw, the catch below skips
                                    // showTableLayout and the table stays cleared.
                                    Element e1 = (Element) e.getElementsByTagName(fieldsData[index2].trim()).item(0);
                                    // Values are appended in header order, ten per info element,
                                    // producing the flat list showTableLayout reads.
                                    arr.add(getCharacterDataFromElement(e1));
                                }
                            }
                        }

                        showTableLayout(arr);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };

        MyAsyncTaskUrl asyncTask = new MyAsyncTaskUrl(asyncResponse, BalanceRequest.this, url, header, 1);
        asyncTask.execute();
    }

    // Shows the balance requests as table rows, ten header fields per request
    public void showTableLayout(ArrayList arr) {

        table.removeAllViews();
        table.setStretchAllColumns(true);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The table width is the screen width less 6 percent, using integer math: 1080 pixels
        // gives 1080 - 64 = 1016.
        int layoutWidth = ((dm.widthPixels) - (((dm.widthPixels * 6) / 100)));

        TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(layoutWidth, TableLayout.LayoutParams.MATCH_PARENT);

        table.setLayoutParams(tableParams);

        int terms = 0;
        String id, opt_id, date_req, rec_no, req_no, rec_trxid,
                req_trxid, rec_amt, req_amt, status;

        int jterms = -1;

        try {

            // Each pass reads ten values at offsets 0 to 9 in header order; if the list size is
            // not a multiple of ten, the last partial group throws, the catch ends the loop, and
            // rows already added stay on screen.
            while (terms < arr.size()) {

                jterms = jterms + 1;
                id = arr.get(terms).toString().trim();
                opt_id = arr.get(terms+1).toString().trim();
                date_req = arr.get(terms+2).toString().trim();
                rec_no = arr.get(terms+3).toString().trim();
                req_no = arr.get(terms+4).toString().trim();
                rec_trxid = arr.get(terms+5).toString().trim();
                req_trxid = arr.get(terms+6).toString().trim();
                rec_amt = arr.get(terms+7).toString().trim();
                req_amt = arr.get(terms+8).toString().trim();
                status = arr.get(terms+9).toString().trim();

                terms = terms + 10;
                // jterms is the 0-based row number, so the first request's id goes to slot 0.
                myArray[jterms] = id;

                final TableRow mtr;

                TableRow.LayoutParams trParams = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT, 200);

                mtr = new TableRow(this);

                GradientDrawable gd = new GradientDrawable();

                mtr.setLayoutParams(trParams);

                // Row backgrounds alternate: row 0 gets col_even, row 1 back_white, row 2 col_even
                // again.
                if (jterms % 2 == 1) {
                    mtr.setBackgroundColor(ContextCompat.getColor(BalanceRequest.this, R.color.back_white));
                } else {
                    mtr.setBackgroundColor(ContextCompat.getColor(BalanceRequest.this, R.color.col_even));
                }

                TableRow.LayoutParams tvImgParams;

                //Create columns here

                int colWidth = layoutWidth*10/100;

                // The three columns take 10, 75 and 15 percent of layoutWidth; for 1016 pixels
                // that is 101, 762 and 152.
                final LinearLayout tvLogo = new LinearLayout(BalanceRequest.this);
                tvLogo.setBackgroundColor(rgb(255, 255, 255));
                tvLogo.setGravity(Gravity.CENTER_VERTICAL);
                tvLogo.setOrientation(LinearLayout.VERTICAL);

                tvImgParams = new TableRow.LayoutParams(colWidth, TableRow.LayoutParams.MATCH_PARENT);
                tvImgParams.gravity = Gravity.CENTER;
                tvLogo.setBackgroundResource(R.drawable.row_border);
                tvLogo.setLayoutParams(tvImgParams);

                LinearLayout tvInsideLogo = new LinearLayout(BalanceRequest.this);
                tvInsideLogo.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams tvInInsideLogoParam = new LinearLayout.LayoutParams(colWidth,  TableRow.LayoutParams.MATCH_PARENT);
                tvInInsideLogoParam.gravity = Gravity.CENTER;

                tvInsideLogo.setLayoutParams(tvInInsideLogoParam);

                Space lblSpace = new Space(BalanceRequest.this);
                lblSpace.setMinimumHeight(30);
                tvInsideLogo.addView(lblSpace);

                ImageView imgLogo=new ImageView(BalanceRequest.this);
                LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(95, 95);
                layParams.gravity = Gravity.CENTER;

                imgLogo.setLayoutParams(layParams);
                // The logo is chosen from opt_id with the same mapping used for the account logos.
                int logo = get_opretator_img(opt_id);
                imgLogo.setImageResource(logo);

                tvInsideLogo.addView(imgLogo);
                tvLogo.addView(tvInsideLogo);
                mtr.addView(tvLogo);

                colWidth = layoutWidth*75/100;

                final LinearLayout tvNo = new LinearLayout(BalanceRequest.this);
                tvNo.setBackgroundColor(Color.WHITE);
                tvNo.setGravity(Gravity.CENTER_VERTICAL);
                tvNo.setOrientation(LinearLayout.VERTICAL);

                tvImgParams = new TableRow.LayoutParams(colWidth, TableRow.LayoutParams.MATCH_PARENT);
                tvNo.setBackgroundResource(R.drawable.row_border);
                tvNo.setLayoutParams(tvImgParams);

                LinearLayout tvInsideId = new LinearLayout(BalanceRequest.this);
                tvInsideId.setOrientation(LinearLayout.HORIZONTAL);

                TextView tvRecNo = new TextView(BalanceRequest.this);
                tvRecNo.setTextSize(15);
                Typeface typeRecNo = Typeface.create("ans-serif-light", Typeface.BOLD);
                tvRecNo.setTypeface(typeRecNo);
                String rec = " Rec:".concat(rec_no);
                tvRecNo.setText(rec);

                int myColor = 0;

                // Both number labels share one color: green only when rec_no and req_no are
                // exactly the same string, red otherwise.
                if (rec_no.equals(req_no)) {
                    myColor = ContextCompat.getColor(BalanceRequest.this, R.color.green);
                } else {
                    myColor = ContextCompat.getColor(BalanceRequest.this, R.color.red);
                }

                tvRecNo.setTextColor(myColor);
                tvInsideId.addView(tvRecNo);

                TextView tvReqNo = new TextView(BalanceRequest.this);
                tvReqNo.setTextSize(15);
                Typeface typeReqNo = Typeface.create("ans-serif-light", Typeface.BOLD);
                tvReqNo.setTypeface(typeReqNo);

                String req = " Req:".concat(req_no);
                tvReqNo.setText(req);

                if (rec_no.equals(req_no)) {
                    myColor = ContextCompat.getColor(BalanceRequest.this, R.color.green);
                } else {
                    myColor = ContextCompat.getColor(BalanceRequest.this, R.color.red);
                }

                tvReqNo.setTextColor(myColor);
                tvInsideId.addView(tvReqNo);
                tvNo.addView(tvInsideId);

                LinearLayout tvInsideTrxId = new LinearLayout(BalanceRequest.this);
                tvInsideTrxId.setOrientation(LinearLayout.HORIZONTAL);

                TextView tvRecTrxId = new TextView(BalanceRequest.this);
                tvRecTrxId.setTextSize(15);
                Typeface typeRecTrxId = Typeface.create("ans-serif-light", Typeface.BOLD);
                tvRecTrxId.setTypeface(typeRecTrxId);

                String recTrx = " Rec:".concat(rec_trxid);
                tvRecTrxId.setText(recTrx);

                // Transaction ids are compared ignoring letter case, so "ab12cd" received against
                // "AB12CD" requested shows green.
                if ((rec_trxid.toUpperCase()).equals(req_trxid.toUpperCase())) {
                    myColor = ContextCompat.getColor(BalanceRequest.this, R.color.green);
                } else {
                    myColor = ContextCompat.getColor(BalanceRequest.this, R.color.red);
                }

                tvRecTrxId.setTextColor(myColor);
                tvInsideTrxId.addView(tvRecTrxId);

                TextView tvReqTrxID = new TextView(BalanceRequest.this);
                tvReqTrxID.setTextSize(15);
                Typeface typeReqTrxID = Typeface.create("ans-serif-light", Typeface.BOLD);
                tvReqTrxID.setTypeface(typeReqTrxID);

                String reqTrx = " Req:".concat(req_trxid);
                tvReqTrxID.setText(reqTrx);
                if ((rec_trxid.toUpperCase()).equals(req_trxid.toUpperCase())) {
                    myColor = ContextCompat.getColor(BalanceRequest.this, R.color.green);
                } else {
                    myColor = ContextCompat.getColor(BalanceRequest.this, R.color.red);
                }

                tvReqTrxID.setTextColor(myColor);
                tvInsideTrxId.addView(tvReqTrxID);
                tvNo.addView(tvInsideTrxId);

                LinearLayout tvInsideAmt = new LinearLayout(BalanceRequest.this);
                tvInsideAmt.setOrientation(LinearLayout.HORIZONTAL);

                TextView tvRecAmt = new TextView(BalanceRequest.this);
                tvRecAmt.setTextSize(15);
                Typeface typeRecAmt = Typeface.create("ans-serif-light", Typeface.BOLD);
                tvRecAmt.setTypeface(typeRecAmt);

                String recAmt = " Rec: ".concat(rec_amt);
                tvRecAmt.setText(recAmt);
                // Amounts are compared as text, so "500" against "500.00" shows red even though
                // the values match numerically.
                if (rec_amt.equals(req_amt)) {
                    myColor = ContextCompat.getColor(BalanceRequest.this, R.color.green);
                } else {
                    myColor = ContextCompat.getColor(BalanceRequest.this, R.color.red);
                }

                tvRecAmt.setTextColor(myColor);
                tvInsideAmt.addView(tvRecAmt);

                TextView tvReqAmt = new TextView(BalanceRequest.this);
                tvReqAmt.setTextSize(15);
                Typeface typeReqAmt = Typeface.create("ans-serif-light", Typeface.BOLD);
                tvReqAmt.setTypeface(typeReqAmt);

                String reqAmt = " Req:".concat(req_amt);
                tvReqAmt.setText(reqAmt);

                if (rec_amt.equals(req_amt)) {
                    myColor = ContextCompat.getColor(BalanceRequest.this, R.color.green);
                } else {
                    myColor = ContextCompat.getColor(BalanceRequest.this, R.color.red);
                }

                tvReqAmt.setTextColor(myColor);

                tvInsideAmt.addView(tvReqAmt);
                tvNo.addView(tvInsideAmt);

                mtr.addView(tvNo);

                colWidth = layoutWidth*15/100;

                final LinearLayout tvDate = new LinearLayout(BalanceRequest.this);
                tvDate.setBackgroundColor(Color.WHITE);
                tvDate.setGravity(Gravity.CENTER_VERTICAL);
                tvDate.setOrientation(LinearLayout.VERTICAL);

                TableRow.LayoutParams tvDateParams = new TableRow.LayoutParams(colWidth, TableRow.LayoutParams.MATCH_PARENT);
                tvDate.setBackgroundResource(R.drawable.row_border);
                tvDate.setLayoutParams(tvDateParams);
                TextView tvReqDate = new TextView(BalanceRequest.this);

                tvReqDate.setTextSize(13);
                tvReqDate.setTextColor(Color.BLACK);
                tvReqDate.setText(date_req);
                tvReqDate.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                tvDate.addView(tvReqDate);

                TextView tvStatus = new TextView(BalanceRequest.this);
                tvStatus.setTextSize(16);
                tvStatus.setTypeface(null, Typeface.BOLD);

                // Six known statuses get a shortened label and their own color; any other status
                // leaves the label empty in the default color.
                if (status.equals("Completed")) {
                    tvStatus.setTextColor(rgb(3, 132, 1));
                    tvStatus.setText("Comp..");
                }
                else if (status.equals("Pending")) {
                    tvStatus.setTextColor(rgb(242, 57, 2));
                    tvStatus.setText("Pend..");
                } else if (status.equals("Processing")) {
                    tvStatus.setTextColor(Color.MAGENTA);
                    tvStatus.setText("Proc..");
                } else if (status.equals("Failed")) {
                    tvStatus.setTextColor(Color.GRAY);
                    tvStatus.setText("Fail..");
                } else if (status.equals("Canceled")) {
                    tvStatus.setTextColor(Color.LTGRAY);
                    tvStatus.setText("Canc..");
                } else if (status.equals("Waiting")) {
                    tvStatus.setTextColor(Color.MAGENTA);
                    tvStatus.setText("Wait..");
                }

                tvStatus.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                tvDate.addView(tvStatus);
                mtr.addView(tvDate);

                table.addView(mtr);

                // A 10-pixel spacer row follows each request row, so n requests add 2n children to
                // the table.
                TableRow tr1 = new TableRow(this);

                TableRow.LayoutParams trParams1 = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);

                tr1.setLayoutParams(trParams1);

                Space lblRes = new Space(this);
                lblRes.setMinimumHeight(10);
                tr1.addView(lblRes);
                table.addView(tr1);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The up arrow opens BaseActivity with the same extras and finishes this screen, so going back
     * does not return here; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(BalanceRequest.this, BaseActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the data of e's first child when it is a text or CDATA node, else ""; an element
     * with no children or whose first child is another element gives "", and a null e throws
     * NullPointerException.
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
     * Maps a trimmed operator id to a drawable: "1" to "13" each have their own logo, while "14"
     * and any unrecognized id share bank_transfer; a null id throws NullPointerException.
     */
    private int get_opretator_img(String optId)
    {
        int logo;
        switch (optId.trim())
        {
            case "1":
                logo = R.drawable.opt_grameen;
                break;
            case "2":
                logo = R.drawable.opt_banglalink;
                break;
            case "3":
                logo =R.drawable.opt_robi;
                break;
            case "4":
                logo = R.drawable.opt_airtel;
                break;
            case "5":
                logo = R.drawable.opt_teletalk;
                break;
            case "6":
                logo = R.drawable.opt_bkash;
                break;
            case "7":
                logo = R.drawable.opt_rocket;
                break;
            case "8":
                logo =R.drawable.opt_nagad;
                break;
            case "9":
                logo = R.drawable.opt_ucash;
                break;
            case "10":
                logo =R.drawable.opt_surecash;
                break;
            case "11":
                logo =R.drawable.opt_mycash;
                break;
            case "12":
                logo = R.drawable.opt_telecash;
                break;
            case "13":
                logo =R.drawable.opt_mcash;
                break;
            case "14":
                logo = R.drawable.bank_transfer;
                break;
            default:
                logo = R.drawable.bank_transfer;
        }

        return logo;
    }

    // usr_info entry 50 holds the accounts as "id,operator,name" items separated by '-'
    public void init_acc(){
        try {
            // Worked example: "3,6,Main Wallet-7,2,Second" gives acc_id {3, 7}, acc_opt {"6",
            // "2"}, acc_name {"Main\nWallet", "Second"} and the matching logos.
            String acc=bundle.getStringArrayList("usr_info").get(50);
            String[] acc_arr = acc.split("-");

            // All four arrays are sized to the item count before parsing, so their lengths always
            // agree.
            acc_id=new Integer[acc_arr.length];
            acc_opt=new String[acc_arr.length];
            acc_name=new String[acc_arr.length];
            acc_img=new Integer[acc_arr.length];

            for(int i=0; i<acc_arr.length; i++){
                String values=acc_arr[i];
                String[] temp = values.split(",");

                // Each item needs at least three comma-separated parts with an integer first part;
                // a bad item throws, the catch ends the loop, and that slot and later ones stay
                // null.
                acc_id[i]=Integer.valueOf(temp[0]);
                acc_opt[i]=temp[1];
                acc_name[i]=temp[2];
                acc_name[i]=acc_name[i].replaceFirst(" ", "\n");
                // The logo is resolved once here so the adapter and dialog can read acc_img
                // directly.
                acc_img[i]=get_opretator_img(acc_opt[i]);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Spinner adapter that draws each account's logo and name the same way in the closed spinner
     * and its dropdown.
     */
    public class MyAdapterAcc extends ArrayAdapter {
        public MyAdapterAcc(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            // A new view is inflated on every call and convertView is ignored; text and image come
            // from the activity's acc_name and acc_img at that position, the same array the
            // adapter was built with.
            View view = inflater.inflate(R.layout.custom, parent, false);
            TextView label = (TextView) view.findViewById(R.id.tvLanguage);
            label.setText(acc_name[position]);
            label.setTextSize(20);
            label.setTextColor(rgb(75, 180, 225));

            ImageView logo= (ImageView) view.findViewById(R.id.imgLanguage);
            logo.setImageResource(acc_img[position]);

            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
    }
}

/*
 * Shows a reseller's request history for a mobile-number filter and date range, fetched as XML
 * from a server. It can open a detail dialog for one record and print prepaid-card records to a
 * Bluetooth printer. onCreate sends the list query, and its callback flattens each record into a
 * string list that showTableLayout turns into table rows. Each clickable view gets the record's
 * position as its view id, and myArray maps that position back to the server record id that
 * promts_request and print_card query. The intent bundle carries the filter values and the
 * usr_info list between relaunches. The static btsocket and outputStream must be set before any
 * print helper writes.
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
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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

public class HistoryRequest extends AppCompatActivity {

    /**
     * Source of the server base URL: getUrl receives usr_info index 2, and every request here
     * appends its query parameters to the result.
     */
    BCL bcl = new BCL();
    Button btnGo;
    TableLayout table;
    EditText txtMob, dtpFrom, dtpTo;
    /**
     * Extras this activity was started with. The same object is changed and passed on when the
     * activity relaunches itself or goes back.
     */
    Bundle bundle;
    private int day, month, year;
    /**
     * Static, so a socket picked once through DeviceList outlives this activity instance and the
     * CLEAR_TOP relaunches triggered by btnGo.
     */
    private static BluetoothSocket btsocket;
    /**
     * Printer stream shared by all print helpers. print_card assigns it from btsocket before any
     * of them runs.
     */
    private static OutputStream outputStream;
    String id = "0";
    int add_id = 0;
    /**
     * Position-to-record-id lookup for the rows on screen. showTableLayout replaces it with one
     * slot per record, and the click handlers index it by view id.
     */
    String[] myArray = new String[100];
    /**
     * XML tag names for the detail query, in the order values are read. There are 17 names: the
     * first 12 pair with the labels in field, and the last five (lv1 to lv5) build the chain text
     * in the dialog.
     */
    String pmt_filed = "service reseller date phone balance cost res_bal send_number trxid ip status msg lv1 lv2 lv3 lv4 lv5";
    /**
     * Labels for the first 12 detail values, position for position with pmt_filed. For example,
     * label 4 "Amount" shows the tag "balance".
     */
    String field = "Service Reseller Date Number Amount Cost Balance Sender TrxID IP Status Messege";
    /**
     * XML tag names for the list query. There are 11, and their order fixes the offsets 0 to 10
     * that showTableLayout reads for every record.
     */
    String header = "date status service phone balance reseller cost res_bal send_number my_balance id";
    /**
     * XML tag names for the prepaid-card print query. The 10 positions are read back by index in
     * print_card.
     */
    String pdata = "card pdate ptime recharge_info reseller amount type_id remarks opt_id operator";
    private Calendar calendar;
    private DatePicker datePicker;
    /**
     * Chooses which field showDate writes: false for dtpFrom, true for dtpTo. setDateFrom and
     * setDateTo set it before opening the shared picker.
     */
    boolean dtp_tag = false;
    byte FONT_TYPE;
    /**
     * Fills the filter fields from the extras, sets the title to usr_info index 19, and starts the
     * history query at once. The extras must hold dt_from, dt_to, mobile and usr_info, or the
     * lookups here fail.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_request);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Today's date seeds the date picker that onCreateDialog builds.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        bundle = getIntent().getExtras();
        table = (TableLayout) findViewById(R.id.myTable);
        dtpFrom = (EditText) findViewById(R.id.dtpFrom);
        dtpTo = (EditText) findViewById(R.id.dtpTo);
        txtMob = (EditText) findViewById(R.id.txtMob);
        btnGo = (Button) findViewById(R.id.btnGo);
        dtpFrom.setText(bundle.getString("dt_from"));
        dtpTo.setText(bundle.getString("dt_to"));
        txtMob.setText(bundle.getString("mobile"));
        ArrayList res = bundle.getStringArrayList("usr_info");
        setTitle((String) res.get(19));
        // Applying new filters relaunches this same activity with CLEAR_TOP and the updated
        // bundle, so onCreate runs again and reissues the query with the new values.
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HistoryRequest.this, HistoryRequest.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putString("dt_from", dtpFrom.getText().toString().trim());
                bundle.putString("dt_to", dtpTo.getText().toString().trim());
                bundle.putString("mobile", txtMob.getText().toString().trim());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Builds a stored-procedure call with 0 as the first argument, where promts_request passes
        // a record id. The user id is usr_info index 1. Each free-text value has backslashes and
        // single quotes doubled before it goes inside quotes, so O'Neil is sent as O''Neil.
        String qry = "Call usp_select_request_android(0,"
                .concat(bundle.getStringArrayList("usr_info").get(1)).concat(",'")
                .concat(txtMob.getText().toString().trim().replace("\\","\\\\").replace("'","''")).concat("','").concat(dtpFrom.getText().toString().trim().replace("\\","\\\\").replace("'","''")).concat("','")
                .concat(dtpTo.getText().toString().trim().replace("\\","\\\\").replace("'","''")).concat("');");
        // The query and the header tag list each travel Base64-encoded as URL parameters, after
        // index=-1.
        String url = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2)).concat("&query=").concat(android.util.Base64.encodeToString(qry.getBytes(), android.util.Base64.DEFAULT)).concat("&index=-1").concat("&header=")
                .concat(android.util.Base64.encodeToString(header.getBytes(), android.util.Base64.DEFAULT));

        AsyncResponseUrl getUserResult = new AsyncResponseUrl() {
            @Override
            public void processFinish(String finalResult) {
                // An empty or all-whitespace response leaves the table as it is.
                if (!finalResult.trim().equals("")) {
                    ArrayList<String> users = new ArrayList<>();
                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        InputSource inputSource = new InputSource();
                        inputSource.setCharacterStream(new StringReader(finalResult));
                        Document doc = builder.parse(inputSource);
                        // Splitting on single whitespace gives the 11 tag names, in the order
                        // values are appended.
                        String[] header_row = header.split("\\s");
                        NodeList nList = doc.getElementsByTagName("all_info");
                        // Each info element adds exactly 11 strings, one per header tag in header
                        // order. The flat list therefore holds records back to back, which
                        // showTableLayout walks in steps of 11.
                        for (int temp = 0; temp < nList.getLength(); temp++) {
                            NodeList updateTag = doc.getElementsByTagName("info");
                            for (int i = 0; i < updateTag.getLength(); i++) {
                                Element e = (Element) updateTag.item(i);
                                for (int hdr = 0; hdr < header_row.length; hdr++) {
                                    users.add(getCharacterDataFromElement((Element) e.getElementsByTagName(header_row[hdr].trim()).item(0)));
                                }
                            }
                        }
                        showTableLayout(users);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }
        };
        // The callback above is handed to the task together with the URL and the header string.
        // execute() starts it.
        MyAsyncTaskUrl usrLTask = new MyAsyncTaskUrl(getUserResult, HistoryRequest.this, url, this.header, 1);
        usrLTask.execute();
    }

    /**
     * Rebuilds the history table from the flat list, 11 values per record. The offsets are: 0
     * date, 1 status, 2 service, 3 phone, 4 balance (shown as amount), 5 reseller, 6 cost, 7
     * res_bal (shown as balance), 8 send_number, 9 my_balance, 10 id.
     */
    public void showTableLayout(ArrayList users) {
        table.removeAllViews();
        table.setStretchAllColumns(true);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int deviceWidth = displaymetrics.widthPixels;
        try {
            // Integer division gives one slot per complete record. For example, 22 values give 2
            // slots, filled at j = 0 and 1.
            myArray = new String[users.size() / 11];
            int j = -1;
            for (int i = 0; i < users.size(); ) {
                j = j + 1;
                String date = users.get(i).toString().trim();
                String status = users.get(i + 1).toString().trim();
                String service = users.get(i + 2).toString().trim();
                String phone = users.get(i + 3).toString().trim();
                String amount = users.get(i + 4).toString().trim();
                String reseller = users.get(i + 5).toString().trim();
                String cost = users.get(i + 6).toString().trim();
                String balance = users.get(i + 7).toString().trim();
                String sender = users.get(i + 8).toString().trim();
                String id = users.get(i + 10).toString().trim();
                String balance_user = users.get(i + 9).toString().trim();
                // Only the first record's my_balance is copied into usr_info index 9.
                if (j == 0)
                    bundle.getStringArrayList("usr_info").set(9, balance_user);
                // Stores the record id under its row position, which is the id later set on the
                // row's clickable views.
                myArray[j] = id;
                {
                    // Each record becomes one row of four cells: a coloured strip, a three-line
                    // data block, a narrow divider and a status block. A spacer row follows it.
                    TableRow row = new TableRow(this);
                    TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
                            TableRow.LayoutParams.FILL_PARENT);
                    row.setLayoutParams(params);
                    row.setBackgroundColor(Color.LTGRAY);
                    // The cell widths are 3, 75, 1 and 21 percent of the screen width, so together
                    // they fill it. On a 1080-pixel-wide screen that is 32, 810, 10 and 226
                    // pixels, each 150 pixels high.
                    int chart_width = deviceWidth * 3 / 100;
                    LinearLayout layout = new LinearLayout(this);
                    layout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setLayoutParams(new TableRow.LayoutParams(chart_width, 150));
                    row.addView(layout);
                    int data_width = deviceWidth * 75 / 100;
                    LinearLayout layout_data = new LinearLayout(this);
                    layout_data.setBackgroundColor(Color.WHITE);
                    layout_data.setGravity(Gravity.CENTER_VERTICAL);
                    layout_data.setOrientation(LinearLayout.VERTICAL);
                    layout_data.setLayoutParams(new TableRow.LayoutParams(data_width, 150));

                    LinearLayout layout_1 = new LinearLayout(this);
                    layout_1.setOrientation(LinearLayout.HORIZONTAL);
                    TextView txt1 = new TextView(this);
                    txt1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    txt1.setPadding(10, 0, 0, 0);
                    txt1.setTextSize(10);
                    txt1.setTypeface(null, Typeface.BOLD);
                    txt1.setText(service + ":");
                    // Makes this view open the detail dialog for record j.
                    promts_details(txt1,j);
                    layout_1.addView(txt1);
                    TextView txt2 = new TextView(this);
                    txt2.setTextColor(Color.rgb(109, 0, 109));
                    txt2.setTextSize(12);
                    txt2.setText(phone);
                    promts_details(txt2,j);
                    layout_1.addView(txt2);
                    TextView txt3 = new TextView(this);
                    txt3.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    txt3.setTextSize(10);
                    txt3.setPadding(20, 0, 0, 0);
                    txt3.setTypeface(null, Typeface.BOLD);
                    txt3.setText("Amt: ");
                    promts_details(txt3,j);
                    layout_1.addView(txt3);
                    TextView txt4 = new TextView(this);
                    txt4.setTextColor(Color.rgb(109, 0, 109));
                    txt4.setTextSize(12);
                    txt4.setText(amount);
                    promts_details(txt4,j);
                    layout_1.addView(txt4);
                    layout_data.addView(layout_1);

                    LinearLayout layout_2 = new LinearLayout(this);
                    layout_2.setOrientation(LinearLayout.HORIZONTAL);
                    TextView txt5 = new TextView(this);
                    txt5.setTextColor(Color.rgb(165, 165, 165));
                    txt5.setPadding(10, 0, 0, 0);
                    txt5.setTypeface(null, Typeface.BOLD);
                    txt5.setTextSize(10);
                    txt5.setText("Resl:");
                    promts_details(txt5,j);
                    layout_2.addView(txt5);
                    TextView txt5_1 = new TextView(this);
                    txt5_1.setTextColor(Color.rgb(104, 104, 104));
                    txt5_1.setTextSize(12);
                    txt5_1.setText(reseller);
                    promts_details(txt5_1,j);
                    layout_2.addView(txt5_1);

                    TextView txt6 = new TextView(this);
                    txt6.setTextColor(Color.rgb(165, 165, 165));
                    txt6.setTypeface(null, Typeface.BOLD);
                    txt6.setTextSize(10);
                    txt6.setPadding(20, 0, 0, 0);
                    txt6.setText("Cost:");
                    promts_details(txt6,j);
                    layout_2.addView(txt6);
                    TextView txt6_1 = new TextView(this);
                    txt6_1.setTextColor(Color.rgb(104, 104, 104));
                    txt6_1.setTextSize(12);
                    txt6_1.setText(cost);
                    promts_details(txt6_1,j);
                    layout_2.addView(txt6_1);
                    TextView txt6_2 = new TextView(this);
                    txt6_2.setTextColor(Color.rgb(109, 0, 109));
                    txt6_2.setTypeface(null, Typeface.BOLD);
                    txt6_2.setPadding(20, 0, 0, 0);
                    txt6_2.setTextSize(10);
                    txt6_2.setText("Bal:");
                    promts_details(txt6_2,j);
                    layout_2.addView(txt6_2);
                    TextView txt6_3 = new TextView(this);
                    txt6_3.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    txt6_3.setTextSize(12);
                    txt6_3.setText(balance);
                    promts_details(txt6_3,j);
                    layout_2.addView(txt6_3);
                    layout_data.addView(layout_2);
                    LinearLayout layout_3 = new LinearLayout(this);
                    layout_3.setOrientation(LinearLayout.HORIZONTAL);
                    TextView txt7 = new TextView(this);
                    txt7.setTextColor(Color.rgb(109, 0, 109));
                    txt7.setPadding(10, 0, 0, 0);
                    txt7.setTypeface(null, Typeface.BOLD);
                    txt7.setTextSize(10);
                    // Prepaid cards label the send_number line "Info" instead of "Send". This
                    // label alone is not wired to the detail dialog.
                    if (service.trim().equals("Prepaid Card")) {
                        txt7.setText("Info:");
                    } else {
                        txt7.setText("Send:");
                    }
                    layout_3.addView(txt7);
                    TextView txt8 = new TextView(this);
                    txt8.setTextColor(Color.rgb(67, 130, 75));
                    txt8.setTextSize(12);
                    txt8.setText(sender);
                    promts_details(txt8,j);
                    layout_3.addView(txt8);
                    layout_data.addView(layout_3);
                    row.addView(layout_data);

                    int md_width = deviceWidth * 1 / 100;
                    LinearLayout layout_msd = new LinearLayout(this);
                    layout_msd.setPadding(0, 20, 0, 0);
                    layout_msd.setBackgroundColor(Color.WHITE);
                    layout_msd.setOrientation(LinearLayout.VERTICAL);
                    layout_msd.setLayoutParams(new TableRow.LayoutParams(md_width, 150));
                    TextView mdtxt = new TextView(this);
                    mdtxt.setBackgroundColor(Color.rgb(119, 119, 119));
                    layout_msd.addView(mdtxt);
                    TextView mdtxt1 = new TextView(this);
                    mdtxt1.setBackgroundColor(Color.WHITE);
                    layout_msd.addView(mdtxt1);
                    TextView mdtxt2 = new TextView(this);
                    mdtxt2.setBackgroundColor(Color.rgb(119, 119, 119));
                    layout_msd.addView(mdtxt2);
                    row.addView(layout_msd);

                    int status_width = deviceWidth * 21 / 100;
                    LinearLayout layout_status = new LinearLayout(this);
                    layout_status.setBackgroundColor(Color.WHITE);
                    layout_status.setGravity(Gravity.CENTER_VERTICAL);
                    layout_status.setOrientation(LinearLayout.VERTICAL);
                    layout_status.setLayoutParams(new TableRow.LayoutParams(status_width, 150));
                    TextView txt11 = new TextView(this);
                    // For prepaid cards, the date and the "Print" label go to print_card instead
                    // of the detail dialog. Tapping them prints rather than showing details.
                    if (service.trim().equals("Prepaid Card")) {
                        txt11.setTextSize(10);
                        txt11.setTextColor(Color.BLACK);
                        txt11.setText(date);
                        txt11.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                        print_card(txt11,j);
                        layout_status.addView(txt11);
                    } else {
                        txt11.setTextSize(10);
                        txt11.setTextColor(Color.BLACK);
                        txt11.setText(date);
                        txt11.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                        promts_details(txt11,j);
                        layout_status.addView(txt11);
                    }
                    TextView txt12 = new TextView(this);
                    if (service.trim().equals("Prepaid Card")) {
                        txt12.setTextSize(18);
                        txt12.setTypeface(null, Typeface.BOLD);
                        txt12.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        txt12.setPaintFlags(txt12.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        txt12.setText("Print");
                        print_card(txt12,j);
                    } else {
                        txt12.setTextSize(12);
                        txt12.setTypeface(null, Typeface.BOLD);
                        // A pending request whose amount exceeds usr_info index 16 shows "Waiting"
                        // instead of its status. For example, an amount of 5000 against a limit of
                        // 1000 shows "Waiting", and 800 shows "Pending".
                        if (status.equals("Pending")) {
                            if(Double.parseDouble(amount)>Double.parseDouble(bundle.getStringArrayList("usr_info").get(16))){
                                txt12.setText("Waiting");
                            } else{
                                txt12.setText(status);
                            }
                        } else {
                            txt12.setText(status);
                        }
                        if (status.equals("Completed")) {
                            txt12.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        } else if (status.equals("Pending")) {
                            // The same comparison picks the colour. If either number does not
                            // parse, the catch falls back to the ordinary pending colour.
                            try{
                                if(Double.parseDouble(amount)>Double.parseDouble(bundle.getStringArrayList("usr_info").get(16))){
                                    txt12.setTextColor(Color.rgb(252, 3, 65));
                                } else {
                                    txt12.setTextColor(Color.rgb(242, 57, 2));
                                }
                            } catch(Exception ex){
                                txt12.setTextColor(Color.rgb(242, 57, 2));
                            }
                        } else if (status.equals("Processed")) {
                            txt12.setTextColor(Color.MAGENTA);
                        } else if (status.equals("Failed")) {
                            txt12.setTextColor(Color.GRAY);
                        } else if (status.equals("Canceled")) {
                            txt12.setTextColor(Color.LTGRAY);
                        }
                        promts_details(txt12,j);
                    }
                    txt12.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                    layout_status.addView(txt12);
                    row.addView(layout_status);
                    table.addView(row);

                    // The spacer row, 15 pixels high, separates consecutive records.
                    TableRow lnr_table = new TableRow(this);
                    TableRow.LayoutParams params_3 = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
                            TableRow.LayoutParams.FILL_PARENT);
                    lnr_table.setLayoutParams(params_3);

                    Space tx5 = new Space(this);
                    tx5.setMinimumHeight(15);
                    lnr_table.addView(tx5);
                    table.addView(lnr_table);
                }
                // Moves to the next record's first value, 11 entries on.
                i = i + 11;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Tags a view with the row position as its id and opens details on tap. Several views share
     * the same id, which is harmless here because the handler reads the id of the view that was
     * actually tapped.
     */
    public void promts_details(TextView txt, int i) {
        txt.setId(i);
        txt.setClickable(true);
        txt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Turns the tapped view's id back into the server record id through myArray,
                    // then requests that record's details.
                    int checkpoint = ((TextView) v).getId();
                    String id = myArray[checkpoint];
                    promts_request(id);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens a non-cancelable dialog and fetches one record's details into it. The request starts
     * before the dialog is shown, and the callback later fills tblData and lblRes inside the
     * already-visible dialog.
     */
    public void promts_request(String id) {
        final LayoutInflater layoutinflate = LayoutInflater.from(this);
        final View prompt = layoutinflate.inflate(R.layout.prompts_req, null);
        final AlertDialog.Builder promptbiulder = new AlertDialog.Builder(this);
        promptbiulder.setView(prompt);
        final TableLayout tblData = (TableLayout) prompt.findViewById(R.id.tblData);
        final TextView lblRes = (TextView) prompt.findViewById(R.id.lblRes);
        // Same procedure as the list query, but with the record id first and empty mobile and date
        // arguments.
        String qry = "Call usp_select_request_android(".concat(id).concat(",")
                .concat(bundle.getStringArrayList("usr_info").get(1)).concat(",'',")
                .concat("'','');");
        String url = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2)).concat("&query=").concat(android.util.Base64.encodeToString(qry.getBytes(), android.util.Base64.DEFAULT)).concat("&index=-1").concat("&header=")
                .concat(android.util.Base64.encodeToString(pmt_filed.getBytes(), android.util.Base64.DEFAULT));

        AsyncResponseUrl getUserResult = new AsyncResponseUrl() {
            @Override
            public void processFinish(String finalResult) {
                if (!finalResult.trim().equals("")) {
                    ArrayList<String> users = new ArrayList<String>();
                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        InputSource inputSource = new InputSource();
                        inputSource.setCharacterStream(new StringReader(finalResult));
                        Document doc = builder.parse(inputSource);
                        // The 17 tag names give 17 values per info element, in pmt_filed order.
                        String[] header_row = pmt_filed.split("\\s");
                        NodeList nList = doc.getElementsByTagName("all_info");
                        for (int temp = 0; temp < nList.getLength(); temp++) {
                            NodeList updateTag = doc.getElementsByTagName("info");
                            for (int i = 0; i < updateTag.getLength(); i++) {
                                Element e = (Element) updateTag.item(i);
                                for (int hdr = 0; hdr < header_row.length; hdr++) {
                                    users.add(getCharacterDataFromElement((Element) e.getElementsByTagName(header_row[hdr].trim()).item(0)));
                                }
                            }
                        }
                        // Hands the flat values to the three-argument overload, which only reads
                        // the first record's values.
                        showTableLayout(users, tblData, lblRes);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        MyAsyncTaskUrl usrLTask = new MyAsyncTaskUrl(getUserResult, HistoryRequest.this, url, pmt_filed, 1);
        usrLTask.execute();
        // Back and touches outside cannot close the dialog. Both buttons close it, as AlertDialog
        // buttons do by default, and OK does nothing else.
        promptbiulder.setCancelable(false).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = promptbiulder.create();
        alert.show();
    }

    /**
     * Fills the detail dialog from the first record's values. Positions 0 to 11 become label/value
     * rows, and positions 12 to 16 (lv1 to lv5) become the chain text in lblRes.
     */
    public void showTableLayout(ArrayList users, TableLayout tblData, TextView lblRes) {
        tblData.removeAllViews();
        tblData.setStretchAllColumns(true);
        tblData.bringToFront();
        String[] prompts = field.split("\\s");
        String result[] = new String[prompts.length];
        boolean tag = false;
        for (int i = 0; i < prompts.length; i++) {
            // tag marks a prepaid-card record, taken from the service value at position 0.
            if (i == 0 && users.get(i).toString().trim().equals("Prepaid Card")) {
                tag = true;
            }
            result[i] = users.get(i).toString().trim();
        }
        // Joins the non-empty lv values from lv5 down to lv1, adding "->" after every one except
        // lv1. For example, lv1 "A", lv3 "C" and lv5 "E" give "E->C->A", while an empty lv1 with
        // lv2 "B" gives "B->".
        String tstx = "";
        if (!users.get(16).toString().trim().equals("")) {
            tstx = tstx.concat(users.get(16).toString().trim().concat("->"));
        }
        if (!users.get(15).toString().trim().equals("")) {
            tstx = tstx.concat(users.get(15).toString().trim().concat("->"));
        }
        if (!users.get(14).toString().trim().equals("")) {
            tstx = tstx.concat(users.get(14).toString().trim().concat("->"));
        }
        if (!users.get(13).toString().trim().equals("")) {
            tstx = tstx.concat(users.get(13).toString().trim().concat("->"));
        }
        if (!users.get(12).toString().trim().equals("")) {
            tstx = tstx.concat(users.get(12).toString().trim());
        }
        lblRes.setText(tstx);

        for (int i = 0; i < prompts.length; i++) {
            try {
                TableRow row = new TableRow(this);
                row.setPadding(70, 0, 10, 0);
                String txt = result[i];
                TextView tv1 = new TextView(this);
                tv1.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);
                // For prepaid cards the Sender row (position 7) is relabeled "Info", and its value
                // is split on whitespace into one word per line. "PIN 1234" becomes "PIN\n1234\n".
                // The TrxID row after it is blanked but still added empty.
                if (i == 7 && tag == true) {
                    tv1.setText("Info");
                    String[] pt = txt.split("\\s");
                    txt = "";
                    for (int x = 0; x < pt.length; x++) {
                        txt = txt.concat(pt[x].concat("\n"));
                    }
                    result[i + 1] = "";
                    prompts[i + 1] = "";
                } else {
                    tv1.setText(prompts[i]);
                }

                tv1.setTextSize(16);
                // Every row is a fixed 100 pixels high, so long multi-line values can be clipped.
                tv1.setHeight(100);
                row.addView(tv1);
                TextView tv2 = new TextView(this);
                tv2.setText(":");
                tv2.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                tv2.setTextSize(16);
                tv2.setHeight(100);
                row.addView(tv2);
                TextView tv3 = new TextView(this);
                tv3.setText(txt);
                tv3.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);
                tv3.setSingleLine(false);
                tv3.setTextSize(16);
                tv3.setHeight(100);
                row.addView(tv3);
                tblData.addView(row);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the text of the element's first child when that child is character data, such as
     * text or CDATA. It returns "" for an element whose first child is not character data,
     * including an empty element.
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
     * setDateFrom and setDateTo share the picker dialog 999 and differ only in dtp_tag, which
     * showDate reads to choose the target field.
     */
    public void setDateFrom(View v) {
        dtp_tag = false;
        showDialog(999);
        Toast.makeText(getApplicationContext(), "Date From", Toast.LENGTH_SHORT).show();
    }
    public void setDateTo(View v) {
        dtp_tag = true;
        showDialog(999);
        Toast.makeText(getApplicationContext(), "Date To", Toast.LENGTH_SHORT).show();
    }
    /**
     * Only id 999 builds a dialog; any other id gets null. showDialog keeps the built dialog for
     * reuse, so its starting date stays the one taken in onCreate.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 999) {
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return null;
    }
    /**
     * DatePicker months start at 0, so one is added before display.
     */
    private DatePickerDialog.OnDateSetListener myDateListener=new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker arg0,int arg1, int arg2, int arg3) {
            showDate(arg1,arg2+1,arg3);
        }
    };
    /**
     * Writes the picked date as year-month-day without zero padding, so month 3 and day 5 appear
     * as 3 and 5, not 03 and 05.
     */
    private void showDate(int year,int month,int day){
        if(dtp_tag==false) {
            dtpFrom.setText(new StringBuilder().append(year).append("-").append(month).append("-").append(day));
        } else
            dtpTo.setText(new StringBuilder().append(year).append("-").append(month).append("-").append(day));
    }

    /**
     * Tags a view with the row position and prints that prepaid card on tap. Without a connected
     * socket, the tap only opens DeviceList, and the user must tap again once onActivityResult has
     * stored the socket.
     */
    public void print_card(TextView txt, int i) {
        txt.setId(i);
        txt.setClickable(true);
        txt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    int checkpoint = ((TextView) v).getId();
                    String id = myArray[checkpoint];
                    if (btsocket == null) {
                        Intent BTIntent = new Intent(getApplicationContext(), DeviceList.class);
                        startActivityForResult(BTIntent, 0);
                    } else {
                        // The card-details query takes the record id and 1. Its URL carries
                        // index=-5 before the query and index=-1 after it.
                        String qry = "CALL usp_select_prepaid_card_details(".concat(id).concat(", 1)");
                        String url = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2)).concat("&index=-5").concat("&query=").concat(android.util.Base64.encodeToString(qry.getBytes(), android.util.Base64.DEFAULT)).concat("&index=-1").concat("&header=")
                                .concat(android.util.Base64.encodeToString(pdata.getBytes(), android.util.Base64.DEFAULT));
                        AsyncResponseUrl getUserResult = new AsyncResponseUrl() {
                            @Override
                            public void processFinish(String finalResult) {
                                // An empty response or a bare "0" prints nothing.
                                if (!finalResult.trim().equals("") && !finalResult.trim().equals("0")) {
                                    ArrayList<String> users = new ArrayList<String>();
                                    try {
                                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                                        DocumentBuilder builder = factory.newDocumentBuilder();
                                        InputSource inputSource = new InputSource();
                                        inputSource.setCharacterStream(new StringReader(finalResult));
                                        Document doc = builder.parse(inputSource);
                                        String[] header_row = pdata.split("\\s");
                                        NodeList nList = doc.getElementsByTagName("all_info");
                                        for (int temp = 0; temp < nList.getLength(); temp++) {
                                            NodeList updateTag = doc.getElementsByTagName("info");
                                            for (int i = 0; i < updateTag.getLength(); i++) {
                                                Element e = (Element) updateTag.item(i);
                                                for (int hdr = 0; hdr < header_row.length; hdr++) {
                                                    users.add(getCharacterDataFromElement((Element) e.getElementsByTagName(header_row[hdr].trim()).item(0)));
                                                }
                                            }
                                        }
                                        // Reads the first record's 10 values by pdata position.
                                        String card = users.get(0).toString();
                                        String pdate = users.get(1).toString();
                                        String ptime = users.get(2).toString();
                                        String recharge_info = users.get(3).toString();
                                        String reseller = users.get(4).toString();
                                        String amount = users.get(5).toString();
                                        String type_id = users.get(6).toString();
                                        String remarks = users.get(7).toString();
                                        String opt_id = users.get(8).toString();
                                        String operator = users.get(9).toString();
                                        try {
                                            outputStream = btsocket.getOutputStream();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            outputStream = null;
                                        }
                                        try {
                                            try {
                                                // Waits one second, then takes the socket's stream
                                                // again before sending the receipt.
                                                Thread.sleep(1000L);
                                            } catch (InterruptedException e2) {
                                                e2.printStackTrace();
                                            }
                                            outputStream = btsocket.getOutputStream();

                                            byte[] printformat = {0x1B, 0x21, FONT_TYPE};
                                            // Operator ids with no image map to 0, which skips the
                                            // logo.
                                            int img_id = get_opretator_img(opt_id);

                                            // Receipt order: blank line, optional logo, operator
                                            // name, title, date, time and merchant, a separator,
                                            // the amount in size 2, then the card block, recharge
                                            // info, remarks, a thank-you line, and five feeds.
                                            printCustom(" ", 0, 1);
                                            if (img_id > 0) {
                                                printPhoto(img_id);
                                            }
                                            printCustom(operator, 1, 1);
                                            printCustom("***Purchase Details***", 0, 1);
                                            printNewLine();
                                            printNewLine();
                                            printText("Date : ".concat(pdate));
                                            printNewLine();
                                            printText("Time : ".concat(ptime));
                                            printNewLine();
                                            printText("Merchant Name : ".concat(reseller));
                                            printNewLine();
                                            printNewLine();
                                            printUnicode();
                                            printNewLine();
                                            printCustom("Amount:".concat(amount), 2, 1);
                                            printCustom(" ", 0, 1);
                                            printUnicode();
                                            // Types below 21 print the card value on one line.
                                            // Otherwise the value is split at its first whitespace
                                            // run into two lines, so "user pass" prints "user"
                                            // then "pass". A non-numeric type_id throws and is
                                            // caught by the outer handler.
                                            if (Integer.parseInt(type_id) < 21) {
                                                printText("Card Numbe");
                                                printNewLine();
                                                printCustom("=====================", 0, 1);
                                                printNewLine();
                                                printText(card);
                                                printNewLine();
                                            } else {
                                                printText("Credential");
                                                printNewLine();
                                                printCustom("=====================", 0, 1);
                                                printNewLine();
                                                String[] custNameParts = card.split("\\s+", 2);
                                                printText(custNameParts[0]);
                                                printNewLine();
                                                printText(custNameParts[1]);
                                            }
                                            printNewLine();
                                            printNewLine();
                                            printText("Recharge Information");
                                            printNewLine();
                                            printCustom("=====================", 0, 1);
                                            printText(recharge_info);
                                            printNewLine();
                                            printCustom("=====================", 0, 1);
                                            printText(remarks);
                                            printNewLine();
                                            printNewLine();
                                            printText("     >>>>   Thank you  <<<<     ");
                                            printNewLine();
                                            printNewLine();
                                            printNewLine();
                                            printNewLine();
                                            printNewLine();
                                            // Flushes so everything written so far reaches the
                                            // printer. Any IOException before this point is only
                                            // printed.
                                            outputStream.flush();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        };
                        MyAsyncTaskUrl usrLTask = new MyAsyncTaskUrl(getUserResult, HistoryRequest.this, url, pdata, 1);
                        usrLTask.execute();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Maps operator ids "1" through "29" (after trimming) to drawable resources. Any other id
     * returns 0, which print_card treats as "no logo".
     */
    private int get_opretator_img(String opt_id) {
        switch (opt_id.trim()) {
            case "1":
                return R.drawable.opt_grameen;
            case "2":
                return R.drawable.opt_banglalink;
            case "3":
                return R.drawable.opt_robi;
            case "4":
                return R.drawable.opt_airtel;
            case "5":
                return R.drawable.opt_teletalk;
            case "6":
                return R.drawable.opt_bkash;
            case "7":
                return R.drawable.opt_rocket;
            case "8":
                return R.drawable.opt_nagad;
            case "9":
                return R.drawable.opt_ucash;
            case "10":
                return R.drawable.opt_surecash;
            case "11":
                return R.drawable.opt_mycash;
            case "12":
                return R.drawable.opt_telecash;
            case "13":
                return R.drawable.opt_mcash;
            case "14":
                return R.drawable.opt_stc;
            case "15":
                return R.drawable.opt_mobily;
            case "16":
                return R.drawable.opt_zoin;
            case "17":
                return R.drawable.opt_lebara;
            case "18":
                return R.drawable.opt_frien;
            case "19":
                return R.drawable.opt_number1call;
            case "20":
                return R.drawable.opt_frien;
            case "21":
                return R.drawable.opt_dabanggcall;
            case "22":
                return R.drawable.opt_stcallpluspro;
            case "23":
                return R.drawable.opt_noortelelompro;
            case "24":
                return R.drawable.opt_emoplus;
            case "25":
                return R.drawable.opt_gtalkplus;
            case "26":
                return R.drawable.opt_viberplus;
            case "27":
                return R.drawable.opt_vstelecom;
            case "28":
                return R.drawable.opt_alapon;
            case "29":
                return R.drawable.opt_iroutecall;
            default:
                return 0;
        }
    }

    /**
     * Decodes the drawable and converts it with Utils.decodeBitmap. It sends a centre-alignment
     * command and then the converted bytes followed by a line feed. A resource that does not
     * decode is only logged.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                printText(command);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * size 0 to 3 picks one of four three-byte mode commands, and any other size sends none, so
     * the printer keeps its current mode. align 0, 1 or 2 sends left, centre or right alignment.
     * The text bytes in the platform charset and a byte 10 follow.
     */
    private void printCustom(String msg, int size, int align) {
        byte[] cc = new byte[]{0x1B, 0x21, 0x03};
        byte[] bb = new byte[]{0x1B, 0x21, 0x08};
        byte[] bb2 = new byte[]{0x1B, 0x21, 0x20};
        byte[] bb3 = new byte[]{0x1B, 0x21, 0x10};
        try {
            switch (size) {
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
            switch (align) {
                case 0:
                    outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
                    break;
                case 1:
                    outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    break;
                case 2:
                    outputStream.write(PrinterCommands.ESC_ALIGN_RIGHT);
                    break;
            }
            outputStream.write(msg.getBytes());
            outputStream.write(10);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Centres and then prints Utils.UNICODE_TEXT through the byte overload, which adds a line
     * feed.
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
     * Writes the text in the platform charset with no line break. Callers add printNewLine where
     * they need one.
     */
    private void printText(String msg) {
        try {
            outputStream.write(msg.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Print raw bytes followed by a new line
     */
    private void printText(byte[] msg) {
        try {
            outputStream.write(msg);
            printNewLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Print new line
     */
    private void printNewLine() {
        try {
            outputStream.write(PrinterCommands.FEED_LINE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes whatever socket DeviceList holds, whatever the request and result codes. If no device
     * was chosen, btsocket may stay unset, and the next print tap opens the list again.
     */
    @Override
    protected void onActivityResult(int mRequestCode, int mResultCode,
                                    Intent mDataIntent) {
        super.onActivityResult(mRequestCode, mResultCode, mDataIntent);

        try {

            btsocket = DeviceList.getSocket();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Up navigation opens BaseActivity with tab_id 2 in the same bundle and finishes this screen.
     * Any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                Intent intent = new Intent(HistoryRequest.this, BaseActivity.class);
                bundle.putInt("tab_id", 2);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

}

/*
 * Lists a user's complaints fetched from a server and lets the user file, reply to, close and open
 * them. init_data builds a URL that carries a Base64-encoded stored-procedure call with the
 * subject and date filters, and runs it through MyAsyncTaskUrl. The XML reply is flattened into
 * six strings per complaint and handed to showTableLayout, which draws one card per complaint and
 * fills the parallel pkArray, subArray and comArray. Each clickable label in a card stores its
 * card index as its view id, and the click handlers use that id to look the row up in those
 * arrays. Replies and new complaints go through a validating dialog and CustomListener, while
 * closing goes through promts_close_popup and cancel_complain by way of the shared pk_id field.
 * Each write that gets a non-empty reply reloads the list through init_data.
 */
package com.dravenix.app;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Space;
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

public class Complain extends AppCompatActivity {

    /**
     * Holds the complaint cards; it is emptied and rebuilt on every load.
     */
    TableLayout table;
    EditText txtSrSub, dtpFrom, dtpTo;
    Button btnGo, btnComp;
    Bundle bundle;
    /**
     * bcl.getUrl turns entry 2 of usr_info into the base URL that every request here extends.
     */
    BCL bcl = new BCL();
    /**
     * pk_id is shared state: the detail, reply and close handlers write the selected card's key
     * here, and cancel_complain reads it when it builds its request.
     */
    String pk_id = "", subject = "", complain = "";
    /**
     * Parallel arrays indexed by card position, where entry n holds the key, subject and complaint
     * text of the n-th card. showTableLayout replaces these 100-slot arrays with arrays sized to
     * the rows just loaded.
     */
    String[] pkArray = new String[100];
    String[] subArray = new String[100];
    String[] comArray = new String[100];

    /**
     * Today's date, read once in onCreate, is the date the picker dialog starts on.
     */
    private int year;
    private int month;
    private int day;
    private Calendar calendar;
    private DatePicker datePicker;
    /**
     * false sends the picked date to dtpFrom and true sends it to dtpTo; setDateFrom and setDateTo
     * set it before the picker opens.
     */
    boolean dtp_tag = false;
    /**
     * Space-separated XML tag names in the order each record is read and consumed: key, subject,
     * complaint text, opened, update time, status. The same string is sent Base64-encoded as the
     * header parameter.
     */
    String header = "id sub complain opened update_at status";


    /**
     * Restores the filters from the extras, loads the list once, and wires the search and
     * new-complaint buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bundle = getIntent().getExtras();

        //** Set datePicker
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        dtpFrom = (EditText) findViewById(R.id.dtpFrom);
        dtpTo = (EditText) findViewById(R.id.dtpTo);
        txtSrSub = (EditText) findViewById(R.id.txtSrSub);
        btnGo = (Button) findViewById(R.id.btnGo);
        btnComp = (Button) findViewById(R.id.btnComp);
        table = (TableLayout) findViewById(R.id.myTable);


        // dtpFrom falls back to entry 14 and dtpTo to entry 13 of usr_info when dt_from or dt_to
        // is absent. That fallback is evaluated before getString runs, so a missing usr_info list
        // throws here and the retry below throws the same way, leaving the fields empty.
        try{
            dtpFrom.setText(bundle.getString("dt_from", bundle.getStringArrayList("usr_info").get(14)));
            dtpTo.setText(bundle.getString("dt_to", bundle.getStringArrayList("usr_info").get(13)));
            txtSrSub.setText(bundle.getString("subject"));

        }catch(Exception ex){
            // Retries only the two dates, so the subject filter is left as it is.
            try {
                ex.printStackTrace();
                dtpFrom.setText(bundle.getStringArrayList("usr_info").get(14));
                dtpTo.setText(bundle.getStringArrayList("usr_info").get(13));

            }catch (Exception ex2){
                ex2.printStackTrace();
            }
        }

        // The first load uses the filters just restored; the Go button repeats the same call after
        // the user edits them.
        init_data();

        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    init_data();

                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        btnComp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // A key of "0" tells promts_replay_popup to open a blank, editable dialog for
                    // a new complaint instead of a reply.
                    promts_replay_popup(0, "0","","");

                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });

    }

    // Escapes user text placed inside a quoted SQL string literal
    private static String sqlEscape(String value) {
        // Backslashes are doubled and each single quote becomes two, so it's turns into it''s and
        // a\b into a\\b.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Clears the cards, then asks the server for complaints matching the subject text and the two
     * dates. The reply arrives later in processFinish, which rebuilds the table; if the reply is
     * "0" or parsing fails, the table stays empty.
     */
    private void init_data() {
        table.removeAllViews();

        // The procedure call puts entries 1 and 55 of usr_info in unquoted and wraps the escaped
        // subject and dates in quotes. The call is Base64-encoded into the query parameter,
        // followed by the raw trimmed dates as dt_from and dt_to, index -1 and the encoded header.
        String url = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2))
                .concat("&query=")
                .concat(Base64.encodeToString(("Call sp_select_complain(0," + bundle.getStringArrayList("usr_info").get(1)
                        + ",0," + "'" + sqlEscape(txtSrSub.getText().toString()) + "','" + sqlEscape(dtpFrom.getText().toString().trim()) + "' " +
                        ",'" + sqlEscape(dtpTo.getText().toString().trim()) + "',0,"+bundle.getStringArrayList("usr_info").get(55)+");").getBytes(), Base64.DEFAULT))
        .concat("&dt_from=").concat(dtpFrom.getText().toString().trim())
                .concat("&dt_to=").concat(dtpTo.getText().toString().trim())
                .concat("&index=-1")
                .concat("&header=").concat(Base64.encodeToString(header.getBytes(), Base64.DEFAULT));


        new MyAsyncTaskUrl(new AsyncResponseUrl() {
            @Override
            public void processFinish(String output) {
                // A reply of exactly "0" after trimming means there is nothing to show, so the
                // already-cleared table is left empty.
                if (!output.trim().equals("0")) {
                    ArrayList<String> xmlResponse = new ArrayList<String>();
                    try {
                        // Every & and # and every newline is removed before parsing, so a stray
                        // ampersand cannot form a broken entity reference. Those characters are
                        // also lost from the text that is displayed.
                        output = output.replaceAll("&", "");
                        output = output.replaceAll("#", "");
                        output = output.replaceAll("\n", "");

                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource inc = new InputSource();
                        inc.setCharacterStream(new StringReader(output));
                        Document doc = db.parse(inc);

                        String [] headerArr = header.split("\\s");

                        NodeList nl = doc.getElementsByTagName("all_info");
                        for (int k = 0; k < nl.getLength(); k++) {
                            NodeList nList = doc.getElementsByTagName("info");
                            // For each info element, the text of each header tag is appended in
                            // header order, so the list grows by six strings per complaint;
                            // showTableLayout reads it in steps of six.
                            for (int temp = 0; temp < nList.getLength(); temp++) {
                                Node nNode = nList.item(temp);
                                Element eElement = (Element) nNode;
                                for (int i = 0; i < headerArr.length; i++) {
                                    // A record that lacks one of the tags gives a null element
                                    // here, and getCharacterDataFromElement throws on it. The
                                    // catch below then skips the whole table.
                                    xmlResponse.add(Complain.getCharacterDataFromElement((Element) eElement.getElementsByTagName(headerArr[i].trim()).item(0)));
                                }
                            }
                        }
                        showTableLayout(xmlResponse);


                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                }
            }
        }, this, url, header, 1).execute();
    }

    /**
     * Draws one card per six-string group in xml and records each card's key, subject and
     * complaint text at that card's index. Any exception ends drawing silently, and cards added
     * before it stay on screen.
     */
    public void showTableLayout(ArrayList<String> xml){
        String pk, subj, comp, insert_on, update_at, status;
        table.removeAllViews();
        table.setStretchAllColumns(true);

        try{
            //* Widget Size
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            // Cards are 80 px narrower than the screen. On a display 1080 px wide, widSize is
            // 1000, so the left column below gets 650 px and the right 350 px.
            int widSize = displaymetrics.widthPixels - 80;

            // count starts at -1 and is raised before use, so the first card gets index 0. The
            // arrays get xml.size()/6 slots, so 18 strings give 3.
            int count = -1;
            pkArray = new String[xml.size() / 6]; subArray = new String[xml.size() / 6]; comArray = new String[xml.size() / 6];
            for(int j = 0; j < xml.size(); j+=6){
                //** Array Value
                pk = xml.get(j).toString().trim();
                subj = xml.get(j+1).toString().trim();
                comp = xml.get(j+2).toString().trim();
                insert_on = xml.get(j+3).toString().trim();
                update_at = xml.get(j+4).toString().trim();
                status = xml.get(j+5).toString().trim();

                count ++;
                pkArray[count] = pk;
                subArray[count] = subj;
                comArray[count] = comp;

                TableRow tr = new TableRow(this);
                // Each complaint becomes a rounded card row, followed by a separate spacer row
                // added at the end of the loop.
                TableRow.LayoutParams tblDesign = new TableRow.LayoutParams(widSize, 20);
                tr.setLayoutParams(tblDesign);
                tr.setBackground(ContextCompat.getDrawable(Complain.this, R.drawable.rounded_shape));

                LinearLayout row1 = new LinearLayout(this);
                row1.setGravity(Gravity.CENTER_VERTICAL);
                row1.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout row1Left = new LinearLayout(this);
                row1Left.setGravity(Gravity.CENTER_VERTICAL);
                row1Left.setOrientation(LinearLayout.VERTICAL);

                LinearLayout row1Right = new LinearLayout(this);
                row1Right.setGravity(Gravity.CENTER_VERTICAL);
                row1Right.setOrientation(LinearLayout.VERTICAL);

                LinearLayout row2 = new LinearLayout(this);
                row2.setGravity(Gravity.CENTER_VERTICAL);
                row2.setOrientation(LinearLayout.HORIZONTAL);

                //** Row Left Details
                int widRow1L = (widSize * 65) / 100;
                LinearLayout iLa = new LinearLayout(this);
                iLa.setGravity(Gravity.CENTER_VERTICAL);
                iLa.setOrientation(LinearLayout.VERTICAL);
                TableRow.LayoutParams designLa = new TableRow.LayoutParams(widRow1L, 150);
                iLa.setLayoutParams(designLa);

                TextView lblSub = new TextView(this);
                lblSub.setPadding(20, 0, 20, 0);
                lblSub.setTextColor(ContextCompat.getColor(Complain.this, R.color.colorPrimaryDark));
                lblSub.setTextSize(14);
                lblSub.setText("Subject : " + subj);
                // show_details tags the label with the card index and makes a tap open that
                // complaint's details; every text label in the card gets this same handler.
                show_details(lblSub, count);
                iLa.addView(lblSub);
                row2.addView(iLa);
                row1Left.addView(row2);

                LinearLayout iLa1 = new LinearLayout(this);
                iLa1.setGravity(Gravity.CENTER_VERTICAL);
                iLa1.setOrientation(LinearLayout.VERTICAL);
                TableRow.LayoutParams designLa1 = new TableRow.LayoutParams(widRow1L, 250);
                iLa1.setLayoutParams(designLa1);

                //** Horizontal line
                View hr = new View(Complain.this);
                TableRow.LayoutParams hrDesigne = new TableRow.LayoutParams(widRow1L, 3);
                hr.setLayoutParams(hrDesigne);
                hr.setBackgroundColor(ContextCompat.getColor(Complain.this, R.color.colorPrimaryDark));

                row1Left.addView(hr);

                LinearLayout row2Left = new LinearLayout(this);
                row2Left.setGravity(Gravity.CENTER_VERTICAL);
                row2Left.setOrientation(LinearLayout.HORIZONTAL);

                //** Row2 Left Details
                TextView lblComp = new TextView(this);
                lblComp.setPadding(20, 0, 20, 0);
                lblComp.setTextColor(ContextCompat.getColor(Complain.this, R.color.colorPrimaryDark));
                lblComp.setTextSize(14);
                lblComp.setText("Complain : " + comp);
                show_details(lblComp, count);
                iLa1.addView(lblComp);
                row2Left.addView(iLa1);
                row1Left.addView(row2Left);

                //** Row Right Details
                int widRow1R = (widSize * 35) / 100;
                LinearLayout iLr = new LinearLayout(this);
                iLr.setGravity(Gravity.CENTER_VERTICAL);
                iLr.setOrientation(LinearLayout.VERTICAL);
                TableRow.LayoutParams designLr = new TableRow.LayoutParams(widRow1R, 250);
                iLr.setLayoutParams(designLr);

                LinearLayout row2R = new LinearLayout(this);
                row2R.setGravity(Gravity.CENTER_VERTICAL);
                row2R.setOrientation(LinearLayout.HORIZONTAL);

                TextView lblOpen = new TextView(this);
                lblOpen.setPadding(20, 0, 20, 0);
                lblOpen.setTextColor(ContextCompat.getColor(Complain.this, R.color.colorPrimaryDark));
                lblOpen.setTextSize(14);
                // insert_on is shown exactly as received, followed by "h ago".
                lblOpen.setText("Opened : " + insert_on + " h ago");
                show_details(lblOpen, count);
                iLr.addView(lblOpen);

                TextView lblUpdate = new TextView(this);
                lblUpdate.setPadding(20, 0, 20, 0);
                lblUpdate.setTextColor(ContextCompat.getColor(Complain.this, R.color.colorPrimaryDark));
                lblUpdate.setTextSize(14);
                // update_at is read as date and time separated by a comma: the text before the
                // first comma is the date and the next part the time. With no comma, the index 1
                // below throws and the outer catch stops drawing at this card.
                lblUpdate.setText("Date : " + update_at.split(",")[0] );
                show_details(lblUpdate, count);
                iLr.addView(lblUpdate);

                TextView lblUpdateTime = new TextView(this);
                lblUpdateTime.setPadding(20, 0, 20, 0);
                lblUpdateTime.setTextColor(ContextCompat.getColor(Complain.this, R.color.colorPrimaryDark));
                lblUpdateTime.setTextSize(14);
                lblUpdateTime.setText("Time : " + update_at.split(",")[1]);
                show_details(lblUpdateTime, count);
                iLr.addView(lblUpdateTime);

                TextView lblStatus = new TextView(this);
                lblStatus.setPadding(20, 0, 20, 0);
                lblStatus.setTextColor(ContextCompat.getColor(Complain.this, R.color.colorPrimaryDark));
                lblStatus.setTextSize(14);
                lblStatus.setText("Status : " + status);
                // Pending is shown in red, Replyed in green and any other status in grey; the
                // comparisons are exact and case-sensitive.
                if(status.equals("Pending")){
                    lblStatus.setTextColor(Color.parseColor("#ff0000"));
                }else if(status.equals("Replyed")){
                    lblStatus.setTextColor(Color.parseColor("#006600"));
                }else{
                    lblStatus.setTextColor(Color.parseColor("#bdbdbd"));
                }
                show_details(lblStatus, count);
                iLr.addView(lblStatus);

                row2R.addView(iLr);
                row1Right.addView(row2R);

                //** Horizontal line
                View hrR = new View(Complain.this);
                TableRow.LayoutParams hrDesignR = new TableRow.LayoutParams(widRow1R, 3);
                hrR.setLayoutParams(hrDesignR);
                hrR.setBackgroundColor(ContextCompat.getColor(Complain.this, R.color.colorPrimaryDark));
                row1Right.addView(hrR);


                row1.addView(row1Left);
                //** Vertical Line
                View vr = new View(Complain.this);
                // A 3 px wide, 400 px tall divider separates the left column from the right one.
                TableRow.LayoutParams vrDesignR = new TableRow.LayoutParams(3, 400);
                vr.setLayoutParams(vrDesignR);
                vr.setBackgroundColor(ContextCompat.getColor(Complain.this, R.color.colorPrimaryDark));
                row1.addView(vr);


                //** Replay & Close
                LinearLayout row2Rr = new LinearLayout(this);
                row2Rr.setGravity(Gravity.CENTER_VERTICAL);
                row2Rr.setOrientation(LinearLayout.HORIZONTAL);
                TableRow.LayoutParams row2Rrdesign = new TableRow.LayoutParams(widRow1R, 150);
                row2Rr.setLayoutParams(row2Rrdesign);

                LinearLayout iLv = new LinearLayout(this);
                iLv.setGravity(Gravity.CENTER_VERTICAL);
                iLv.setOrientation(LinearLayout.HORIZONTAL);

                TextView btn = new TextView(this);
                btn.setPadding(20, 0, 20, 0);
                btn.setTextColor(ContextCompat.getColor(Complain.this, R.color.colorPrimaryDark));
                btn.setTextSize(16);
                // An underlined, tappable label serves as the Replay link; promts_replay ties it
                // to this card's index and passes tag 1 on.
                btn.setText(Html.fromHtml("<u>Replay</u>"));
                btn.setTextColor(Color.parseColor("#006600"));
                promts_replay(btn, count, 1);
                row2Rr.addView(btn);

                TextView btnC = new TextView(this);
                btnC.setPadding(20, 0, 20, 0);
                btnC.setTextColor(ContextCompat.getColor(Complain.this, R.color.colorPrimaryDark));
                btnC.setTextSize(16);
                btnC.setText(Html.fromHtml("<u>Close</u>"));
                btnC.setTextColor(Color.parseColor("#ff0000"));
                promts_close(btnC, count);
                // A closed complaint hides the Close link with GONE, so it takes no space and only
                // Replay remains.
                if(status.equals("Close")){
                    btnC.setVisibility(View.GONE);
                }
                row2Rr.addView(btnC);

                iLv.addView(row2Rr);
                row1Right.addView(iLv);
                row1.addView(row1Right);
                tr.addView(row1);

                table.addView(tr);

                //** Space Block
                TableRow trS = new TableRow(this);
                // A spacer row with a 50 px minimum height separates one card from the next.
                TableRow.LayoutParams tblDesignS = new TableRow.LayoutParams(widSize, TableRow.LayoutParams.MATCH_PARENT);
                trS.setLayoutParams(tblDesignS);

                Space spaceReportName = new Space(this);
                spaceReportName.setMinimumHeight(50);
                trS.addView(spaceReportName);
                table.addView(trS);
            }

        }catch(Exception ex){}
    }

    /**
     * The card index becomes the view id. A click reads it back, copies that card's key, subject
     * and complaint text into the shared fields, and opens the reply dialog with them.
     */
    public void promts_replay(TextView txt, final int btnNo, final int btnTag){
        txt.setId(btnNo);
        txt.setClickable(true);
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    TextView txt = (TextView) view;
                    pk_id = pkArray[txt.getId()];
                    subject = subArray[txt.getId()];
                    complain = comArray[txt.getId()];
                    promts_replay_popup(btnTag, pk_id, subject, complain);

                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the card index as the view id so a click can hand it to promts_close_popup, which
     * reads the row from the arrays.
     */
    public void promts_close(TextView txt, final int btnNo){
        txt.setId(btnNo);
        txt.setClickable(true);
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    TextView txt = (TextView) view;
                    promts_close_popup(txt.getId());

                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens ComplainDetails for the tapped card by putting its key under comp_id in this
     * activity's bundle and passing on the whole bundle, so every extra already in it goes along.
     * comp_id stays in that bundle afterwards, and later navigation from this screen carries it
     * too.
     */
    public void show_details(TextView txt, final int btnN){
        txt.setId(btnN);
        txt.setClickable(true);
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    TextView txt = (TextView) view;
                    pk_id = pkArray[txt.getId()];

                    Intent intCom = new Intent(Complain.this, ComplainDetails.class);
                    intCom.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    bundle.putString("comp_id", pk_id);
                    intCom.putExtras(bundle);
                    startActivity(intCom);

                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the subject and complaint dialog. A key of "0" means a new complaint, so both fields
     * start empty and editable. Any other key means a reply: the subject is filled from the card
     * and locked, and only the complaint text is typed.
     */
    public void promts_replay_popup(final int btnTag, String pId, String mSub, String mComp){

        LayoutInflater li = LayoutInflater.from(Complain.this);
        View promptsView = li.inflate(R.layout.promts_complain, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(Complain.this);
        alert.setView(promptsView);

        final EditText txtSubj = (EditText)promptsView.findViewById(R.id.txtSub);
        final EditText txtComp = (EditText)promptsView.findViewById(R.id.txtComp);


        if(pId.equals("0")){
            //Reset
            txtSubj.setText("");
            txtComp.setText("");
        }else{
            txtSubj.setText(mSub);
            txtSubj.setEnabled(false);
            txtComp.setText("");
        }


        // Not cancelable, so tapping outside or pressing back does not close it; only the buttons
        // do.
        alert.setCancelable(false)
            .setNegativeButton(Html.fromHtml("<font color='#fc1100'>Cancel</font>"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(Html.fromHtml("<font color='#3765f0'>Update</font>"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    // Replaced below so the dialog stays open when validation fails
                }
            });


        // getButton returns the positive button only once the dialog has been shown, so show()
        // must come first. The listener set after it decides for itself when to close.
        AlertDialog alertDialog = alert.create();
        alertDialog.show();

        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new CustomListener(alertDialog, pId, txtSubj, txtComp));

    }

    /**
     * Validates the dialog fields, sends the write request and closes the dialog. It keeps its own
     * copy of the key, so the request uses the key the dialog was opened with even if the
     * activity's pk_id changes meanwhile.
     */
    class CustomListener implements View.OnClickListener {
        private final Dialog dialog;
        private final EditText txtSub, txtComp;
        private String pk_id;

        public CustomListener(Dialog dialog, String pId, EditText mSub, EditText mComp) {
            this.dialog = dialog;
            txtSub = mSub;
            txtComp = mComp;
            pk_id = pId;
        }
        @Override
        public void onClick(View v) {
            try {
                // The trimmed subject needs at least 5 characters and the complaint text at least
                // 8, so "Login" passes and "Help" fails. Returning early skips dialog.cancel at
                // the end, so the dialog stays open with the error shown.
                if (txtSub.getText().toString().trim().length() < 5) {
                    txtSub.setError("Enter Subjecct.");
                    return;
                }
                if (txtComp.getText().toString().trim().length() < 8) {
                    txtComp.setError("Enter Complain.");
                    return;
                }

                // Calls sp_execute_complain with the row key (0 for a new complaint), entry 1 of
                // usr_info, the fixed values 2 and 1, and the escaped subject and text. The
                // complaint text goes out with a space after its opening quote. The replace strips
                // the line breaks Base64.DEFAULT puts into long output, and it runs over the URL
                // built so far, before index is added.
                String url = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2))
                        .concat("&query=")
                        .concat(Base64.encodeToString(("Call sp_execute_complain(" + pk_id + "," + bundle.getStringArrayList("usr_info").get(1)
                                + ",2,1,'"+sqlEscape(txtSub.getText().toString().trim())+"',"+"' "+sqlEscape(txtComp.getText().toString().trim())+"', 0);").getBytes(), Base64.DEFAULT)).replace("\n", "")
                        .concat("&index=-2");


                new MyAsyncTaskUrl(new AsyncResponseUrl() {
                    @Override
                    public void processFinish(String output) {
                        // Any non-empty reply is shown as a toast and the list is reloaded, so the
                        // new or replied complaint appears with its current status.
                        if (!output.trim().isEmpty()) {
                            try {
                                Toast.makeText(Complain.this, output.trim(), Toast.LENGTH_LONG).show();
                                init_data();

                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }
                }, Complain.this, url, "", 2).execute();


            }catch(Exception ex){
                ex.printStackTrace();
            }

            // Runs once validation has passed, whether the request started or threw. The dialog
            // closes without waiting for the server's answer.
            dialog.cancel();
        }
    }

    /**
     * Shows the chosen card's subject and complaint text read-only and sets pk_id to that card's
     * key. Update then calls cancel_complain, which relies on pk_id having been set here first.
     */
    public void promts_close_popup(int btnNo){

        LayoutInflater li = LayoutInflater.from(Complain.this);
        View promptsView = li.inflate(R.layout.promts_colse_complain, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(Complain.this);
        alert.setView(promptsView);

        final TextView txtSubj = (TextView)promptsView.findViewById(R.id.lblSub);
        final TextView txtComp = (TextView)promptsView.findViewById(R.id.lblComp);

        pk_id = pkArray[btnNo];
        txtSubj.setText("Subject : " + subArray[btnNo]);
        txtComp.setText("Complain : " + comArray[btnNo]);


        alert.setCancelable(false)
                .setNegativeButton(Html.fromHtml("<font color='#fc1100'>Cancel</font>"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(Html.fromHtml("<font color='#3765f0'>Update</font>"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        cancel_complain();
                    }
                });


        AlertDialog alertDialog = alert.create();
        alertDialog.show();

    }


    /**
     * Sends sp_execute_complain with the stored pk_id, entry 1 of usr_info, the values 3 and 1,
     * and two empty strings, plus index -2 and the Base64 header "msg". A non-empty reply is shown
     * as a toast and the list is reloaded.
     */
    public void cancel_complain (){

        String url = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2))
                .concat("&query=")
                .concat(Base64.encodeToString(("Call sp_execute_complain(" + pk_id + "," + bundle.getStringArrayList("usr_info").get(1)
                        + ",3,1,'','', 0);").getBytes(), Base64.DEFAULT))
                .concat("&index=-2")
                .concat("&header=").concat(Base64.encodeToString("msg".getBytes(), Base64.DEFAULT));


        new MyAsyncTaskUrl(new AsyncResponseUrl() {
            @Override
            public void processFinish(String output) {
                if (!output.trim().isEmpty()) {
                    try {
                        Toast.makeText(Complain.this, output.trim(), Toast.LENGTH_LONG).show();
                        init_data();
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        }, this, url, "info", 1).execute();
    }


    /**
     * Returns the text of the element's first child when that child is text or CDATA, else an
     * empty string, so an empty tag such as <sub/> gives "". A null element throws
     * NullPointerException, which the caller's catch absorbs.
     */
    public static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }


    //** Set Date
    public void setDateFrom(View view) {
        // Clearing dtp_tag before the picker opens makes the date it returns land in dtpFrom.
        dtp_tag = false;
        showDialog(999);
        Toast.makeText(getApplicationContext(), "Date From", Toast.LENGTH_SHORT).show();
    }

    public void setDateTo(View view) {
        // Setting dtp_tag makes the date the shared picker returns land in dtpTo instead of
        // dtpFrom.
        dtp_tag = true;
        showDialog(999);
        Toast.makeText(getApplicationContext(), "Date To", Toast.LENGTH_SHORT).show();
    }

    /**
     * showDialog keeps the dialog it gets for an id, so this runs once for 999 and the picker
     * starts on the date read in onCreate; later openings reuse that same dialog. Any other id
     * gets null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 999) {
            return new DatePickerDialog(this,
                    myDateListener, year, month, day);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new
            DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker picker,
                                      int selectedYear, int selectedMonth, int selectedDay) {
                    // Picker months are zero-based
                    showDate(selectedYear, selectedMonth+1, selectedDay);
                }
            };

    /**
     * Writes year-month-day without zero padding, so a month or day below 10 has one digit. This
     * text is what init_data later sends as a filter.
     */
    private void showDate(int year, int month, int day) {
        if(!dtp_tag) {
            dtpFrom.setText(new StringBuilder().append(year).append("-").append(month).append("-").append(day));
        }else{
            dtpTo.setText(new StringBuilder().append(year).append("-").append(month).append("-").append(day));
        }
    }

    /**
     * The up arrow goes back to BaseActivity with tab_id 0 added to the same bundle.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem){
        // Lets handle menu item clicks
        switch (menuItem.getItemId()) {

            case android.R.id.home: {
                Intent intLogin = new Intent(this, BaseActivity.class);
                bundle.putInt("tab_id", 0);
                intLogin.putExtras(bundle);
                startActivity(intLogin);

                // Finishing here keeps this screen from staying on the back stack under
                // BaseActivity.
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }
}

/*
 * Shows a credit and debit summary for a date range in a table built on screen. onCreate fills the
 * two date fields from the launching bundle and calls init_data. init_data packs a
 * stored-procedure call and the header list into a request URL and runs it through MyAsyncTaskUrl.
 * Its callback parses the XML reply into a flat list of values in header order and hands it to
 * showTableLayout, which draws rows through add_data, add_spac and get_horizontal_rule, all
 * appending to the shared table. A single picker dialog edits either date field, chosen by dtp_tag
 * before it opens, and btnGo reruns init_data.
 */
package com.dravenix.app;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

public class DailyReport extends AppCompatActivity {
    BCL bcl = new BCL();
    TextView lblTitel;
    TableLayout table;
    EditText dtpFrom;
    EditText dtpTo;
    Button btnGo;
    Bundle bundle;


    private DatePicker datePicker;
    private Calendar calendar;
    private int year, month, day;
    /**
     * When false, the picked date goes to dtpFrom; when true, to dtpTo. setDateFrom and setDateTo
     * set it before the dialog opens, and showDate reads it.
     */
    boolean dtp_tag = false;

    /**
     * Space-separated tag names, read in this order from each info element. showTableLayout relies
     * on this order, taking index 0 as cr_me_rec through index 10 as tl_dr. The same string is
     * also sent Base64-encoded as the header parameter.
     */
    String header = "cr_me_rec cr_my_ret cr_me_rec_adm cr_my_com cr_ad_my_com dr_me_ret dr_my_add dr_use dr_my_ret_adm tl_cr tl_dr";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The date picker's initial year, zero-based month and day come from today's date.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        dtpFrom = (EditText) findViewById(R.id.dtpFrom);
        dtpTo = (EditText) findViewById(R.id.dtpTo);
        btnGo = (Button) findViewById(R.id.btnGo);
        btnGo.setOnClickListener(v -> init_data());

        lblTitel = (TextView) findViewById(R.id.lblTitel);
        table = (TableLayout) findViewById(R.id.myTable);
        bundle = getIntent().getExtras();
        // usr_info must be present in the extras; entry 19 becomes the title and entry 3 is
        // appended to the label.
        setTitle(bundle.getStringArrayList("usr_info").get(19));
        lblTitel.setText("Daily Report of ".concat(bundle.getStringArrayList("usr_info").get(3)));

        // The extras dt_from and dt_to take priority; when absent, a field defaults to usr_info
        // entry 13. Any exception here falls back to entry 13 for both fields.
        try {
            if (bundle.getString("dt_from") == null)
                dtpFrom.setText(bundle.getStringArrayList("usr_info").get(13));
            else
                dtpFrom.setText(bundle.getString("dt_from"));

            if (bundle.getString("dt_to") == null)
                dtpTo.setText(bundle.getStringArrayList("usr_info").get(13));
            else
                dtpTo.setText(bundle.getString("dt_to"));


        } catch (Exception bundleException) {
            try {
                bundleException.printStackTrace();
                dtpFrom.setText(bundle.getStringArrayList("usr_info").get(13));
                dtpTo.setText(bundle.getStringArrayList("usr_info").get(13));
            } catch (Exception sharedException){
                sharedException.printStackTrace();
            }
        }

        // Loads the report once on entry with whatever dates were filled in above.
        init_data();

    }

    public void init_data() {
        // Cleared first so that each Go tap replaces the previous report instead of appending
        // below it.
        table.removeAllViews();

        String url = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2)).concat("&query=");
        // Two usr_info values go in as bare arguments and the two trimmed date strings as quoted
        // literals. The dates pass through quoteLiteral so that a quote typed in a field stays
        // inside its literal.
        String s0qry = "Call sp_select_daily_report(".concat(bundle.getStringArrayList("usr_info").get(1)).concat(",").concat(bundle.getStringArrayList("usr_info").get(10)).concat(",'");
        String sqry = s0qry.concat(quoteLiteral(dtpFrom.getText().toString().trim())).concat("','").concat(quoteLiteral(dtpTo.getText().toString().trim())).concat("');");

        byte[] data = sqry.getBytes();

        String query = Base64.encodeToString(data, Base64.DEFAULT);

        url = url.concat(query).concat("&index=-1").concat("&header=").concat(Base64.encodeToString(header.getBytes(), Base64.DEFAULT));

        AsyncResponseUrl asyncResponseUrl = new AsyncResponseUrl() {
            @Override
            public void processFinish(String output) {
                // A blank reply leaves the already-cleared table empty.
                if (!output.trim().equals("")) {
                    ArrayList<String> strArray = new ArrayList<String>();
                    try {
                        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource src = new InputSource();
                        src.setCharacterStream(new StringReader(output));
                        Document doc = builder.parse(src);
                        String[] htoken = header.split("\\s");
                        // For each info element, one value is added per header token, so a reply
                        // with one info element yields eleven values. A missing tag makes item(0)
                        // null and throws inside getCharacterDataFromElement; that exception is
                        // caught and nothing is drawn.
                        NodeList items = doc.getElementsByTagName("all_info");
                        for (int i = 0; i < items.getLength(); i++) {
                            NodeList itemInfo = doc.getElementsByTagName("info");
                            for (int j = 0; j < itemInfo.getLength(); j++) {
                                Element item_info = (Element) itemInfo.item(j);
                                for (int k = 0; k < htoken.length; k++) {
                                    strArray.add(getCharacterDataFromElement((Element) item_info.getElementsByTagName(htoken[k].trim()).item(0)));
                                }
                            }
                        }
                        showTableLayout(strArray);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        };
        // The URL, the header and the final argument 1 are passed in; the reply text reaches
        // processFinish above as output.
        MyAsyncTaskUrl asyncTaskUrl = new MyAsyncTaskUrl(asyncResponseUrl, this, url, header, 1);
        asyncTaskUrl.execute();
    }

    public void showTableLayout(ArrayList strArray) {
        //Calculate table width
        DisplayMetrics dp = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dp);
        int width = dp.widthPixels;
        // The table spans 94% of the screen width in pixels. On a 1080-pixel screen that is 1080 -
        // 6480/100 = 1080 - 64 = 1016.
        width = width - width * 6 / 100;

        TableLayout.LayoutParams tbparam = new TableLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        table.setLayoutParams(tbparam);


        try {
            // All eleven values are read before any row is drawn, so a shorter list throws here
            // and leaves the table empty.
            String cr_me_rec = strArray.get(0).toString().trim();
            String cr_my_ret = strArray.get(1).toString().trim();
            String cr_me_rec_adm = strArray.get(2).toString().trim();
            String cr_my_com = strArray.get(3).toString().trim();
            String cr_ad_my_com = strArray.get(4).toString().trim();

            String dr_me_ret = strArray.get(5).toString().trim();
            String dr_my_add = strArray.get(6).toString().trim();
            String dr_use = strArray.get(7).toString().trim();
            String dr_my_ret_adm = strArray.get(8).toString().trim();

            String tl_cr = strArray.get(9).toString().trim();
            String tl_dr = strArray.get(10).toString().trim();


            //Credit
            if (Double.valueOf(cr_me_rec) != 0) {
                add_data("Receive from parent", cr_me_rec, width, 17);
                add_spac(15);
            }

            if (Double.valueOf(cr_my_ret) != 0) {
                add_data("Return from downline", cr_my_ret, width, 17);
                add_spac(15);
            }

            if (Double.valueOf(cr_me_rec_adm) != 0) {
                add_data("Receive from admin", cr_me_rec_adm, width, 17);
                add_spac(15);
            }

            if (Double.valueOf(cr_my_com) != 0) {
                add_data("My Commission", cr_my_com, width, 17);
                add_spac(15);

            }
            if (Double.valueOf(cr_ad_my_com) != 0) {
                add_data("Additional Commission", cr_ad_my_com, width, 17);
                add_spac(15);
            }

            //Total credit
            get_horizontal_rule(5);
            add_data("Total Credit", tl_cr, width, 20);
            add_spac(40);

            //Debit
            if (Double.valueOf(dr_me_ret) != 0) {
                add_data("Return from parent", dr_me_ret, width, 17);
                add_spac(15);
            }

            if (Double.valueOf(dr_my_add) != 0) {
                add_data("Add in downline", dr_my_add, width, 17);
                add_spac(15);
            }

            if (Double.valueOf(dr_use) != 0) {
                add_data("My use", dr_use, width, 17);
                add_spac(15);
            }

            if (Double.valueOf(dr_my_ret_adm) != 0) {
                add_data("Return from admin", dr_my_ret_adm, width, 17);
                add_spac(15);
            }

            //Total debit
            get_horizontal_rule(5);
            add_data("Total Debit", tl_dr, width, 20);
            add_spac(40);
            //Closing double rule
            get_horizontal_rule(5);
            add_spac(10);
            get_horizontal_rule(5);


        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Appends one table row of three bold text cells: the label, a colon and the right-aligned
     * amount, 65%, 2% and 25% of width wide. With width 1016 these are 660, 20 and 254 pixels,
     * leaving the rest empty; size is the text size of all three.
     */
    public void add_data(String credit_header, String credit_amt, int width, int size) {
        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundColor(Color.WHITE);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setOrientation(LinearLayout.VERTICAL);
        TableRow.LayoutParams tbrparam = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(tbrparam);

        LinearLayout layoutInfo = new LinearLayout(this);
        layoutInfo.setOrientation(LinearLayout.HORIZONTAL);

        TableRow tRow = new TableRow(this);

        TextView tMsg = new TextView(this);
        tMsg.setTextSize(size);
        tMsg.setTypeface(Typeface.create("ans-serif-light",Typeface.BOLD));
        tMsg.setText(credit_header);
        TableRow.LayoutParams tblmsg = new TableRow.LayoutParams(width * 65 / 100, TableRow.LayoutParams.MATCH_PARENT);//65
        tMsg.setLayoutParams(tblmsg);
        layoutInfo.addView(tMsg);

        TextView tCol = new TextView(this);
        tCol.setTextSize(size);
        tCol.setTypeface(Typeface.create("ans-serif-light",Typeface.BOLD));
        tCol.setText(":");
        TableRow.LayoutParams tblCol = new TableRow.LayoutParams(width * 2 / 100, TableRow.LayoutParams.MATCH_PARENT);//2
        tCol.setLayoutParams(tblCol);
        layoutInfo.addView(tCol);

        TextView tAmt = new TextView(this);
        tAmt.setTextSize(size);
        tAmt.setTypeface(Typeface.create("ans-serif-light",Typeface.BOLD));
        tAmt.setText(credit_amt);
        tAmt.setGravity(Gravity.RIGHT);
        TableRow.LayoutParams tblamt = new TableRow.LayoutParams(width * 25 / 100, TableRow.LayoutParams.MATCH_PARENT);//25
        tAmt.setLayoutParams(tblamt);
        layoutInfo.addView(tAmt);

        layout.addView(layoutInfo);

        tRow.addView(layout);
        table.addView(tRow);

    }

    /**
     * Appends a row holding only a Space whose minimum height is space pixels, used as a vertical
     * gap between rows.
     */
    public void add_spac(int space) {

       TableRow tRow = new TableRow(this);
        tRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));
        Space spc = new Space(DailyReport.this);
        spc.setMinimumHeight(space);
       tRow.addView(spc);
        table.addView(tRow);

    }

    /**
     * Both setters open the same dialog id 999, so only dtp_tag tells showDate which field to
     * fill.
     */
    public void setDateFrom(View view) {
        dtp_tag = false;

            showDialog(999);
            Toast.makeText(getApplicationContext(), "Date From", Toast.LENGTH_SHORT)
                    .show();

    }

    public void setDateTo(View view) {
        dtp_tag = true;
        showDialog(999);
        Toast.makeText(getApplicationContext(), "Date To", Toast.LENGTH_SHORT)
                .show();

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any other id returns null.
        if (id == 999) {
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker picker,
                              int selectedYear, int selectedMonth, int selectedDay) {
            // month is zero-based
            showDate(selectedYear, selectedMonth+1, selectedDay);
        }
    };

    private void showDate(int year, int month, int day) {
        // Writes year-month-day without zero padding, so a single-digit month or day appears as
        // one digit. init_data sends this text into the query as shown.
        if (dtp_tag==false) // date_from
            dtpFrom.setText(new StringBuilder().append(year).append("-"). append(month).append("-").append(day));
        else //date_to
            dtpTo.setText(new StringBuilder().append(year).append("-"). append(month).append("-").append(day));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returns to BaseActivity and finishes this screen. tab_id 1 is added to the same bundle,
        // so the other extras carry over.
        if (id == android.R.id.home) {
            Intent myIntent = new Intent(DailyReport.this, BaseActivity.class);
            bundle.putInt("tab_id",1);
            myIntent.putExtras(bundle);
            startActivity(myIntent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Doubles each backslash and each single quote so the value cannot close the surrounding '...'
     * literal. For example, a'b becomes a''b and a\b becomes a\\b.
     */
    private static String quoteLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Returns the data of the element's first child when it is text or CDATA, otherwise an empty
     * string, as for an empty element. A null element throws NullPointerException.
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
     * Appends a row holding a black strip rule_hieght pixels tall that spans the row width.
     */
    public void get_horizontal_rule(int rule_hieght) {
        TableRow tRow = new TableRow(this);
        tRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));

        LinearLayout horizontal_line = new LinearLayout(this);
        horizontal_line.setBackgroundColor(Color.BLACK);
        TableRow.LayoutParams tbrow = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, rule_hieght);
        horizontal_line.setLayoutParams(tbrow);

        tRow.addView(horizontal_line);
        table.addView(tRow);
    }
}

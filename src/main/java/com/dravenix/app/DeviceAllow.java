/*
 * Lists the devices registered to one reseller, given by resl_id and resl_name in the launch
 * extras, and lets the user tick which ones are allowed. init_data requests the list and parses
 * the XML reply into a flat list of five values per device. showTableLayout then builds one row
 * per device and fills the parallel arrays chkArr and idArr, indexed by row position. Checkbox
 * clicks toggle chkArr entries, and tcounter records the last row index. btnSubmit sends the ids
 * of ticked rows, shows the reply in lblMsg and reloads through init_data.
 */
package com.dravenix.app;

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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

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

public class DeviceAllow extends AppCompatActivity {
    BCL bcl = new BCL();
    Bundle bundle;
    TextView lblTitel, lblMsg;
    TableLayout table;
    Button btnSubmit;
    int resl_id;
    String resl_name;
    /**
     * Holds the allow_cnt of the record being drawn; it is overwritten for each device.
     */
    int counter=0;
    /**
     * Index of the last drawn row, or -1 after an empty list; the submit loop reads up to and
     * including it.
     */
    int tcounter=0;
    /**
     * chkArr holds 1 for a ticked row and 0 otherwise, and idArr holds the device id of the same
     * row. Both are replaced with arrays sized to the device count each time the list is drawn;
     * these 20-slot arrays only apply before the first reply.
     */
    int chkArr[] = new int[20];
    int idArr[] = new int[20];

    /**
     * Five tag names are read per info element in this order. showTableLayout takes values i
     * through i+4 as id, device name, IP, date and allow_cnt.
     */
    String header = "id device_info dev_ip date_update allow_cnt";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_allow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        table = (TableLayout) findViewById(R.id.myTable);
        bundle = getIntent().getExtras();
        lblTitel = (TextView) findViewById(R.id.lblTitel);
        lblMsg = (TextView) findViewById(R.id.lblMsg);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        // Bundle.getInt yields 0 when the resl_id extra is missing.
        resl_id = bundle.getInt("resl_id");
        resl_name = bundle.getString("resl_name");
        lblTitel.setText("Device List of " + resl_name);
        setTitle(bundle.getStringArrayList("usr_info").get(19));

        init_data();

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the idArr entries of ticked rows, putting a comma before each one except
                // the first. With ids 4, 7 and 9, and rows 0 and 2 ticked, the result is 4,9. With
                // nothing ticked, dev_ids stays empty and is still sent.
                String dev_ids = "";
                for (int k = 0; k <= tcounter; k++) {
                    if (chkArr[k] == 1) dev_ids = dev_ids.concat(dev_ids.equals("") ? "" : ",").concat(String.valueOf(idArr[k]));
                }
                // Unlike init_data, this request passes the procedure name and its values as plain
                // URL parameters rather than a Base64 query. It uses index -3, an empty header and
                // final argument 2.
                String url = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2))
                        .concat("&query=").concat("Call sp_execute_reseller_device")
                        .concat("&resl_id=").concat(String.valueOf(resl_id))
                        .concat("&add_by=").concat(bundle.getStringArrayList("usr_info").get(1))
                        .concat("&dev_ids=").concat(dev_ids)
                        .concat("&index=-3");

                new MyAsyncTaskUrl(new AsyncResponseUrl() {
                    @Override
                    public void processFinish(String output) {
                        // The reply text is shown as received, and the list is reloaded so the
                        // check states follow what the server now returns.
                        lblMsg.setText(output.trim());
                        init_data();
                    }
                }, DeviceAllow.this, url, "", 2).execute();
            }
        });
    }

    public void init_data() {
        // Cleared before the request so a reload does not stack under the old rows;
        // showTableLayout clears again when the reply is drawn.
        table.removeAllViews();

        String url = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2)).concat("&query=");
        // resl_id is the only argument; it is an int, so it goes into the call unquoted.
        String sqry = "Call sp_select_reseller_device( ".concat(String.valueOf(resl_id)).concat(");");

        url = url.concat(Base64.encodeToString(sqry.getBytes(), Base64.DEFAULT));

        url = url.concat("&index=-1").concat("&header=").concat(Base64.encodeToString(header.getBytes(), Base64.DEFAULT));

        AsyncResponseUrl asyncResponseUrl = new AsyncResponseUrl() {
            @Override
            public void processFinish(String output) {

                // A reply of exactly 0 after trimming leaves the table empty.
                if (!output.trim().equals("0")) {
                    ArrayList<String> strArray = new ArrayList<String>();
                    try {
                        // Every ampersand is removed before parsing, because a bare & would make
                        // the XML malformed. Any & in a device name or date is therefore dropped
                        // from the display.
                        output = output.replaceAll("&","");

                        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource src = new InputSource();
                        src.setCharacterStream(new StringReader(output));
                        Document doc = builder.parse(src);
                        String[] htoken = header.split("\\s");
                        NodeList items = doc.getElementsByTagName("all_info");
                        for (int i = 0; i < items.getLength(); i++) {
                            // Each info element contributes five values in header order, so n
                            // devices produce 5n entries. A missing tag throws; the exception is
                            // caught and nothing is drawn.
                            NodeList itemInfo = doc.getElementsByTagName("info");
                            for (int j = 0; j < itemInfo.getLength(); j++) {

                                Element item_info = (Element) itemInfo.item(j);
                                for (int k = 0; k < htoken.length; k++) {
                                    strArray.add(getCharacterDataFromElement((Element) item_info.getElementsByTagName(htoken[k].trim()).item(0)));
                                }
                            }
                        }
                        showTableLayout(strArray);
                    } catch (Exception e) {e.printStackTrace();}
                }
            }
        };
        MyAsyncTaskUrl asyncTaskUrl = new MyAsyncTaskUrl(asyncResponseUrl, this, url, header, 1);
        asyncTaskUrl.execute();
    }

    public void  showTableLayout(ArrayList strArray) {
        table.removeAllViews();
        // Columns stretch to fill the table. The three cells below take 10%, 75% and 15% of the
        // width, for example 101, 762 and 152 pixels for a 1016-pixel table.
        table.setStretchAllColumns(true);

        //Calculate table width
        DisplayMetrics dp = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dp);
        int width = dp.widthPixels;
        // Same 94% width as the daily report, for example 1016 pixels on a 1080-pixel screen.
        width = width - width * 6 / 100;

        TableLayout.LayoutParams tbparam = new TableLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        table.setLayoutParams(tbparam);


        int i = 0;
        int k = -1;
        // One slot per five values, so 15 values give 3 rows. Integer division drops a trailing
        // partial record. Reading that record's fields later throws, which stops drawing and
        // leaves tcounter unchanged.
        chkArr = new int[strArray.size() / 5]; idArr = new int[strArray.size() / 5];
        try {
            // k is the row index, starting at 0 for the first record, and i advances by five per
            // record.
            while (i < strArray.size()) {
                k++;
                String r_id = strArray.get(i).toString().trim();
                String d_name = strArray.get(i + 1).toString().trim();
                String d_ip = strArray.get(i + 2).toString().trim();
                String u_date = strArray.get(i + 3).toString().trim();

                // allow_cnt and id must parse as integers. A non-numeric value throws
                // NumberFormatException, which ends drawing with the rows already added and leaves
                // tcounter at its previous value.
                counter = Integer.valueOf(strArray.get(i + 4).toString().trim());
                idArr[k] = Integer.valueOf(r_id);

                i += 5;

                TableRow tRow = new TableRow(this);
                GradientDrawable shape = new GradientDrawable();
                tRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

                // Rows alternate colours by index: even rows use col_even and odd rows use
                // back_white.
                if (k % 2 == 1)
                    tRow.setBackgroundColor(ContextCompat.getColor(this, R.color.back_white));
                else
                    tRow.setBackgroundColor(ContextCompat.getColor(this, R.color.col_even));

                //For Check Box
                int box_width = width * 10 / 100;
                LinearLayout horizontal_small_view_check_small = new LinearLayout(this);
                horizontal_small_view_check_small.setGravity(Gravity.CENTER_VERTICAL);
                horizontal_small_view_check_small.setOrientation(LinearLayout.VERTICAL);

                TableRow.LayoutParams lylp = new TableRow.LayoutParams(box_width, TableRow.LayoutParams.MATCH_PARENT);
                horizontal_small_view_check_small.setBackgroundResource(R.drawable.row_border);
                horizontal_small_view_check_small.setLayoutParams(lylp);

                LinearLayout horizontal_small_color_back = new LinearLayout(this);
                LinearLayout.LayoutParams hcb = new LinearLayout.LayoutParams(box_width, LinearLayout.LayoutParams.MATCH_PARENT);
                hcb.setMargins(10, 10, 10, 10);
                horizontal_small_color_back.setBackgroundColor(Color.rgb(102,0,102));
                horizontal_small_color_back.setGravity(Gravity.CENTER_VERTICAL);
                horizontal_small_color_back.setOrientation(LinearLayout.VERTICAL);
                horizontal_small_color_back.setLayoutParams(hcb);

                LinearLayout horizontal_small_view = new LinearLayout(this);
                LinearLayout.LayoutParams hsv = new LinearLayout.LayoutParams(box_width, ViewGroup.LayoutParams.MATCH_PARENT);
                horizontal_small_view.setBackgroundResource(R.color.colorPrimaryDark);
                horizontal_small_view.setLayoutParams(hsv);


                CheckBox aSwitch = new CheckBox(this);
                aSwitch.setTextColor(ContextCompat.getColor(this, R.color.colorBackgound));
                aSwitch.setGravity(Gravity.CENTER_VERTICAL);
                aSwitch.setBackgroundResource(R.color.back_white);

                LinearLayout.LayoutParams sw = new LinearLayout.LayoutParams(box_width, ViewGroup.LayoutParams.MATCH_PARENT);
                sw.setMargins(20, 20, 0, 20);

                aSwitch.setLayoutParams(sw);
                // The checkbox id is its row index, which the click handler uses to find its
                // chkArr slot.
                aSwitch.setId(k);

                // The first allow_cnt devices start out checked
                if (counter > k) {
                    // counter is this record's own allow_cnt, so a row starts ticked only when
                    // that value exceeds the row's position. If every record carries 2, rows 0 and
                    // 1 start ticked and the later rows do not.
                    aSwitch.setChecked(true);
                    chkArr[k] = 1;
                }
                else {
                    aSwitch.setChecked(false);
                    chkArr[k] = 0;
                }
                aSwitch.setClickable(true);
                aSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Flips the stored flag instead of reading the checkbox state. The two
                            // stay in step because both start from the value set above.
                            if (chkArr[((CheckBox) v).getId()] == 1) {
                                //un-check
                                chkArr[((CheckBox) v).getId()] = 0;
                            } else {
                                //check
                                chkArr[((CheckBox) v).getId()] = 1;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                // The checkbox sits inside three nested layouts: a bordered cell, a purple block
                // with 10-pixel margins and an inner coloured view.
                horizontal_small_view.addView(aSwitch);
                horizontal_small_color_back.addView(horizontal_small_view);
                horizontal_small_view_check_small.addView(horizontal_small_color_back);
                tRow.addView(horizontal_small_view_check_small);

                //Device info, IP and date
                int name_width = width * 75 / 100;
                // The middle cell stacks the device name, IP and update date as three text lines
                // at sizes 13, 17 and 17.
                LinearLayout dv = new LinearLayout(this);
                dv.setBackgroundColor(Color.WHITE);
                dv.setGravity(Gravity.CENTER_VERTICAL);
                dv.setOrientation(LinearLayout.VERTICAL);
                TableRow.LayoutParams lp = new TableRow.LayoutParams(name_width, TableRow.LayoutParams.MATCH_PARENT);
                dv.setBackgroundResource(R.drawable.row_border);
                dv.setLayoutParams(lp);


                LinearLayout horizontal_view_type = new LinearLayout(this);
                horizontal_view_type.setOrientation(LinearLayout.HORIZONTAL);
                TextView tType = new TextView(this);
                tType.setPadding(20,0,0,0);
                tType.setTextColor(ContextCompat.getColor(this, R.color.col_one));
                tType.setTextSize(13);
                tType.setTypeface(Typeface.create("ans-serif-light",Typeface.BOLD));
                tType.setText(d_name);
                horizontal_view_type.addView(tType);
                dv.addView(horizontal_view_type);

                LinearLayout horizontal_view_id = new LinearLayout(this);
                horizontal_view_id.setOrientation(LinearLayout.HORIZONTAL);
                TextView tId = new TextView(this);
                tId.setPadding(20,0,0,0);
                tId.setTextColor(ContextCompat.getColor(this, R.color.col_two));
                tId.setTextSize(17);
                tId.setTypeface(Typeface.create("ans-serif-light",Typeface.NORMAL));
                tId.setText(d_ip);
                horizontal_view_id.addView(tId);
                dv.addView(horizontal_view_id);

                LinearLayout horizontal_view_date = new LinearLayout(this);
                horizontal_view_date.setOrientation(LinearLayout.HORIZONTAL);
                TextView tDate = new TextView(this);
                tDate.setPadding(20,0,0,0);
                tDate.setTextColor(ContextCompat.getColor(this, R.color.col_five));
                tDate.setTypeface(null, Typeface.BOLD);
                tDate.setTextSize(17);
                tDate.setText(u_date);
                horizontal_view_date.addView(tDate);
                dv.addView(horizontal_view_date);

                tRow.addView(dv);

                //Device icon
                int layout_width = width * 15 / 100;
                // The right cell shows the same device icon on every row, 150 by 150 pixels and
                // centred, below a 10-pixel space.
                LinearLayout horizontal_small_view_small = new LinearLayout(this);
                horizontal_small_view_small.setBackgroundColor(Color.rgb(255, 255, 255));
                horizontal_small_view_small.setGravity(Gravity.CENTER_VERTICAL);
                horizontal_small_view_small.setOrientation(LinearLayout.VERTICAL);

                TableRow.LayoutParams lyp = new TableRow.LayoutParams(layout_width, TableRow.LayoutParams.MATCH_PARENT);
                lyp.gravity = Gravity.CENTER;
                horizontal_small_view_small.setBackgroundResource(R.drawable.row_border);
                horizontal_small_view_small.setLayoutParams(lyp);


                LinearLayout horizontal_small_view_aer = new LinearLayout(this);
                LinearLayout.LayoutParams hsvIcon = new LinearLayout.LayoutParams(layout_width, ViewGroup.LayoutParams.MATCH_PARENT);
                hsvIcon.gravity = Gravity.CENTER;

                horizontal_small_view_aer.setLayoutParams(hsvIcon);
                horizontal_small_view_aer.setOrientation(LinearLayout.VERTICAL);

                Space spc1 = new Space(this);
                spc1.setMinimumHeight(10);
                horizontal_small_view_aer.addView(spc1);

                ImageView tLines = new ImageView(this);
                LinearLayout.LayoutParams lnp = new LinearLayout.LayoutParams(150, 150);
                lnp.gravity = Gravity.CENTER;
                tLines.setLayoutParams(lnp);
                tLines.setImageResource(R.drawable.deveice_allow);
                horizontal_small_view_aer.addView(tLines);
                horizontal_small_view_small.addView(horizontal_small_view_aer);

                tRow.addView(horizontal_small_view_small);


                table.addView(tRow);

                Space spc = null;
                // A 15-pixel spacer row follows each device row.
                TableRow tNewRow = new TableRow(this);
                tNewRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));
                spc = new Space(DeviceAllow.this);
                spc.setMinimumHeight(15);
                tNewRow.addView(spc);
                table.addView(tNewRow);

            }
            // Set only after every record has been drawn without an exception.
            tcounter = k;

        } catch (Exception e) {
            e.printStackTrace();
        }



   }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Returns to BaseActivity with the same extras and finishes; unlike the daily report,
            // it adds no tab_id.
            Intent myIntent = new Intent(DeviceAllow.this, BaseActivity.class);
            myIntent.putExtras(bundle);
            startActivity(myIntent);
            finish();
            return true;
        }



        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the first child's data when it is text or CDATA, otherwise an empty string, so an
     * empty tag gives an empty field.
     */
    public static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }
}

/*
 * Shows a reseller's rates in a table and lets permitted users edit a rate, its commission, its
 * charge and its inactive flag. onCreate reads the caller's bundle, builds the service spinner
 * with init_service, then calls init_data, which sends a Base64-encoded stored-procedure call and
 * parses the XML reply into a flat list of seven strings per record. showTableLayout turns that
 * list into table rows and fills the parallel id_rate/rate_id/rate/comm/chrg/active arrays. An
 * edit icon's click looks up its row in those arrays by view id and opens promot_recharge's
 * dialog. CustomListener validates the input, posts the update and reloads the table on success.
 */
package com.dravenix.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.Spinner;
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

public class MyRate extends AppCompatActivity {
    BCL bcl = new BCL();
    Bundle bundle;
    /**
     * Parallel per-row arrays that all share one row index. showTableLayout replaces them with
     * arrays of data.size()/7 entries, and the edit-icon listener reads them by that index, so
     * they must match the rows currently shown.
     */
    String[] id_rate = new String[100];
    String[] rate_id = new String[100];
    String[] rate = new String[100];
    String[] comm = new String[100];
    String[] chrg = new String[100];
    String[] active = new String[100];
    /**
     * Parallel spinner arrays filled by init_service. Slot 0 is the "All" entry with id 0, and
     * each later slot is one service parsed from usr_info.
     */
    Integer[] srv_img;
    Integer[] srv_id;
    String[] srv_name;
    Spinner spinSrv;
    /**
     * Service id sent with the rate query. It starts at 0 for "All" and changes only through the
     * spinner.
     */
    Integer id_srv = 0;
    TextView lblTitel, lblMsg;
    TableLayout table;
    Button btnSearch;
    EditText txtSRate;
    /**
     * rate_tag picks the icon, whether editing is possible and where Up navigates. resl_id is the
     * reseller passed into both stored-procedure calls.
     */
    Integer rate_tag, resl_id;
    String resl_name;

    /**
     * Space-separated field names that are sent Base64-encoded as the header parameter and also
     * used as the XML tag names when parsing. Their order fixes each value's offset 0..6 within a
     * record in the flat list.
     */
    String header = "id rate_id rate_name rate commission charge inactive";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_rate);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        table = findViewById(R.id.myTable);
        lblTitel = findViewById(R.id.lblTitel);
        lblMsg = findViewById(R.id.lblMsg);
        spinSrv = findViewById(R.id.spinSrv);
        txtSRate = findViewById(R.id.txtSRate);
        btnSearch = findViewById(R.id.btnSearch);
        // The extras must carry the usr_info string list plus rate_tag, resl_id and resl_name.
        // Later code reads usr_info at positions 2, 19, 29, 51 and 55.
        bundle = getIntent().getExtras();
        setTitle(bundle.getStringArrayList("usr_info").get(19));
        rate_tag = bundle.getInt("rate_tag");
        resl_id = bundle.getInt("resl_id");
        resl_name = bundle.getString("resl_name");
        // Must run before the adapter is set, because MyAdapterSrv reads srv_name and srv_img
        // straight from the activity.
        init_service();

        setTitle(bundle.getStringArrayList("usr_info").get(19));
        lblTitel.setText("Rate Details of "+resl_name);
        spinSrv.setAdapter(new MyAdapterSrv(MyRate.this, R.layout.custom, srv_name));
        spinSrv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only records the chosen service id; the table is not reloaded until the search
                // button is pressed.
                id_srv = srv_id[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Initial load uses id_srv 0 ("All") and whatever search text is already present.
        init_data();
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                init_data();
            }
        });
    }

    /**
     * Clears the table first, so an answer of "0" or a parse failure leaves it empty. The query
     * has the shape sp_select_rate(1, 0, resl_id, id_srv, 'search', 0, usr_info[55]); for example,
     * reseller 5, service 2 and an empty search give "Call sp_select_rate(1, 0,
     * 5,2,'',0,<usr_info[55]>);".
     */
    public void init_data() {
        table.removeAllViews();
        // Query; backslashes and single quotes in the search text are doubled so it stays inside the SQL string literal
        String query = "Call sp_select_rate(1, 0, ".concat(String.valueOf(resl_id))
                .concat("," + String.valueOf(id_srv).trim())
                .concat(",'" + txtSRate.getText().toString().trim().replace("\\", "\\\\").replace("'", "''"))
                .concat("'," + "0" + "," + bundle.getStringArrayList("usr_info").get(55)).concat(");");
        // api
        String url = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2)).concat("&query=").concat(Base64.encodeToString(query.getBytes(), Base64.DEFAULT)).concat("&index=-1").concat("&header=").concat(Base64.encodeToString(header.getBytes(), Base64.DEFAULT));
        // The reply arrives in processFinish, and only then is the table built.
        new MyAsyncTaskUrl(new AsyncResponseUrl() {
            @Override
            public void processFinish(String output) {
                // A trimmed reply of "0" skips parsing entirely.
                if (!output.trim().equals("0")) {
                    ArrayList<String> all_info = new ArrayList<>();
                    try {
                        // A bare ampersand is an invalid entity start in XML and would make the
                        // parser throw, so every ampersand is dropped before parsing.
                        output = output.replaceAll("&", "");
                        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                        InputSource inputSource = new InputSource();
                        inputSource.setCharacterStream(new StringReader(output));
                        Document Doc = documentBuilder.parse(inputSource);
                        String[] field = header.split("\\s");
                        NodeList report = Doc.getElementsByTagName("all_info");
                        for (int r = 0; r < report.getLength(); r++) {
                            NodeList para = Doc.getElementsByTagName("info");
                            // For each info element, the text of its seven header-named children
                            // is appended in header order. A record with id 12 thus adds [12,
                            // rate_id, name, rate, commission, charge, inactive] to the flat list.
                            for (int i = 0; i < para.getLength(); i++) {
                                Element myTestElement = (Element) para.item(i);
                                for (int j = 0; j < field.length; j++) {
                                    NodeList mainID = myTestElement.getElementsByTagName(field[j].trim());
                                    // Takes the first matching child and stores its first text
                                    // node, or "" when that child holds no character data.
                                    all_info.add(getCharacterDataFromElement((Element) mainID.item(0)));
                                }
                            }
                        }
                        // Any XML or parsing exception lands in the catch below and only prints a
                        // stack trace; the table then stays empty.
                        showTableLayout(all_info);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }, MyRate.this, url, header, 1).execute();
    }

    /**
     * Reads the flat list seven entries at a time, one table row per record, and rebuilds the row
     * arrays to match. Each record becomes an icon column, a details column and an image column,
     * followed by a spacer row.
     */
    public void showTableLayout(ArrayList<String> data) {
        table.removeAllViews();
        table.setStretchAllColumns(true);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        // The table gets 94% of the screen width with integer division. On a 1080-pixel display
        // that is 1080 - 6480/100 = 1080 - 64 = 1016 pixels.
        int tableWidthPixel = displayWidth - (displayWidth * 6 / 100);
        TableLayout.LayoutParams params1 = new TableLayout.LayoutParams(tableWidthPixel, TableLayout.LayoutParams.MATCH_PARENT);
        table.setLayoutParams(params1);
        // Step between records is x + 1 = 7, which matches the seven header fields.
        int x = 6;
        int index = -1;
        // Integer division sizes the arrays, so a list of 21 strings gives 3 slots each.
        id_rate = new String[data.size() / 7]; rate_id = new String[data.size() / 7]; rate = new String[data.size() / 7]; comm = new String[data.size() / 7]; chrg = new String[data.size() / 7]; active = new String[data.size() / 7];
        try {
            // Record index and list offset move together: i = 7 gives index 1 and reads data[7]
            // through data[13].
            for (int i = 0; i < data.size(); i += x + 1) {
                index = index + 1;
                String id = data.get(i).toString().trim();
                String rate_id = data.get(i + 1).toString().trim();
                String rate_nm = data.get(i + 2).toString().trim();
                String rte = data.get(i + 3).toString().trim();
                String comm = data.get(i + 4).toString().trim();
                String chr = data.get(i + 5).toString().trim();
                String active = data.get(i + 6).toString().trim();
                // These assignments use this. because locals with the same names (rate_id, comm,
                // active) shadow the fields inside the loop.
                this.id_rate[index] = id;
                this.rate_id[index] = rate_id;
                this.rate[index] = rte;
                this.comm[index] = comm;
                this.chrg[index] = chr;
                this.active[index] = active;
                //Child Table Row
                TableRow row = new TableRow(MyRate.this);
                GradientDrawable shape = new GradientDrawable();
                TableRow.LayoutParams tableRowParamss = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                row.setLayoutParams(tableRowParamss);
                // Rows alternate background: index 0, 2, … use col_even and 1, 3, … use
                // back_white.
                if (index % 2 == 1) {
                    row.setBackgroundColor(ContextCompat.getColor(this, R.color.back_white));
                } else {
                    row.setBackgroundColor(ContextCompat.getColor(this, R.color.col_even));
                }
                //Column 1
                int w = tableWidthPixel * 15;
                // Outer and inner widths of the icon column are 15% of the table. With 1016
                // pixels: 1016*15 = 15240, and 15240/100 = 152 pixels.
                int w1 = w / 100;
                LinearLayout ll = new LinearLayout(MyRate.this);
                ll.setGravity(Gravity.CENTER_VERTICAL);
                ll.setOrientation(LinearLayout.VERTICAL);
                TableRow.LayoutParams llParam = new TableRow.LayoutParams(w1, ViewGroup.LayoutParams.MATCH_PARENT);
                ll.setBackgroundResource(R.drawable.row_border);
                ll.setLayoutParams(llParam);

                int w2 = w / 100;
                LinearLayout ll2 = new LinearLayout(MyRate.this);
                ll2.setBackgroundColor(Color.rgb(102, 0, 102));
                ll2.setGravity(Gravity.CENTER_VERTICAL);
                ll2.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams ll2Param = new LinearLayout.LayoutParams(w2, ViewGroup.LayoutParams.MATCH_PARENT);
                ll2Param.setMargins(10, 10, 10, 10);
                ll2.setLayoutParams(ll2Param);
                TextView lblLike = new TextView(MyRate.this);
                lblLike.setTextSize(20);
                lblLike.setTextColor(Color.WHITE);
                // Rate tag 1 shows an edit icon, which is clickable only when usr_info[51] is "1".
                // Any other tag shows a static rate icon.
                if (rate_tag == 1) {
                    lblLike.setBackgroundResource(R.drawable.ic_baseline_edit_24);
                    if (bundle.getStringArrayList("usr_info").get(51).equals("1")) {
                        change_rate(lblLike, index);
                    }
                } else {
                    lblLike.setBackgroundResource(R.drawable.myrate_sm);
                }
                LinearLayout.LayoutParams likeLp = new LinearLayout.LayoutParams(w2, ViewGroup.LayoutParams.MATCH_PARENT);
                lblLike.setLayoutParams(likeLp);
                ll2.addView(lblLike);
                ll.addView(ll2);
                row.addView(ll);
                //Column 2
                int w3 = tableWidthPixel * 70;
                // Details column is 70% of the table; with 1016 pixels that gives 71120/100 = 711
                // pixels.
                int w4 = w3 / 100;
                LinearLayout ll3 = new LinearLayout(MyRate.this);
                ll3.setBackgroundColor(Color.WHITE);
                ll3.setGravity(Gravity.CENTER_VERTICAL);
                ll3.setOrientation(LinearLayout.VERTICAL);
                TableRow.LayoutParams llParam3 = new TableRow.LayoutParams(w4, ViewGroup.LayoutParams.MATCH_PARENT);
                ll3.setBackgroundResource(R.drawable.row_border);
                ll3.setLayoutParams(llParam3);

                LinearLayout ll4 = new LinearLayout(MyRate.this);
                ll4.setOrientation(LinearLayout.HORIZONTAL);
                TextView lblName = new TextView(MyRate.this);
                lblName.setPadding(20, 0, 0, 0);
                lblName.setTextColor(ContextCompat.getColor(this, R.color.col_one));
                lblName.setTextSize(16);
                lblName.setTypeface(Typeface.create("ans-serif-light", Typeface.BOLD));
                lblName.setText("Name : ".concat(rate_nm));
                ll4.addView(lblName);
                ll3.addView(ll4);

                LinearLayout ll5 = new LinearLayout(MyRate.this);
                ll5.setOrientation(LinearLayout.HORIZONTAL);
                TextView lblSts = new TextView(MyRate.this);
                lblSts.setPadding(20, 0, 0, 0);
                lblSts.setTextColor(ContextCompat.getColor(this, R.color.col_two));
                lblSts.setTextSize(18);
                lblSts.setTypeface(Typeface.create("ans-serif-light", Typeface.NORMAL));
                // The seventh field is named inactive, so "1" is shown as Inactive and any other
                // value as Active.
                if (active.equals("1")) {
                    lblSts.setText("Status : Inactive");
                } else {
                    lblSts.setText("Status : Active");
                }
                ll5.addView(lblSts);
                TextView lblRate = new TextView(MyRate.this);
                lblRate.setPadding(20, 0, 0, 0);
                lblRate.setTextColor(ContextCompat.getColor(this, R.color.col_three));
                lblRate.setTextSize(18);
                lblRate.setTypeface(Typeface.create("ans-serif-light", Typeface.BOLD));
                lblRate.setText("Rate : ".concat(rte));
                ll5.addView(lblRate);
                ll3.addView(ll5);

                LinearLayout ll6 = new LinearLayout(MyRate.this);
                ll6.setOrientation(LinearLayout.HORIZONTAL);
                TextView lblComm = new TextView(MyRate.this);
                lblComm.setPadding(20, 0, 0, 0);
                lblComm.setTextColor(ContextCompat.getColor(this, R.color.col_five));
                lblComm.setTypeface(null, Typeface.BOLD);
                lblComm.setTextSize(18);
                lblComm.setText("Comm : ".concat(comm));
                ll6.addView(lblComm);
                TextView lblChr = new TextView(MyRate.this);
                lblChr.setPadding(20, 0, 0, 0);
                lblChr.setTextColor(ContextCompat.getColor(this, R.color.colorDarkRed));
                lblChr.setTypeface(null, Typeface.BOLD);
                lblChr.setTextSize(18);
                lblChr.setText("Charge : ".concat(chr));
                ll6.addView(lblChr);
                ll3.addView(ll6);

                row.addView(ll3);

                //Column 3
                int w5 = w / 100;
                LinearLayout ll7 = new LinearLayout(MyRate.this);
                ll7.setBackgroundColor(Color.rgb(255, 255, 255));
                ll7.setGravity(Gravity.CENTER_VERTICAL);
                ll7.setOrientation(LinearLayout.VERTICAL);
                TableRow.LayoutParams llParam7 = new TableRow.LayoutParams(w5, ViewGroup.LayoutParams.MATCH_PARENT);
                llParam7.gravity = Gravity.CENTER;
                ll7.setBackgroundResource(R.drawable.row_border);
                ll7.setLayoutParams(llParam7);

                LinearLayout ll8 = new LinearLayout(MyRate.this);
                ll8.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams ll8Param = new LinearLayout.LayoutParams(w5, ViewGroup.LayoutParams.MATCH_PARENT);
                ll8Param.gravity = Gravity.CENTER;
                ll8.setLayoutParams(ll8Param);
                Space s = new Space(MyRate.this);
                s.setMinimumHeight(10);
                ll8.addView(s);
                ImageView imgSrv = new ImageView(MyRate.this);
                LinearLayout.LayoutParams likeLp1 = new LinearLayout.LayoutParams(150, 150);
                likeLp1.gravity = Gravity.CENTER;
                imgSrv.setLayoutParams(likeLp1);
                imgSrv.setImageResource(R.drawable.reseller_rate);
                ll8.addView(imgSrv);
                ll7.addView(ll8);
                row.addView(ll7);
                table.addView(row);
                // Spacer row of 15 pixels that separates consecutive records.
                TableRow row1 = new TableRow(MyRate.this);
                row1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));
                Space s1 = new Space(MyRate.this);
                s1.setMinimumHeight(15);
                row1.addView(s1);
                table.addView(row1);
                x = 6;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Stores the row index as the view's id, so the shared listener can recover which row was
     * tapped through v.getId().
     */
    public void change_rate(TextView lblLike, int i) {
        lblLike.setId(i);
        lblLike.setClickable(true);
        lblLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The id indexes the current row arrays. The dialog receives the values in the
                    // order id, rate_id, active, rate, comm, chrg.
                    promot_recharge(id_rate[((TextView) v).getId()], rate_id[((TextView) v).getId()], active[((TextView) v).getId()], rate[((TextView) v).getId()], comm[((TextView) v).getId()], chrg[((TextView) v).getId()]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the edit dialog prefilled with the row's current values. The checkbox is ticked when
     * the stored flag is "1".
     */
    public void promot_recharge(String id, String rate_id, String active_, String rate_, String comm_, String chrg_) {

        LayoutInflater li = LayoutInflater.from(MyRate.this);
        View promptsView = li.inflate(R.layout.prompts_rate, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyRate.this);
        // use the prompts_rate layout as the dialog's view
        alertDialogBuilder.setView(promptsView);
        final EditText txtRate = (EditText) promptsView.findViewById(R.id.txtRate);
        EditText txtComm = (EditText) promptsView.findViewById(R.id.txtComm);
        EditText txtChrg = (EditText) promptsView.findViewById(R.id.txtChrg);
        CheckBox chkActive = (CheckBox) promptsView.findViewById(R.id.chkActive);

        if (active_.equals("1")) {
            chkActive.setChecked(true);
        } else {
            chkActive.setChecked(false);
        }
        txtRate.setText(rate_);
        txtComm.setText(comm_);
        txtChrg.setText(chrg_);
        alertDialogBuilder
                .setCancelable(false)
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
        // getButton returns the button only after show() has created the dialog, which is why this
        // comes after the show call.
        Button theButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        // Replacing the button's View listener bypasses the automatic dismiss, so CustomListener
        // decides when the dialog closes.
        theButton.setOnClickListener(new CustomListener(alertDialog, txtRate, txtComm, txtChrg, chkActive, id, rate_id));
    }

    /**
     * Click handler for the dialog's Update button. It holds the dialog's fields and the record's
     * id and rate_id to build the update call.
     */
    class CustomListener implements View.OnClickListener {
        private final Dialog dialog;
        private final EditText txtRate;
        private final EditText txtChrg;
        private final EditText txtComm;
        private final CheckBox chkActive;
        private String id, rate_id;

        public CustomListener(Dialog dialog, EditText txtRate, EditText txtComm, EditText txtChrg, CheckBox chkActive, String id, String rate_id) {
            this.dialog = dialog;
            this.txtRate = txtRate;
            this.txtChrg = txtChrg;
            this.txtComm = txtComm;
            this.chkActive = chkActive;
            this.id = id;
            this.rate_id = rate_id;
        }

        @Override
        public void onClick(View v) {
            try {
                // on a validation error the dialog stays open to show it
                if (txtRate.getText().toString().trim().length() == 0) {
                    txtRate.setError("Enter valid rate.");
                    return;
                } else if (txtComm.getText().toString().trim().length() == 0) {
                    txtComm.setError("Enter valid commission.");
                    return;
                } else if (txtChrg.getText().toString().trim().length() == 0) {
                    txtChrg.setError("Enter valid charge.");
                    return;
                } else {
                    // Each value must parse as a double. The returned code picks which field shows
                    // the error.
                    int valid_limit = check_validation(txtRate.getText().toString().trim(), txtComm.getText().toString().trim(), txtChrg.getText().toString().trim());
                    if (valid_limit == 1) {
                        txtRate.setError("Invalid rate.");
                        return;
                    } else if (valid_limit == 2) {
                        txtComm.setError("Invalid commission.");
                        return;
                    } else if (valid_limit == 3) {
                        txtChrg.setError("Invalid charge.");
                        return;
                    } else {
                        String url = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2)).concat("&query=");

                        // Builds a pipe-delimited argument in the order
                        // id|comm|charge|rate|rate_id|flag|. For example, reseller 5, id 12, comm
                        // 1.5, charge 0, rate 2, rate_id 3, ticked gives "Call
                        // sp_execute_reseller_rate(5,'12|1.5|0|2|3|1|', 0);".
                        StringBuilder str = new StringBuilder(("Call sp_execute_reseller_rate(" + resl_id + ",'")
                                .concat(id).concat("|").concat(txtComm.getText().toString()).concat("|")
                                .concat(txtChrg.getText().toString()).concat("|").concat(txtRate.getText().toString())
                                .concat("|").concat(rate_id).concat("|"));
                        if (chkActive.isChecked())
                            str.append("1|");
                        else str.append("0|");
                        str.append("', 0);");
                        // Base64.DEFAULT wraps its output with newline characters, so every
                        // newline is removed from the finished URL before it is sent.
                        url = url.concat(Base64.encodeToString(str.toString().getBytes(), Base64.DEFAULT)).replace("\n", "").concat("&index=-2");
                        new MyAsyncTaskUrl(new AsyncResponseUrl() {
                            @Override
                            public void processFinish(String output) {
                                // A reply containing "successfull" reloads the table. In both
                                // branches the reply text is shown in lblMsg and the dialog is
                                // dismissed.
                                if (output.toString().trim().contains("successfull")) {
                                    lblMsg.setText(output.toString().trim());
                                    dialog.dismiss();
                                    init_data();
                                } else {
                                    lblMsg.setText(output.toString().trim());
                                    dialog.dismiss();
                                }

                            }
                        }, MyRate.this, url, "", 2).execute();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Reached only when no validation error returned early, that is after the request was
            // started or after an exception. It closes the dialog without waiting for the reply.
            dialog.cancel();
        }
    }

    /**
     * Returns 0 when all three strings parse as doubles. A later failing check overwrites an
     * earlier code, so a bad rate together with a bad charge returns 3.
     */
    public int check_validation(String rateEdt, String commEdt, String chrgEdt) {
        int returnCode = 0;
        try {
            Double.valueOf(rateEdt);
        } catch (Exception ex) {
            returnCode = 1;
            ex.printStackTrace();

        }
        try {
            Double.valueOf(commEdt);
        } catch (Exception ex) {
            returnCode = 2;
            ex.printStackTrace();

        }
        try {
            Double.valueOf(chrgEdt);
        } catch (Exception ex) {
            returnCode = 3;
            ex.printStackTrace();

        }
        return returnCode;
    }


    /**
     * Spinner adapter that draws both the closed view and the drop-down rows the same way, each as
     * an icon and a label.
     */
    public class MyAdapterSrv extends ArrayAdapter {
        public MyAdapterSrv(@NonNull Context context, int resource, String[] strData) {
            super(context, resource, strData);
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call; convertView is not reused.
            View row = getLayoutInflater().inflate(R.layout.custom, parent, false);
            TextView tvLanguage = row.findViewById(R.id.tvLanguage);
            tvLanguage.setText(srv_name[position]);
            tvLanguage.setTextSize(20);
            tvLanguage.setTextColor(Color.rgb(75, 180, 225));
            ImageView imgLanguage = row.findViewById(R.id.imgLanguage);
            // Label and icon come from the activity's srv_name and srv_img by position, not from
            // the adapter's own items.
            imgLanguage.setImageResource(srv_img[position]);

            return row;
        }
    }

    /**
     * Returns the text of the element's first child when that child is a text or CDATA node, and
     * "" for an empty element or a non-text first child.
     */
    public static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Intent intent;
            // Up navigation goes to BaseActivity for rate tag 0 and to EditReseller otherwise. The
            // same bundle is passed on, and this activity finishes.
            if (rate_tag == 0) {
                intent = new Intent(this, BaseActivity.class);

            } else {
                intent = new Intent(this, EditReseller.class);
            }
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Parses usr_info[29], a "-"-separated list of "id,name" pairs, into the spinner arrays after
     * the fixed "All" entry. If any entry fails to parse, the catch only prints a stack trace,
     * leaving later slots unset.
     */
    private void init_service() {
        try {
            // For example, "1,Mobile-4,Bill" gives ids {0, 1, 4}, names {All, Mobile, Bill} and
            // icons {all_operator, mobile_recharge_sm, bill_pay_sm}.
            String[] srv = bundle.getStringArrayList("usr_info").get(29).toString().split("-");
            srv_id = new Integer[srv.length + 1];
            srv_name = new String[srv.length + 1];
            srv_img = new Integer[srv.length + 1];
            srv_id[0] = 0;
            srv_name[0] = "All";
            srv_img[0] = R.drawable.all_operator;
            for (int i = 0; i < srv.length; i++) {
                // Each pair needs at least two comma-separated parts with a numeric first part.
                String[] srv_detail = srv[i].split(",");
                srv_id[i + 1] = Integer.valueOf(srv_detail[0]);
                srv_name[i + 1] = srv_detail[1];
                srv_img[i + 1] = get_service_img(Integer.valueOf(srv_detail[0]));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps service ids 1 to 4 to their own icons. Any other id, including 0 or negative values,
     * falls to the default.
     */
    private int get_service_img(int i) {
        int img;
        switch (i) {
            case 1:
                img = R.drawable.mobile_recharge_sm;
                break;
            case 2:
                img = R.drawable.mobile_banking_sm;
                break;
            case 3:
                img = R.drawable.general_banking_sm;
                break;
            case 4:
                img = R.drawable.bill_pay_sm;
                break;
            default:
                img = R.drawable.prepaid_card_sm;

        }
        return img;
    }

}

/*
 * Shows the packages for one operator and one package type, lets the user switch either one with
 * two spinners, and passes the chosen package on to Recharge. onCreate reads the starting operator
 * id, type id and counters from the launching intent's extras. set_query then builds the query
 * text, and get_package_data sends it through MyAsyncTaskUrl. The XML reply is flattened into
 * groups of four strings, and showTableLayout turns each group into a table row. A spinner change
 * updates id_opt or id_type, rebuilds the query and reloads the table. The extras Bundle is kept
 * as a field and reused, with keys added, for every intent this screen starts.
 */
package com.dravenix.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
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
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class InternetPackage extends AppCompatActivity {
    /**
     * Parallel arrays: index k of opt_id, opt_name and opt_img describe the same spinner entry,
     * and likewise for the type_* arrays.
     */
    Integer[] opt_id, type_id, opt_img, type_img;
    /**
     * The pkg_* arrays hold one entry per package row currently shown, indexed by the same number
     * stored as each clickable view's id.
     */
    String[] opt_name, type_name, pk_head, pkg_amt, pkg_des, pkg_opt, pkg_srv;
    /**
     * Space-separated XML tag names read from each info element in this order; showTableLayout
     * relies on the order amount, desc, opt_id, mst_id to split the flat list into groups of four.
     */
    String query, header = "amount desc opt_id mst_id";
    BCL bcl = new BCL();
    Integer id_opt, id_type;
    /**
     * Counts the spinner callbacks fired while the screen is set up; the listeners reload only
     * once it exceeds 1.
     */
    Integer tag_flag = 0;
    TextView lblTitel;
    int pkg_id = 0;
    String pkg = "";
    boolean flag = false;
    Spinner spinType, spinOpt;
    Bundle bundle;
    TableLayout table;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_package);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        type_id = new Integer[3];
        type_name = new String[3];
        type_img = new Integer[3];
        init_type();
        opt_id = new Integer[5];
        opt_name = new String[5];
        opt_img = new Integer[5];
        init_operator();
        table = (TableLayout)findViewById(R.id.tblPackage);
        lblTitel = (TextView) findViewById(R.id.lblTitel);
        spinType = (Spinner)findViewById(R.id.spinType);
        spinOpt = (Spinner)findViewById(R.id.spinOpt);
        // The extras must be present, since bundle is dereferenced at once and is later reused as
        // the extras of every intent this screen starts.
        bundle = getIntent().getExtras();
        id_type = bundle.getInt("type_id");
        id_opt = bundle.getInt("opt_id");
        tag_flag = bundle.getInt("tag_flag");
        flag = bundle.getBoolean("flag");
        set_query();
        // The title is entry 19 of the usr_info list, so that list needs at least 20 items; entry
        // 2 is what get_package_data passes to bcl.getUrl.
        setTitle(bundle.getStringArrayList("usr_info").get( 19 ));
        // The label is built as operator name, type name and the word Package, separated by
        // spaces; both spinner listeners depend on the operator name being its first word.
        lblTitel.setText(get_operator_name(bundle.getInt("opt_id")).concat(" ").concat(get_type_name(bundle.getInt("type_id"))).concat(" Package"));
        spinType.setAdapter(new MyAdapterType(InternetPackage.this, R.layout.custom, type_name));
        spinOpt.setAdapter(new MyAdapterOperator(InternetPackage.this, R.layout.custom, opt_name));
        // Type ids are 1, 2 and 4, so the position is looked up rather than computed: id_type 4
        // selects position 2.
        spinType.setSelection(java.util.Arrays.asList(type_id).indexOf(id_type));
        // Operator ids 1 to 5 sit at positions 0 to 4, so the position is the id minus one.
        spinOpt.setSelection(id_opt-1);
        spinType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Setting the adapters fires onItemSelected once per spinner during layout. With
                // tag_flag starting at 0, those two calls raise it to 2 and do nothing else, so
                // only later choices by the user reload. A tag_flag above 1 in the extras makes
                // the first calls reload as well.
                if(tag_flag>1) {
                    try {
                        // The title is split on whitespace and only its first word, the operator
                        // name, is kept; the type part is rebuilt from the chosen entry, so a
                        // two-word type name is replaced whole.
                        pk_head = lblTitel.getText().toString().split("\\s");
                        lblTitel.setText(pk_head[0].concat(" ").concat(type_name[i]).concat(" Package"));
                        id_type = type_id[i];
                        set_query();
                        get_package_data();
                    }catch (Exception e){e.printStackTrace();}
                }else tag_flag++;
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        spinOpt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(tag_flag>1) {
                    try {
                        pk_head = lblTitel.getText().toString().split("\\s");
                        // Only the first word is swapped: the rest of the current title, from the
                        // end of the old operator name on, is appended to the new name, so "X
                        // Internet Package" with new operator Y becomes "Y Internet Package".
                        lblTitel.setText(opt_name[i].concat(lblTitel.getText().toString().substring(pk_head[0].length())));
                        id_opt = opt_id[i];
                        set_query();
                        get_package_data();
                    }catch (Exception e){e.printStackTrace();}
                }else tag_flag++;
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        get_package_data();
    }
    /**
     * Builds the stored-procedure call from the current ids; for id_opt 2 and id_type 1 the text
     * is "Call sp_select_package(0, 1, 2,1, '', '', 0, 100);".
     */
    private void set_query(){
        query = "Call sp_select_package(0, 1, ";
        query = query.concat(String.valueOf( id_opt ).concat( "," ));
        query = query.concat(String.valueOf( id_type ).concat( ", '', '', 0, 100);" ));
    }
    private void get_package_data(){
        // The table is cleared before the request starts, so it stays empty if the reply is blank
        // or fails to parse.
        table.removeAllViews();
        // Query and header travel in the URL as Base64; Base64.DEFAULT wraps its output with line
        // breaks, which MyAsyncTaskUrl strips before connecting.
        String url = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2)).concat("&query=")
                .concat(Base64.encodeToString(query.getBytes(), Base64.DEFAULT)).concat("&index=-1")
                .concat("&header=").concat(Base64.encodeToString(header.getBytes(), Base64.DEFAULT));
        // The callback runs on the UI thread after the request ends; a null or blank reply leaves
        // the table empty.
        new MyAsyncTaskUrl(new AsyncResponseUrl() {
            @Override
            public void processFinish(String output) {
                if(output != null && !output.trim().equals("")){
                    ArrayList<String> array = new ArrayList<String>();
                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        // Reject DOCTYPE declarations where the parser supports it
                        try {
                            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException ignored) {}
                        DocumentBuilder db = factory.newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(output));
                        Document doc = db.parse(is);
                        // inst holds the four tag names from header, in the order they are read
                        // from each info element.
                        String inst[] = header.split("\\s");
                        NodeList nodes = doc.getElementsByTagName("all_info");
                        // The inner list comes from the whole document rather than from the
                        // current all_info node, so every info element is read once per all_info
                        // element; a reply with a single all_info yields each package once.
                        for (int i = 0; i < nodes.getLength(); i++) {
                            NodeList info = doc.getElementsByTagName("info");
                            for (int j = 0; j < info.getLength(); j++) {
                                Element e2 = (Element) info.item(j);
                                // Adds exactly one string per tag name, so the list grows by four
                                // for each info element. A missing tag makes item(0) null, which
                                // throws inside getCharacterDataFromElement; the catch below then
                                // skips showTableLayout altogether.
                                for (int ll = 0; ll < inst.length; ll++) {
                                    array.add(getCharacterDataFromElement(
                                            (Element) e2.getElementsByTagName(inst[ll].trim()).item(0)));
                                }
                            }
                        }
                        showTableLayout( array );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, InternetPackage.this, url, header,1).execute();
    }
    /**
     * Lays out one table row for each group of four strings, followed by a blank spacer row. It
     * rebuilds the pkg_* arrays here so they stay in step with the row indexes given to the
     * clickable views.
     */
    public void showTableLayout(ArrayList<String> array){
        int width;
        table.removeAllViews();
        table.setStretchAllColumns(true);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int dpWidth = displayMetrics.widthPixels;
        // The table is the screen width in pixels less 40, and the three columns take 14%, 65% and
        // 20% of it. On a 1080 pixel screen the width is 1040 and the columns are 145, 676 and 208
        // pixels, with two 2 pixel dividers between them.
        width = dpWidth-40;
        TableLayout.LayoutParams tableParam = new TableLayout.LayoutParams(width, TableLayout.LayoutParams.MATCH_PARENT);
        table.setLayoutParams(tableParam);
        try {
            int cnt = 0, width1, width2, width3;
            int pt = 0;
            // The arrays hold size/4 entries. If the list length is not a multiple of four, the
            // last partial group indexes past an array or the list, the exception is caught below,
            // and the rows already added remain.
            pkg_amt = new String[array.size() / 4];
            pkg_des = new String[array.size() / 4];
            pkg_srv = new String[array.size() / 4];
            pkg_opt = new String[array.size() / 4];
            // i walks the flat list four at a time, while pt and cnt both count packages: pt
            // indexes the arrays and view ids, and cnt+1 is the number shown in the row.
            for (int i = 0; i < array.size(); i += 4,cnt++) {
                pkg_amt[pt] = array.get(i).toString().trim();
                pkg_des[pt] = array.get(i + 1).toString().trim();
                pkg_opt[pt] = array.get(i + 2).toString().trim();
                pkg_srv[pt] = array.get(i + 3).toString().trim();
                TableRow row = new TableRow(this);
                TableRow.LayoutParams rowparam = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 300);
                row.setLayoutParams(rowparam);
                row.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_shape));
                width1 = (width*14)/100;
                LinearLayout layout1 = new LinearLayout(this);
                layout1.setGravity(Gravity.CENTER_VERTICAL);
                TableRow.LayoutParams tableParams1 = new TableRow.LayoutParams(width1, 300);
                layout1.setLayoutParams(tableParams1);
                ImageView icon = new ImageView(this);
                icon.setPadding(0, 10, 0, 0);
                TableRow.LayoutParams params1 = new TableRow.LayoutParams(width1 - 10, 280);
                icon.setLayoutParams(params1);
                // The row icon follows the package's own operator id from the reply, not the
                // spinner selection.
                icon.setImageResource(get_opretator_img(pkg_opt[pt]));
                layout1.addView(icon);
                // The icon, amount, description and buy image all carry pt as their id and open
                // the same Recharge screen when tapped.
                promts_request(icon, pt);
                row.addView(layout1);
                View view1 = new View(this);
                TableRow.LayoutParams params2 = new TableRow.LayoutParams(2, TableRow.LayoutParams.MATCH_PARENT);
                view1.setLayoutParams(params2);
                view1.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                row.addView(view1);
                width2 = (width*65)/100;
                LinearLayout layout2 = new LinearLayout(this);
                layout2.setGravity(Gravity.CENTER_VERTICAL);
                layout2.setOrientation(LinearLayout.VERTICAL);
                TableRow.LayoutParams tableParams2 = new TableRow.LayoutParams(width2, TableRow.LayoutParams.MATCH_PARENT);
                layout2.setLayoutParams(tableParams2);
                LinearLayout layout3 = new LinearLayout(this);
                layout3.setGravity(Gravity.CENTER_VERTICAL);
                layout3.setOrientation(LinearLayout.HORIZONTAL);
                TextView countTxt = new TextView(this);
                countTxt.setPadding(20, -10, 30, 0);
                countTxt.setTextColor(ContextCompat.getColor(this, R.color.colorDarkRed));
                countTxt.setTextSize(13);
                countTxt.setTypeface(Typeface.create("ans-serif-light", Typeface.BOLD));
                countTxt.setText(String.valueOf(cnt+1).concat("."));
                layout3.addView(countTxt);
                TextView amount = new TextView(this);
                amount.setPadding(0, 10, 0, 0);
                amount.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                amount.setTextSize(27);
                amount.setTypeface(Typeface.create("ans-serif-light", Typeface.BOLD));
                amount.setText(pkg_amt[pt].concat(" TK."));
                layout3.addView(amount);
                promts_request(amount, pt);
                layout2.addView(layout3);
                View view = new View(this);
                TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, 3);
                view.setLayoutParams(params);
                view.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                layout2.addView(view);
                TextView desc = new TextView(this);
                desc.setPadding(20, 0, 20, 0);
                desc.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                desc.setTextSize(15);
                desc.setTypeface(Typeface.create("ans-serif-light", Typeface.BOLD));
                desc.setText(pkg_des[pt]);
                layout2.addView(desc);
                promts_request(desc, pt);
                row.addView(layout2);
                View view2 = new View(this);
                TableRow.LayoutParams params3 = new TableRow.LayoutParams(2, TableRow.LayoutParams.MATCH_PARENT);
                view2.setLayoutParams(params3);
                view2.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                row.addView(view2);
                width3 = (width * 20) / 100;
                LinearLayout layout4 = new LinearLayout(this);
                layout4.setGravity(Gravity.CENTER_VERTICAL);
                TableRow.LayoutParams tableParams3 = new TableRow.LayoutParams(width3, 300);
                layout4.setLayoutParams(tableParams3);
                ImageView buy = new ImageView(this);
                buy.setPadding(0, 10, 0, 0);
                TableRow.LayoutParams params4 = new TableRow.LayoutParams(width3 - 50, 280);
                buy.setLayoutParams(params4);
                buy.setImageResource(R.drawable.buy);
                layout4.addView(buy);
                promts_request(buy, pt);
                row.addView(layout4);
                // pt is advanced only after all four clickable views of the row have been given
                // its current value.
                pt++;
                table.addView(row);
                // A spacer row at least 50 pixels high separates package rows.
                TableRow newrow = new TableRow(this);
                TableRow.LayoutParams TableRowParamscas= new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
                newrow.setLayoutParams(TableRowParamscas);
                Space spc = new Space(this);
                spc.setMinimumHeight(50);
                newrow.addView(spc);
                table.addView(newrow);
            }
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * The view id doubles as the package index, and the listener reads it back at click time to
     * pick the entry from the current pkg_* arrays. Keys are written into the shared extras
     * bundle, so values from the launching intent travel on to Recharge with them. id_type is
     * always 1 here, whatever type is selected.
     */
    public void promts_request(final TextView txt, int id){
        txt.setId(id);
        txt.setClickable(true);
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(InternetPackage.this, Recharge.class);
                    bundle.putString("amount", pkg_amt[txt.getId()]);
                    bundle.putString("desc", pkg_des[txt.getId()]);
                    // The opt and srv strings must be decimal integers; otherwise Integer.valueOf
                    // throws, the exception is caught and no screen opens.
                    bundle.putInt("id_opt", Integer.valueOf(pkg_opt[txt.getId()]));
                    bundle.putInt("id_srv", Integer.valueOf(pkg_srv[txt.getId()]));
                    bundle.putInt("id_type", 1);
                    bundle.putBoolean("flag", true);
                    bundle.putString("pkg_det","1");
                    // With CLEAR_TOP plus finish below, this screen is closed once Recharge
                    // starts.
                    intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Same click behaviour as the TextView version, used for the operator icon and the buy image.
     */
    public void promts_request(final ImageView iv, int id){
        iv.setId(id);
        iv.setClickable(true);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(InternetPackage.this, Recharge.class);
                    bundle.putString("amount", pkg_amt[iv.getId()]);
                    bundle.putString("desc", pkg_des[iv.getId()]);
                    bundle.putInt("id_opt", Integer.valueOf(pkg_opt[iv.getId()]));
                    bundle.putInt("id_srv", Integer.valueOf(pkg_srv[iv.getId()]));
                    bundle.putInt("id_type", 1);
                    bundle.putBoolean("flag", true);
                    bundle.putString("pkg_det", "1");
                    intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Maps the trimmed operator id string from the reply to a logo drawable; any id outside 1 to
     * 29 returns 0.
     */
    private int get_opretator_img(String id){
        int val = 0;
        String tmp = id.trim();
        switch (tmp){
            case "1":
                val = R.drawable.opt_grameen;
                break;
            case "2":
                val = R.drawable.opt_banglalink;
                break;
            case "3":
                val = R.drawable.opt_robi;
                break;
            case "4":
                val = R.drawable.opt_airtel;
                break;
            case "5":
                val = R.drawable.opt_teletalk;
                break;
            case "6":
                val = R.drawable.opt_bkash;
                break;
            case "7":
                val = R.drawable.opt_rocket;
                break;
            case "8":
                val = R.drawable.opt_nagad;
                break;
            case "9":
                val = R.drawable.opt_ucash;
                break;
            case "10":
                val = R.drawable.opt_surecash;
                break;
            case "11":
                val = R.drawable.opt_mycash;
                break;
            case "12":
                val = R.drawable.opt_telecash;
                break;
            case "13":
                val = R.drawable.opt_mcash;
                break;
            case "14":
                val = R.drawable.opt_stc;
                break;
            case "15":
                val = R.drawable.opt_mobily;
                break;
            case "16":
                val = R.drawable.opt_zoin;
                break;
            case "17":
                val = R.drawable.opt_lebara;
                break;
            case "18":
                val = R.drawable.opt_frien;
                break;
            case "19":
                val = R.drawable.opt_number1call;
                break;
            case "20":
                val = R.drawable.opt_frien;
                break;
            case "21":
                val = R.drawable.opt_dabanggcall;
                break;
            case "22":
                val = R.drawable.opt_stcallpluspro;
                break;
            case "23":
                val = R.drawable.opt_noortelelompro;
                break;
            case "24":
                val = R.drawable.opt_emoplus;
                break;
            case "25":
                val = R.drawable.opt_gtalkplus;
                break;
            case "26":
                val = R.drawable.opt_viberplus;
                break;
            case "27":
                val = R.drawable.opt_vstelecom;
                break;
            case "28":
                val = R.drawable.opt_alapon;
                break;
            case "29":
                val = R.drawable.opt_iroutecall;
                break;
            default:
                val = 0;
        }
        return val;
    }
    /**
     * Returns the text of the element's first child when that child is a text or CDATA node, and
     * an empty string otherwise. Text split across several child nodes yields only the first
     * piece, and a null element throws NullPointerException.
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
     * Treats the message as decimal character codes joined by '-', so "72-105" gives "Hi". A piece
     * that does not parse ends the loop, and the characters decoded before it are returned.
     */
    public String get_decript(String mesg){
        int j;
        String[] stringChar = new String[0];
        String ResultChar = "";
        try {
            stringChar = mesg.split("-");
            for (j = 0; j < stringChar.length; j++) {
                char tmpChar = (char) Integer.parseInt(stringChar[j]);
                ResultChar = ResultChar.concat(Character.toString(tmpChar));
            }
        }catch (Exception e){e.printStackTrace();}
        return ResultChar;
    }
    /**
     * Fills the three type arrays in matching order; the ids are 1, 2 and 4, so position and id
     * differ for the last entry.
     */
    public void init_type(){
        type_id[0] = 1;
        type_id[1] = 2;
        type_id[2] = 4;
        type_name[0] = "Internet";
        type_name[1] = "Talk Time";
        type_name[2] = "Bundle";
        type_img[0] = R.drawable.internet;
        type_img[1] = R.drawable.minute;
        type_img[2] = R.drawable.drive_50;
    }
    /**
     * Fills the five operator arrays with ids 1 to 5 at positions 0 to 4, which onCreate relies on
     * when it selects a position from id_opt.
     */
    public void init_operator(){
        opt_id[0] = 1;
        opt_id[1] = 2;
        opt_id[2] = 3;
        opt_id[3] = 4;
        opt_id[4] = 5;
        opt_name[0] = "Grameen";
        opt_name[1] = "Banglalink";
        opt_name[2] = "Robi";
        opt_name[3] = "Airtel";
        opt_name[4] = "Teletalk";
        opt_img[0] = R.drawable.opt_grameen;
        opt_img[1] = R.drawable.opt_banglalink;
        opt_img[2] = R.drawable.opt_robi;
        opt_img[3] = R.drawable.opt_airtel;
        opt_img[4] = R.drawable.opt_teletalk;
    }
    /**
     * Any key other than 1 or 2 yields "Drive".
     */
    public String get_type_name(Integer key){
        String val;
        switch (key){
            case 1:
                val = "Internet";break;
            case 2:
                val = "Talk Time";break;
            default:
                val = "Drive";
        }
        return val;
    }
    /**
     * Any key other than 1 to 4 falls through to the default name.
     */
    public String get_operator_name(Integer key){
        String val;
        switch (key){
            case 1:
                val = "Grammen";break;
            case 2:
                val = "Banglalink";break;
            case 3:
                val = "Robi";break;
            case 4:
                val = "Airtel";break;
            default:
                val = "Teletalk";
        }
        return val;
    }
    /**
     * Restarts this activity with the current operator and type written into the extras; CLEAR_TOP
     * closes any activities above an existing instance in the task.
     */
    private void get_package(){
        bundle.putInt("opt_id", id_opt);
        bundle.putInt("type_id", id_type);
        bundle.putInt("flag", 0);
        Intent intent = new Intent(this, InternetPackage.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    /**
     * The Up button returns to BaseActivity on tab 0, carrying the same extras, and closes this
     * screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(InternetPackage.this, BaseActivity.class);
                bundle.putInt("tab_id",0);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Spinner adapter that draws each operator with its name and logo, read by position from
     * opt_name and opt_img, so both arrays must be filled before the spinner draws.
     */
    public class MyAdapterOperator extends ArrayAdapter {
        public MyAdapterOperator (Context ctx, int txtViewResourceId, String[] objects) {
            super(ctx, txtViewResourceId, objects);
        }
        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }
        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }
        /**
         * A fresh row is inflated on every call; convertView is not reused.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.custom, parent, false);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.tvLanguage);
            main_text.setText(opt_name[position]);
            main_text.setTextSize(20);
            main_text.setTextColor(Color.rgb(75, 180, 225));
            ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.imgLanguage);
            left_icon.setImageResource(opt_img[position]);
            return mySpinner;
        }
    }
    /**
     * Draws each package type the same way as the operator adapter, reading type_name and type_img
     * by position.
     */
    public class MyAdapterType extends ArrayAdapter {
        public MyAdapterType (Context ctx, int txtViewResourceId, String[] objects) {
            super(ctx, txtViewResourceId, objects);
        }
        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }
        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.custom, parent, false);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.tvLanguage);
            main_text.setText(type_name[position]);
            main_text.setTextSize(20);
            main_text.setTextColor(Color.rgb(75, 180, 225));
            ImageView left_icon = (ImageView) mySpinner.findViewById(R.id.imgLanguage);
            left_icon.setImageResource(type_img[position]);
            return mySpinner;
        }
    }
}

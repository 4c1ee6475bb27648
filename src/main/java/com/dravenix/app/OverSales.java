/*
 * Shows a sales statement fetched from the server as one XML record: credit lines, total credit,
 * debit lines, total debit and final balance. onCreate sets the title and label from usr_info and
 * calls init_data, which sends a Base64 stored-procedure call with the header tag list through
 * MyAsyncTaskUrl. The callback parses the reply into a flat list of values in header order and
 * passes it to showTableLayout. showTableLayout reads fixed positions 0 to 12 and adds rows
 * through add_data, add_spac and get_horizontal_rule. Those positions must match the order of
 * names in header.
 */
package com.dravenix.app;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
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

public class OverSales extends AppCompatActivity {

    TextView lblTitel;
    TableLayout table;
    BCL bcl = new BCL();
    Bundle bundle;
    /**
     * Thirteen tag names whose order fixes the list positions showTableLayout reads: credits at
     * 0-4, debits at 5-9, then total credit, total debit and balance at 10-12.
     */
    String header = "cr_me_rec cr_my_ret cr_me_rec_adm cr_my_com cr_ad_my_com dr_me_ret dr_my_add dr_use dr_my_ret_adm dr_reg_amt tl_cr tl_dr balance";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_over_sales);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bundle=getIntent().getExtras();

        table = (TableLayout) findViewById(R.id.myTable);
        lblTitel =(TextView) findViewById(R.id.lblTitel);

        // usr_info entries 19 and 3 supply the title and the name in the label; a missing list or
        // entry throws during onCreate.
        setTitle(bundle.getStringArrayList("usr_info").get(19));
        lblTitel.setText("Sales Statement of ".concat(bundle.getStringArrayList("usr_info").get(3)));
        init_data();
    }








    public void init_data() {
        // The only place rows are cleared; showTableLayout only appends, so each reply is drawn
        // onto an empty table.
        table.removeAllViews();

        // Yields Call sp_select_over_sales_statement(<entry 1>,'<entry 10>'); with entry 1
        // unquoted and entry 10 in single quotes.
        String sql = "Call ".concat("sp_select_over_sales_statement(")
                .concat(bundle.getStringArrayList("usr_info").get(1)).concat(",")
                .concat("'").concat(bundle.getStringArrayList("usr_info").get(10)).concat("');");


        String data_url = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2))
                .concat("&query=").concat(Base64.encodeToString(sql.getBytes(), Base64.DEFAULT))
                .concat("&index=").concat("-1")
                .concat("&header=").concat(Base64.encodeToString(header.getBytes(), Base64.DEFAULT));


        MyAsyncTaskUrl myAsyncTask = new MyAsyncTaskUrl(new AsyncResponseUrl() {
            @Override
            public void processFinish(String output) {

                // Only a blank reply is skipped; any other text is parsed, and a parse failure is
                // printed and draws nothing.
                if (!output.trim().equals("")) {

                    ArrayList datas=new ArrayList();
                    try {
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource is = new InputSource ();

                        is.setCharacterStream(new StringReader(output));
                        Document doc = db.parse(is);

                        String[] headers=header.split("\\s");
                        // Each pass of the outer loop rescans the whole document for info; with
                        // one all_info and one info element, the list holds exactly thirteen
                        // values.
                        NodeList album_nodes = doc.getElementsByTagName("all_info");
                        for (int i=0;i<album_nodes.getLength();i++){
                            NodeList nodes = doc.getElementsByTagName("info");
                            for(int j = 0; j < nodes.getLength(); j++){
                                Element element = (Element)nodes.item(j);

                                for(int k = 0; k < headers.length; k++){
                                    Element name_element = (Element)element.getElementsByTagName(headers[k].trim()).item(0);
                                    // A missing tag gives a null element,
                                    // getCharacterDataFromElement throws and the catch leaves the
                                    // table empty.
                                    datas.add(getCharacterDataFromElement(name_element));
                                }
                            }
                        }

                        showTableLayout(datas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        },this, data_url, header, 1);

        myAsyncTask.execute();

    }



    public void showTableLayout(ArrayList list) {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int margin_percent=6;

        int dispWidth = metrics.widthPixels;
        // Uses 94 percent of the screen width with integer division; on a 1080-pixel screen
        // 1080*6/100 is 64, so dispWidth is 1016.
        dispWidth=dispWidth-(dispWidth*margin_percent/100);


        // Sets the table width to dispWidth so the percentage columns built in add_data fit inside
        // it.
        TableLayout.LayoutParams tblly = new TableLayout.LayoutParams(dispWidth, TableLayout.LayoutParams.MATCH_PARENT);
        table.setLayoutParams(tblly);



        try {


            // A list with fewer than thirteen entries throws here before any row is added, and the
            // catch prints the exception.
            String cr_me_rec = list.get(0).toString().trim();
            String cr_my_ret = list.get(1).toString().trim();
            String cr_me_rec_adm = list.get(2).toString().trim();
            String cr_my_com = list.get(3).toString().trim();
            String cr_ad_my_com = list.get(4).toString().trim();


            String dr_me_ret = list.get(5).toString().trim();
            String dr_my_add = list.get(6).toString().trim();
            String dr_use = list.get(7).toString().trim();
            String dr_my_ret_adm = list.get(8).toString().trim();
            String dr_reg_amt = list.get(9).toString().trim();


            String tl_cr = list.get(10).toString().trim();
            String tl_dr = list.get(11).toString().trim();
            String balance = list.get(12).toString().trim();


            // Each credit or debit line appears only when its value parses to non-zero;
            // Double.valueOf throws on an empty or non-numeric string, and the catch then stops
            // drawing with earlier rows kept.
            if (Double.valueOf(cr_me_rec)!=0){
                add_data("Receive from parent",cr_me_rec,dispWidth, 17);
                add_spac(15);
            }
            if (Double.valueOf(cr_my_ret)!=0){
                add_data("Return from downline",cr_my_ret,dispWidth, 17);
                add_spac(15);
            }
            if (Double.valueOf(cr_me_rec_adm)!=0){
                add_data("Receive from admin",cr_me_rec_adm,dispWidth, 17);
                add_spac(15);
            }
            if (Double.valueOf(cr_my_com)!=0){
                add_data("My Commission",cr_my_com,dispWidth, 17);
                add_spac(15);
            }
            if (Double.valueOf(cr_ad_my_com)!=0){
                add_data("Additional Commission",cr_ad_my_com,dispWidth, 17);
                add_spac(15);
            }
            get_horizontal_rule(5);

            // Totals and the balance are shown even when zero, in larger 20-point text and
            // followed by a gap.
            add_data("Total Credit",tl_cr,dispWidth, 20);
            add_spac(40);

            if (Double.valueOf(dr_me_ret)!=0){
                add_data("Return from parent",dr_me_ret,dispWidth, 17);
                add_spac(15);
            }
            if (Double.valueOf(dr_my_add)!=0){
                add_data("Add in downline",dr_my_add,dispWidth, 17);
                add_spac(15);
            }
            if (Double.valueOf(dr_use)!=0){
                add_data("My use",dr_use,dispWidth, 17);
                add_spac(15);
            }
            if (Double.valueOf(dr_my_ret_adm)!=0){
                add_data("Return from admin",dr_my_ret_adm,dispWidth, 17);
                add_spac(15);
            }
            if (Double.valueOf(dr_reg_amt)!=0){
                add_data("Registration fee",dr_reg_amt,dispWidth, 17);
                add_spac(15);
            }
            get_horizontal_rule(5);


            add_data("Total Debit",tl_dr,dispWidth, 20);
            add_spac(40);
            // Rule, 10-pixel gap and rule together form a double line above the final balance.
            get_horizontal_rule(5);

            add_spac(10);
            get_horizontal_rule(5);

            add_data("Final Balance",balance,dispWidth, 20);
            add_spac(50);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds one row of three bold text cells (name, colon and right-aligned value) sized from
     * dispWidth at 65, 2 and 25 percent; with dispWidth 1016 that is 660, 20 and 254 pixels.
     */
    public void add_data(String name, String value, int dispWidth, int textSize) {

        LinearLayout cell = new LinearLayout(this);
        cell.setBackgroundColor(Color.WHITE);
        cell.setGravity(Gravity.CENTER_VERTICAL);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));

        LinearLayout imageLayout = new LinearLayout(this);
        imageLayout.setOrientation(LinearLayout.HORIZONTAL);

        TableRow tableRow = new TableRow(this);

        TextView txtName = new TextView(this);
        txtName.setTextSize(textSize);
        txtName.setTypeface(Typeface.create("ans-serif-light", Typeface.BOLD));

        txtName.setText(name);

        int sizeWidth = dispWidth * 65 / 100;

        txtName.setLayoutParams(new TableRow.LayoutParams(sizeWidth, TableRow.LayoutParams.MATCH_PARENT));

        imageLayout.addView(txtName);

        TextView txtOption = new TextView(this);
        txtOption.setTextSize(textSize);
        txtOption.setTypeface(Typeface.create("ans-serif-light", Typeface.BOLD));

        txtOption.setText(":");

        sizeWidth = dispWidth * 2 / 100;
        txtOption.setLayoutParams(new TableRow.LayoutParams(sizeWidth, TableRow.LayoutParams.MATCH_PARENT));
        imageLayout.addView(txtOption);

        TextView txtValue = new TextView(this);
        txtValue.setTextSize(textSize);
        txtValue.setTypeface(Typeface.create("ans-serif-light", Typeface.BOLD));
        txtValue.setText(value);
        txtValue.setGravity(Gravity.RIGHT);

        sizeWidth = dispWidth * 25 / 100;
        txtValue.setLayoutParams(new TableRow.LayoutParams(sizeWidth, TableRow.LayoutParams.MATCH_PARENT));

        imageLayout.addView(txtValue);

        cell.addView(imageLayout);

        tableRow.addView(cell);

        table.addView(tableRow);
    }




    /**
     * Adds an empty row at least value pixels tall.
     */
    public void add_spac(int value){
        TableRow tableRow = new TableRow(this);
        tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));


        Space space = new Space(this);
        space.setMinimumHeight(value);
        tableRow.addView(space);

        table.addView(tableRow);
    }



    /**
     * Adds a black bar value pixels tall as its own row, stretched to the row width.
     */
    public void get_horizontal_rule(int value){
        //Horizontal rule
        TableRow tableRow = new TableRow(this);
        tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setBackgroundColor(Color.BLACK);
        linearLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, value));

        tableRow.addView(linearLayout);

        table.addView(tableRow);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                // Up returns to BaseActivity with tab_id 1 added to the same extras and finishes
                // this screen.
                Intent in=new Intent(this, BaseActivity.class);
                bundle.putInt("tab_id", 1);
                in.putExtras(bundle);
                startActivity(in);
                finish();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }




    /**
     * Returns the first child's text if it is character data and "" otherwise; a null element
     * throws.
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

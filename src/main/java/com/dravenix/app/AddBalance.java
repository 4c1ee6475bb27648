/*
 * Shows a reseller's payment history and collects a new payment entry, then hands off to a
 * confirmation screen. onCreate reads the launching extras, fills the payment-type spinner through
 * init_type, and calls init_data to fetch the history. init_data builds a query URL, runs
 * MyAsyncTaskUrl and parses the XML reply into a flat list of four strings per payment.
 * showTableLayout then draws one bordered row and one spacer row per payment. The launching Bundle
 * is shared state: it is read throughout, and on submit or back it is extended or passed as-is to
 * the next activity.
 */
package com.dravenix.app;

import android.content.Context;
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

public class AddBalance extends AppCompatActivity {

    /**
     * Extras of the launching intent, reused as the outgoing extras on submit and back, so every
     * incoming key is carried onward.
     */
    Bundle bundle;
    TableLayout table;
    Button btnSubmit;
    EditText txtAmount,txtdesc;
    Spinner spinType;
    TextView lblTitel;
    /**
     * type_name, type_img and type_id are parallel arrays built by init_type; a spinner position
     * indexes all three, so they must stay the same length.
     */
    String[] type_name;
    Integer[] type_img , type_id;
    BCL apiHelper = new BCL();
    String balance;
    /**
     * Type id sent on submit; it stays 0, the id of the first entry, until the spinner reports a
     * selection.
     */
    int id_type = 0;
    Integer resl_id;
    String resl_name;
    /**
     * Space-separated XML tag names: split to pick fields from each info element and sent
     * Base64-encoded as the header parameter. Its word order fixes the amount, type, date, remarks
     * order that showTableLayout reads.
     */
    String header = "Amount Type Date remarks";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_balance);

        // The up arrow enabled here is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Extras are required; a launch without them fails with a NullPointerException at the
        // first bundle read below.
        bundle = this.getIntent().getExtras();

        table = (TableLayout )findViewById(R.id.myTable);
        // usr_info is read by position: index 19 gives the title, index 2 the host for getUrl, and
        // index 11 decides the payment types in init_type.
        setTitle(bundle.getStringArrayList("usr_info").get(19));

        btnSubmit = (Button)findViewById(R.id.btnSubmit);
        spinType = (Spinner)findViewById(R.id.spinType);
        txtAmount = (EditText)findViewById(R.id.txtAmount);
        txtdesc = (EditText)findViewById(R.id.txtdesc);
        lblTitel = (TextView)findViewById(R.id.lblTitel);

        // getInt yields 0 when the key is missing.
        resl_id = bundle.getInt("resl_id");
        resl_name = bundle.getString("resl_name");
        balance = bundle.getString("balance");

        lblTitel.setText("Payment Information of "+resl_name);

        // Must run before the adapter is built, because MyAdapterType reads type_name and
        // type_img.
        init_type();
        spinType.setAdapter(new MyAdapterType(AddBalance.this, R.layout.custom, type_name));
        spinType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long id) {
                // Maps the spinner position to an id; for example, position 1 gives id 1 (Return
                // Payment) when two types are offered.
                id_type = type_id[position];
            }
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        // Only starts the request; rows appear later, when the async callback runs.
        init_data();

        btnSubmit.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Require an amount before continuing
                if (txtAmount.getText().toString().trim().equals("")) {
                    txtAmount.setError("Provide vaild amount for paymet");
                } else {
                    // Only emptiness is checked; the trimmed text is forwarded unchanged as the
                    // amount extra.
                    Intent i = new Intent(AddBalance.this,ConfirmationBalance.class);
                    // Writes into the incoming Bundle itself, so the confirmation screen gets the
                    // original extras plus these keys, with same-named keys overwritten.
                    bundle.putInt("id_type",id_type);
                    bundle.putInt("resl_id",resl_id);
                    bundle.putString("resl_name",resl_name);
                    bundle.putString("balance",balance);
                    bundle.putString("amount",txtAmount.getText().toString().trim());
                    bundle.putString("desc",txtdesc.getText().toString().trim());


                    i.putExtras(bundle);
                    // finish() closes this activity once the confirmation screen has been started.
                    startActivity(i);finish();
                }
            }
        });
    }

    /**
     * Clears the table, then requests this reseller's payment rows and renders them when the reply
     * arrives on the MyAsyncTaskUrl callback.
     */
    public void init_data(){

        table.removeAllViews();

        String url = apiHelper.getUrl(bundle.getStringArrayList("usr_info").get(2));
        String query,index;

        // Only the reseller id is filled into the call text; every other argument is a fixed
        // literal.
        query = "Call sp_select_reseller_payment(0,  ";
        query = query + resl_id;
        query = query + ", 0, -1, -1, -1, '', '','',0,10);";

        // The query and header travel Base64-encoded; index is always -1 here.
        url = url+"&query="+Base64.encodeToString(query.getBytes(), Base64.DEFAULT);
        url = url+"&index="+"-1";
        url = url+"&header="+Base64.encodeToString(header.getBytes(), Base64.DEFAULT);

        MyAsyncTaskUrl syTask;
        syTask = new MyAsyncTaskUrl(new AsyncResponseUrl(){
            public void processFinish(String data){
                ArrayList bal = new ArrayList();
                // A reply of "0", after trimming, is treated as no data and leaves the cleared
                // table empty.
                if (!data.trim().equals("0")) {
                    try {
                        // Removes every & so an unescaped ampersand cannot make parse throw; any
                        // field text containing & loses it.
                        data = data.replaceAll("&", "");
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(data));

                        Document doc = builder.parse(is);

                        // Yields the four tag names Amount, Type, Date and remarks, in that order.
                        String items[] = header.split("\\s");

                        NodeList alldetail = doc.getElementsByTagName("all_info");
                        for (int i = 0; i < alldetail .getLength(); i++){
                            // The lookup runs on the whole document, not on the current all_info
                            // element, so each all_info element adds the full set of info rows
                            // again; with one all_info element each row is added once.
                            NodeList details = doc.getElementsByTagName("info");
                            for (int j = 0; j < details.getLength(); j++) {
                                Element ele1 = (Element) details.item(j);
                                // Appends four values per info element in header order. If an info
                                // element lacks one of the tags, item(0) is null, the helper
                                // throws, and the catch below leaves the table empty.
                                for ( int k = 0 ; k < items.length ; k++){ bal.add(getCharacterDataFromElement((Element) ele1.getElementsByTagName(items[k].trim()).item(0))); }
                            }
                        }

                        // For example, two info elements give eight list entries, which
                        // showTableLayout turns into two payment rows.
                        showTableLayout(bal);

                    } catch (Exception e) {
                        // Parse and lookup failures are only logged.
                        e.printStackTrace();
                    }
                }

            }
        } , AddBalance.this ,  url, header , 1 );
        syTask.execute();   }

    /**
     * Rebuilds the table from a flat list read four entries at a time (amount, type, date,
     * remarks). Each payment becomes a three-cell row with an icon cell at 15%, details at 70% and
     * an image cell at 15% of the usable width, followed by a spacer row.
     */
    public void showTableLayout(ArrayList data){

        table.removeAllViews();
        table.setStretchAllColumns(true);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int font_header = 20;
        int font_details = 16;
        int font_small = 14;

        int width = metrics.widthPixels;
        // Integer arithmetic; for example, 1080 px gives 1080 - 6480/100 = 1080 - 64 = 1016 px.
        width = width - ((width * 6) / 100);  // Decrease table width by 6%
        TableLayout.LayoutParams params = new TableLayout.LayoutParams( width, ViewGroup.LayoutParams.MATCH_PARENT);
        table.setLayoutParams(params);

        // Row counter used only for the alternating background; it is pre-incremented, so the
        // first row is 0.
        int count = -1;
        int wrow = 70;
        int wbtn = 15;

        try {
            // Assumes the size is a multiple of 4; otherwise data.get(i+k) throws, the catch logs
            // it, and the rows already added stay.
            for (int i=0 ; i < data.size() ; i += 4){

                count++;

                String amount = data.get(i).toString().trim();
                String type = data.get(i+1).toString().trim();
                String date = data.get(i+2).toString().trim();
                String remarks = data.get(i+3).toString().trim();


                TableRow btRow = new TableRow(this);
                GradientDrawable shape = new GradientDrawable();
                btRow.setLayoutParams(new TableRow.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // Set Even OR Odd Background Color
                if ((count % 2) == 1) {btRow.setBackgroundColor(ContextCompat.getColor(AddBalance.this ,R.color.back_white));} else {btRow.setBackgroundColor(ContextCompat.getColor(AddBalance.this ,R.color.col_even)); }

                    // First cell width; with a width of 1016 this gives 152 px.
                    wbtn = (width * 15) / 100;
                    LinearLayout layout = new LinearLayout(this);
                    layout.setGravity(Gravity.CENTER_VERTICAL);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    TableRow.LayoutParams tsLayoutParams = new TableRow.LayoutParams(wbtn, ViewGroup.LayoutParams.MATCH_PARENT);
                    layout.setBackgroundResource(R.drawable.row_border);
                    layout.setLayoutParams(tsLayoutParams);

                // Set Image
                wbtn = (width * 15) / 100;
                    LinearLayout layoutImg = new LinearLayout(this);
                    layoutImg.setBackgroundColor(Color.rgb(102, 0, 102));
                    layoutImg.setGravity(Gravity.CENTER_VERTICAL);
                    layoutImg.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams tsLayoutImg = new LinearLayout.LayoutParams(wbtn, ViewGroup.LayoutParams.MATCH_PARENT);
                    tsLayoutImg.setMargins(10,10,10,10);
                    layoutImg.setLayoutParams(tsLayoutImg);

                    TextView txtImg = new TextView(this);
                    txtImg.setTextSize(20);
                    txtImg.setTextColor(Color.WHITE);

                    // Set Back Image

                    if (type.equals("Add")){txtImg.setBackgroundResource(R.drawable.add_pay);}else {txtImg.setBackgroundResource(R.drawable.return_pay); }

                    txtImg.setLayoutParams(new LinearLayout.LayoutParams(wbtn,ViewGroup.LayoutParams.MATCH_PARENT));
                    layoutImg.addView(txtImg);
                    layout.addView(layoutImg);
                    btRow.addView(layout);



                // Payment details
                wbtn = (width * wrow) / 100;
                    LinearLayout layoutUserInfo = new LinearLayout(this);
                    layoutUserInfo.setBackgroundColor(Color.WHITE);
                    layoutUserInfo.setGravity(Gravity.CENTER_VERTICAL);
                    layoutUserInfo.setOrientation(LinearLayout.VERTICAL);
                    TableRow.LayoutParams tsLayoutUser = new TableRow.LayoutParams( wbtn , ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutUserInfo.setBackgroundResource(R.drawable.row_border);
                    layoutUserInfo.setLayoutParams(tsLayoutUser);

                    // Amount And Type
                            LinearLayout layoutAmont = new LinearLayout(this);
                            layoutAmont.setOrientation(LinearLayout.HORIZONTAL);
                            TextView txtname = new TextView(this);
                            txtname.setPadding(20, 0, 0, 0);
                            // Same "Add" test as the icon: the amount and type text use col_one
                            // for additions and colorDarkRed otherwise.
                            if (type.equals("Add")){txtname.setTextColor(ContextCompat.getColor(AddBalance.this ,R.color.col_one));}else {txtname.setTextColor(ContextCompat.getColor(AddBalance.this ,R.color.colorDarkRed));}
                            txtname.setTextSize(font_header);
                            txtname.setTypeface(Typeface.create("ans-serif-light", Typeface.BOLD));
                            txtname.setText("Amout "+amount);
                            layoutAmont.addView(txtname);

                            TextView txtTypeAdd;
                            txtTypeAdd = new TextView(this);
                            txtTypeAdd.setPadding(20, 0, 0, 0);

                            if (type.equals("Add")){txtTypeAdd.setTextColor(ContextCompat.getColor(AddBalance.this ,R.color.col_one));}else {txtTypeAdd.setTextColor(ContextCompat.getColor(AddBalance.this ,R.color.colorDarkRed));}
                            txtTypeAdd.setTextSize(font_details);
                            txtTypeAdd.setTypeface( Typeface.create("ans-serif-light", Typeface.BOLD));
                            txtTypeAdd.setText("Type : " + type);
                            layoutAmont.addView(txtTypeAdd);

                            layoutUserInfo.addView(layoutAmont);


                    // Date And Time
                            LinearLayout layoutDateTime = new LinearLayout(this);
                            layoutDateTime.setOrientation(LinearLayout.HORIZONTAL);
                            TextView txtDateTim = new TextView(this);
                            txtDateTim.setPadding(20, 0, 0, 0);

                            txtDateTim.setTextColor(ContextCompat.getColor(AddBalance.this ,R.color.col_two));
                            txtDateTim.setTextSize(font_details);
                            txtDateTim.setTypeface(Typeface.create("ans-serif-light", Typeface.NORMAL));
                            txtDateTim.setText("Date : " + date);
                            layoutDateTime.addView(txtDateTim);
                            layoutUserInfo.addView(layoutDateTime);


                            LinearLayout layoutremarks = new LinearLayout(this);
                            layoutremarks.setOrientation(LinearLayout.HORIZONTAL);
                            TextView txtremarks = new TextView(this);
                            txtremarks.setPadding(20, 0, 0, 0);
                            txtremarks.setTextColor(ContextCompat.getColor(AddBalance.this ,R.color.col_five));
                            txtremarks.setTypeface(null, Typeface.BOLD);
                            txtremarks.setTextSize(font_small);
                            txtremarks.setText("Desc : " + remarks);
                            layoutremarks.addView(txtremarks);
                            layoutUserInfo.addView(layoutremarks);

                    btRow.addView(layoutUserInfo);

                    // Third cell, again 15% of the usable width.
                    wbtn = (width * 15) / 100;
                    LinearLayout layoutbtr = new LinearLayout(this);
                    layoutbtr.setBackgroundColor(Color.rgb(255,255,255));
                    layoutbtr.setGravity(Gravity.CENTER_VERTICAL);
                    layoutbtr.setOrientation(LinearLayout.VERTICAL);
                    TableRow.LayoutParams tsLayoutbtr = new TableRow.LayoutParams(wbtn, ViewGroup.LayoutParams.MATCH_PARENT);
                    tsLayoutbtr.gravity = Gravity.CENTER;
                    layoutbtr.setBackgroundResource(R.drawable.row_border);
                    layoutbtr.setLayoutParams(tsLayoutbtr);

                    // Payment image
                            LinearLayout layoutImdelbtn = new LinearLayout(this);
                            layoutImdelbtn.setOrientation(LinearLayout.VERTICAL);
                            wbtn = (width * 15) / 100;
                            LinearLayout.LayoutParams tsLayoutImdelbtn = new LinearLayout.LayoutParams(wbtn , ViewGroup.LayoutParams.MATCH_PARENT);
                            tsLayoutImdelbtn.gravity = Gravity.CENTER;
                            layoutImdelbtn.setLayoutParams(tsLayoutImdelbtn);

                            Space space_edit2 = new Space(this);
                            space_edit2.setMinimumHeight(10);
                            layoutImdelbtn.addView(space_edit2);
                            ImageView imgView = new ImageView(this);
                            // A fixed 150x150 pixels, not scaled by screen density.
                            LinearLayout.LayoutParams ltImg = new LinearLayout.LayoutParams(150, 150);
                            ltImg.gravity = Gravity.CENTER;
                            imgView.setLayoutParams(ltImg);
                            // The same drawable is used on every row, whatever the payment type.
                            imgView.setImageResource(R.drawable.add_balance);
                            layoutImdelbtn.addView(imgView);

                            layoutbtr.addView(layoutImdelbtn);
                            btRow.addView(layoutbtr);

                            // Adding Table of data to Main Table Layout
                            table.addView(btRow);

                // Adding TableRow to main TableLayout
                TableRow trSpace = new TableRow(this);
                // Spacer row with a 15 px minimum height, added after each payment row, so n
                // payments yield 2n table children.
                TableRow.LayoutParams trparams = new TableRow.LayoutParams( TableRow.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
                trSpace.setLayoutParams(trparams);

                Space space = new Space(this);
                // Sets the height of the Space
                space.setMinimumHeight(15);
                // Adds the Space to the Table Row
                trSpace.addView(space);
                table.addView(trSpace);

            }

        } catch ( Exception ex){
            // Only logged; rows built before the failure remain visible.
            ex.printStackTrace();

        }

    }



    // Payment types available to the user

    public void init_type(){

        // When usr_info index 11 is exactly "1", two types are offered (ids 0 and 1); otherwise
        // only id 0 exists, so id_type can become 1 only in the first case.
        if (bundle.getStringArrayList("usr_info").get(11).equals("1")) {

            type_id = new Integer[2];
            type_name = new String[2];
            type_img = new Integer[2];

            type_id[0] = 0;
            type_id[1] = 1;

            type_name[0] = "Add Payment";
            type_name[1] = "Return Payment";

            type_img[0] = R.drawable.add_pay;
            type_img[1] = R.drawable.return_pay;

        }else {

            type_id = new Integer[1];
            type_name = new String[1];
            type_img = new Integer[1];
            type_id[0] = 0;

            type_name[0] = "Add Payment";
            type_img[0] = R.drawable.add_pay;

        }

    }

    /**
     * Spinner adapter that draws both the closed view and the drop-down entries with the same
     * icon-and-label row, built from the activity's parallel type arrays.
     */
    public class MyAdapterType extends ArrayAdapter<String> {

        public MyAdapterType(Context context, int textViewResourceId , String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Inflates a fresh row on every call without reusing convertView. position indexes
         * type_name and type_img, which must match the array passed to the constructor.
         */
        public View getCustomView(int position, View convertView,ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            // The parent supplies layout params; attachToRoot is false because the spinner adds
            // the returned view itself.
            View row = inflater.inflate(R.layout.custom, parent, false);

            TextView label = (TextView) row.findViewById(R.id.tvLanguage);
            label.setText(type_name[position]);
            label.setTextSize(20);
            label.setTextColor(Color.rgb(75, 180, 225));

            ImageView icon = (ImageView) row.findViewById(R.id.imgLanguage);
            icon.setImageResource(type_img[position]);

            return row;
        }
    }

    // On click of back Arrow button of Layout

    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow returns to EditReseller with the current bundle and closes this screen;
        // returning true marks the event as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                {
                    Intent i = new Intent(AddBalance.this,EditReseller.class);
                    i.putExtras(bundle);
                    startActivity(i);finish();
                    return true; }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns the text of the element's first child when that child is character data (text or
     * CDATA), and "" otherwise; for example, an empty <Date/> gives "". A null element throws a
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




}

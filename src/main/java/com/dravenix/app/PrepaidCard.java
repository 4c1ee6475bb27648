/*
 * Shows the prepaid card products of one card type as a two-column grid of tappable cards, and
 * lets the user buy a chosen quantity through two dialogs. onCreate reads the type buttons from
 * apps_info and the selected type from the intent extras. init_data then requests the product
 * list, flattens the XML reply into six strings per product and hands it to showTableLayout for
 * drawing. Tapping a card copies that product into the amt, opt, opt_id, type_id and prefix fields
 * and opens the quantity dialog; its Create button runs check_validation, which fills cost and
 * req_pin before promot_pin opens the confirm dialog. The confirm button sends the purchase
 * request and moves to RequestActivity on a reply containing "success". The incoming bundle is
 * kept in a field and reused, with edits, as the extras of every activity started here.
 */
package com.dravenix.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class PrepaidCard extends AppCompatActivity {
    /**
     * Parallel arrays filled by showTableLayout, one slot per drawn card. The card's position p is
     * also its view id, so a tap reads slot p of each array. They are sized by the flat value
     * count, six times the product count, so only the first slots are used.
     */
    String[] amount;String[] operator,remarks,arr_opt_id,arr_type_id,arr_prefix;
    TextView lblMsg;
    TableLayout table;
    Bundle bundle;
    Button btnOne,btnTwo,btnThree,btnFour;
    /**
     * Quantity chosen in the quantity dialog. It is reset to 1 each time that dialog opens,
     * multiplies the cost in check_validation and sets the totals in promot_pin.
     */
    int cnt=1;
    BCL urlBuilder = new BCL();
    String id="0";
    /**
     * Total price for the selected product and quantity. Only check_validation writes it, and only
     * when a rate entry matches; otherwise it keeps the value from an earlier check.
     */
    double cost=0;
    String[] type_name;
    String id_type="",type_id;
    String amt="",opt="",opt_id,rem="",prefix;
    /**
     * Type ids behind the type buttons: slot 0 holds 0 for the all-types entry, and slots 1 to 4
     * belong to btnOne to btnFour, filled by init_contant.
     */
    Integer[] act_type;
    /**
     * Set from the matching rate entry by check_validation. A value of 0 hides the PIN field in
     * the confirm dialog; 1 makes the PIN mandatory and sends the typed value.
     */
    Integer req_pin=0;
    /**
     * Space-separated XML tag names read from each info element, in the order showTableLayout
     * expects: six values per product. The same string is also Base64-encoded into the list
     * request.
     */
    String header="amount operator remarks opt_id type_id prefix";
    /**
     * init_contant must run before the buttons are wired, since their listeners read act_type.
     * init_data runs last because its query uses id_type, which is set from the extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepaid_card);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bundle = getIntent().getExtras();
        table=(TableLayout) findViewById(R.id.tblPackage);
        lblMsg=(TextView)findViewById(R.id.lblMsg);
        btnOne = (Button)findViewById(R.id.btnOne);
        btnTwo = (Button)findViewById(R.id.btnTwo);
        btnThree = (Button)findViewById(R.id.btnThree);
        btnFour = (Button)findViewById(R.id.btnFour);
        init_contant();
        try{
            // The title follows type_id. If the extras lack that key, getString returns null, the
            // first equals call throws and the catch shows the all-types title. A value other than
            // 10 to 13 leaves the layout's text untouched.
            id_type = bundle.getString("type_id");
            type_id = bundle.getString("type_id");
            if(bundle.getString("type_id").equals("10")) lblMsg.setText("Recharge Card");
            else if(bundle.getString("type_id").equals("11")) lblMsg.setText("Data Card");
            else if(bundle.getString("type_id").equals("12")) lblMsg.setText("Calling Card");
            else if(bundle.getString("type_id").equals("13")) lblMsg.setText("VPN Card");
        }
        catch (Exception er){
            lblMsg.setText("All Prepaid Card");
        }

        // Each type button relaunches this activity for its type: it writes the type into the
        // shared bundle, so the new instance queries that type. Only buttons made visible by
        // init_contant can be tapped, so the act_type slot each one reads has been filled.
        btnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrepaidCard.this,PrepaidCard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putString("type_id", act_type[1]+"");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Same as btnOne, for the second type slot, act_type[2].
        btnTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrepaidCard.this,PrepaidCard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putString("type_id", act_type[2]+"");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Same as btnOne, for the third type slot, act_type[3].
        btnThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrepaidCard.this,PrepaidCard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putString("type_id", act_type[3]+"");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Same as btnOne, for the fourth type slot, act_type[4].
        btnFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrepaidCard.this,PrepaidCard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putString("type_id", act_type[4]+"");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        init_data();
    }
    /**
     * Builds the type buttons from entry 14 of apps_info, a comma-separated list of type ids. Each
     * of the first four ids fills the next act_type and type_name slot, then shows and labels one
     * button; ids past the fourth leave their slots null and get no button. Example: "10,12" gives
     * act_type {0,10,12} and type_name {"--All--","Recharge Card","Calling Card"}, and shows
     * btnOne and btnTwo. A non-numeric id makes Integer.valueOf throw out of onCreate.
     */
    public void init_contant(){
        // All four start hidden, so only as many buttons appear as there are listed types.
        btnOne.setVisibility(View.GONE);btnTwo.setVisibility(View.GONE);
        btnThree.setVisibility(View.GONE);btnFour.setVisibility(View.GONE);
        String key_info[] = bundle.getStringArrayList("apps_info").get(14).split(",");
        act_type =new Integer[key_info.length+1]; type_name =new String[key_info.length+1];
        act_type[0]=0;type_name[0]="--All--";
        for(int i=0;i<key_info.length;i++){
            switch (i){
                case 0:
                    btnOne.setVisibility(View.VISIBLE);
                    act_type[i+1]=Integer.valueOf(key_info[i]);
                    type_name[i+1]=set_type_text(key_info[i]);
                    btnOne.setText(type_name[i+1]);
                    btnOne.setCompoundDrawablesWithIntrinsicBounds(set_type_img(key_info[i]),0,0,0);
                    break;
                case 1:
                    btnTwo.setVisibility(View.VISIBLE);
                    act_type[i+1]=Integer.valueOf(key_info[i]);
                    type_name[i+1]=set_type_text(key_info[i]);
                    btnTwo.setText(type_name[i+1]);
                    btnTwo.setCompoundDrawablesWithIntrinsicBounds(set_type_img(key_info[i]),0,0,0);
                    break;
                case 2:
                    btnThree.setVisibility(View.VISIBLE);
                    act_type[i+1]=Integer.valueOf(key_info[i]);
                    type_name[i+1]=set_type_text(key_info[i]);
                    btnThree.setText(type_name[i+1]);
                    btnThree.setCompoundDrawablesWithIntrinsicBounds(set_type_img(key_info[i]),0,0,0);
                    break;
                case 3:
                    btnFour.setVisibility(View.VISIBLE);
                    act_type[i+1]=Integer.valueOf(key_info[i]);
                    type_name[i+1]=set_type_text(key_info[i]);
                    btnFour.setText(type_name[i+1]);
                    btnFour.setCompoundDrawablesWithIntrinsicBounds(set_type_img(key_info[i]),0,0,0);
                    break;
            }
        }

    }
    /**
     * Maps a type id to its button icon. Any other id returns 0, which
     * setCompoundDrawablesWithIntrinsicBounds takes as no icon.
     */
    public int set_type_img(String id){
        int img_id=0;
        switch (id){
            case "10":img_id=R.drawable.rechargecard;break;
            case "11":img_id=R.drawable.datacard;break;
            case "12":img_id=R.drawable.callingcard;break;
            case "13":img_id=R.drawable.vpncard;break;
        }
        return img_id;
    }
    /**
     * Maps a type id to its label; an unknown id yields an empty string, so its button shows no
     * text.
     */
    public String set_type_text(String id){
        String type_name="";
        switch (id){
            case "10":type_name="Recharge Card";break;
            case "11":type_name="Data Card";break;
            case "12":type_name="Calling Card";break;
            case "13":type_name="VPN Card";break;
        }
        return type_name;
    }
    /**
     * Asks for the product list of type id_type and redraws the table. The stored-procedure call
     * and the header are each Base64-encoded and appended, with index -8, to the URL from
     * urlBuilder. The URL is then handed to MyAsyncTaskUrl, whose processFinish callback receives
     * the reply text.
     */
    public void init_data(){
        // Cleared first, so an empty reply, which the callback ignores, leaves an empty grid
        // rather than stale cards.
        table.removeAllViews();
        String query ="CALL sp_select_prepaid_card('', 0,"+"0, 0, 0,"+id_type+", 1,'', '', -1, 50);";
        String url = urlBuilder.getUrl(bundle.getStringArrayList("usr_info").get(2));
        url=url.concat("&query=");
        byte[] data =query.getBytes();
        String Enc_query = Base64.encodeToString(data, Base64.DEFAULT);
        url =url.concat(Enc_query);
        url =url.concat("&index=-8");
        url =url.concat("&header=");
        byte[] data_header_id =header.getBytes();
        String Enc_header = Base64.encodeToString(data_header_id, Base64.DEFAULT);
        url =url.concat(Enc_header);
        new MyAsyncTaskUrl(new AsyncResponseUrl() {
            @Override
            public void processFinish(String output) {
                // A blank reply or "0" means there is nothing to show; the table was already
                // cleared.
                if(output.trim().equals("") || output.trim().equals("0")){

                }
                else{
                    ArrayList<String>   tableInfo = new ArrayList<String>();
                    try {
                        DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(output));
                        Document doc = dBuilder.parse(is);
                        // Splitting on whitespace gives the six tag names used to pull values from
                        // each info element.
                        String[] headerInfo = header.split("\\s");
                        NodeList xNodes =doc.getElementsByTagName("all_info");
                        // The inner query searches the whole document, not the current all_info
                        // element. Each all_info element therefore adds every info element's
                        // values again; with a single all_info, each product is read once.
                        for(int i=0;i<xNodes.getLength();i++) {
                            NodeList vNodes = doc.getElementsByTagName("info");
                            for (int j=0;j< vNodes.getLength();j++)
                            {
                                Element  e = (Element) vNodes.item(j);
                                for(int headi=0;headi<headerInfo.length;headi++){
                                    // Values are appended in header order, so the list is flat,
                                    // with six strings per product: amount, operator, remarks,
                                    // opt_id, type_id, prefix. A missing tag makes item(0) null
                                    // and getCharacterDataFromElement throw, and the catch below
                                    // then skips drawing.
                                    tableInfo.add(getCharacterDataFromElement((Element) e.getElementsByTagName(headerInfo[headi].trim()).item(0)));
                                }
                            }
                        }
                        showTableLayout(tableInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, PrepaidCard.this,url,header,1).execute();
    }
    /**
     * Draws two product cards per table row from the flat six-per-product list, with a narrow
     * white gap between them and a blank spacer row after each row. Card positions p run 0, 1, 2
     * across the rows, and each card's values go into slot p of the parallel arrays so promts_card
     * can find them on tap. Example with three products (18 values): row one holds p 0 and 1 and
     * row two holds p 2. Reading p 3 then throws, the inner catch leaves an empty right cell, and
     * since i has passed 18 the loop ends.
     */
    public void showTableLayout(ArrayList<String> tbl) {
        amount= new String[tbl.size()];operator= new String[tbl.size()];remarks= new String[tbl.size()];arr_opt_id= new String[tbl.size()];
        arr_type_id=new String[tbl.size()];arr_prefix=new String[tbl.size()];
        int p=-1;
        try {
            table.removeAllViews();
            table.setStretchAllColumns(true);
            // i advances by six per card inside the body, not in the loop header. A last product
            // with fewer than six values throws here, and the outer catch stops drawing the rest.
            for (int i=0;i<tbl.size();){
                p= p + 1;
                TableRow row = new TableRow(this);
                row.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT, 15.0f));
                String amt=tbl.get(i); String opt=tbl.get(i+1);
                String des=tbl.get(i+2);String _opt_id=tbl.get(i+3);String _type_id=tbl.get(i+4);String _prefix=tbl.get(i+5);
                i=i+6;
                amount[p]=amt;operator[p]=opt;remarks[p]=des;arr_opt_id[p]=_opt_id;arr_type_id[p]=_type_id;arr_prefix[p]=_prefix;
                LinearLayout ll = new LinearLayout(this);

                final GradientDrawable border = new GradientDrawable();
                border.setColor(0xFFFFFFFF); //white background
                border.setStroke(1, 0xCC000000); //semi-transparent black border
                ll.setBackground(border);
                ll.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                ll.setOrientation(LinearLayout.VERTICAL);
                // Weights 7, 1 and 7 give each card most of the row and the spacer cell the rest;
                // each card is 350 pixels tall.
                ll.setLayoutParams(new TableRow.LayoutParams(0,350,7f));
                TextView lbTk = new TextView(this);
                lbTk.setTextSize(25);
                lbTk.setPadding(15,15,0,0);
                // promts_card gives the label id p and a click listener, so tapping any text on
                // the card selects product p.
                lbTk.setTextColor(Color.WHITE);lbTk.setText("  "+ amt);promts_card(lbTk,p);
                // get_opretator_img falls back to a blank logo, so the lookup has a resource for
                // any operator id. The bounds are fixed at 110 by 110 pixels because
                // setCompoundDrawables uses the bounds as given.
                Drawable img = ContextCompat.getDrawable(this, get_opretator_img(_opt_id));
                img.setBounds( 0, 0, 110, 110 );
                lbTk.setCompoundDrawables(img,null,null,null);
                ll.addView(lbTk);
                TextView lblNmCom = new TextView(this);
                lblNmCom.setTextSize(20);lblNmCom.setGravity(Gravity.CENTER);
                lblNmCom.setTextColor(Color.WHITE);promts_card(lblNmCom, p);
                lblNmCom.setText(opt);
                ll.addView(lblNmCom);
                lblNmCom=new TextView(this);
                lblNmCom.setTextSize(15); lblNmCom.setGravity(Gravity.CENTER);
                lblNmCom.setPadding(10,0,10,0);
                lblNmCom.setTextColor(Color.WHITE);promts_card(lblNmCom, p);
                lblNmCom.setText(des);ll.addView(lblNmCom);
                lblNmCom.setId(p);
                lblNmCom.setClickable(true);
                promts_card(lblNmCom, p);row.addView(ll);
                ll = new LinearLayout(this);
                final GradientDrawable border_right = new GradientDrawable();
                border_right.setColor(0xFFFFFFFF); //white background
                border_right.setStroke(1, 0xCC000000); //semi-transparent black border
                ll.setBackground(border_right);
                ll.setBackgroundColor(Color.WHITE);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setLayoutParams(new TableRow.LayoutParams(0,300,1f));
                row.addView(ll);
                // second card of the same row; may run out of entries
                try {
                    // A fresh layout is created before the reads. If a read throws, this empty
                    // layout is still added as the right cell, so the row keeps its two-card
                    // shape.
                    ll = new LinearLayout(this);ll.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.setLayoutParams(new TableRow.LayoutParams(0,350,7f));
                    // p moves on before the read, so it is one past the last stored slot when the
                    // row runs out of products.
                    p=p+1;
                    // Each get advances i even when it throws; that is what pushes i past the list
                    // end and ends the outer loop.
                    String amt1=tbl.get(i++);
                    String opt1=tbl.get(i++);
                    String des1=tbl.get(i++);
                    String _opt_id1=tbl.get(i++);
                    String _type_id1=tbl.get(i++);
                    String _prefix1=tbl.get(i++);
                    amount[p]=amt1;operator[p]=opt1;remarks[p]=des1;arr_opt_id[p]=_opt_id1;arr_type_id[p]=_type_id1;arr_prefix[p]=_prefix1;
                    lbTk = new TextView(this);
                    lbTk.setTextSize(25);
                    lbTk.setPadding(15,15,0,0);
                    lbTk.setTextColor(Color.WHITE);lbTk.setText("  "+ amt1);
                    img = ContextCompat.getDrawable(this, get_opretator_img(_opt_id1));
                    img.setBounds( 0, 0, 110, 110 );
                    lbTk.setCompoundDrawables(img,null,null,null);
                    ll.addView(lbTk);promts_card(lbTk, p);
                    lblNmCom = new TextView(this);
                    lblNmCom.setTextSize(20); lblNmCom.setGravity(Gravity.CENTER);
                    lblNmCom.setTextColor(Color.WHITE);
                    lblNmCom.setText(opt1);ll.addView(lblNmCom);promts_card(lblNmCom, p);
                    lblNmCom=new TextView(this);
                    lblNmCom.setTextSize(15); lblNmCom.setPadding(10,0,10,0); lblNmCom.setGravity(Gravity.CENTER);
                    lblNmCom.setTextColor(Color.WHITE);lblNmCom.setText(des1);ll.addView(lblNmCom);
                    promts_card(lblNmCom, p);
                }
                catch (Exception er){
                    er.printStackTrace();
                }
                row.addView(ll);table.addView(row);
                // Spacer row: a white row holding a blank white label separates the card rows.
                TableRow row1 = new TableRow(this);
                row1.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT, 15.0f));
                row1.setBackgroundColor(Color.WHITE);
                lblNmCom=new TextView(this);
                lblNmCom.setTextSize(15);
                lblNmCom.setBackgroundColor(Color.WHITE);lblNmCom.setTextColor(Color.WHITE);lblNmCom.setText(" ");
                row1.addView(lblNmCom);table.addView(row1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Uses the view id as the product index. The label's id is set to k, and on tap that id reads
     * slot k of every parallel array into the selection fields used by promot_recharge and the
     * later dialogs. Several labels of one card share the same id. An index outside the arrays
     * throws and is caught, so nothing opens.
     */
    public void promts_card(TextView lbOp, int k) {
        lbOp.setId(k);
        lbOp.setClickable(true);
        lbOp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int id = ((TextView) v).getId();
                    amt=amount[id];opt=operator[id];rem=remarks[id];opt_id=arr_opt_id[id];type_id=arr_type_id[id];prefix=arr_prefix[id];
                    promot_recharge();
                }  catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Returns the decoded text of an element whose first child is text or CDATA. It returns an
     * empty string when the element has no children or starts with another node; a null element
     * throws here instead.
     */
    public static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return ascii_string(cd.getData());
        }
        return "";
    }
    /**
     * Decodes a dash-separated list of decimal character codes into a string; for example,
     * "72-105" becomes "Hi". The first piece that is not a number stops decoding and the
     * characters built so far are returned, so an empty input returns an empty string. The char
     * cast cuts codes above 65535 to 16 bits.
     */
    public static String ascii_string(String code_ascii){
        String ascii="";
        try{
            String[] code_acii_char=code_ascii.split("-");
            for(int i=0;i<code_acii_char.length;i++){
                int ascii_int =Integer.parseInt(code_acii_char[i]);
                ascii=ascii.concat(Character.toString((char)ascii_int));
            }
        }
        catch (Exception er){
            er.printStackTrace();
        }
        return ascii;
    }
    /**
     * Opens the quantity dialog for the selected product. Plus and minus read the count back from
     * lblCnt, change it and show count times the unit amt; amt "50" with count 3 shows 150.0, and
     * minus stops at 1. The positive button's listener is replaced after show(), because a
     * listener set through the builder closes the dialog on every tap. CustomListener can instead
     * keep the dialog open when the check fails.
     */
    public void promot_recharge() {
        // Reset so that a quantity from an earlier product does not carry over until plus or minus
        // updates it.
        cnt=1;
        View dialogView = LayoutInflater.from(this).inflate(R.layout.pormpts_card, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        TextView lblTtl= (TextView) dialogView.findViewById(R.id.lblTtl);
        TextView lblOpt= (TextView) dialogView.findViewById(R.id.lblOpt);
        TextView lblAmt= (TextView) dialogView.findViewById(R.id.lblAmt);
        TextView lblDes= (TextView) dialogView.findViewById(R.id.lblDes);
        TextView lblCnt= (TextView) dialogView.findViewById(R.id.lblCnt);
        TextView lblError= (TextView) dialogView.findViewById(R.id.lblError);
        lblTtl.setText(lblMsg.getText());lblOpt.setText(opt);
        lblAmt.setText(amt);lblDes.setText(rem);
        Button btnMinus = (Button) dialogView.findViewById(R.id.btnMinus);
        Button btnPlus = (Button) dialogView.findViewById(R.id.btnPlus);
        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Parsing lblCnt each time keeps cnt and the shown count in step. Unparsable
                    // text throws before the assignment and leaves both unchanged.
                    cnt=Integer.parseInt(lblCnt.getText().toString().trim());
                    cnt=cnt+1;lblCnt.setText(String.valueOf(cnt));
                    lblAmt.setText(String.valueOf((cnt*Double.valueOf(amt))));
                }
                catch (Exception er){
                    er.printStackTrace();
                }
            }
        });
        btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    cnt=Integer.parseInt(lblCnt.getText().toString().trim());
                    // The count never goes below one unit.
                    if(cnt>1){cnt=cnt-1;}
                    lblCnt.setText(String.valueOf(cnt));
                    lblAmt.setText(String.valueOf((cnt*Double.valueOf(amt))));
                }
                catch (Exception er){
                    er.printStackTrace();
                }
            }
        });

        // Not cancelable, so the dialog closes only through its buttons.
        dialogBuilder.setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Create", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // replaced by CustomListener once the dialog is shown
                    }
                });
        // getButton returns the button only once the dialog has been shown, so the override must
        // follow show().
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new CustomListener(alertDialog,lblError));
    }

    /**
     * Runs the balance check for the selected product before opening the confirm dialog.
     * check_validation must run first because it fills cost and req_pin, which promot_pin displays
     * and uses. On a short balance it shows the error and returns, keeping this dialog open.
     * Otherwise the dialog is cancelled, after the confirm dialog has opened; it is also cancelled
     * if the check throws. A product with no matching rate entry passes the check.
     */
    class CustomListener implements View.OnClickListener {
        private final Dialog dialog;
        private final TextView lblError;

        public CustomListener(Dialog dialog, TextView lblError) {
            this.dialog = dialog;
            this.lblError=lblError;
        }

        @Override
        public void onClick(View v) {
            try{
                int chk = check_validation(opt_id, type_id);
                if(chk==1){
                    lblError.setError("Insuficent reseller balance.");
                    return;
                }
                else{
                    promot_pin();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }

            dialog.cancel();
        }
    }
    /**
     * Opens the confirm dialog showing unit amount times quantity, the quantity, and the cost
     * computed by check_validation; amt "50" with cnt 2 shows 100.0. The PIN label and field are
     * hidden when req_pin is 0. As in promot_recharge, the positive listener is swapped after
     * show() so a missing PIN can keep the dialog open.
     */
    public void promot_pin() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.card_pin, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setView(dialogView);
        TextView lblTtl= (TextView) dialogView.findViewById(R.id.lblTtl);
        TextView lblOpt= (TextView) dialogView.findViewById(R.id.lblOpt);
        TextView lblAmt= (TextView) dialogView.findViewById(R.id.lblAmt);
        TextView lblDes= (TextView) dialogView.findViewById(R.id.lblDes);
        TextView lblQty= (TextView) dialogView.findViewById(R.id.lblQty);
        TextView lblCst= (TextView) dialogView.findViewById(R.id.lblCst);
        lblTtl.setText(lblMsg.getText());lblOpt.setText(opt);
        lblAmt.setText(String.valueOf((Float.valueOf(amt)*cnt)));lblDes.setText(rem);
        lblQty.setText(String.valueOf(cnt)); lblCst.setText(String.valueOf(cost));
        TextView lblPin= (TextView)dialogView. findViewById(R.id.lblPin);
        EditText txtPin = (EditText) dialogView.findViewById(R.id.txtPin);
        if(req_pin==0){
            lblPin.setVisibility(View.GONE);
            txtPin.setVisibility(View.GONE);
        }
        dialogBuilder.setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Comfirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // replaced by CustomListenerPin once the dialog is shown
                    }
                });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new CustomListenerPin(alertDialog,txtPin));
    }
    /**
     * Sends the purchase request. With req_pin 1, an empty PIN sets an error and returns with the
     * dialog open. Otherwise the URL is built from the selection fields, the quantity, and session
     * and account values taken by position from usr_info and apps_info, with "****" as the pin
     * when none is required. The request runs through MyAsyncTaskUrl and the dialog is cancelled
     * right after it starts, so the reply is shown on this activity's lblMsg.
     */
    class CustomListenerPin implements View.OnClickListener {
        private final Dialog dialog;
        private final EditText txtPin;
        public CustomListenerPin(Dialog dialog, EditText _txtPin) {
            this.dialog = dialog;
            this.txtPin=_txtPin;
        }
        @Override
        public void onClick(View v) {
            try {
                if(req_pin.equals(1) && txtPin.getText().toString().trim().length()==0)
                {
                    txtPin.setError("Provide your pin.");
                    return;
                }
                else {
                    String url = urlBuilder.getUrl(bundle.getStringArrayList("usr_info").get(2));
                    url =url.concat("&session_id=");
                    url =url.concat(bundle.getStringArrayList("usr_info").get(46));
                    url =url.concat("&session_key=");
                    url =url.concat(bundle.getStringArrayList("usr_info").get(47));
                    url =url.concat("&_quentity=");
                    url =url.concat(String.valueOf(cnt));
                    url =url.concat("&_opt_id=");
                    url =url.concat(opt_id);
                    url =url.concat("&_product_id=13");
                    url =url.concat("&_amount=");
                    url =url.concat(amt);
                    url =url.concat("&_cost=");
                    url =url.concat(amt);
                    url =url.concat("&lavel=");
                    url =url.concat(bundle.getStringArrayList("usr_info").get(10));
                    url =url.concat("&reseller_id=");
                    url =url.concat(bundle.getStringArrayList("usr_info").get(1));
                    url =url.concat("&_type_id=");
                    url =url.concat(type_id);
                    url =url.concat("&tan_pass=");
                    url= url.concat(bundle.getStringArrayList("usr_info").get(5));
                    if(req_pin==1){
                        url= url.concat("&pin=");
                        url= url.concat(txtPin.getText().toString().trim());
                    }
                    else{
                        url= url.concat("&pin=");
                        url= url.concat("****");
                    }
                    url= url.concat("&mac=");
                    url= url.concat(bundle.getStringArrayList("usr_info").get(6));

                    url= url.concat("&rpt=");
                    url= url.concat(bundle.getStringArrayList("usr_info").get(56).trim());
                    url= url.concat("&sts_id=");
                    url= url.concat(bundle.getStringArrayList("apps_info").get(6).trim());
                    url= url.concat("&frm_nft=");
                    url= url.concat(bundle.getStringArrayList("apps_info").get(4).trim());
                    url= url.concat("&eml_nft=");
                    url= url.concat(bundle.getStringArrayList("apps_info").get(13).trim());
                    // Strips any line breaks carried in from the stored values before the final
                    // parameter is added.
                    url = url.replace("\n", "");
                    url =url.concat("&index=-9");

                    new MyAsyncTaskUrl(new AsyncResponseUrl() {
                        @Override
                        public void processFinish(String output) {
                            try{
                                // Any reply containing "success", in any letter case, counts as
                                // done: the message goes into the shared bundle with Request
                                // "Flexi" and req_tag 0, and RequestActivity is started. Any other
                                // reply is shown as it is.
                                if(output.toLowerCase().contains("success"))
                                {
                                    lblMsg.setText("Information has been successfully saved.");
                                    Intent intent = new Intent(PrepaidCard.this,RequestActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    bundle.putString("Request", "Flexi"); bundle.putString("msg", lblMsg.getText().toString()); bundle.putInt("req_tag",0);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                                else {
                                    lblMsg.setText(output.toString());
                                }
                            }
                            catch (Exception er){
                                lblMsg.setText(output.toString().trim());
                                er.printStackTrace();
                            }
                        }
                    },PrepaidCard.this,url,"",2).execute();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            dialog.cancel();
        }
    }
    /**
     * Finds the first rate entry that fits the selected product and prices the purchase. rate_info
     * is a flat list of sixteen strings per entry. An entry fits when its product id is 5, its
     * type and operator equal the arguments, its mobile_no is 0, and the unit amount lies between
     * its min and max. Returns 1 when the sum of usr_info entries 9 and 7 is below the cost, else
     * 0. With no fit it returns 0 and leaves cost and req_pin unchanged. A non-numeric field
     * throws to the caller.
     */
    public int check_validation(String opt_id,String type_id){
        int value=0;double _tk_amt=Double.valueOf(amt);
        for (int i = 0; i < bundle.getStringArrayList("rate_info").size();) {
            String price_id = bundle.getStringArrayList("rate_info").get(i);String mobile_no= bundle.getStringArrayList("rate_info").get(i + 1);
            String product_id= bundle.getStringArrayList("rate_info").get(i + 2);String reseller_id= bundle.getStringArrayList("rate_info").get(i + 3);
            String _type_id= bundle.getStringArrayList("rate_info").get(i + 4);String _opt_id= bundle.getStringArrayList("rate_info").get(i + 5);
            String p_price= bundle.getStringArrayList("rate_info").get(i + 6);String discount= bundle.getStringArrayList("rate_info").get(i + 7);
            String commission= bundle.getStringArrayList("rate_info").get(i + 8);String min_amt= bundle.getStringArrayList("rate_info").get(i + 9);
            String ma_amt= bundle.getStringArrayList("rate_info").get(i + 10);String ru_id= bundle.getStringArrayList("rate_info").get(i + 11);
            String on_id= bundle.getStringArrayList("rate_info").get(i + 12);String _req_pin= bundle.getStringArrayList("rate_info").get(i + 13);
            String req_token= bundle.getStringArrayList("rate_info").get(i + 14);String v_type= bundle.getStringArrayList("rate_info").get(i + 15);
            // Advanced once per entry; reaching a trailing partial entry throws.
            i=i+16;
            if( Integer.valueOf(product_id)==5 && Integer.valueOf(type_id).equals(Integer.valueOf(_type_id)) && Integer.valueOf(opt_id).equals(Integer.valueOf(_opt_id)) && Integer.valueOf(mobile_no)==0 && Double.valueOf(min_amt)<=_tk_amt && Double.valueOf(ma_amt)>=_tk_amt){
                double dis_tk=0;
                double com_tk=0;
                double _tk=0;
                // v_type 1 treats discount and commission as percentages of p_price times amount;
                // any other value uses them as flat sums. Example: amount 100, p_price 1, discount
                // 2, commission 0 and v_type 1 give dis_tk 2, com_tk 0 and _tk 98, and a quantity
                // of 3 makes the cost 294.
                if(v_type.equals("1")){
                    dis_tk = Double.valueOf(discount)!=0?((Double.valueOf(p_price)*_tk_amt)*Double.valueOf(discount)/100):0;
                    com_tk = Double.valueOf(commission)!=0?((Double.valueOf(p_price)*_tk_amt)*Double.valueOf(commission)/100):0;
                }
                else{
                    dis_tk = Double.valueOf(discount);
                    com_tk = Double.valueOf(commission);
                }
                // Commission is added and discount taken off for one unit before the result is
                // multiplied by the quantity.
                _tk = (_tk_amt*Double.valueOf(p_price))+com_tk-dis_tk;
                _tk=_tk*cnt;
                cost=_tk;
                // Copied here so promot_pin and CustomListenerPin know whether to ask for a PIN.
                req_pin=Integer.valueOf(_req_pin);
                // Available funds are the sum of two usr_info entries; a cost above that sum
                // returns 1.
                Double cur_b =Double.valueOf(bundle.getStringArrayList("usr_info").get(9).toString().trim())+Double.valueOf(bundle.getStringArrayList("usr_info").get(7).toString().trim());
                if (cur_b <_tk){
                    value=1;
                } else {
                    value=0;
                }
                break;
            }
        }
        return value;
    }
    /**
     * Maps a trimmed operator id from 14 to 37 to its logo and any other id to the blank logo, so
     * callers always get a drawable resource.
     */
    private int get_opretator_img(String Operator_id){
        int id=0;
        switch (Operator_id.trim()){
            case "14":id=R.drawable._14;break;case "15":id=R.drawable._15;break;case "16":id=R.drawable._16;break;
            case "17":id=R.drawable._17;break;case "18":id=R.drawable._18;break;case "19":id=R.drawable._19;break;
            case "20":id=R.drawable._20;break;case "21":id=R.drawable._21;break;case "22":id=R.drawable._22;break;
            case "23":id=R.drawable._23;break;case "24":id=R.drawable._24;break;case "25":id=R.drawable._25;break;
            case "26":id=R.drawable._26;break;case "27":id=R.drawable._27;break;case "28":id=R.drawable._28;break;
            case "29":id=R.drawable._29;break;case "30":id=R.drawable._30;break;case "31":id=R.drawable._31;break;
            case "32":id=R.drawable._32;break;case "33":id=R.drawable._33;break;case "34":id=R.drawable._34;break;
            case "35":id=R.drawable._35;break;case "36":id=R.drawable._36;break;case "37":id=R.drawable._37;break;
            default:id=R.drawable.opt_blank;
        }
        return id;
    }
    /**
     * Home returns to BaseActivity on its first tab, passing the same bundle on, and finishes this
     * activity so it is not left behind.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this,BaseActivity.class);
                bundle.putInt("tab_id",0);
                intent.putExtras(bundle); startActivity(intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

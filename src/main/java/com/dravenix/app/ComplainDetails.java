/*
 * Shows the thread of replies for one complaint and lets the user reply to it or close it.
 * init_data sends a Base64-encoded stored-procedure call built from the intent's comp_id. It
 * parses the XML answer into a flat list of nine strings per record, in the order of header, and
 * showTableLayout turns each group of nine into a table row. Each row's Replay and Close links
 * carry the row index as their view id, which finds that row's values in pkArray, subArray and
 * comArray. Replying and closing each send a second stored-procedure call, then toast the answer
 * and reload the table through init_data.
 */
package com.dravenix.app;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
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

public class ComplainDetails extends AppCompatActivity {

    /**
     * bcl.getUrl turns the third entry of the usr_info extra into the base URL that every request
     * in this activity extends.
     */
    BCL bcl=new BCL();
    Bundle bundle;
    /**
     * Space-separated tag names. It is sent Base64-encoded with the select request and split again
     * to read each info element, so its order fixes the order of the nine fields showTableLayout
     * reads per record.
     */
    String header="pk_id sub complain com_sts reply_user reply rpl_from dated status";

    /**
     * pk_id is written by the Replay click and by promts_close_popup. cancel_complain reads it
     * later, so the close dialog must have set it first.
     */
    String pk_id="",subject="",complain="";
    /**
     * Parallel arrays indexed by row number j from showTableLayout, which is also the view id of
     * that row's links; each holds up to 100 rows.
     */
    String[]pkArray=new String[100];
    String[]subArray=new String[100];
    String[]comArray=new String[100];

    TableLayout table;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The extras must contain the usr_info string list (entries 1 and 2 are read) and comp_id;
        // every request below reads them from this bundle.
        bundle=getIntent().getExtras();
        table=findViewById(R.id.myTable);
        init_data();

    }

    private void init_data(){

        // Cleared before the request, so a "0" answer or a parse failure leaves an empty table.
        table.removeAllViews();
        String url=bcl.getUrl(bundle.getStringArrayList("usr_info").get(2));
        // Query text is "Call sp_select_complains(<comp_id>);", with comp_id inserted as given.
        String q="Call sp_select_complains(";q=q.concat(bundle.getString("comp_id"));
        q=Base64.encodeToString(q.concat(");").getBytes(),Base64.DEFAULT);
        // Adds the encoded query, index=-1 and the Base64 header to the base URL.
        String url_=url.concat("&query=").concat(q).concat("&index=-1").concat("&header=").concat(Base64.encodeToString(header.getBytes(),Base64.DEFAULT));
        MyAsyncTaskUrl myAsyncTaskUrl = new MyAsyncTaskUrl(new AsyncResponseUrl() {
            @Override
            public void processFinish(String result) {
                // An answer of "0" after trimming means there is nothing to show, so nothing is
                // parsed.
                if(!result.trim().equals("0")){
                    ArrayList<String> list = new ArrayList<String>();
                    try {
                        // Stripping & and # removes text the XML parser would read as entity
                        // references, since a lone & is not well-formed XML. Stripping newlines
                        // drops line breaks from the values as well.
                        String text = result.replaceAll("&","").replaceAll("#","").replaceAll("\n","");
                        InputSource inputSource;
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder DB = factory.newDocumentBuilder();
                        inputSource = new InputSource();
                        inputSource.setCharacterStream(new StringReader(text));
                        Document doc = DB.parse(inputSource);
                        String[] ch_header=header.split("\\s");
                        NodeList nList = doc.getElementsByTagName("all_info");
                        for (int h = 0; h < nList.getLength(); h++) {
                            // The search runs on the whole document, not on the current all_info
                            // element. Each outer pass adds every info element again, so the list
                            // holds 9 × info count × all_info count strings.
                            NodeList nl = doc.getElementsByTagName("info");
                            for (int i = 0; i < nl.getLength(); i++) {
                                Element e = (Element) nl.item(i);
                                for (int j = 0; j < ch_header.length; j++) {
                                    // Takes the first child element with each header name, in
                                    // header order. A missing tag gives a null element, and the
                                    // exception that follows is caught below, so no table is
                                    // drawn.
                                    list.add(getCharacterDataFromElement((Element) e.getElementsByTagName(ch_header[j].trim()).item(0)));
                                }
                            }
                        }
                        showTableLayout(list);
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        },this, url_, header, 1);
        myAsyncTaskUrl.execute();
        

    }

    /**
     * Reads result_array nine strings at a time and adds two table rows per record: the content
     * row and a 50 px spacer row.
     */
    public void showTableLayout(ArrayList<String> result_array) {
        table.removeAllViews();
        table.setStretchAllColumns(true);
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            // Widths are derived from the screen width minus 80 px. For a 1080 px screen: 1000,
            // giving columns of 150 (15%), 500 (50%) and 350 (35%).
            screenWidth -= 80;
            // Starts at -1 so the first record gets index 0. It is the array slot and the link
            // view id.
            int j = -1;
            // i advances only inside the body, by nine. If the list length is not a multiple of
            // nine, get throws and the empty catch ends the loop, keeping the rows already added.
            for (int i = 0; i < result_array.size(); ) {

                String pk_id = result_array.get(i).toString().trim(); i += 1;
                String sub = result_array.get(i).toString().trim(); i += 1;
                String comp = result_array.get(i).toString().trim(); i += 1;
                String comSts = result_array.get(i).toString().trim(); i += 1;
                String reply_user = result_array.get(i).toString().trim(); i += 1;
                String reply = result_array.get(i).toString().trim(); i += 1;
                String rpl_from = result_array.get(i).toString().trim(); i += 1;
                String dated = result_array.get(i).toString().trim(); i += 1;
                String status = result_array.get(i).toString().trim(); i += 1;

                j++;
                // Saved so the click listeners can look up this record by index alone.
                pkArray[j] = pk_id;
                subArray[j] = sub;
                comArray[j] = comp;

                TableRow row = new TableRow(this);
                row.setLayoutParams(new TableRow.LayoutParams(screenWidth,20));
                row.setBackground(ContextCompat.getDrawable(ComplainDetails.this,R.drawable.rounded_shape));


                // mXr lays out one row from left to right in the order views are added below:
                // image column, divider, replyLayout, divider, nXr.
                LinearLayout mXr= new LinearLayout(this);
                mXr.setGravity(Gravity.CENTER_VERTICAL);
                mXr.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout nXr= new LinearLayout(this);
                nXr.setGravity(Gravity.CENTER_VERTICAL);
                nXr.setOrientation(LinearLayout.VERTICAL);

                LinearLayout imgLayout= new LinearLayout(this);
                imgLayout.setGravity(Gravity.CENTER_VERTICAL);
                imgLayout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout replyLayout= new LinearLayout(this);
                replyLayout.setGravity(Gravity.CENTER_VERTICAL);
                replyLayout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout bm= new LinearLayout(this);
                bm.setGravity(Gravity.CENTER_VERTICAL);
                bm.setOrientation(LinearLayout.HORIZONTAL);

                double w=screenWidth;
                int rtl_by_rsl =(int) (w*15/100);


                LinearLayout next=new LinearLayout(this);
                next.setGravity(Gravity.CENTER_VERTICAL);
                next.setOrientation(LinearLayout.VERTICAL);
                next.setLayoutParams(new TableRow.LayoutParams(rtl_by_rsl,300));

                ImageView img=new ImageView(this);
                img.setPadding(10,10,0,0);
                img.setLayoutParams(new TableRow.LayoutParams(rtl_by_rsl-10,300));
                // rpl_from "0" selects adm_img; any other value, including an empty one, selects
                // rsl_img.
                if(rpl_from.equals("0")){
                    img.setImageResource(R.drawable.adm_img);
                }else{
                    img.setImageResource(R.drawable.rsl_img);
                }

                next.addView(img);
                imgLayout.addView(next);
                mXr.addView(imgLayout);

                // 3 px wide, 300 px tall vertical divider between the image and reply columns.
                View v = new View(this);
                v.setLayoutParams(new TableRow.LayoutParams(3, 300));
                v.setBackgroundColor(ContextCompat.getColor(ComplainDetails.this,R.color.colorPrimaryDark));
                mXr.addView(v);

                int rtl_by_rsl_50 =(int) (w*50/100);

                LinearLayout next11=new LinearLayout(this);
                next11.setGravity(Gravity.CENTER_VERTICAL);
                next11.setOrientation(LinearLayout.VERTICAL);
                next11.setLayoutParams(new TableRow.LayoutParams(rtl_by_rsl_50,100));

             //Reply Row
                TextView lblReplyFrom= new TextView(this);
                lblReplyFrom.setPadding(20, 0, 20, 0);
                lblReplyFrom.setTextColor(ContextCompat.getColor(ComplainDetails.this,R.color.colorPrimaryDark));
                lblReplyFrom.setTextSize(14);
                lblReplyFrom.setText("Reply from "+reply_user);

                next11.addView(lblReplyFrom);
                bm.addView(next11);
                replyLayout.addView(bm);

                // Created here but filled and added only after the divider below, so the divider
                // sits between "Reply from" and the text.
                LinearLayout next2=new LinearLayout(this);
                next2.setGravity(Gravity.CENTER_VERTICAL);
                next2.setOrientation(LinearLayout.VERTICAL);
                next2.setLayoutParams(new TableRow.LayoutParams(rtl_by_rsl_50,200));

                View v_1 = new View(this);
                v_1.setLayoutParams(new TableRow.LayoutParams(rtl_by_rsl_50, 3));
                v_1.setBackgroundColor(ContextCompat.getColor(ComplainDetails.this,R.color.colorPrimaryDark));
                replyLayout.addView(v_1);



                LinearLayout next21=new LinearLayout(this);
                next21.setGravity(Gravity.CENTER_VERTICAL);
                next21.setOrientation(LinearLayout.HORIZONTAL);

              //Reply text
                TextView lblReply= new TextView(this);
                lblReply.setPadding(20, 0, 20, 0);
                lblReply.setTextColor(ContextCompat.getColor(ComplainDetails.this,R.color.colorPrimaryDark));
                lblReply.setTextSize(14);
                // The text shown is comp, the record's third field.
                lblReply.setText("Reply : "+comp);

                next2.addView(lblReply);
                next21.addView(next2);
                replyLayout.addView(next21);



                int rtl_by_rsl_35 =(int) (w*35/100);
                LinearLayout next3=new LinearLayout(this);
                next3.setGravity(Gravity.CENTER_VERTICAL);
                next3.setOrientation(LinearLayout.VERTICAL);
                next3.setLayoutParams(new TableRow.LayoutParams(rtl_by_rsl_35,200));


                LinearLayout next31=new LinearLayout(this);
                next31.setGravity(Gravity.CENTER_VERTICAL);
                next31.setOrientation(LinearLayout.HORIZONTAL);

          //Date
                TextView lblDate= new TextView(this);
                lblDate.setPadding(20, 0, 20, 0);
                lblDate.setTextColor(ContextCompat.getColor(ComplainDetails.this,R.color.colorPrimaryDark));
                lblDate.setTextSize(14);
                // dated is split on commas: part 0 is shown as the date and part 1 as the time. A
                // value without a comma makes the split at the time label throw, which the outer
                // catch turns into an early end of the loop.
                lblDate.setText("Date : "+dated.split(",")[0]);

                next3.addView(lblDate);


          //Time
                TextView lblTime= new TextView(this);
                lblTime.setPadding(20, 0, 20, 0);
                lblTime.setTextColor(ContextCompat.getColor(ComplainDetails.this,R.color.colorPrimaryDark));
                lblTime.setTextSize(14);
                lblTime.setText("Time : "+dated.split(",")[1]);

                next3.addView(lblTime);

                TextView lblStatus= new TextView(this);
                lblStatus.setPadding(20, 0, 20, 0);
                lblStatus.setTextColor(ContextCompat.getColor(ComplainDetails.this,R.color.colorPrimaryDark));
                lblStatus.setTextSize(14);
                lblStatus.setText("Status : "+status);
                // Exact, case-sensitive matches: "Pending" is red, "Replyed" is green, and
                // anything else is grey.
                if(status.equals("Pending")){
                    lblStatus.setTextColor(Color.parseColor("#ff0000"));

                }else if(status.equals("Replyed")){
                    lblStatus.setTextColor(Color.parseColor("#006600"));
                }else{
                    lblStatus.setTextColor(Color.parseColor("#bdbdbd"));
                }

                next3.addView(lblStatus);

                // Has no text; it only adds padding space below the status in next3.
                TextView lblEmpty= new TextView(this);
                lblEmpty.setPadding(20, 0, 20, 0);
                lblEmpty.setTextColor(ContextCompat.getColor(ComplainDetails.this,R.color.colorPrimaryDark));
                lblEmpty.setTextSize(14);

                next3.addView(lblEmpty);


                next31.addView(next3);
                nXr.addView(next31);


                // Horizontal line under the date and status block, as wide as the 35% column.
                View v_2 = new View(this);
                v_2.setLayoutParams(new TableRow.LayoutParams(rtl_by_rsl_35, 3));
                v_2.setBackgroundColor(ContextCompat.getColor(ComplainDetails.this,R.color.colorPrimaryDark));
                nXr.addView(v_2);



                // Added after the image column and divider, so the reply block is the middle
                // column.
                mXr.addView(replyLayout);
                View v_3 = new View(this);
                v_3.setLayoutParams(new TableRow.LayoutParams(3, 300));
                v_3.setBackgroundColor(ContextCompat.getColor(ComplainDetails.this,R.color.colorPrimaryDark));
                mXr.addView(v_3);

        //Buttons
                LinearLayout bt=new LinearLayout(this);
                bt.setGravity(Gravity.CENTER_VERTICAL);
                bt.setOrientation(LinearLayout.HORIZONTAL);
                bt.setLayoutParams(new TableRow.LayoutParams(rtl_by_rsl_35,100));
                LinearLayout bt2=new LinearLayout(this);
                bt2.setGravity(Gravity.CENTER_VERTICAL);
                bt2.setOrientation(LinearLayout.HORIZONTAL);

                TextView btn_app_1= new TextView(this);
                btn_app_1.setPadding(20, 0, 20, 0);
                btn_app_1.setTextColor(ContextCompat.getColor(ComplainDetails.this,R.color.colorPrimaryDark));
                btn_app_1.setTextSize(16);
                // Underlined text so the TextView reads as a link; the color set just after
                // replaces the one above.
                btn_app_1.setText(Html.fromHtml("<u>Replay</u>"));
                btn_app_1.setTextColor(Color.parseColor("#006600"));

                // Gives the link view id j and stores the tag 1 in its listener.
                promts_replay(btn_app_1,j,1);
                bt.addView(btn_app_1);

                TextView btn_app_2= new TextView(this);
                btn_app_2.setPadding(20, 0, 20, 0);
                btn_app_2.setTextColor(ContextCompat.getColor(ComplainDetails.this,R.color.colorPrimaryDark));
                btn_app_2.setTextSize(16);
                btn_app_2.setText(Html.fromHtml("<u>Close</u>"));
                btn_app_2.setTextColor(Color.parseColor("#ff0000"));

                // A com_sts of "3" hides Close; 3 is also the action code cancel_complain sends.
                // The listener is still attached below.
                if(comSts.equals("3")){
                    btn_app_2.setVisibility(View.GONE);
                }

                promts_close(btn_app_2,j);
                bt.addView(btn_app_2);

                bt2.addView(bt);
                nXr.addView(bt2);
                mXr.addView(nXr);
                row.addView(mXr);
                table.addView(row);

                // Empty row whose Space keeps a 50 px gap between records.
                TableRow row_1 = new TableRow(this);
                row_1.setLayoutParams(new TableRow.LayoutParams(screenWidth, TableRow.LayoutParams.MATCH_PARENT));
                Space spcEmpty= new Space(this);
                spcEmpty.setMinimumHeight(50);
                row_1.addView(spcEmpty);
                table.addView(row_1);



            }
        } catch (Exception e) {

        }
    }

    public void promts_replay(TextView tvReplay,int i, int tag){

        // The id is the row index, and the listener reads it back from the clicked view to index
        // the arrays.
        tvReplay.setId(i);
        tvReplay.setClickable(true);
        tvReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int id = ((TextView) v).getId();
                    // Copies the row's values into the activity fields before opening the dialog,
                    // so pk_id now points at this record.
                    pk_id=pkArray[id];
                    subject=subArray[id];
                    complain=comArray[id];
                    promts_replay_popup(tag,pk_id,subject,complain);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * id is not read in this method.
     */
    public void promts_replay_popup(int id, String pk_id, String subject, String complain){
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(ComplainDetails.this);
        View mView = layoutInflaterAndroid.inflate(R.layout.promts_complain, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(ComplainDetails.this);
        alertDialogBuilderUserInput.setView(mView);

        EditText sub = mView.findViewById(R.id.txtSub);
        EditText comp = mView.findViewById(R.id.txtComp);

        // pk_id "0" leaves both boxes empty and editable; otherwise the subject is filled with the
        // record's subject and locked, and only the complaint is typed.
        if(pk_id.equals("0")){
            sub.setText("");
            comp.setText("");
        }else{
            sub.setText(subject);
            sub.setEnabled(false);
            comp.setText("");
        }
        alertDialogBuilderUserInput
                .setCancelable(false)
                .setNegativeButton(Html.fromHtml("<font color='#fc1100'>Cancel</font>"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.dismiss();
                            }
                        })
                .setPositiveButton(Html.fromHtml("<font color='#3765f0'>Update</font>"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                            }
                        });

        final AlertDialog alertDialog = alertDialogBuilderUserInput.create();
        alertDialog.show();
        // getButton returns a button only once the dialog has been shown, so this must follow
        // show().
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new CustomListener(alertDialog,pk_id, sub, comp));
    }

    /**
     * Keeps the pk_id passed when the dialog opened, so later writes to the activity field do not
     * change which record this reply targets.
     */
    class CustomListener implements View.OnClickListener {
        private final Dialog dialog;
        private final EditText txtSub;
        private final EditText txtComp;
        private String pk_id;
        public CustomListener(Dialog dialog, String pk_id,EditText txtSub,EditText txtComp) {
            this.dialog = dialog;
            this.txtSub = txtSub;
            this.txtComp = txtComp;
            this.pk_id=pk_id;
        }
        @Override
        public void onClick(View v) {
            try {
                // invalid input keeps the dialog open
                if(txtSub.getText().toString().trim().length()<5){
                    txtSub.setError("Enter Subjecct.");
                    return;
                }else if(txtComp.getText().toString().trim().length()<8){
                    txtComp.setError("Enter Complain.");
                    return;
                }else{

                    String url=bcl.getUrl(bundle.getStringArrayList("usr_info").get(2));
                    // Builds sp_execute_complain(pk_id, usr_info[1], 2, 1, 'subject', '
                    // complaint', 0). For pk 12, user 7, subject "Water leak" and complaint "no
                    // water" it gives "Call sp_execute_complain(12,7,2,1,'Water leak',' no water',
                    // 0);". Backslashes and single quotes are doubled so the typed text stays
                    // inside its quotes.
                    String q="Call sp_execute_complain(";q=q.concat(pk_id+",");q=q.concat(bundle.getStringArrayList("usr_info").get(1));
                    q+=(",2,1,'"+txtSub.getText().toString().trim().replace("\\","\\\\").replace("'","''")+"',");q+=("' "+txtComp.getText().toString().trim().replace("\\","\\\\").replace("'","''")+"', 0);");
                    q=Base64.encodeToString(q.getBytes(),Base64.DEFAULT);
                    // Base64.DEFAULT output contains line breaks, so they are removed before the
                    // encoded query is put in the URL; index=-2 is added and no header is sent.
                    url=url.concat("&query=").concat(q).replace("\n","").concat("&index=-2");
                    MyAsyncTaskUrl myAsyncTaskUrl=new MyAsyncTaskUrl(new AsyncResponseUrl() {
                        @Override
                        public void processFinish(String result) {
                            // An empty answer does nothing. Any other answer is toasted and the
                            // table is reloaded from the server.
                            if(!result.trim().isEmpty()){
                                try {
                                    Toast.makeText(ComplainDetails.this,result.trim(),Toast.LENGTH_LONG).show();
                                    init_data();
                                } catch (Exception e){
                                    e.printStackTrace();
                                }

                            }

                        }
                    },ComplainDetails.this,url,"",2);
                    myAsyncTaskUrl.execute();


                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Reached after the request starts or after an exception; the validation returns above
            // skip it, so the dialog stays open.
            dialog.cancel();
        }
    }

    /**
     * Same id scheme as promts_replay: the view id is the row index read back on click.
     */
    public void promts_close(TextView tvClose,int i){

        tvClose.setId(i);
        tvClose.setClickable(true);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    int id = ((TextView) v).getId();
                    promts_close_popup(id);

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    public void promts_close_popup(int id){

        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(ComplainDetails.this);
        View mView = layoutInflaterAndroid.inflate(R.layout.promts_colse_complain, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(ComplainDetails.this);
        alertDialogBuilderUserInput.setView(mView);

        TextView lblSub=mView.findViewById(R.id.lblSub);
        TextView lblComp=mView.findViewById(R.id.lblComp);
        // Sets the activity's pk_id, which cancel_complain reads when Update is pressed.
        pk_id=pkArray[id];
        lblSub.setText("Subject : "+subArray[id]);
        lblComp.setText("Complain : "+comArray[id]);
        alertDialogBuilderUserInput
                .setCancelable(false)
                .setNegativeButton(Html.fromHtml("<font color='#fc1100'>Cancel</font>"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.dismiss();
                            }
                        })
                .setPositiveButton(Html.fromHtml("<font color='#3765f0'>Update</font>"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                cancel_complain();
                            }
                        });

        final AlertDialog alertDialog = alertDialogBuilderUserInput.create();
        alertDialog.show();


    }

    /**
     * Sends action code 3 for the record in pk_id with empty subject and complaint. For pk 12 and
     * user 7: "Call sp_execute_complain(12,7,3,1,'','', 0);".
     */
    public void cancel_complain(){
        String url=bcl.getUrl(bundle.getStringArrayList("usr_info").get(2));
        String q="Call sp_execute_complain(";q=q.concat(pk_id+",");q=q.concat(bundle.getStringArrayList("usr_info").get(1));
        q+=(",3,1,'','', 0);");
        q=Base64.encodeToString(q.getBytes(),Base64.DEFAULT);
        // Unlike the reply request, it also sends a Base64 header of "msg".
        url=url.concat("&query=").concat(q).concat("&index=-2").concat("&header=").concat(Base64.encodeToString("msg".getBytes(),Base64.DEFAULT));

        MyAsyncTaskUrl myAsyncTaskUrl=new MyAsyncTaskUrl(new AsyncResponseUrl() {
            @Override
            public void processFinish(String result) {
                // Same handling as the reply answer: a non-empty answer is toasted and init_data
                // redraws the rows.
                if(!result.trim().isEmpty()){
                    try {
                        Toast.makeText(ComplainDetails.this,result.trim(), Toast.LENGTH_LONG).show();
                        init_data();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }
        },this,url,"info",1);
        myAsyncTaskUrl.execute();

    }

    /**
     * Returns the data of the element's first child when that child is text or CDATA, otherwise
     * "". For example, <reply/> or a first child that is an element gives "". A null element
     * throws, and init_data catches it.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The Up button reopens Complain with the same extras and finishes this activity
            // instead of going back. Other items go to the default handling.
            case android.R.id.home:
                Intent intent=new Intent(ComplainDetails.this, Complain.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

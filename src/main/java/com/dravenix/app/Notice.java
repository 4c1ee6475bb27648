/*
 * Shows a list of notices fetched from a server as styled table rows, and returns to BaseActivity
 * with tab 3 when Up is pressed. onCreate stores the launching Intent's extras in bundle and calls
 * init_data. init_data builds a request URL carrying a Base64 stored-procedure call and the header
 * tag list, then runs MyAsyncTaskUrl. Its callback parses the XML reply into a flat list of three
 * strings per notice, in header order, and showTableLayout turns each triple into one row plus a
 * spacer row. The request and the parser share the header field, so the tag names and the triple
 * order must stay in step.
 */
package com.dravenix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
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

public class Notice extends AppCompatActivity {
    /**
     * Container that init_data and showTableLayout both clear before filling; it is looked up in
     * onCreate before init_data runs.
     */
    TableLayout table;
    BCL bcl = new BCL();
    /**
     * Space-separated XML tag names read from each info element; showTableLayout relies on exactly
     * three names in this order, read as message, issue and valid.
     */
    String header = "msg from_dt to_dt";
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Extras from the launching Intent; init_data needs its "usr_info" list (entry 2 feeds
        // bcl.getUrl) and the Up handler passes the bundle on, so a launch without extras throws
        // in init_data.
        bundle=getIntent().getExtras();

        table = (TableLayout) findViewById(R.id.myTable);
        init_data();
    }

    private void init_data(){
        // Clears rows from an earlier load so a reload does not append to them; if the reply is
        // "0" or fails to parse, the table stays empty.
        table.removeAllViews();

        final String fun_name="sp_select_notice";
        // Builds the text CALL sp_select_notice(0, -1, '', 0, 100); which is sent Base64-encoded
        // in the query parameter.
        final String qry_str="CALL ".concat(fun_name).concat("(")
                .concat("0").concat(", ")
                .concat("-1").concat(", ")
                .concat("'").concat("'").concat(", ")
                .concat("0").concat(", ")
                .concat("100")
                .concat(");");



        // Query and header both travel Base64-encoded, and index is fixed at -1 for this request.
        String data_url = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2))
                .concat("&query=").concat(Base64.encodeToString(qry_str.getBytes(), Base64.DEFAULT))
                .concat("&index=").concat("-1")
                .concat("&header=").concat(Base64.encodeToString(header.getBytes(), Base64.DEFAULT));

        MyAsyncTaskUrl myAsyncTask = new MyAsyncTaskUrl(new AsyncResponseUrl() {
            @Override
            public void processFinish(String output) {

                // A trimmed reply of "0" is treated as no data and nothing is drawn.
                if (!output.trim().equals("0")) {

                    ArrayList datas=new ArrayList();
                    try {
                        // Every '&', '#' and newline is removed before parsing, so none of them
                        // reach the displayed text; a bare '&' would otherwise make the XML parser
                        // fail.
                        output=output.replaceAll("&", "");
                        output=output.replaceAll("#", "");
                        output=output.replaceAll("\n", "");

                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource is = new InputSource ();

                        is.setCharacterStream(new StringReader(output));
                        Document doc = db.parse(is);

                        String[] headers=header.split("\\s");
                        // getElementsByTagName on doc searches the whole document, so each pass of
                        // the outer loop gathers all info elements again; with a single all_info
                        // element each info contributes its three values once, e.g. two info
                        // elements give six list entries.
                        NodeList album_nodes = doc.getElementsByTagName("all_info");
                        for (int i=0;i<album_nodes.getLength();i++){
                            NodeList nodes = doc.getElementsByTagName("info");
                            for(int j = 0; j < nodes.getLength(); j++){
                                Element element = (Element)nodes.item(j);

                                for(int k = 0; k < headers.length; k++){
                                    // Takes the first matching child for each tag; a missing tag
                                    // yields null, getCharacterDataFromElement then throws, and
                                    // the catch below drops the whole reply.
                                    Element name_element = (Element)element.getElementsByTagName(headers[k].trim()).item(0);
                                    datas.add(getCharacterDataFromElement(name_element));
                                }
                            }
                        }


                        // Runs only after the full list is built, so a parse error shows no rows
                        // rather than part of them.
                        showTableLayout(datas);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        },this, data_url, header, 1);

        myAsyncTask.execute();

    }


    /**
     * Consumes the flat list three entries at a time and adds, for each notice, a bordered row
     * (icon, vertical divider, date line, horizontal divider, message) followed by a spacer row at
     * least 50 pixels tall.
     */
    public void showTableLayout(ArrayList list){
        table.removeAllViews();
        table.setStretchAllColumns(true);

        try{

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Sizes derive from the screen width less 80 pixels; on a 1080-pixel screen dispWidth
            // is 1000, the icon column 150 and each text column 850 pixels.
            int dispWidth = metrics.widthPixels - 80;
            int dispHight = 20;
            int imageSizeHight = 300;
            int imageSizeWidth = dispWidth*15/100;

            int cnt=0;
            while (cnt<list.size()){

                // Reads three entries per pass in header order: the message, then the two values
                // shown after "Issue:" and "Valid :".
                String msg=list.get(cnt++).toString().trim();
                String issue=list.get(cnt++).toString().trim();
                String valid=list.get(cnt++).toString().trim();

                TableRow tableRow = new TableRow(this);
                tableRow.setLayoutParams(new TableRow.LayoutParams(dispWidth,dispHight));

                tableRow.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_shape));

                LinearLayout cell = new LinearLayout(this);
                cell.setGravity(Gravity.CENTER_VERTICAL);
                cell.setOrientation(LinearLayout.HORIZONTAL);


                LinearLayout inRows = new LinearLayout(this);
                inRows.setGravity(Gravity.CENTER_VERTICAL);
                inRows.setOrientation(LinearLayout.VERTICAL);


                LinearLayout inRows1 = new LinearLayout(this);
                inRows1.setGravity(Gravity.CENTER_VERTICAL);
                inRows1.setOrientation(LinearLayout.VERTICAL);

                LinearLayout inRow1 = new LinearLayout(this);
                inRow1.setGravity(Gravity.CENTER_VERTICAL);
                inRow1.setOrientation(LinearLayout.HORIZONTAL);


                LinearLayout imageLayout = new LinearLayout(this);
                imageLayout.setGravity(Gravity.CENTER_VERTICAL);
                imageLayout.setOrientation(LinearLayout.VERTICAL);
                imageLayout.setLayoutParams(new TableRow.LayoutParams(imageSizeWidth,imageSizeHight));

                //Image View
                ImageView imageView = new ImageView(this);
                imageView.setPadding(10,10,0,0);
                imageView.setLayoutParams(new TableRow.LayoutParams(imageSizeWidth-10,imageSizeHight));

                imageView.setImageResource(R.drawable.adm_img);

                imageLayout.addView(imageView);

                inRows.addView(imageLayout);

                cell.addView(inRows);


                View v=new View(this);
                v.setLayoutParams(new TableRow.LayoutParams(3,imageSizeHight));
                v.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));

                cell.addView(v);



                int msgleftWidth = dispWidth*85/100;
                LinearLayout msgleft = new LinearLayout(this);
                msgleft.setGravity(Gravity.CENTER_VERTICAL);
                msgleft.setOrientation(LinearLayout.VERTICAL);
                // The date block is 100 pixels tall (dispHight*5) and the message block below it
                // 200 pixels (dispHight*10).
                msgleft.setLayoutParams(new TableRow.LayoutParams(msgleftWidth,dispHight*5));



                TextView txtIssut = new TextView(this);
                txtIssut.setPadding(20, 0, 20, 0);
                txtIssut.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                txtIssut.setTextSize(14);
                txtIssut.setText("Issue:".concat(issue).concat("      Valid :").concat(valid));
                msgleft.addView(txtIssut);

                inRow1.addView(msgleft);
                inRows1.addView(inRow1);

                LinearLayout msgRight = new LinearLayout(this);
                msgRight.setGravity(Gravity.CENTER_VERTICAL);
                msgRight.setOrientation(LinearLayout.VERTICAL);
                msgRight.setLayoutParams(new TableRow.LayoutParams(msgleftWidth,dispHight*10));


                View v1=new View(this);
                v1.setLayoutParams(new TableRow.LayoutParams(msgleftWidth,3));
                v1.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
                inRows1.addView(v1);


                LinearLayout ll = new LinearLayout(Notice.this);
                ll.setGravity(Gravity.CENTER_VERTICAL);
                ll.setOrientation(LinearLayout.HORIZONTAL);

                TextView txtMsg = new TextView(this);
                txtMsg.setPadding(20, 0, 20, 0);
                txtMsg.setTextColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
                txtMsg.setTextSize(14);
                txtMsg.setText(msg);
                msgRight.addView(txtMsg);


                ll.addView(msgRight);
                inRows1.addView(ll);


                cell.addView(inRows1);

                tableRow.addView(cell);
                table.addView(tableRow);


                // Space Layout
                TableRow tableSpaceRow = new TableRow(this);
                tableSpaceRow.setLayoutParams(new TableRow.LayoutParams(dispWidth,TableRow.LayoutParams.MATCH_PARENT));

                Space space = new Space(this);
                space.setMinimumHeight(50);
                tableSpaceRow.addView(space);

                table.addView(tableSpaceRow);
            }
        }
        catch (Exception e){
        }

    }



    /**
     * Returns the first child's text when it is character data (text or CDATA) and "" otherwise,
     * e.g. for an empty element; only the first child is read, so text split by a nested element
     * is cut short, and a null element throws.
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
            case android.R.id.home:

                // Up goes to BaseActivity with tab_id 3 added to the same extras, then finishes
                // this activity so it does not stay on the back stack.
                Intent in=new Intent(this, BaseActivity.class);
                bundle.putInt("tab_id", 3);
                in.putExtras(bundle);
                startActivity(in);
                finish();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

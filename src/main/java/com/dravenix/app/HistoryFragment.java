/*
 * Shows a reseller dashboard built from the "usr_info" list in the fragment's arguments: hotline,
 * user name, scrolling notice and tinted icons. Each button opens another activity and passes the
 * same arguments bundle after adding keys, so the one bundle is shared and mutated across clicks.
 * The balance label sends a query through MyAsyncTaskUrl, parses the XML reply, and shows the
 * amount for five seconds before restoring its caption.
 */
package com.dravenix.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class HistoryFragment extends Fragment {

    TextView tv,txtHotline,txtLogout,lblUser,btnBalance;
    Button btnRecharge,btnPayment,btnRequest,btnOverSales,btnDReport;
    ImageView lblImgBalance,lblImgUser,lblImgHelp,lblImgLogut;


    BCL urlBuilder = new BCL();
    Bundle bundle;
    /**
     * credit is sent Base64-encoded as the header parameter and also split on whitespace to give
     * the XML tag names read from each info element; "balance" yields one value per info element.
     */
    String credit = "balance";
    LinearLayout llHotline;

    /**
     * counter goes up once per timer tick and is never reset here, so it accumulates across
     * balance taps.
     */
    public int counter;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must be non-null; tab_id 2 is written into them, so every intent built
        // below carries it.
        bundle = getArguments();
        bundle.putInt("tab_id",2);
        txtLogout = (TextView) getView().findViewById(R.id.txtLogout);
        txtHotline = (TextView) getView().findViewById(R.id.txtHotline);

        llHotline = (LinearLayout) getView().findViewById(R.id.llHotline);

        // Index 40 of "usr_info" equal to "0" hides the hotline row; index 39 supplies the number,
        // padded with spaces.
        if(bundle.getStringArrayList("usr_info").get(40).equals("0"))
            llHotline.setVisibility(View.GONE);

        txtHotline.setText(" ".concat(bundle.getStringArrayList("usr_info").get(39)).concat("    "));

        lblUser = (TextView) getView().findViewById(R.id.lblUser);

        tv = (TextView) getView().findViewById(R.id.myWidget);

        tv.setText(bundle.getStringArrayList("usr_info").get(20));

        // A TextView scrolls as a marquee only while selected; a repeat limit of -1 repeats it
        // indefinitely.
        tv.setSelected(true);
        tv.setMarqueeRepeatLimit(-1);
        tv.setHorizontallyScrolling(true);
        tv.setFocusable(true);
        tv.setFocusableInTouchMode(true);

        btnRecharge = (Button) getView().findViewById(R.id.btnRecharge);
        btnPayment = (Button) getView().findViewById(R.id.btnPayment);
        btnRequest = (Button) getView().findViewById(R.id.btnRequest);
        btnOverSales = (Button) getView().findViewById(R.id.btnOverSales);
        btnDReport = (Button) getView().findViewById(R.id.btnDReport);

        btnBalance = (TextView) getView().findViewById(R.id.btnBalance);

        lblUser.setText(" ".concat(bundle.getStringArrayList("usr_info").get(3)).concat("     "));
        btnBalance.setText(" Balance   ");

        lblImgBalance = (ImageView) getView().findViewById(R.id.lblImgBalance);
        // The four icons get the same tint, colorPrimaryDark, applied to each ImageView's current
        // drawable.
        DrawableCompat.setTint( lblImgBalance.getDrawable(), ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));

        lblImgUser = (ImageView) getView().findViewById(R.id.lblImgUser);
        DrawableCompat.setTint( lblImgUser.getDrawable(), ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));


        lblImgHelp = (ImageView) getView().findViewById(R.id.lblImgHelp);
        DrawableCompat.setTint( lblImgHelp.getDrawable(), ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));

        lblImgLogut = (ImageView) getView().findViewById(R.id.lblImgLogut);
        DrawableCompat.setTint( lblImgLogut.getDrawable(), ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));




        btnBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The placeholder stays until a non-empty reply arrives; an empty reply leaves
                // "Wait....." showing, since nothing below resets it in that case.
                btnBalance.setText("Wait.....");
                // The query text embeds the reseller id from index 1; an id of 57 gives "Call
                // sp_select_reseller_current_balance(57);" before Base64 encoding. The base URL
                // comes from urlBuilder.getUrl for index 2.
                String url = urlBuilder.getUrl(bundle.getStringArrayList("usr_info").get(2)).concat("&query=")
                                                                                            .concat(Base64.encodeToString("Call sp_select_reseller_current_balance("
                                                                                                                         .concat(bundle.getStringArrayList("usr_info").get(1))
                                                                                                                         .concat(");").getBytes(), Base64.DEFAULT))
                                                                                            .concat("&index=-1")
                                                                                            .concat("&header=")
                                                                                            .concat(Base64.encodeToString(credit.getBytes(), Base64.DEFAULT));

                AsyncResponseUrl asyncResponse = new AsyncResponseUrl() {
                    @Override
                    public void processFinish(String response) {

                        // A blank reply is ignored; anything else is parsed as a whole XML
                        // document.
                        if(!response.trim().equals("")) {

                            try {
                                List<String> list = new ArrayList<String>();
                                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                                InputSource is = new InputSource();
                                is.setCharacterStream(new StringReader(response));
                                Document doc = dBuilder.parse(is);
                                String[] header = credit.split("\\s");
                                // The inner search is document-wide, so with n all_info elements
                                // each info element is read n times. Only list.get(0) is used: one
                                // all_info holding one info with balance 250.50 gives "250.50 Tk.
                                // ".
                                NodeList nl1 = doc.getElementsByTagName("all_info");
                                for (int i = 0; i < nl1.getLength(); i++) {
                                    NodeList nl2 = doc.getElementsByTagName("info");
                                    for (int j = 0; j < nl2.getLength(); j++) {
                                        Element e = (Element) nl2.item(j);
                                        for (int k = 0; k < header.length; k++) {
                                            // A missing tag makes item(0) null, and the helper
                                            // then throws on it. With no all_info at all, the list
                                            // stays empty and get(0) throws. Both cases land in
                                            // the catch.
                                            list.add(HistoryFragment.getCharacterDataFromElement((Element) e.getElementsByTagName(header[k].trim()).item(0)));
                                        }
                                    }
                                }

                                btnBalance.setText(list.get(0).toString().concat(" Tk.   "));

                                // Show the balance for five seconds, then restore the label
                                new CountDownTimer(5000, 1000) {

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        counter++;
                                    }

                                    @Override
                                    public void onFinish() {
                                        btnBalance.setText(" Balance    ");
                                    }
                                }.start();




                            } catch (Exception e) {
                                // Any parse or lookup failure restores the caption and only prints
                                // the trace.
                                btnBalance.setText(" Balance    ");
                                e.printStackTrace();
                            }

                        }

                    }
                };

                // The last two arguments, credit and 1, are passed as given; the reply arrives in
                // processFinish above.
                new MyAsyncTaskUrl(asyncResponse , getView().getContext(), url ,credit, 1).execute();

            }
        });

        txtLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout passes the bundle to MainActivity and finishes the host activity, so Back
                // does not return to the dashboard.
                Intent intent = new Intent(getActivity(),MainActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                getActivity().finish();
            }
        });

        btnPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),HistoryRequest.class);
                // With CLEAR_TOP, if the target activity already exists in the task, the
                // activities above it are closed instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The payment history range runs from index 15 to index 13 of "usr_info"; the
                // request screen below uses index 14 as its start.
                bundle.putString("dt_from", bundle.getStringArrayList("usr_info").get(15));
                bundle.putString("dt_to", bundle.getStringArrayList("usr_info").get(13));
                bundle.putInt("index_resl", 0);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        btnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),HistoryRecharge.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putString("dt_from", bundle.getStringArrayList("usr_info").get(15));
                bundle.putString("dt_to", bundle.getStringArrayList("usr_info").get(13));
                // name_resl is index 3, the same value shown in lblUser.
                bundle.putString("name_resl", bundle.getStringArrayList("usr_info").get(3));
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),RequestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putString("dt_from",bundle.getStringArrayList("usr_info").get(14));
                bundle.putString("dt_to",bundle.getStringArrayList("usr_info").get(13));
                // An empty mobile and req_tag 0 are passed as given.
                bundle.putString("mobile","");
                bundle.putInt("req_tag",0);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        btnOverSales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),OverSales.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The bundle is forwarded without new keys, but because it is shared it still
                // holds any keys added by earlier button taps, such as dt_from.
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        btnDReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),DailyReport.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
    }


    /**
     * Returns the text of the first child only when that child is a text or CDATA node, otherwise
     * "", e.g. "" for an empty element. Text split across several nodes yields only its first
     * part, and a null element throws.
     */
    public static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return  "";

    }


}

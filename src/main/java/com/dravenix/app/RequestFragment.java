/*
 * Shows a grid of up to nine service buttons for the signed-in user, together with a header
 * holding a user label, a hotline, a scrolling notice and an on-demand balance. All of it is built
 * from the "usr_info" string list carried in the fragment's arguments. onViewCreated hides every
 * button and label, then initAccess fills the parallel serId, serName and opt_type arrays from
 * that list, and setAccess reveals and labels the matching slots. A tap on slot n calls
 * statActivity(n), which reads serId[n], writes the extras the chosen screen expects into the same
 * arguments bundle and starts that screen. The balance label sends a request through
 * MyAsyncTaskUrl, parses the XML reply and shows the figure for about five seconds; initAccess
 * must run before setAccess, and both before any tap, because all three share the arrays and
 * serLen.
 */
package com.dravenix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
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

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Requires getArguments() to be non-null and to hold a "usr_info" list with at least 58 entries,
 * because onViewCreated reads indexes up to 57 with no bounds checks.
 */
public class RequestFragment extends Fragment
{
    /**
     * Incremented on each tick of the five-second balance timer and never reset here.
     */
    public int counter;
    TextView txtLogout, btnBalance, tv;
    TextView txtHotline;
    /**
     * The fragment's own arguments object, not a copy. statActivity and the logout handler add
     * keys to it and pass it on as Intent extras, so keys written for one screen are still present
     * when the next screen is opened.
     */
    Bundle  bundle;
    ImageView lblImgBalance, lblImgHelp, lblImgLogut, lblImgUser;
    LinearLayout llHotline;
    Button     btnOne,btnTwo, btnThree, btnFour, btnFive, btnSix, btnSeven, btnEight, btnNine;
    TextView   lblOne, lblTwo, lblThree, lblFour, lblFive, lblSix, lblSeven, lblEight, lblNine;
    TextView lblUser;
    /**
     * Used twice: Base64-encoded as the request header and, split on whitespace, as the list of
     * tag names read from each info element of the reply. With "balance" that list holds one tag.
     */
    String credit = "balance";
    /**
     * Only its getUrl method is used, to turn usr_info entry 2 into the prefix of the balance
     * request URL.
     */
    BCL bcl = new BCL();
    /**
     * Becomes true when initAccess has accepted more than one service whose type is 1 or 2.
     * statActivity forwards it as the "flag" extra to the recharge and package screens.
     */
    Boolean flag= false;
    /**
     * The index of the last service accepted from the list, not a count. One accepted service
     * leaves it at 0, and so do none, so setAccess always draws at least slot 0.
     */
    int  serLen =0;
    /**
     * Parallel arrays indexed by button slot: serId decides what statActivity opens and which icon
     * a slot gets, and serName supplies the label text.
     */
    String[] serName, serId;
    /**
     * Holds the third field of each service entry, or 1 for the entries that initAccess appends
     * itself.
     */
    Integer[] opt_type;

    /**
     * Nine slots each, one per button. An entry list that needs a tenth slot raises an
     * ArrayIndexOutOfBoundsException inside initAccess. That exception is caught there, and the
     * slots filled so far are kept.
     */
    public RequestFragment() {
        serName = new String[9];
        serId   = new String[9];
        opt_type = new Integer[9];
    }




    /**
     * Inflates the layout without attaching it to the container. The host attaches it, and every
     * view lookup waits until onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState)
    {
        return inflate.inflate(R.layout.fragment_request, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lblUser = (TextView) getView().findViewById(R.id.lblUser);

        btnOne     = (Button) getView().findViewById(R.id.btnOne);
        btnTwo     = (Button) getView().findViewById(R.id.btnTwo);
        btnThree   = (Button) getView().findViewById(R.id.btnThree);
        btnFour    = (Button) getView().findViewById(R.id.btnFour);
        btnFive    = (Button) getView().findViewById(R.id.btnFive);
        btnSix     = (Button) getView().findViewById(R.id.btnSix);
        btnSeven   = (Button) getView().findViewById(R.id.btnSeven);
        btnEight   = (Button) getView().findViewById(R.id.btnEight);
        btnNine    = (Button) getView().findViewById(R.id.btnNine);
        // Every slot starts hidden, so setAccess only has to turn on the slots it fills. A slot it
        // skips stays GONE and takes no space.
        btnOne.setVisibility(View.GONE); btnTwo.setVisibility(View.GONE); btnThree.setVisibility(View.GONE);
        btnFour.setVisibility(View.GONE); btnFive.setVisibility(View.GONE); btnSix.setVisibility(View.GONE);
        btnSeven.setVisibility(View.GONE); btnEight.setVisibility(View.GONE); btnNine.setVisibility(View.GONE);

        lblOne   = (TextView) getView().findViewById(R.id.lblOne);
        lblTwo   = (TextView) getView().findViewById(R.id.lblTwo);
        lblThree = (TextView) getView().findViewById(R.id.lblThree);
        lblFour  = (TextView) getView().findViewById(R.id.lblFour);
        lblFive  = (TextView) getView().findViewById(R.id.lblFive);
        lblSix   = (TextView) getView().findViewById(R.id.lblSix);
        lblSeven = (TextView) getView().findViewById(R.id.lblSeven);
        lblEight = (TextView) getView().findViewById(R.id.lblEight);
        lblNine  = (TextView) getView().findViewById(R.id.lblNine);

        txtHotline  =  (TextView) getView().findViewById(R.id.txtHotline);
        txtLogout   =  (TextView) getView().findViewById(R.id.txtLogout);

        lblOne.setVisibility(View.GONE); lblTwo.setVisibility(View.GONE); lblThree.setVisibility(View.GONE);
        lblFour.setVisibility(View.GONE); lblFive.setVisibility(View.GONE); lblSix.setVisibility(View.GONE);
        lblSeven.setVisibility(View.GONE); lblEight.setVisibility(View.GONE); lblNine.setVisibility(View.GONE);

        // getArguments() is used directly, so a fragment created without arguments fails here with
        // a NullPointerException. tab_id is reset to 0 in those shared arguments.
        bundle  = getArguments();
        bundle.putInt("tab_id", 0);

        llHotline = (LinearLayout) getView().findViewById(R.id.llHotline);
        // The hotline row is hidden only when entry 40 is exactly "0". Any other value, including
        // an empty string, leaves it visible.
        if(bundle.getStringArrayList("usr_info").get(40).equals("0")){
            llHotline.setVisibility(View.GONE);
        }

        // Entry 39 is shown with one leading space and four trailing spaces.
        txtHotline.setText(" ".concat(bundle.getStringArrayList("usr_info").get(39)).concat("    "));

        // The order matters here: setAccess reads serId, serName and serLen, which initAccess
        // fills.
        initAccess();
        setAccess();

        tv = (TextView) getView().findViewById(R.id.myWidget);
        String  notice = bundle.getStringArrayList("usr_info").get(20);
        tv.setText(notice);
        // Selecting the view is what lets a marquee-ellipsized TextView scroll. A repeat limit of
        // -1 keeps the notice looping without end, and focusability keeps the marquee from
        // stopping.
        tv.setSelected(true);
        tv.setMarqueeRepeatLimit(-1);
        tv.setHorizontallyScrolling(true);
        tv.setFocusable(true);
        tv.setFocusableInTouchMode(true);
        // Entry 19 becomes the host activity's title, and entry 3 becomes the user label text
        // below.
        getActivity().setTitle(bundle.getStringArrayList("usr_info").get(19));

        btnBalance = (TextView) getView().findViewById(R.id.btnBalance);

        lblUser.setText(" ".concat(bundle.getStringArrayList("usr_info").get(3)).concat("     "));
        btnBalance.setText(" Balance   ");

        // Entry 57 is a one-time notice. When it holds more than whitespace it is shown in a
        // dialog and then blanked in the list, so a later check against the same list finds it
        // empty.
        if(!bundle.getStringArrayList("usr_info").get(57).trim().equals("")){
            promts_note(bundle.getStringArrayList("usr_info").get(57));
            bundle.getStringArrayList("usr_info").set(57, "");
        }

        lblImgBalance = (ImageView) getView().findViewById(R.id.lblImgBalance);
        // All four header icons get the same colorPrimaryDark tint through DrawableCompat, so they
        // match the theme.
        DrawableCompat.setTint(lblImgBalance.getDrawable(), ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));

        lblImgUser = (ImageView) getView().findViewById(R.id.lblImgUser);
        DrawableCompat.setTint(lblImgUser.getDrawable(), ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));

        lblImgHelp = (ImageView) getView().findViewById(R.id.lblImgHelp);
        DrawableCompat.setTint(lblImgHelp.getDrawable(), ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));

        lblImgLogut = (ImageView) getView().findViewById(R.id.lblImgLogut);
        DrawableCompat.setTint(lblImgLogut.getDrawable(), ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));

        // Each tap replaces the caption with "Wait....." and starts a new balance request. The
        // caption changes again only when a non-blank reply is parsed, or when parsing fails.
        btnBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value -1 is sent as the index parameter of the query string.
                int inx = -1;
                btnBalance.setText("Wait.....");

                // The URL is the getUrl prefix for usr_info entry 2, followed by three parameters.
                // query is the Base64 of a stored-procedure call whose argument is usr_info entry
                // 1; for entry 1 equal to 42 the encoded text is "Call
                // sp_select_reseller_current_balance(42);". index is -1, and header is the Base64
                // of credit.
                String url = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2)).concat("&query=")
                                                                                           .concat(Base64.encodeToString("Call sp_select_reseller_current_balance("
                                                                                                         .concat(bundle.getStringArrayList("usr_info").get(1)).concat(");").getBytes(), Base64.DEFAULT))
                                                                                           .concat("&index=").concat(String.valueOf(inx))
                                                                                           .concat("&header=").concat(Base64.encodeToString(credit.getBytes(), Base64.DEFAULT));

                // MyAsyncTaskUrl is given the context, the URL, credit and the number 1, and hands
                // its result string to processFinish. A blank or whitespace-only result leaves the
                // label reading "Wait.....".
                new MyAsyncTaskUrl(new AsyncResponseUrl()
                {
                    @Override
                    public void processFinish(String s)
                    {
                        if (!s.trim().equals("")) {
                            ArrayList<String> soap_resp  = new ArrayList<String>();

                            try {
                                // The reply is parsed as an XML document read through a
                                // StringReader, so it must be well-formed. Any parse error lands
                                // in the catch below, which restores the plain caption.
                                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                                DocumentBuilder builder          = dbFactory.newDocumentBuilder();
                                InputSource inputSource          = new InputSource();
                                inputSource.setCharacterStream(new StringReader(s));
                                Document doc = builder.parse(inputSource);

                                // With credit equal to "balance", the split yields a single tag
                                // name.
                                String[] response = credit.split("\\s");
                                // For every all_info element, all info elements in the whole
                                // document are scanned again, not only those inside it. Each
                                // contributes one value per tag name, so one all_info holding one
                                // info whose balance is 250 gives ["250"], and two all_info
                                // elements give ["250", "250"]. Only the first value is used.
                                NodeList nodes1 = doc.getElementsByTagName("all_info");
                                for (int i = 0; i < nodes1.getLength(); i++){
                                    NodeList nodes2 = doc.getElementsByTagName("info");
                                    for(int j=0; j < nodes2.getLength(); j++){
                                        Element elem = (Element) nodes2.item(j);
                                        for(int k=0; k< response.length; k++){
                                            // item(0) is the first element with that name below
                                            // info. If there is none, the null passed on makes
                                            // getCharacterDataFromElement throw, and the catch
                                            // resets the caption.
                                            soap_resp.add(getCharacterDataFromElement((Element) elem.getElementsByTagName(response[k].trim()).item(0)));
                                        }
                                    }
                                }

                                // An empty soap_resp makes get(0) throw, which the same catch
                                // handles. On success the label reads, for example, "250 Tk.   ".
                                btnBalance.setText(soap_resp.get(0).toString().concat(" Tk.   "));

                                // Counts down five seconds with one-second ticks, then puts the
                                // plain caption back, so the figure is visible only briefly.
                                new CountDownTimer(5000, 1000) {
                                    @Override
                                    public void onTick(long milisec)
                                    {
                                        ++counter;
                                    }

                                    @Override
                                    public void onFinish()
                                    {
                                        btnBalance.setText(" Balance    ");
                                    }

                                }.start();

                            }catch (Exception e) {btnBalance.setText(" Balance    "); e.printStackTrace();}
                        }
                    }
                }, getView().getContext(), url, credit, 1).execute();
            }
        });

        // Starts MainActivity with the same arguments bundle, including any keys statActivity has
        // added, then finishes the host activity so it is removed from the back stack.
        txtLogout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                getActivity().finish();
            }
        });

        // Each button passes its fixed slot index to statActivity, which looks up serId at that
        // slot. A slot can be tapped only once setAccess has made it visible.
        btnOne.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                statActivity(0);
            }
        });

        btnTwo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                statActivity(1);
            }
        });

        btnThree.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                statActivity(2);
            }
        });

        btnFour.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                statActivity(3);
            }
        });

        btnFive.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                statActivity(4);
            }
        });

        btnSix.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                statActivity(5);
            }
        });

        btnSeven.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                statActivity(6);
            }
        });

        btnEight.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                statActivity(7);
            }
        });
        btnNine.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                statActivity(8);
            }
        });
    }

    /**
     * Entry 11 is a comma-separated list. Each item is trimmed and compared exactly, so "3, 12"
     * grants "12" but not "1". The access argument itself is not trimmed.
     */
    public boolean get_access(final String access)
    {
        String[] access_list = bundle.getStringArrayList("usr_info").get(11).split(",");
        for(int i=0; i< access_list.length; i++){
            if(access_list[i].trim().equals(access)){
                return true;
            }
        }
        return false;
    }

    /**
     * Entry 29 is split on "-", and each piece is read as "type,name,opt". Types above 1 are
     * always accepted, and type 1 only with mobile recharge access. Accepted entries fill the
     * arrays in order. Then Package is appended only when a type 1 entry was accepted, Drive when
     * drive access is granted, then Request, and finally Balance Request.
     */
    private void initAccess(){
        try {
            String[] apps =  bundle.getStringArrayList("usr_info").get(29).split("-");
            int flag1=0, srv_count = 0, t_rec =0;

            for(int i=0; i < apps.length; i++)
            {
                String[] serId_Name = apps[i].split(",");
                // A non-numeric type, or an entry with fewer than three fields, throws. That ends
                // the whole loop in the catch below, and only the slots already written are kept.
                int serType = Integer.valueOf(serId_Name[0]);
                // Example: with entries "1,A,1-3,B,0" and recharge access, both are accepted into
                // slots 0 and 1. Without recharge access only "3,B,0" is kept, and it lands in
                // slot 0.
                if(serType>1 || (serType==1 && get_mobile_recharge_access()) ){

                    serId[srv_count]   =  serId_Name[0];
                    serName[srv_count] =  serId_Name[1];
                    opt_type[srv_count]=  Integer.valueOf(serId_Name[2]);

                    // serLen trails srv_count by one: it records the slot just written, not how
                    // many are filled.
                    serLen = srv_count;
                    // t_rec counts accepted types 1 and 2. If more than one such entry is
                    // accepted, flag is set at the end.
                    if(serType < 3){
                        t_rec++;
                    }
                    if(serType == 1){
                        flag1 =1;
                    }
                    srv_count++;
                }
            }
            // Tracing "1,A,1-3,B,0" with both grants: slots 0 and 1 come from the list, slot 2 is
            // Package, 3 is Drive, 4 is Request and 5 is Balance Request. Without a type 1 entry,
            // Drive or Request follows the list directly.
            if(flag1 == 1){
                serId[srv_count]   =  "6";
                serName[srv_count] =  "Package";
                opt_type[srv_count]=  1;
                srv_count++;
                if(get_drive_access()){
                    serId[srv_count]   =  "7";
                    serName[srv_count] =  "Drive";
                    opt_type[srv_count]=  1;
                    srv_count++;
                }
            }else{
                if(get_drive_access()){
                    serId[srv_count] =  "7";
                    serName[srv_count] =  "Drive";
                    opt_type[srv_count] =  1;
                    srv_count++;
                }
            }

            serId[srv_count]    =  "8";
            serName[srv_count]  =  "Request";
            opt_type[srv_count] =  1;
            srv_count++;

            // srv_count is not advanced after Balance Request, and serLen still marks the last
            // list entry. So setAccess draws all appended slots through its own fixed branches,
            // not through its loop.
            serId[srv_count]   =  "9";
            serName[srv_count] =  "Balance Request";
            opt_type[srv_count]=  1;


            if(t_rec > 1){
                flag=true;
            }
        }catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Entry 32 is split on "-", and an item exactly equal to "1" grants access. Items are not
     * trimmed, so " 1" does not match.
     */
    private boolean get_mobile_recharge_access(){

        String[] operator_id= bundle.getStringArrayList("usr_info").get(32).split("-");
        for(int i=0; i< operator_id.length; i++){
            if(operator_id[i].equals("1")) return true;
        }
        return false;
    }

    /**
     * Uses the same entry 32 list as recharge access, but looks for an item exactly equal to "2".
     */
    private boolean get_drive_access(){

        String[] operator_id= bundle.getStringArrayList("usr_info").get(32).split("-");
        for(int i=0; i< operator_id.length; i++){
            if(operator_id[i].equals("2")) return true;
        }
        return false;
    }

    /**
     * The loop shows slots 0 through serLen from the arrays and handles only indexes 0 to 4;
     * larger indexes pass through the switch with no effect. Afterwards i equals serLen+1, the
     * first free slot. The second switch then fills the next buttons with fixed entries, in the
     * same order that initAccess appended them.
     */
    private void setAccess(){
        try
        {
            // This local flag hides the field of the same name. It becomes 1 only when slot 0
            // holds service id "1".
            int i=0,flag=0;
            // serLen is at least 0, so the loop always runs at least once and i is never 0
            // afterwards.
            while(i<=serLen){
                switch (i){
                    case 0:
                        lblOne.setText(serName[i].toString());
                        lblOne.setVisibility(View.VISIBLE);
                        btnOne.setVisibility(View.VISIBLE);
                        btnOne.setCompoundDrawablesWithIntrinsicBounds(get_service_img(serId[i]), 0, 0, 0);
                        if(serId[i].trim().equals("1")) flag=1;
                        break;
                    case 1:
                        lblTwo.setText(serName[i].toString());
                        lblTwo.setVisibility(View.VISIBLE);
                        btnTwo.setVisibility(View.VISIBLE);
                        btnTwo.setCompoundDrawablesWithIntrinsicBounds(get_service_img(serId[i]), 0, 0, 0);
                        break;
                    case 2:
                        lblThree.setText(serName[i].toString());
                        lblThree.setVisibility(View.VISIBLE);
                        btnThree.setVisibility(View.VISIBLE);
                        btnThree.setCompoundDrawablesWithIntrinsicBounds(get_service_img(serId[i]), 0, 0, 0);
                        break;
                    case 3:
                        lblFour.setText(serName[i].toString());
                        lblFour.setVisibility(View.VISIBLE);
                        btnFour.setVisibility(View.VISIBLE);
                        btnFour.setCompoundDrawablesWithIntrinsicBounds(get_service_img(serId[i]), 0, 0, 0);
                        break;
                    case 4:
                        lblFive.setText(serName[i].toString());
                        lblFive.setVisibility(View.VISIBLE);
                        btnFive.setVisibility(View.VISIBLE);
                        btnFive.setCompoundDrawablesWithIntrinsicBounds(get_service_img(serId[i]), 0, 0, 0);
                        break;
                }
                i++;
            }
            if((i>0) && (flag == 1)){
                // With a type 1 service in slot 0, Package takes slot i. When serLen is 1, i is 2:
                // Package goes in slot 2, then Drive and Request in slots 3 and 4 if drive access
                // is granted, otherwise Request alone in slot 3. Cases stop at 5 because four
                // extra slots after i must still fit within the ninth button.
                switch (i){
                    case 1:
                        lblTwo.setText("Package");
                        lblTwo.setVisibility(View.VISIBLE);
                        btnTwo.setVisibility(View.VISIBLE);
                        // Icons come from get_service_img by fixed id: "6" for Package, "8" (the
                        // drive drawable) for Drive, "7" (the request drawable) for Request, and
                        // "9", which falls through to balance_add.
                        btnTwo.setCompoundDrawablesWithIntrinsicBounds(get_service_img("6"), 0, 0, 0);
                        if(get_drive_access()){
                            lblThree.setText("Drive");
                            lblThree.setVisibility(View.VISIBLE);
                            btnThree.setVisibility(View.VISIBLE);
                            btnThree.setCompoundDrawablesWithIntrinsicBounds(get_service_img("8"), 0, 0, 0);
                            lblFour.setText("Request");
                            lblFour.setVisibility(View.VISIBLE);
                            btnFour.setVisibility(View.VISIBLE);
                            btnFour.setCompoundDrawablesWithIntrinsicBounds(get_service_img("7"), 0, 0, 0);

                            // Balance Request is shown only when entry 48 equals "1" and entry 50
                            // is not empty, even though initAccess always stores id "9" in the
                            // slot after Request.
                            if(bundle.getStringArrayList("usr_info").get(48).equals("1") && !bundle.getStringArrayList("usr_info").get(50).equals("")){
                                lblFive.setText("Balance Request");
                                lblFive.setVisibility(View.VISIBLE);
                                btnFive.setVisibility(View.VISIBLE);
                                btnFive.setCompoundDrawablesWithIntrinsicBounds(get_service_img("9"), 0, 0, 0);
                            }
                        }else {
                            lblThree.setText("Request");
                            lblThree.setVisibility(View.VISIBLE);
                            btnThree.setVisibility(View.VISIBLE);
                            btnThree.setCompoundDrawablesWithIntrinsicBounds(get_service_img("7"), 0, 0, 0);

                            if(bundle.getStringArrayList("usr_info").get(48).equals("1") && !bundle.getStringArrayList("usr_info").get(50).equals("")){
                                lblFour.setText("Balance Request");
                                lblFour.setVisibility(View.VISIBLE);
                                btnFour.setVisibility(View.VISIBLE);
                                btnFour.setCompoundDrawablesWithIntrinsicBounds(get_service_img("9"), 0, 0, 0);
                            }
                        }
                        break;
                    case 2:
                        lblThree.setText("Package");
                        lblThree.setVisibility(View.VISIBLE);
                        btnThree.setVisibility(View.VISIBLE);
                        btnThree.setCompoundDrawablesWithIntrinsicBounds(get_service_img("6"), 0, 0, 0);
                        if(get_drive_access()){
                            lblFour.setText("Drive");
                            lblFour.setVisibility(View.VISIBLE);
                            btnFour.setVisibility(View.VISIBLE);
                            btnFour.setCompoundDrawablesWithIntrinsicBounds(get_service_img("8"), 0, 0, 0);
                            lblFive.setText("Request");
                            lblFive.setVisibility(View.VISIBLE);
                            btnFive.setVisibility(View.VISIBLE);
                            btnFive.setCompoundDrawablesWithIntrinsicBounds(get_service_img("7"), 0, 0, 0);

                            if(bundle.getStringArrayList("usr_info").get(48).equals("1") && !bundle.getStringArrayList("usr_info").get(50).equals("")){
                                lblSix.setText("Balance Request");
                                lblSix.setVisibility(View.VISIBLE);
                                btnSix.setVisibility(View.VISIBLE);
                                btnSix.setCompoundDrawablesWithIntrinsicBounds(get_service_img("9"), 0, 0, 0);
                            }
                        }else {
                            lblFour.setText("Request");
                            lblFour.setVisibility(View.VISIBLE);
                            btnFour.setVisibility(View.VISIBLE);
                            btnFour.setCompoundDrawablesWithIntrinsicBounds(get_service_img("7"), 0, 0, 0);

                            if(bundle.getStringArrayList("usr_info").get(48).equals("1") && !bundle.getStringArrayList("usr_info").get(50).equals("")){
                                lblFive.setText("Balance Request");
                                lblFive.setVisibility(View.VISIBLE);
                                btnFive.setVisibility(View.VISIBLE);
                                btnFive.setCompoundDrawablesWithIntrinsicBounds(get_service_img("9"), 0, 0, 0);
                            }
                        }
                        break;
                    case 3:
                        lblFour.setText("Package");
                        lblFour.setVisibility(View.VISIBLE);
                        btnFour.setVisibility(View.VISIBLE);
                        btnFour.setCompoundDrawablesWithIntrinsicBounds(get_service_img("6"), 0, 0, 0);
                        if(get_drive_access()){
                            lblFive.setText("Drive");
                            lblFive.setVisibility(View.VISIBLE);
                            btnFive.setVisibility(View.VISIBLE);
                            btnFive.setCompoundDrawablesWithIntrinsicBounds(get_service_img("8"), 0, 0, 0);
                            lblSix.setText("Request");
                            lblSix.setVisibility(View.VISIBLE);
                            btnSix.setVisibility(View.VISIBLE);
                            btnSix.setCompoundDrawablesWithIntrinsicBounds(get_service_img("7"), 0, 0, 0);

                            if(bundle.getStringArrayList("usr_info").get(48).equals("1") && !bundle.getStringArrayList("usr_info").get(50).equals("")){
                                lblSeven.setText("Balance Request");
                                lblSeven.setVisibility(View.VISIBLE);
                                btnSeven.setVisibility(View.VISIBLE);
                                btnSeven.setCompoundDrawablesWithIntrinsicBounds(get_service_img("9"), 0, 0, 0);
                            }
                        }else {
                            lblFive.setText("Request");
                            lblFive.setVisibility(View.VISIBLE);
                            btnFive.setVisibility(View.VISIBLE);
                            btnFive.setCompoundDrawablesWithIntrinsicBounds(get_service_img("7"), 0, 0, 0);

                            if(bundle.getStringArrayList("usr_info").get(48).equals("1") && !bundle.getStringArrayList("usr_info").get(50).equals("")){
                                lblSix.setText("Balance Request");
                                lblSix.setVisibility(View.VISIBLE);
                                btnSix.setVisibility(View.VISIBLE);
                                btnSix.setCompoundDrawablesWithIntrinsicBounds(get_service_img("9"), 0, 0, 0);
                            }
                        }
                        break;
                    case 4:
                        lblFive.setText("Package");
                        lblFive.setVisibility(View.VISIBLE);
                        btnFive.setVisibility(View.VISIBLE);
                        btnFive.setCompoundDrawablesWithIntrinsicBounds(get_service_img("6"), 0, 0, 0);
                        if(get_drive_access()){
                            lblSix.setText("Drive");
                            lblSix.setVisibility(View.VISIBLE);
                            btnSix.setVisibility(View.VISIBLE);
                            btnSix.setCompoundDrawablesWithIntrinsicBounds(get_service_img("8"), 0, 0, 0);
                            lblSeven.setText("Request");
                            lblSeven.setVisibility(View.VISIBLE);
                            btnSeven.setVisibility(View.VISIBLE);
                            btnSeven.setCompoundDrawablesWithIntrinsicBounds(get_service_img("7"), 0, 0, 0);

                            if(bundle.getStringArrayList("usr_info").get(48).equals("1") && !bundle.getStringArrayList("usr_info").get(50).equals("")){
                                lblEight.setText("Balance Request");
                                lblEight.setVisibility(View.VISIBLE);
                                btnEight.setVisibility(View.VISIBLE);
                                btnEight.setCompoundDrawablesWithIntrinsicBounds(get_service_img("9"), 0, 0, 0);
                            }
                        }else {
                            lblSix.setText("Request");
                            lblSix.setVisibility(View.VISIBLE);
                            btnSix.setVisibility(View.VISIBLE);
                            btnSix.setCompoundDrawablesWithIntrinsicBounds(get_service_img("7"), 0, 0, 0);

                            if(bundle.getStringArrayList("usr_info").get(48).equals("1") && !bundle.getStringArrayList("usr_info").get(50).equals("")){
                                lblSeven.setText("Balance Request");
                                lblSeven.setVisibility(View.VISIBLE);
                                btnSeven.setVisibility(View.VISIBLE);
                                btnSeven.setCompoundDrawablesWithIntrinsicBounds(get_service_img("9"), 0, 0, 0);
                            }
                        }
                        break;
                    case 5:
                        lblSix.setText("Package");
                        lblSix.setVisibility(View.VISIBLE);
                        btnSix.setVisibility(View.VISIBLE);
                        btnSix.setCompoundDrawablesWithIntrinsicBounds(get_service_img("6"), 0, 0, 0);
                        if(get_drive_access()){
                            lblSeven.setText("Drive");
                            lblSeven.setVisibility(View.VISIBLE);
                            btnSeven.setVisibility(View.VISIBLE);
                            btnSeven.setCompoundDrawablesWithIntrinsicBounds(get_service_img("8"), 0, 0, 0);
                            lblEight.setText("Request");
                            lblEight.setVisibility(View.VISIBLE);
                            btnEight.setVisibility(View.VISIBLE);
                            btnEight.setCompoundDrawablesWithIntrinsicBounds(get_service_img("7"), 0, 0, 0);

                            if(bundle.getStringArrayList("usr_info").get(48).equals("1") && !bundle.getStringArrayList("usr_info").get(50).equals("")){
                                lblNine.setText("Balance Request");
                                lblNine.setVisibility(View.VISIBLE);
                                btnNine.setVisibility(View.VISIBLE);
                                btnNine.setCompoundDrawablesWithIntrinsicBounds(get_service_img("9"), 0, 0, 0);
                            }
                        }else {
                            lblSeven.setText("Request");
                            lblSeven.setVisibility(View.VISIBLE);
                            btnSeven.setVisibility(View.VISIBLE);
                            btnSeven.setCompoundDrawablesWithIntrinsicBounds(get_service_img("7"), 0, 0, 0);

                            if(bundle.getStringArrayList("usr_info").get(48).equals("1") && !bundle.getStringArrayList("usr_info").get(50).equals("")){
                                lblEight.setText("Balance Request");
                                lblEight.setVisibility(View.VISIBLE);
                                btnEight.setVisibility(View.VISIBLE);
                                btnEight.setCompoundDrawablesWithIntrinsicBounds(get_service_img("9"), 0, 0, 0);
                            }
                        }
                        break;
                }
            }else if(i>0){

                // Without a type 1 service in slot 0 there is no Package, so Drive (if granted),
                // Request and the conditional Balance Request start at slot i. Cases run to 6, the
                // last i that still leaves three slots. For larger i, nothing after the list
                // entries is shown.
                switch (i){
                    case 1:
                        if(get_drive_access()){
                            lblTwo.setText("Drive");
                            lblTwo.setVisibility(View.VISIBLE);
                            btnTwo.setVisibility(View.VISIBLE);
                            btnTwo.setCompoundDrawablesWithIntrinsicBounds(get_service_img("8"), 0, 0, 0);
                            lblThree.setText("Request");
                            lblThree.setVisibility(View.VISIBLE);
                            btnThree.setVisibility(View.VISIBLE);
                            btnThree.setCompoundDrawablesWithIntrinsicBounds(get_service_img("7"), 0, 0, 0);

                            if(bundle.getStringArrayList("usr_info").get(48).equals("1") && !bundle.getStringArrayList("usr_info").get(50).equals("")){
                                lblFour.setText("Balance Request");
                                lblFour.setVisibility(View.VISIBLE);
                                btnFour.setVisibility(View.VISIBLE);
                                btnFour.setCompoundDrawablesWithIntrinsicBounds(get_service_img("9"), 0, 0, 0);
                            }
                        }else {
                            lblTwo.setText("Request");
                            lblTwo.setVisibility(View.VISIBLE);
                            btnTwo.setVisibility(View.VISIBLE);
                            btnTwo.setCompoundDrawablesWithIntrinsicBounds(get_service_img("7"), 0, 0, 0);

                            if(bundle.getStringArrayList("usr_info").get(48).equals("1") && !bundle.getStringArrayList("usr_info").get(50).equals("")){
                                lblThree.setText("Balance Request");
                                lblThree.setVisibility(View.VISIBLE);
                                btnThree.setVisibility(View.VISIBLE);
                                btnThree.setCompoundDrawablesWithIntrinsicBounds(get_service_img("9"), 0, 0, 0);
                            }
                        }
                        break;
                    case 2:
                        if(get_drive_access()){
                            lblThree.setText("Drive");
                            lblThree.setVisibility(View.VISIBLE);
                            btnThree.setVisibility(View.VISIBLE);
                            btnThree.setCompoundDrawablesWithIntrinsicBounds(get_service_img("8"), 0, 0, 0);
                            lblFour.setText("Request");
                            lblFour.setVisibility(View.VISIBLE);
                            btnFour.setVisibility(View.VISIBLE);
                            btnFour.setCompoundDrawablesWithIntrinsicBounds(get_service_img("7"), 0, 0, 0);
                            if(bundle.getStringArrayList("usr_info").get(48).equals("1") && !bundle.getStringArrayList("usr_info").get(50).equals("")){
                                lblFive.setText("Balance Request");
                                lblFive.setVisibility(View.VISIBLE);
                                btnFive.setVisibility(View.VISIBLE);
                                btnFive.setCompoundDrawablesWithIntrinsicBounds(get_service_img("9"), 0, 0, 0);
                            }
                        }else {
                            lblThree.setText("Request");
                            lblThree.setVisibility(View.VISIBLE);
                            btnThree.setVisibility(View.VISIBLE);
                            btnThree.setCompoundDrawablesWithIntrinsicBounds(get_service_img("7"), 0, 0, 0);

                            if(bundle.getStringArrayList("usr_info").get(48).equals("1") && !bundle.getStringArrayList("usr_info").get(50).equals("")){
                                lblFour.setText("Balance Request");
                                lblFour.setVisibility(View.VISIBLE);
                                btnFour.setVisibility(View.VISIBLE);
                                btnFour.setCompoundDrawablesWithIntrinsicBounds(get_service_img("9"), 0, 0, 0);
                            }
                        }
                        break;
                    case 3:
                        if(get_drive_access()){
                            lblFour.setText("Drive");
                            lblFour.setVisibility(View.VISIBLE);
                            btnFour.setVisibility(View.VISIBLE);
                            btnFour.setCompoundDrawablesWithIntrinsicBounds(get_service_img("8"), 0, 0, 0);
                            lblFive.setText("Request");
                            lblFive.setVisibility(View.VISIBLE);
                            btnFive.setVisibility(View.VISIBLE);
                            btnFive.setCompoundDrawablesWithIntrinsicBounds(get_service_img("7"), 0, 0, 0);
                            if(bundle.getStringArrayList("usr_info").get(48).equals("1") && !bundle.getStringArrayList("usr_info").get(50).equals("")){
                                lblSix.setText("Balance Request");
                                lblSix.setVisibility(View.VISIBLE);
                                btnSix.setVisibility(View.VISIBLE);
                                btnSix.setCompoundDrawablesWithIntrinsicBounds(get_service_img("9"), 0, 0, 0);
                            }
                        }else {
                            lblFour.setText("Request");
                            lblFour.setVisibility(View.VISIBLE);
                            btnFour.setVisibility(View.VISIBLE);
                            btnFour.setCompoundDrawablesWithIntrinsicBounds(get_service_img("7"), 0, 0, 0);

                            if(bundle.getStringArrayList("usr_info").get(48).equals("1") && !bundle.getStringArrayList("usr_info").get(50).equals("")){
                                lblFive.setText("Balance Request");
                                lblFive.setVisibility(View.VISIBLE);
                                btnFive.setVisibility(View.VISIBLE);
                                btnFive.setCompoundDrawablesWithIntrinsicBounds(get_service_img("9"), 0, 0, 0);
                            }
                        }
                        break;
                    case 4:
                        if(get_drive_access()){
                            lblFive.setText("Drive");
                            lblFive.setVisibility(View.VISIBLE);
                            btnFive.setVisibility(View.VISIBLE);
                            btnFive.setCompoundDrawablesWithIntrinsicBounds(get_service_img("8"), 0, 0, 0);
                            lblSix.setText("Request");
                            lblSix.setVisibility(View.VISIBLE);
                            btnSix.setVisibility(View.VISIBLE);
                            btnSix.setCompoundDrawablesWithIntrinsicBounds(get_service_img("7"), 0, 0, 0);
                            if(bundle.getStringArrayList("usr_info").get(48).equals("1") && !bundle.getStringArrayList("usr_info").get(50).equals("")){
                                lblSeven.setText("Balance Request");
                                lblSeven.setVisibility(View.VISIBLE);
                                btnSeven.setVisibility(View.VISIBLE);
                                btnSeven.setCompoundDrawablesWithIntrinsicBounds(get_service_img("9"), 0, 0, 0);
                            }
                        }else {
                            lblFive.setText("Request");
                            lblFive.setVisibility(View.VISIBLE);
                            btnFive.setVisibility(View.VISIBLE);
                            btnFive.setCompoundDrawablesWithIntrinsicBounds(get_service_img("7"), 0, 0, 0);

                            if(bundle.getStringArrayList("usr_info").get(48).equals("1") && !bundle.getStringArrayList("usr_info").get(50).equals("")){
                                lblSix.setText("Balance Request");
                                lblSix.setVisibility(View.VISIBLE);
                                btnSix.setVisibility(View.VISIBLE);
                                btnSix.setCompoundDrawablesWithIntrinsicBounds(get_service_img("9"), 0, 0, 0);
                            }
                        }
                        break;
                    case 5:
                        if(get_drive_access()){
                            lblSix.setText("Drive");
                            lblSix.setVisibility(View.VISIBLE);
                            btnSix.setVisibility(View.VISIBLE);
                            btnSix.setCompoundDrawablesWithIntrinsicBounds(get_service_img("8"), 0, 0, 0);
                            lblSeven.setText("Request");
                            lblSeven.setVisibility(View.VISIBLE);
                            btnSeven.setVisibility(View.VISIBLE);
                            btnSeven.setCompoundDrawablesWithIntrinsicBounds(get_service_img("7"), 0, 0, 0);
                            if(bundle.getStringArrayList("usr_info").get(48).equals("1") && !bundle.getStringArrayList("usr_info").get(50).equals("")){
                                lblEight.setText("Balance Request");
                                lblEight.setVisibility(View.VISIBLE);
                                btnEight.setVisibility(View.VISIBLE);
                                btnEight.setCompoundDrawablesWithIntrinsicBounds(get_service_img("9"), 0, 0, 0);
                            }
                        }else {
                            lblSix.setText("Request");
                            lblSix.setVisibility(View.VISIBLE);
                            btnSix.setVisibility(View.VISIBLE);
                            btnSix.setCompoundDrawablesWithIntrinsicBounds(get_service_img("7"), 0, 0, 0);

                            if(bundle.getStringArrayList("usr_info").get(48).equals("1") && !bundle.getStringArrayList("usr_info").get(50).equals("")){
                                lblSeven.setText("Balance Request");
                                lblSeven.setVisibility(View.VISIBLE);
                                btnSeven.setVisibility(View.VISIBLE);
                                btnSeven.setCompoundDrawablesWithIntrinsicBounds(get_service_img("9"), 0, 0, 0);
                            }
                        }
                        break;
                    case 6:
                        if(get_drive_access()){
                            lblSeven.setText("Drive");
                            lblSeven.setVisibility(View.VISIBLE);
                            btnSeven.setVisibility(View.VISIBLE);
                            btnSeven.setCompoundDrawablesWithIntrinsicBounds(get_service_img("8"), 0, 0, 0);
                            lblEight.setText("Request");
                            lblEight.setVisibility(View.VISIBLE);
                            btnEight.setVisibility(View.VISIBLE);
                            btnEight.setCompoundDrawablesWithIntrinsicBounds(get_service_img("7"), 0, 0, 0);

                            if(bundle.getStringArrayList("usr_info").get(48).equals("1") && !bundle.getStringArrayList("usr_info").get(50).equals("")){
                                lblNine.setText("Balance Request");
                                lblNine.setVisibility(View.VISIBLE);
                                btnNine.setVisibility(View.VISIBLE);
                                btnNine.setCompoundDrawablesWithIntrinsicBounds(get_service_img("9"), 0, 0, 0);
                            }

                        }else {
                            lblSeven.setText("Request");
                            lblSeven.setVisibility(View.VISIBLE);
                            btnSeven.setVisibility(View.VISIBLE);
                            btnSeven.setCompoundDrawablesWithIntrinsicBounds(get_service_img("7"), 0, 0, 0);

                            if(bundle.getStringArrayList("usr_info").get(48).equals("1") && !bundle.getStringArrayList("usr_info").get(50).equals("")){
                                lblEight.setText("Balance Request");
                                lblEight.setVisibility(View.VISIBLE);
                                btnEight.setVisibility(View.VISIBLE);
                                btnEight.setCompoundDrawablesWithIntrinsicBounds(get_service_img("9"), 0, 0, 0);
                            }
                        }
                        break;
                }
            }
        }catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Chooses the target screen from serId[value] and stores its extras in the shared arguments
     * bundle. Every branch then gets dt_from and dt_to from usr_info entries 14 and 13, plus
     * FLAG_ACTIVITY_CLEAR_TOP, which reuses an existing instance of that activity in the task and
     * finishes the activities above it.
     */
    private void statActivity(int value)
    {
        Intent intent;
        // A String switch compares ids with equals and without trimming. A slot that was never
        // filled holds null, and switching on it throws a NullPointerException.
        switch (serId[value]){
            // Ids 1 to 4 all open Recharge and differ only in their id_srv, id_opt and id_type
            // values; id "2", for example, sends 2, 6 and 4. amount and desc are blanked and
            // pkg_det is set to "0", so values left in the shared bundle by an earlier screen are
            // overwritten.
            case "1":
                intent = new Intent(getActivity(), Recharge.class);
                bundle.putInt("id_srv", 1);
                bundle.putInt("id_opt", 1);
                bundle.putInt("id_type", 1);
                bundle.putBoolean("flag", flag);
                bundle.putString("amount", "");
                bundle.putString("desc", "");
                bundle.putString("pkg_det", "0");
                break;

            case "2":
                intent = new Intent(getActivity(), Recharge.class);
                bundle.putInt("id_srv", 2);
                bundle.putInt("id_opt", 6);
                bundle.putInt("id_type", 4);
                bundle.putBoolean("flag", flag);
                bundle.putString("amount", "");
                bundle.putString("desc", "");
                bundle.putString("pkg_det", "0");
                break;

            case "3":
                intent = new Intent(getActivity(), Recharge.class);
                bundle.putInt("id_srv", 3);
                bundle.putInt("id_opt", 0);
                bundle.putInt("id_type", 6);
                bundle.putBoolean("flag", flag);
                bundle.putString("amount", "");
                bundle.putString("desc", "");
                bundle.putString("pkg_det", "0");
                break;

            case "4":
                intent = new Intent(getActivity(), Recharge.class);
                bundle.putInt("id_srv", 4);
                bundle.putInt("id_opt", 0);
                bundle.putInt("id_type", 7);
                bundle.putBoolean("flag", flag);
                bundle.putString("amount", "");
                bundle.putString("desc", "");
                bundle.putString("pkg_det", "0");
                break;

            case "5":

                intent = new Intent(getActivity(), PrepaidCard.class);
                try{
                    // type_id takes the first comma field of apps_info entry 14. If apps_info is
                    // absent or too short, the exception is ignored and whatever type_id the
                    // bundle already held stays.
                    bundle.putString("type_id", bundle.getStringArrayList("apps_info").get(14).split(",")[0]);
                }catch (Exception e){}
                break;

            // Package and Drive send the same extras to InternetPackage. opt_id and type_id are
            // parsed from usr_info entries 31 and 30, and either parse throws
            // NumberFormatException if the entry is not numeric.
            case "6":
                intent = new Intent(getActivity(), InternetPackage.class);
                bundle.putInt("opt_id", Integer.valueOf(bundle.getStringArrayList("usr_info").get(31)));
                bundle.putInt("type_id", Integer.valueOf(bundle.getStringArrayList("usr_info").get(30)));
                bundle.putString("amount", "");
                bundle.putInt("tag_flag", 0);
                bundle.putBoolean("flag", flag);
                break;

            case "7":
                intent = new Intent(getActivity(),  InternetPackage.class);
                bundle.putInt("opt_id", Integer.valueOf(bundle.getStringArrayList("usr_info").get(31)));
                bundle.putInt("type_id", Integer.valueOf(bundle.getStringArrayList("usr_info").get(30)));
                bundle.putString("amount", "");
                bundle.putInt("tag_flag", 0);
                bundle.putBoolean("flag", flag);
                break;

            // Balance Request adds no extras of its own beyond the dates set after the switch.
            case "9":
                intent = new Intent(getActivity(), BalanceRequest.class);
                break;
            // Any other id, including Request's "8", opens RequestActivity with req_tag set to 1.
            default:
                intent = new Intent(getActivity(), RequestActivity.class);
                bundle.putString("dt_from", bundle.getStringArrayList("usr_info").get(14));
                bundle.putString("dt_to", bundle.getStringArrayList("usr_info").get(13));
                bundle.putInt("req_tag", 1);
                break;
        }

        // These two puts run for every branch, so the default branch's own dt_from and dt_to
        // writes are repeated here with the same values.
        bundle.putString("dt_from", bundle.getStringArrayList("usr_info").get(14));
        bundle.putString("dt_to", bundle.getStringArrayList("usr_info").get(13));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Maps a trimmed service id to its icon resource. Any id outside "1" to "8", such as "9", gets
     * balance_add.
     */
    private int get_service_img(final String serViceId)
    {
        switch (serViceId.trim()){
            case "1":
                return R.drawable.mobile_recharge;

            case "2":
                return R.drawable.mobile_banking;

            case "3":
                return R.drawable.general_banking;

            case "4":
                return R.drawable.bill_pay;

            case "5":
                return R.drawable.prepaid_card;

            case "6":
                return R.drawable.pakage;

            case "7":
                return R.drawable.request;

            case "8":
                return R.drawable.drive;
        }
        return R.drawable.balance_add;
    }

    /**
     * Returns the text of e's first child when that child is a text or CDATA node, and an empty
     * string otherwise. For example, <balance>250</balance> yields "250", while <balance/> or
     * <balance><x/></balance> yields "". Only the first child is read, and a null e throws.
     */
    public static String getCharacterDataFromElement(Element e)
    {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData)
        {
            CharacterData cd = (CharacterData)child;
            return cd.getData();
        }
        return "";
    }

    /**
     * Shows prime_notice as plain text in the pomt_notification layout inside a dialog that cannot
     * be cancelled, so it closes only through the Dismiss button.
     */
    public void promts_note(String prime_notice) {

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View promptView = layoutInflater.inflate(R.layout.pomt_notification, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(promptView);
        TextView alert = (TextView) promptView.findViewById(R.id.lblNote);
        alert.setText(prime_notice);

        alertDialogBuilder.setCancelable(false)
                .setNegativeButton(Html.fromHtml("<font color='#fc1100'>Dismiss</font>"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        //Create an Alert Dialog and Display it.
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}

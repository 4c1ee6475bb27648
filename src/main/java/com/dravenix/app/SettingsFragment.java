/*
 * Shows an account screen inside a host activity. It fills labels from the "usr_info" string list
 * in the fragment's arguments and wires buttons that open other activities. onCreateView only
 * inflates the layout; onViewCreated then reaches the views through getView(), tints the icons and
 * attaches listeners. Tapping the balance label builds a request URL and hands it to
 * MyAsyncTaskUrl, whose processFinish callback parses the XML reply with
 * getCharacterDataFromElement and shows the amount for five seconds. The arguments bundle, tagged
 * with tab_id 3, is the shared state passed on as extras to every activity opened here.
 */
package com.dravenix.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SettingsFragment extends Fragment {
    TextView lblUser,btnBalance,tv;
    Button btnProfile,btnPass,btnPin,btnComplain,btnNotice;
    Bundle bundle;
    TextView txtLogout,txtHotline;
    LinearLayout llHotline;
    /**
     * Supplies the base URL for requests; the balance handler appends query, index and header
     * parameters to whatever getUrl returns.
     */
    BCL urlBuilder = new BCL();
    /**
     * Serves as the XML tag names read from the reply and, Base64-encoded, as the header
     * parameter; it is split on whitespace into tag names, so "balance" yields the single tag
     * balance.
     */
    String credit="balance";
    ImageView lblImgBalance,lblImgUser,lblImgHelp,lblImgLogut;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lblUser = (TextView) getView().findViewById(R.id.lblUser);
        btnProfile = (Button) getView().findViewById(R.id.btnProfile);
        btnPass = (Button) getView().findViewById(R.id.btnPass);
        btnPin = (Button) getView().findViewById(R.id.btnPin);
        btnComplain = (Button) getView().findViewById(R.id.btnComplain);
        btnNotice = (Button) getView().findViewById(R.id.btnNotice);

        // getArguments must be non-null and hold a "usr_info" list with at least 41 entries, since
        // indices up to 40 are read below; the tab_id put here travels with every intent that
        // copies this bundle.
        bundle = getArguments();
        bundle.putInt("tab_id",3);

        txtLogout = (TextView) getView().findViewById(R.id.txtLogout);
        txtHotline = (TextView) getView().findViewById(R.id.txtHotline);
        llHotline = (LinearLayout) getView().findViewById(R.id.llHotline);

        // Entry 40 equal to "0" hides the hotline row; any other value leaves it visible, with
        // entry 39 as its text.
        if(bundle.getStringArrayList("usr_info").get(40).equals("0")){
            llHotline.setVisibility(LinearLayout.GONE);
        }

        txtHotline.setText(" ".concat(bundle.getStringArrayList("usr_info").get(39)).concat("    "));

        tv = (TextView)getView().findViewById(R.id.myWidget);
        // Entry 20 scrolls as a marquee; setSelected(true) and focusability are what let the
        // single-line TextView animate, and a repeat limit of -1 repeats without end.
        tv.setText(bundle.getStringArrayList("usr_info").get(20));
        tv.setSelected(true);
        tv.setMarqueeRepeatLimit(-1);
        tv.setHorizontallyScrolling(true);
        tv.setFocusable(true);
        tv.setFocusableInTouchMode(true);

        btnBalance = (TextView) getView().findViewById(R.id.btnBalance);

        // Entry 3 fills the user label, padded with spaces like the hotline text.
        lblUser.setText(" ".concat(bundle.getStringArrayList("usr_info").get(3)).concat("     "));
        btnBalance.setText(" Balance   ");

        lblImgBalance = (ImageView) getView().findViewById(R.id.lblImgBalance);
        DrawableCompat.setTint(lblImgBalance.getDrawable(), ContextCompat.getColor(getActivity(),R.color.colorPrimaryDark));

        lblImgUser = (ImageView) getView().findViewById(R.id.lblImgUser);
        DrawableCompat.setTint(lblImgUser.getDrawable(), ContextCompat.getColor(getActivity(),R.color.colorPrimaryDark));

        lblImgHelp = (ImageView) getView().findViewById(R.id.lblImgHelp);
        DrawableCompat.setTint(lblImgHelp.getDrawable(), ContextCompat.getColor(getActivity(),R.color.colorPrimaryDark));

        lblImgLogut = (ImageView) getView().findViewById(R.id.lblImgLogut);
        DrawableCompat.setTint(lblImgLogut.getDrawable(), ContextCompat.getColor(getActivity(),R.color.colorPrimaryDark));

        btnBalance.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The placeholder stays if the reply is blank, since processFinish then does
                // nothing.
                btnBalance.setText("Wait.....");
                String Url = urlBuilder.getUrl(bundle.getStringArrayList("usr_info").get(2));
                // The query parameter carries a stored procedure call with usr_info entry 1 as its
                // argument, Base64-encoded, while entry 2 picks the base URL passed to getUrl.
                Url = Url.concat("&query=").concat(Base64.encodeToString("Call sp_select_reseller_current_balance(".concat(bundle.getStringArrayList("usr_info").get(1)).concat(");").getBytes(),Base64.DEFAULT));
                Url = Url.concat("&index=-1");
                Url = Url.concat("&header=").concat(Base64.encodeToString(credit.getBytes(),Base64.DEFAULT));
                MyAsyncTaskUrl balanceTask = new MyAsyncTaskUrl(new AsyncResponseUrl() {
                    public void processFinish(String output) {
                        if (!output.trim().isEmpty()) {
                            ArrayList list = new ArrayList();
                            try {
                                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                                DocumentBuilder db = dbf.newDocumentBuilder();
                                InputSource is = new InputSource();
                                is.setCharacterStream(new StringReader(output));
                                Document doc = db.parse(is);
                                // Example: the reply
                                // <all_info><info><balance>500</balance></info></all_info> gives
                                // one all_info, one info and one tag, so list becomes ["500"] and
                                // the label reads "500 Tk.   ".
                                String[] arr = credit.split("\\s");
                                //get root node
                                NodeList nList = doc.getElementsByTagName("all_info");
                                for (int i = 0; i < nList.getLength(); i++) {
                                    // Looks up info elements across the whole document, not under
                                    // the current all_info, so each all_info pass adds every
                                    // info's values again; with two all_info roots the values
                                    // appear twice, though only list.get(0) is shown.
                                    NodeList nListInfo = doc.getElementsByTagName("info");
                                    for (int j = 0; j < nListInfo.getLength(); j++) {
                                        //get info node
                                        Element listNode = (Element)nListInfo.item(j);
                                        for (int k = 0; k < arr.length; k++) {
                                            // A missing tag makes item(0) null, and
                                            // getCharacterDataFromElement then throws; the catch
                                            // below turns that into the default label.
                                            list.add(getCharacterDataFromElement((Element)listNode.getElementsByTagName(arr[k].trim()).item(0)));
                                        }
                                    }
                                }
                                // An empty list, such as a reply with no info element, makes
                                // get(0) throw IndexOutOfBoundsException, also caught below.
                                btnBalance.setText(list.get(0).toString().concat(" Tk.   "));
                                // Five seconds with one-second ticks: onTick runs about once a
                                // second and bumps counter, then onFinish restores the default
                                // label.
                                CountDownTimer timer = new CountDownTimer(5000,1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        counter++;
                                    }

                                    @Override
                                    public void onFinish() {
                                        btnBalance.setText(" Balance    ");
                                    }
                                };
                                timer.start();
                            } catch(Exception e) {
                                btnBalance.setText(" Balance    ");
                                e.printStackTrace();
                            }
                        }
                    }
                }, getView().getContext(), Url, credit, 1);
                balanceTask.execute();
            }
        });
        txtLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MainActivity with the current bundle and finishes the host activity, so
                // Back does not return to it.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                getActivity().finish();
            }
        });
        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_CLEAR_TOP makes Android drop any activities above an existing
                // MyProfile instance in the task instead of stacking a new one on top; the four
                // buttons below use the same flag and bundle.
                Intent intent = new Intent(getActivity(), MyProfile.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        btnPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChangePass.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        btnPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChangePin.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        btnComplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Complain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        btnNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Notice.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns the text of the element's first child when that child is a text or CDATA node, else
     * "". For <balance>500</balance> it gives "500"; for <balance/> getFirstChild is null,
     * instanceof fails, and it gives "". A null element throws NullPointerException.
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
     * Incremented on each tick of the balance timer started in onViewCreated.
     */
    public int counter;
}

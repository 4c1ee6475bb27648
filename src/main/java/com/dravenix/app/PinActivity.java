/*
 * Shows a PIN or OTP entry screen built from the user and app lists passed in the launching
 * intent, and submits the entry to a server URL for checking. onCreate fills the views. When the
 * privilege string allows it, it prefills a remembered PIN from a private file, and it may submit
 * at once when a temporary pass is supplied. login builds the request, and its callback parses the
 * XML reply into a flat list of rate fields, rewrites or clears the remembered PIN, then forwards
 * the same extras bundle to BaseActivity or Otp. The forgot-PIN link and the home button leave
 * this screen by starting another activity and finishing.
 */
package com.dravenix.app;

import android.net.Uri;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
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

public class PinActivity extends AppCompatActivity {

    EditText pin;
    Button btnPin;
    TextView lblMsg;
    ImageView imgPin;
    ImageButton imgPass;
    ImageView imageView;
    TextView txtFPin;
    CheckBox chkRem;

    /**
     * Tracks whether the PIN is shown in clear; it starts false, and the eye button flips it.
     */
    boolean img_flag = false;

    /**
     * Holds the launching intent's extras; keys are added to it here and the whole bundle is
     * attached to the next activity's intent, so earlier values travel along.
     */
    Bundle bundle;

    int level_id;

    String r_id;
    String pin_tag;

    BCL urlProvider = new BCL();

    /**
     * Seeded from usr_info position 5 and replaced by the "expin" extra when a message extra is
     * also present.
     */
    String expin = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        imgPass = (ImageButton) findViewById(R.id.imgPass);
        pin = (EditText) findViewById(R.id.txtPin);
        btnPin = (Button) findViewById(R.id.btnPin);
        lblMsg = (TextView) findViewById(R.id.lblMsg);
        chkRem = (CheckBox) findViewById(R.id.chkRem);
        txtFPin = (TextView) findViewById(R.id.txtFPin);
        imageView = (ImageView) findViewById(R.id.imgLogo);

        // getExtras is used without a null check, so this screen expects to be started with
        // usr_info, apps_info and prvlg extras.
        bundle = getIntent().getExtras();
        ArrayList<String> usr_info = bundle.getStringArrayList("usr_info");

        setTitle(usr_info.get(19));

        // The PIN field starts non-focusable; the touch listener below enables focus on first
        // touch.
        pin.setFocusable(false);
        expin = usr_info.get(5);

        chkRem.setVisibility(View.GONE);
        txtFPin.setVisibility(View.GONE);

        // A non-empty value at position 69 switches the hint to OTP; the same value is sent as the
        // otp parameter in login and blocks prefilling a remembered PIN.
        if (!usr_info.get(69).equals("")) {

            pin.setHint("OTP");
        }


        imgPin = (ImageView) findViewById(R.id.imgPin);
        Drawable drawable = imgPin.getDrawable();
        DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.colorPrimaryDark));


        ArrayList<String> apps_info = bundle.getStringArrayList("apps_info");


        // The logo bitmap is read from the intent only when position 15 is not the "--" marker;
        // otherwise the layout's image stays.
        if (!apps_info.get(15).equals("--")) {
            Bitmap bitmap = (Bitmap) getIntent().getParcelableExtra("BitmapImage");
            imageView.setImageBitmap(bitmap);
        }


        // The privilege string is split on single spaces; token 2 equal to "1" shows the forgot
        // link and token 3 equal to "1" shows the remember box and loads the saved PIN. For "0 0
        // 1" the link appears, then reading token 3 throws and the catch leaves the box hidden.
        if (!bundle.getString("prvlg").trim().equals("")) {

            try {

                String[] prev = bundle.getString("prvlg").trim().split(" ");

                if (prev[2].trim().equals("1")) {

                    txtFPin.setVisibility(View.VISIBLE);
                }
                if (prev[3].trim().equals("1")) {

                    chkRem.setVisibility(View.VISIBLE);

                    // The saved file holds "<pin> 1" after a remembered login and is empty
                    // otherwise, so token 0 is the PIN and token 1 the checkbox state.
                    String pin_conf = readFromFile(this);

                    if (pin_conf.trim().equals("")) {

                    } else {

                        try {

                            if (usr_info.get(69).equals("")) {

                                String[] pin = pin_conf.split(" ");

                                this.pin.setText(pin[0].trim());

                                if (pin[1].trim().equals("1")) {

                                    chkRem.setChecked(true);
                                } else {

                                    chkRem.setChecked(false);
                                }
                            } else {

                                chkRem.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                } else {

                    chkRem.setChecked(false);
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        try {

            // Both extras must be present; the message is shown in green and the expin value
            // overrides the one taken from usr_info.
            if (bundle.getString("msg") != null && bundle.getString("expin") != null) {

                lblMsg.setText(bundle.getString("msg"));
                lblMsg.setTextColor(Color.rgb(30, 100, 30));

                expin = bundle.getString("expin");

            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        pin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pin.setFocusableInTouchMode(true);
                // Returning false lets the EditText still handle the touch, so the same tap can
                // focus it.
                return false;
            }
        });


        imgPass.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Each tap flips between plain numeric input with the eye_off icon and masked
                // numeric input with the eye_on icon.
                if (!img_flag) {

                    img_flag = true;

                    imgPass.setBackgroundResource(R.drawable.eye_off);
                    pin.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {

                    img_flag = false;


                    imgPass.setBackgroundResource(R.drawable.eye_on);
                    pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                }

            }
        });


        txtFPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {

                    Intent i = new Intent(PinActivity.this, Forgot.class);

                    // taker and domain are written into the shared bundle before it is attached,
                    // so Forgot receives every original extra plus these two.
                    bundle.putInt("taker", 1);
                    bundle.putString("domain", bundle.getStringArrayList("usr_info").get(2));

                    i.putExtras(bundle);
                    PinActivity.this.startActivity(i);
                    finish();
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        });

        btnPin.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                login();


            }
        });

        try {

            // A non-empty tem_pass is placed in the field and submitted right away; it is cleared
            // in the bundle first, so the forwarded extras carry an empty value. A missing key
            // yields null here and the call throws, which the catch absorbs, leaving the screen
            // for manual entry.
            if (!bundle.getString("tem_pass").equals("")) {

                pin.setText(bundle.getString("tem_pass"));

                bundle.putString("tem_pass", "");

                login();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    private void login() {

        // Names of the 16 child tags read from each info element, in the order their values are
        // appended to rate_info.
        final String header = "exep inactive mst_id pro_id type opt_id rate comm charge min_amount max_amount min_length max_length pin_req prefix sec_id";

        // Fewer than two characters after trimming, such as "7", only sets an error on the field
        // and sends nothing.
        if (pin.getText().toString().trim().length() < 2) {

            pin.setError("Enter your pin.");

        } else {

            bundle.getStringArrayList("usr_info").set(5, pin.getText().toString().trim());

            String url = urlProvider.getUrl(bundle.getStringArrayList("usr_info").get(2));

            // Only the username and PIN are URL-encoded; the PIN is sent untrimmed, while the
            // length check and position 5 use the trimmed text.
            url = url.concat("&index=-6")
                    .concat("&otp=").concat(bundle.getStringArrayList("usr_info").get(69).trim())
                    .concat("&dev_id=").concat(bundle.getStringArrayList("usr_info").get(71).trim())
                    .concat("&username=").concat(Uri.encode(bundle.getStringArrayList("usr_info").get(72).trim()))
                    .concat("&pin=").concat(Uri.encode(pin.getText().toString()))
                    .concat("&res_id=").concat(bundle.getStringArrayList("usr_info").get(1))
                    .concat("&session_id=").concat(bundle.getStringArrayList("usr_info").get(46))
                    .concat("&session_key=").concat(bundle.getStringArrayList("usr_info").get(47))
                    .concat("&rpt=" + bundle.getStringArrayList("usr_info").get(56).trim())
                    .concat("&sts_id=" + bundle.getStringArrayList("apps_info").get(6).trim())
                    .concat("&frm_nft=" + bundle.getStringArrayList("apps_info").get(4).trim())
                    .concat("&eml_nft=" + bundle.getStringArrayList("apps_info").get(13).trim());


            new MyAsyncTaskUrl(new AsyncResponseUrl() {
                @Override
                public void processFinish(String result) {

                    try {

                        // An empty reply changes nothing on screen.
                        if (result.trim().equals("")) {

                        } else {


                            ArrayList<String> rate_info = new ArrayList<String>();

                            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                            DocumentBuilder db = dbf.newDocumentBuilder();
                            InputSource is = new InputSource();
                            is.setCharacterStream(new StringReader(result));

                            Document doc = db.parse(is);

                            // The checkbox counts only while visible, so a hidden but checked box
                            // still clears the file. This runs once the reply parses, before the
                            // status is looked at, so a rejected PIN also overwrites the saved
                            // one.
                            if (chkRem.isChecked() && chkRem.getVisibility() == View.VISIBLE) {

                                writeToFile(pin.getText().toString().trim().concat(" 1"), PinActivity.this);
                            } else {

                                writeToFile("", PinActivity.this);
                            }


                            String array[] = header.split("\\s");

                            // index of the last "info" element reached; stays 0 if none was fully read
                            int info_index = 0;

                            try {

                                NodeList lvl = doc.getElementsByTagName("all_info");

                                for (int m = 0; m < lvl.getLength(); m++) {

                                    // This lookup searches the whole document rather than the
                                    // current all_info element, so each all_info repeats every
                                    // info element; two all_info with three info elements give 96
                                    // values.
                                    NodeList inf = doc.getElementsByTagName("info");

                                    for (info_index = 0; info_index < inf.getLength(); info_index++) {

                                        Element info = (Element) inf.item(info_index);


                                        for (int x = 0; x < array.length; x++) {

                                            // Values go in flat: field x of the k-th info read
                                            // lands at index 16*k + x, so index 0 is the first
                                            // exep. A missing tag passes null to the helper, which
                                            // throws and ends the loops at that element.
                                            rate_info.add(getCharacterDataFromElement((Element) info.getElementsByTagName(array[x].trim()).item(0)));
                                        }
                                    }

                                }

                            } catch (Exception e) {

                                e.printStackTrace();
                            }


                            if (info_index > 0) {

                                // Any exep text other than "Success" is treated as an error
                                // message and shown in red.
                                if (!rate_info.get(0).equals("Success")) {


                                    lblMsg.setText(rate_info.get(0));
                                    lblMsg.setTextColor(Color.RED);

                                } else {

                                    try {

                                        // Position 71 equal to "0" goes straight to BaseActivity;
                                        // any other value routes through Otp with dvc_otp 1 and
                                        // sn_tag -1. Both paths add pin, rate_info, domain and
                                        // tab_id 0 to the shared bundle.
                                        if (bundle.getStringArrayList("usr_info").get(71).trim().equals("0")) {

                                            bundle.putString("pin", pin.getText().toString());
                                            bundle.putStringArrayList("rate_info", rate_info);

                                            bundle.putString("domain", bundle.getStringArrayList("usr_info").get(2).trim());
                                            bundle.putInt("tab_id", 0);

                                            Intent i = new Intent(PinActivity.this, BaseActivity.class);
                                            i.putExtras(bundle);
                                            // On the new intent, BitmapImage is set to an empty
                                            // string rather than a bitmap.
                                            i.putExtra("BitmapImage", "");
                                            PinActivity.this.startActivity(i);
                                            finish();
                                        } else {

                                            bundle.putInt("dvc_otp", 1);
                                            bundle.putInt("sn_tag", -1);
                                            bundle.putString("domain", bundle.getStringArrayList("usr_info").get(2).trim());

                                            bundle.putString("pin", pin.getText().toString());
                                            bundle.putStringArrayList("rate_info", rate_info);

                                            bundle.putInt("tab_id", 0);

                                            Intent i = new Intent(PinActivity.this, Otp.class);
                                            i.putExtras(bundle);
                                            i.putExtra("BitmapImage", "");
                                            PinActivity.this.startActivity(i);
                                            finish();
                                        }
                                    } catch (Exception e) {

                                        e.printStackTrace();
                                    }
                                }

                            } else {

                                // Reaching here means no info element was fully read; the first
                                // collected value is shown in red as the message.
                                lblMsg.setText(rate_info.get(0));
                                lblMsg.setTextColor(Color.RED);
                            }


                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }
            }, this, url, header, 1).execute();
        }
    }

    private void writeToFile(String data, Context context) {

        try {
            // MODE_PRIVATE replaces the file's content on each call, so writing "" empties it;
            // failures are only logged.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("pin_conf.txt", Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private String readFromFile(Context context) {

        String ret = "";

        try {

            // A missing file throws and is caught, so the method returns "" just as for an empty
            // file.
            InputStream inputStream = context.openFileInput("pin_conf.txt");

            if (inputStream != null) {

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // Lines are appended without separators, so a file written as "1234 1" reads back
                // unchanged.
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {

            // The up button starts MainActivity and finishes this screen instead of using default
            // up navigation, and the event is reported as handled.
            case android.R.id.home:

                startActivity(new Intent(this, MainActivity.class));
                finish();

                break;

            default:

                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Returns the text of the element's first child when it is a text or CDATA node, else "". An
     * empty <exep/>, or one whose first child is a nested element, gives "", and a null element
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

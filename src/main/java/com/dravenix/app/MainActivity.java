/*
 * Runs a login screen that restores saved credentials and checkbox states from a private file,
 * fills in the domain, and, when a domain is present, asks the server for a space-separated
 * privilege string. That string decides whether the sign-up and forgot-password links appear,
 * loads a logo, sets the powered-by text and then triggers the terms download. The login button
 * checks field lengths and the terms checkbox, then either sends a Base64-encoded credential
 * request or, if the privilege reply has not yet been handled, repeats the privilege request. A
 * successful XML reply is read into a positional list keyed by the header tag names, a few entries
 * are decoded from dash-separated character codes, and everything is bundled to the next activity.
 * Fields carry the shared state: pvlg_flag gates login, prvlg and obj_apps hold the privilege data
 * passed onward, and terms holds the two terms texts shown in the dialog.
 */
package com.dravenix.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MainActivity extends AppCompatActivity {
    /** Define variable for Layout */
    ImageButton imgPass;
    EditText domain, user, pass;
    CheckBox chkRem, chkTerm;
    TextView lblMsg, lblPord, txtSUp,txtFPass, txtTerm;
    Button btnLogin;
    ImageView imageView, imgDomain, imgUser, imgPassword;
    LinearLayout llDomain;

    /** Define Object */
    Bundle bndl, bundle;
    BCL apiHelper = new BCL();
    String prvlg;
    /**
     * pvlg_flag decides whether login() sends credentials (true) or re-runs init_prevelege()
     * (false); img_flag records whether the password is currently shown as plain text.
     */
    boolean pvlg_flag = false, img_flag = false;
    /**
     * Slot 0 receives the decoded trms_bng text and slot 1 the decoded trms_eng text; both stay
     * null until get_terms() has processed its reply.
     */
    String terms[] = new String[2];
    /**
     * Filled by init_prevelege() with the space-split tokens of the privilege reply: tokens 0 and
     * 1 switch the sign-up and forgot-password links, token 15 is a logo file name or "--", and
     * tokens from 16 on form the powered-by text.
     */
    ArrayList<String> obj_apps = new ArrayList<>();
    /**
     * Tag names read from each info element of the login reply, in order; a name's position is its
     * index in usr_info when the reply has one info element, e.g. 0 is exep, 3 user, 4 pass, 20
     * apps_ack, 54 pass_tag and 72 username, out of 78 names in all.
     */
    String header = "exep id " +
                "domain user pass pin mac " +
                "credit p_id balance reseller bal_rtn " +
                "session today lst_week lst_month auto_limit " +
                "pin_mobile pin_bank com_name apps_ack over_sales " +
                "pin_card pin_trans pin_bill down_acc stock_limit " +
                "cr_lmt st_lmt access pac_type pac_opt " +
                "acc_pro tran_pass mnu_lvl pro_name prm_host " +
                "opt_acc lst_num hotline ht_allow bsr_acc " +
                "dfp_acc apl_stock stock_lok lvl_apl session_id " +
                "session_key abal_srv srv_abal snd_info rat_cng " +
                "chk_dacc chk_rpas pass_tag dat_app rpt " +
                "app_opn opt_info mnt_swo inp_len year_id " +
                "rut_num res_id mdl_rcg mdl_mbk app_nex " +
                "dvc_cnt dvc_off secret ip_id dev_id " +
                "username email phone auto_otp con_acces operator";

    /**
     * Sets the screen up in a fixed order: bind views, show any message passed in, hide the
     * optional links, restore saved values from the file, set the domain and start the privilege
     * request, wire listeners, and finally auto-login if temporary credentials arrived in the
     * extras.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        /* Initialize all view */
        imageView = findViewById(R.id.imgLogo);
        imgPass = (ImageButton) findViewById(R.id.imgPass);
        btnLogin = findViewById(R.id.btnLogin);

        user = (EditText) findViewById(R.id.txtUser);
        domain = (EditText) findViewById(R.id.txtDomain);
        pass = (EditText) findViewById(R.id.txtPass);
        chkRem = (CheckBox) findViewById(R.id.chkRem);
        chkTerm = (CheckBox) findViewById(R.id.chkTerm);

        lblMsg = (TextView) findViewById(R.id.lblMsg);
        lblPord= (TextView) findViewById(R.id.lblPord);
        txtSUp = (TextView) findViewById(R.id.txtSUp);
        txtFPass= (TextView) findViewById(R.id.txtFPass);
        txtTerm = (TextView) findViewById(R.id.txtTerm);
        llDomain= (LinearLayout) findViewById(R.id.llDomain);
        try{
            /**Get data from Previous Activity*/
            bndl = getIntent().getExtras();
            // When the activity starts without extras bndl is null, so this throws and the catch
            // leaves the message empty; the later tem_user check is skipped the same way.
            lblMsg.setText(bndl.getString("msg"));
            lblMsg.setTextColor(Color.rgb(30,100,30));
        }catch (Exception e){
            e.printStackTrace();
        }
        // The links and the domain field start hidden; init_prevelege() shows the sign-up and
        // forgot-password links again only when the server's tokens allow them.
        txtFPass.setVisibility(View.GONE); txtSUp.setVisibility(View.GONE); domain.setVisibility(View.GONE);
        llDomain.setVisibility(View.GONE);
        try{
            /**Read Data from Files*/
            String txt_writer = readFromFile(MainActivity.this);
            if(txt_writer.trim() != "") {
                // Splitting on single spaces: "alice pw123456 example.org 1 1" gives five values,
                // restoring user, password, domain and both checkboxes; a file holding only "1"
                // gives one value and sets just the terms box.
                String[] values = txt_writer.split(" ");
                if (values.length >= 4) {
                    user.setText(values[0].trim());
                    pass.setText(values[1].trim());
                    domain.setText(values[2].trim());
                    setTitle(values[2].trim());
                    if (values[3].trim().equals("1"))
                        chkRem.setChecked(true);
                    else
                        chkRem.setChecked(false);
                    // The four-value form has no values[4]; the exception is caught here so
                    // chkTerm keeps its default state.
                    try {
                        if (values[4].trim().equals("1"))
                            chkTerm.setChecked(true);
                        else
                            chkTerm.setChecked(false);
                    } catch (Exception ignored) { ignored.printStackTrace(); }
                }else if(values.length == 1){
                    if (values[0].trim().equals("1"))
                        chkTerm.setChecked(true);
                    else
                        chkTerm.setChecked(false);
                }
            }
            // Fields start non-focusable so no keyboard opens on launch; each touch listener below
            // turns focusability back on when its field is tapped.
            domain.setFocusable(false); pass.setFocusable(false); user.setFocusable(false);

            // The domain from the extras, or the fixed default address, replaces whatever the file
            // restored, so the saved domain only reaches the title bar.
            domain.setText(getIntent().hasExtra("domain") ? getIntent().getStringExtra("domain") : "203.0.113.10/appserver");
            // llDomain was hidden just above, so this sets pvlg_flag; the next check clears it for
            // an empty domain, so the privilege request starts only when a domain is present.
            if(llDomain.getVisibility() == View.GONE || !domain.getText().toString().trim().equals(""))
                pvlg_flag = true;
            if(domain.getText().toString().trim().equals(""))
                pvlg_flag = false;
            if (pvlg_flag)
                 init_prevelege();
            imgDomain = (ImageView) findViewById(R.id.imgDomain);
            DrawableCompat.setTint(imgDomain.getDrawable(),
                    ContextCompat.getColor(this, R.color.colorPrimaryDark));
            imgUser = (ImageView) findViewById(R.id.imgUser);
            DrawableCompat.setTint(imgUser.getDrawable(),
                    ContextCompat.getColor(this, R.color.colorPrimaryDark));
            imgPassword = (ImageView) findViewById(R.id.imgPassword);
            DrawableCompat.setTint(imgPassword.getDrawable(),
                    ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }catch (Exception e){ e.printStackTrace(); }
        // Switches between visible-password and password input types; img_flag holds the current
        // mode and the eye icon is swapped to match.
        imgPass.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!img_flag){
                    img_flag= true;
                    imgPass.setBackgroundResource(R.drawable.eye_off);
                    pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    img_flag = false;
                    imgPass.setBackgroundResource(R.drawable.eye_on);
                    pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        domain.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                domain.setFocusableInTouchMode(true);
                // Returning false leaves the touch to the EditText itself, so focus and cursor
                // placement still happen once focusability is enabled.
                return false;
            }
        });
        pass.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                pass.setFocusableInTouchMode(true);
                return false;
            }
        });
        user.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                user.setFocusableInTouchMode(true);
                return false;
            }
        });
        // Shows the terms dialog starting with terms[0]; the two buttons switch the text between
        // terms[0] and terms[1] and swap colours so the active language button is blue and the
        // other red.
        txtTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    LayoutInflater factory = LayoutInflater.from(MainActivity.this);
                    final View view_term = factory.inflate(R.layout.prompts_terms, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setView(view_term);
                    final TextView termData = (TextView) view_term.findViewById(R.id.termData);
                    termData.setText(Html.fromHtml(terms[0]));
                    final Button btnBangla = (Button) view_term.findViewById(R.id.btnBangla);
                    final Button btnEnglish = (Button) view_term.findViewById(R.id.btnEnglish);
                    btnEnglish.setTextColor(Color.parseColor("#ff0000"));
                    btnBangla.setTextColor(Color.parseColor("#0066cc"));
                    btnBangla.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            termData.setText(Html.fromHtml(terms[0]));
                            btnEnglish.setTextColor(Color.parseColor("#ff0000"));
                            btnBangla.setTextColor(Color.parseColor("#0066cc"));
                        }
                    });
                    btnEnglish.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            termData.setText(Html.fromHtml(terms[1]));
                            btnEnglish.setTextColor(Color.parseColor("#0066cc"));
                            btnBangla.setTextColor(Color.parseColor("#ff0000"));
                        }
                    });
                    builder.setCancelable(false).setNegativeButton(Html.fromHtml("<font color='#fc1100'>Cancel</font>"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }catch (Exception e){ e.printStackTrace(); }
            }
        });
        // Passes the current domain, the privilege tokens and taker 0 to Forgot, then finishes
        // this activity so back does not return here.
        txtFPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    bundle = new Bundle();
                    Intent i = new Intent(MainActivity.this, Forgot.class);
                    bundle.putInt("taker", 0);
                    bundle.putString("domain", domain.getText().toString());
                    bundle.putStringArrayList("apps_info", obj_apps);
                    i.putExtras(bundle);
                    startActivity(i);
                    MainActivity.this.finish();
                }catch (Exception e){ e.printStackTrace(); }
            }
        });
        // Same hand-off as the forgot-password link, to Signup and without the taker value.
        txtSUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    bundle = new Bundle();
                    Intent i = new Intent(MainActivity.this, Signup.class);
                    bundle.putString("domain", domain.getText().toString());
                    bundle.putStringArrayList("apps_info", obj_apps);
                    i.putExtras(bundle);
                    startActivity(i);
                    MainActivity.this.finish();
                }catch (Exception e){ e.printStackTrace(); }
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pvlg_flag = false;
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        // When both tem_user and tem_pass are non-empty the fields are filled and login() starts
        // at once; a missing key makes getString return null, the exception is caught and no
        // auto-login happens.
        try{
            if(!bndl.getString("tem_user").equals("") && !bndl.getString("tem_pass").equals("")){
                user.setText(bndl.getString("tem_user"));
                pass.setText(bndl.getString("tem_pass"));
                bndl.putString("tem_user", "");
                bndl.putString("tem_pass", "");
                login();
            }
        }catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Checks stop at the first failure: domain and user need at least 3 trimmed characters,
     * password at least 6, and the terms box must be ticked; e.g. a 5-character password sets an
     * error on the password field and nothing is sent.
     */
    private void login(){
        lblMsg.setText("");
        if(domain.getText().toString().trim().length()<3){
            domain.setError("Enter your domain.");
        } else if(user.getText().toString().trim().length()<3){
            user.setError("Enter user name.");
        }else if(pass.getText().toString().trim().length()<6){
            pass.setError("Enter Password.");
        }else if (!chkTerm.isChecked()){
            Toast toast=Toast.makeText(getApplicationContext(),"Please read and Terms & Condition",Toast.LENGTH_SHORT);
            toast.setMargin(50,50);
            toast.show();
        }else {
            // pvlg_flag is only true once the privilege reply has been handled; otherwise the
            // privilege request is sent again and the user has to press login once more.
            if(pvlg_flag) {
                // User and password are Base64 encoded with DEFAULT flags, which ends each value
                // with a line break; the ANDROID_ID from getDeviceIMEI() is sent as the mac
                // parameter.
                String tag_json_obj = apiHelper.getUrl(domain.getText().toString()).concat("&index=-5")
                        .concat("&user=").concat(Base64.encodeToString(user.getText().toString().getBytes(), Base64.DEFAULT))
                        .concat("&pass=").concat(Base64.encodeToString(pass.getText().toString().getBytes(), Base64.DEFAULT))
                        .concat("&mac=").concat(getDeviceIMEI()).concat("&domain=").concat(domain.getText().toString())
                        .concat("&comm_apps=0").concat("&pvd_id=2");
                new MyAsyncTaskUrl(new AsyncResponseUrl() {
                    @Override
                    public void processFinish(String output) {
                        try {
                            // An empty reply returns without touching the screen, so no message is
                            // shown.
                            if (output.trim().equals(""))
                                return;
                            bundle = new Bundle();
                            ArrayList<String> usr_info = new ArrayList<>();
                            ArrayList<String> reseller = new ArrayList<>();
                            DocumentBuilderFactory  documentBuilderFactory = DocumentBuilderFactory.newInstance();
                            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                            InputSource is = new InputSource();
                            is.setCharacterStream(new StringReader(output));
                            Document doc = documentBuilder.parse(is);
                            // Splitting header on whitespace yields the 78 tag names looked up, in
                            // order, inside each info element.
                            String[] set_val = header.split("\\s");
                            // Shared loop counter; ends as the number of res_info entries read
                            int all_info = 0;
                            try {
                                NodeList rootNodes = doc.getElementsByTagName("all_info");
                                // Every info element appends one value per header name to
                                // usr_info, and every res_info element appends res0 up to
                                // res(count-1) to reseller; a missing tag makes element null, the
                                // exception ends parsing there and the values read so far are
                                // kept.
                                for (int rn = 0; rn < rootNodes.getLength(); rn++) {
                                    NodeList nLst = doc.getElementsByTagName("info");
                                    for (all_info = 0; all_info < nLst.getLength(); all_info++) {
                                        Element fstElmnt = (Element) nLst.item(all_info);
                                        for (int c = 0; c < set_val.length; c++) {
                                            NodeList nlist = fstElmnt.getElementsByTagName(set_val[c].trim());
                                            Element element = (Element) nlist.item(0);
                                            usr_info.add(getCharacterDataFromElement(element));
                                        }
                                    }
                                    nLst = doc.getElementsByTagName("res_info");
                                    for (all_info = 0; all_info < nLst.getLength(); all_info++) {
                                        Element fstElmnt = (Element) nLst.item(all_info);
                                        NodeList nlist = fstElmnt.getElementsByTagName("count");
                                        Element element = (Element) nlist.item(0);
                                        // count says how many numbered res tags follow; e.g. count
                                        // 3 reads res0, res1 and res2 in that order.
                                        int c = Integer.valueOf(getCharacterDataFromElement(element));
                                        for (int a = 0; a < c; a++) {
                                            nlist = fstElmnt.getElementsByTagName("res".concat(String.valueOf(a)));
                                            element = (Element) nlist.item(0);
                                            reseller.add(getCharacterDataFromElement(element));
                                        }
                                    }
                                }
                            }catch (Exception e){ e.printStackTrace(); }
                            if (!usr_info.isEmpty()) {
                                // Index 0 holds the exep field: the exact text "Success" means the
                                // login went through, and any other text is shown in red as the
                                // message.
                                if (usr_info.get(0).equals("Success")) {
                                    try{
                                        // The saved line depends on the boxes: remember and terms
                                        // give "user pass domain 1 1", remember only gives "user
                                        // pass domain 1", terms only gives "1", neither gives an
                                        // empty file; onCreate tells these apart by value count.
                                        if(chkRem.isChecked()) {
                                            if(chkTerm.isChecked())
                                                writeToFile(user.getText().toString().trim()
                                                    .concat(" ").concat(pass.getText().toString().trim()
                                                    .concat(" ").concat(domain.getText().toString())
                                                    .concat(" 1").concat(" ").concat("1")), MainActivity.this);
                                            else
                                                writeToFile(user.getText().toString().trim()
                                                    .concat(" ").concat(pass.getText().toString().trim()
                                                    .concat(" ").concat(domain.getText().toString())
                                                    .concat(" 1")), MainActivity.this);
                                        }else {
                                            if(chkTerm.isChecked())
                                                writeToFile("1", MainActivity.this);
                                            else
                                                writeToFile("", MainActivity.this);
                                        }

                                        // Indexes follow header order: user (3) keeps its last
                                        // dash part after decoding, while username (72) and pass
                                        // (4) are fully decoded from character codes.
                                        usr_info.set(3, get_user(usr_info.get(3)));
                                        usr_info.set(72, get_pass(usr_info.get(72)));
                                        usr_info.set(4, get_pass(usr_info.get(4)));
                                        // apps_ack (index 20) is right-padded with spaces to 70
                                        // characters, e.g. a 65-character value gains 5 spaces;
                                        // values of 70 or more are left as they are.
                                        if(usr_info.get(20).length() < 70){
                                            for(int c = usr_info.get(20).length(); c < 70; c++){
                                                usr_info.set(20, usr_info.get(20).concat(" "));
                                            }
                                        }

                                        bundle.putStringArrayList("usr_info", usr_info);
                                        bundle.putStringArrayList("reseller", reseller);
                                        bundle.putString("prvlg", prvlg);
                                        bundle.putStringArrayList("apps_info", obj_apps);
                                        Intent i;
                                        // pass_tag (index 54) equal to "0" leads to Reset with the
                                        // typed password as old_pass; any other value leads to
                                        // PinActivity.
                                        if(usr_info.get(54).trim().equals("0")) {
                                            bundle.putString("old_pass", pass.getText().toString().trim());
                                            i = new Intent(MainActivity.this, Reset.class);
                                        } else {
                                            i = new Intent(MainActivity.this, PinActivity.class);
                                        }
                                        i.putExtras(bundle);
                                        // The logo bitmap is added only when token 15 names a
                                        // logo; if obj_apps has fewer than 16 tokens or the
                                        // ImageView holds no BitmapDrawable, the exception is
                                        // caught and the intent goes without it.
                                        try{
                                            if(obj_apps.get(15).equals("--"))
                                                ;
                                            else {
                                                Bitmap bitmap = convertImageViewToBitmap(imageView);
                                                i.putExtra("BitmapImage", bitmap);
                                            }
                                        }catch (Exception e){ e.printStackTrace(); }
                                        startActivity(i);
                                        MainActivity.this.finish();
                                    }catch (Exception e){ e.printStackTrace(); }
                                } else{
                                    lblMsg.setText(usr_info.get(0));
                                    lblMsg.setTextColor(Color.RED);
                                }
                            }else{
                                lblMsg.setText(usr_info.get(0));
                                lblMsg.setTextColor(Color.RED);
                            }
                        }catch (Exception e){ e.printStackTrace(); }
                    }
                }, this, tag_json_obj, header, 1).execute();
            } else
                init_prevelege();
        }
    }

    /*get terms and condition*/
    public void get_terms(){
        // A fixed stored-procedure call fetches both terms texts; the query and the header names
        // are Base64 encoded into the URL.
        String qry = "CALL sp_select_generic_data(44, 0);";
        String tag_str_req = apiHelper.getUrl(domain.getText().toString().trim())
                .concat("&query=").concat(Base64.encodeToString(qry.getBytes(), Base64.DEFAULT))
                .concat("&index=-15").concat("&header=").concat(Base64.encodeToString("trms_bng trms_eng".getBytes(), Base64.DEFAULT));
        new MyAsyncTaskUrl(new AsyncResponseUrl() {
                   @Override public void processFinish(String output) {
                       Bundle bundle = new Bundle();
                       bundle.putString("domain", domain.getText().toString());
                       if (output.trim() == "");
                       else {
                           ArrayList<String> data_list = new ArrayList<String>();
                           try {
                               DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                               DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                               InputSource is = new InputSource();
                               is.setCharacterStream(new StringReader(output));
                               Document doc = documentBuilder.parse(is);
                               String[] set_val = "trms_bng trms_eng".split("\\s");
                               NodeList rootNodes = doc.getElementsByTagName("all_info");
                               int value = 0;
                               for (int rn = 0; rn < rootNodes.getLength(); rn++) {
                                   NodeList nLst = doc.getElementsByTagName("info");
                                   for (int r = 0; r < nLst.getLength(); r++) {
                                       Element fstElmnt = (Element) nLst.item(r);
                                       for (int c = 0; c < set_val.length; c++) {
                                           NodeList nlist = fstElmnt.getElementsByTagName(set_val[c].trim());
                                           Element element = (Element) nlist.item(0);
                                           // value counts texts across all info elements, so only
                                           // the first two tag values, trms_bng then trms_eng of
                                           // the first info, fill terms[0] and terms[1]; each is
                                           // Base64 decoded and read as UTF-8.
                                           if(value < 2) {
                                               terms[value] = new String(Base64.decode(getCharacterDataFromElement(element), Base64.DEFAULT), "UTF-8");
                                               value++;
                                           }
                                       }
                                   }
                               }
                           } catch (Exception e) {  e.printStackTrace(); }
                       }}
               }, this, tag_str_req, "trms_bng trms_eng", 1).execute();
    }
    /*get apps previlege*/
    public void init_prevelege(){
        // With an empty domain nothing is sent and pvlg_flag keeps its value.
        if(!domain.getText().toString().trim().equals("")) {
            // Escape the domain so it stays inside the quoted SQL literal
            String qry = "Call sp_verify_authentication_apps('".concat(domain.getText().toString().trim()
                    .replace("\\", "\\\\").replace("'", "''")).concat("');");
            // The line breaks that Base64 DEFAULT adds are removed from the whole URL built so far
            // before the index parameter is appended.
            String tag_str_req = apiHelper.getUrl(domain.getText().toString())
                                    .concat("&query=").concat(Base64.encodeToString(qry.getBytes(), Base64.DEFAULT))
                                    .replace("\n", "").concat("&index=-2");
            new MyAsyncTaskUrl(new AsyncResponseUrl() {
                @Override public void processFinish(String output) {
                    if (output.toString().trim().equals(""));
                    else {
                        try {
                            // The whole trimmed reply is kept in prvlg for the next activity, and
                            // its single-space tokens are appended to obj_apps.
                            prvlg = output.toString().trim();
                            String[] apl_info = output.toString().trim().split(" ");
                            for (int num = 0; num < apl_info.length; num++)
                                obj_apps.add(apl_info[num]);
                            // Token 0 and token 1 equal to "1" reveal the sign-up and
                            // forgot-password links; token 15 is taken as a logo file name unless
                            // it is "--".
                            if (apl_info[0].trim().equals("1")) txtSUp.setVisibility(View.VISIBLE);
                            if (apl_info[1].trim().equals("1")) txtFPass.setVisibility(View.VISIBLE);
                            if (apl_info[15].equals("--"));
                            else{
                                /**Download Image*/
                                String url = "http://".concat(domain.getText().toString().trim())
                                        .concat("/images/logo/").concat(apl_info[15]);
                                new DownloadImageTask((ImageView) MainActivity.this.findViewById(R.id.imgLogo))
                                        .execute(url);
                            }
                            String power_by = "";
                            // Tokens from index 16 on, each followed by a space, make the
                            // powered-by text; e.g. tokens "A" and "B" give "Powered by : A B ".
                            for (int num = 16; num < apl_info.length; num++) {
                                power_by = power_by.concat(apl_info[num].trim().concat(" "));
                            }
                            lblPord.setText("Powered by : ".concat(power_by));
                            // Reached only when the reply has at least 16 tokens, because a
                            // shorter one throws at token 1 or 15 and is caught; only then do
                            // logins proceed and the terms get fetched.
                            pvlg_flag = true;
                            get_terms();
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                    }}
            }, this, tag_str_req, "", 2).execute();
        }
    }

    /**
     * Returns the Settings.Secure ANDROID_ID string, which login() sends as the mac parameter.
     */
    public String getDeviceIMEI() {
        String deviceUniqueIdentifier = null;
        deviceUniqueIdentifier = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceUniqueIdentifier;
    }
    /**
     * Uses the first interface whose name matches ignoring case, or the first interface at all
     * when interfaceName is null, and formats its hardware address as uppercase hex pairs joined
     * by colons, e.g. bytes 0x0A and 0x1B give "0A:1B"; returns "" when nothing matches, the
     * address is null or an exception occurs.
     */
    public static String getMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac==null) return "";
                StringBuilder buf = new StringBuilder();
                for (int idx=0; idx<mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                return buf.toString();
            }
        } catch (Exception ex) { return ""; }
        return "";
    }
    /**
     * Returns the text of the element's first child when that child is character data such as text
     * or CDATA, otherwise ""; a null element throws, and the callers' catch blocks absorb that.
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
     * Replaces config.txt in the app's private storage with data; failures are only logged.
     */
    private void writeToFile(String data,Context context) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("config.txt", Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        }
        catch (Exception e) { e.printStackTrace(); }
    }
    /**
     * Reads config.txt line by line and joins the lines with no separator; returns "" when the
     * file is missing or cannot be read.
     */
    private String readFromFile(Context context) {
        String ret = "";
        try {
            InputStream inputStream = context.openFileInput("config.txt");
            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                ret = stringBuilder.toString();
            }
        }catch (Exception e) { e.printStackTrace(); }
        return ret;
    }
    /**
     * Every dash-separated part except the last is a decimal character code, and the last part is
     * appended unchanged after a dash, e.g. "104-105-7" gives "hi-7"; on a parse error the text
     * built so far is returned.
     */
    public String get_user(String user){
        String usr_str = "";
        try{
            String[] a = user.split("-");
            for(int c = 0; c < (a.length - 1); c++){
                usr_str = usr_str.concat(Character.toString((char) Integer.parseInt(a[c])));
            }
            usr_str = usr_str.concat("-").concat(a[a.length-1]);
        }catch (Exception e){ e.printStackTrace(); }
        return usr_str;
    }
    /**
     * Decodes every dash-separated part as a decimal character code, e.g. "104-105" gives "hi"; an
     * empty or non-numeric part stops decoding and the text built so far is returned.
     */
    public String get_pass(String pass){
        String pas_str = "";
        try{
            String[] a = pass.split("-");
            for(int c = 0; c < (a.length); c++){
                pas_str = pas_str.concat(Character.toString((char) Integer.parseInt(a[c])));
            }
        }catch (Exception e){ e.printStackTrace(); }
        return pas_str;
    }
    /*decodes dash-separated character codes, keeping the last part as it is*/
    public String get_decode_string(String s){
        // Same steps as get_user, so "104-105-7" also gives "hi-7" here.
        String code_str = "";
        try{
            String[] a = s.split("-");
            for(int c = 0; c < (a.length - 1); c++){
                code_str = code_str.concat(Character.toString((char) Integer.parseInt(a[c])));
            }
            code_str = code_str.concat("-").concat(a[a.length-1]);
        }catch (Exception e){ e.printStackTrace(); }
        return code_str;
    }

    /**
     * Same formatting as getMACAddress, limited to the interface named wlan0; returns "" when it
     * is absent, has no hardware address or an exception occurs.
     */
    public static String getMacAddr(){
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;
                byte[] macBytes = nif.getHardwareAddress();
                if(macBytes == null)
                    return "";
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(String.format("%02X:", b));
                }
                if(res1.length() > 0)
                    res1.deleteCharAt(res1.length() - 1);
                return res1.toString();
            }
        } catch (Exception ignored) {}
        return "";
    }

    /**
     * The cast needs the ImageView to hold a BitmapDrawable; otherwise it throws, and login()
     * catches that and skips the bitmap extra.
     */
    private Bitmap convertImageViewToBitmap(ImageView v){
        Bitmap bm=((BitmapDrawable)v.getDrawable()).getBitmap();
        return bm;
    }
    /**
     * Loads an image from a URL on a background thread and hands the decoded bitmap to the
     * ImageView given in the constructor.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }
        /**
         * Only the first URL is used; a failed download or decode leaves the result null.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mIcon11;
        }
        /**
         * Runs on the main thread, so the view may be updated here; a null result clears the
         * image.
         */
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }
}

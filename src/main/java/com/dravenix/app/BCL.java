/*
 * Stateless helpers that build the API request URL, reversibly reorder the digit form of text,
 * hash text through MD5, and copy java.sql ResultSet rows into string arrays. The class has no
 * fields, so any instance behaves the same. Every ResultSet reader first rewinds with beforeFirst,
 * so it needs a scrollable result set. Each reader catches all exceptions and returns its array as
 * filled so far.
 */
package com.dravenix.app;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.util.ArrayList;

public class BCL {


    public String getUrl(String id) {
        String url = "";
        String secret = "YOUR_API_SECRET";
        String key = "YOUR_API_KEY";

        url = url + "http://";
        url = url + id;
        url = url + "/api/client_apps.php?secret=" + secret;
        url = url + "&key=" + key;

        return url;
    }

    /**
     * Each entry is a comma-separated line: field 2 is compared with productid and field 4,
     * untrimmed, is collected. Matching lines must be contiguous. For example, ["a,b,7,c,X",
     * "a,b,7,c,Y", "a,b,8,c,Z"] with "7" gives [X, Y]. A line with fewer than three fields throws.
     */
    public String[] getServiceType(String[] data, String productid) {
        ArrayList s_name = new ArrayList();
        String p_id = "";
        int p=0;

        for (p = 0 ; p < data.length ; p++){
            p_id = data[p].split(",")[2].trim();
            if (productid.compareTo(p_id) == 0){
                break;
            }
            p_id = "";
        }

        // If nothing matched, p equals data.length, this loop does not run, and the result is an
        // empty array.
        for (int i = p; i < data.length; i++){

            p_id = data[i].split(",")[2].trim();
            if (productid.compareTo(p_id) == 0){
                s_name.add(data[i].split(",")[4]);
                p_id = data[i].split(",")[2].trim();
            }else {break;}
        }

        String[] sname = (String[]) s_name.toArray(new String[s_name.size()]);
        return sname;
    }

    /**
     * Writes each character's decimal code followed by "|", then moves the first a characters to
     * the end, with the last b characters just before them. For example, "AB" becomes "65|66|";
     * with a=b=2 the result is "|6" + "6|" + "65" = "|66|65". substring throws when a+b exceeds
     * that length.
     */
    public String encription(String text,int a, int b){
        char[] cha = text.toCharArray();
        String Enc = "";
        for (int  i= 0 ; i < cha.length; i++) {
            Enc = Enc + String.valueOf((int) cha[i]) + "|";
        }

        String Title = Enc.substring(0, a);
        String BackTitle =  Enc.substring(Enc.length() - b, Enc.length());

        String encNum = Enc.substring(a, Enc.length() - b);
        String Encriptions = encNum + BackTitle + Title;

        return  Encriptions;

    }

    /**
     * Inverse of encription when given the same a and b. For example, "|66|65" with a=b=2 rebuilds
     * "65" + "|6" + "6|" = "65|66|", which parses back to "AB".
     */
    public String decription(String Encriptions,int a, int b){

        String BackTitle =  Encriptions.substring(Encriptions.length() - a, Encriptions.length());
        String Title = Encriptions.substring(Encriptions.length()-(a+b), Encriptions.length()-a);
        String Dec = Encriptions.substring(0, Encriptions.length()-(a+b));
        String de = BackTitle + Dec + Title;
        String textDec = "";
        String[] encDec = de.split("\\|");

        for (int i=0;i<encDec.length;i++) {
            textDec = textDec + (char) Integer.parseInt(encDec[i]);
        }

       return textDec;
    }

    /**
     * Concatenates the decimal character codes without separators, splits the digits into
     * even-position and odd-position strings, and hashes odd+even. For example, "AB" gives "6566",
     * then a="66" and b="56", so the result is MD5("5666").
     */
    public String getMD5Hash(String hash){

        char[] cha = hash.toCharArray();
        String indexHash = "";
        for (int  i= 0 ; i < cha.length; i++) {
            indexHash = indexHash + String.valueOf((int) cha[i]);
        }

        char[] index = indexHash.toCharArray();
        String a = "";
        String b = "";

        for (int i = 0 ; i< index.length; i = i+2){
            a = a + String.valueOf(index[i]);
            if (i + 1 < index.length) b = b + String.valueOf(index[i+1]);
        }

        return MD5(b+a);
    }

    public String MD5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++)
                hexString.append(Integer.toHexString((0xFF & messageDigest[i]) | 0x100).substring(1, 3));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            // Returns null only when the runtime lacks MD5.
            return null;
        }
    }

    /**
     * Copies the trimmed "data" column of each row. Fewer rows than countTrc leave null slots;
     * more rows throw at the array end, which is logged, and the filled part is returned.
     */
    public String[] getData(ResultSet rs,int countTrc){
        String[] data = new String[countTrc];
        int count = 0;
        try {
            rs.beforeFirst();
            while (rs.next()) {
                data[count] = rs.getString("data").trim();
                count++;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return data;
    }


    public String[] getService(ResultSet rs){
        String[] service = new String[6];

        try {
            rs.beforeFirst();

            int i = 0 , s = 0;
            String p_id1 = "";
            String p_id2 = "";

            while (rs.next()) {
                String[] value = rs.getString("data").trim().split(",");
                    // Counts runs of equal field 2 values in consecutive rows. For example,
                    // 7,7,8,7 gives s=3, and the second pass stores ["7","8","7"]. A failure
                    // before the reassignment below returns the initial array of six nulls.
                    if (p_id1.compareTo(value[2].trim()) != 0) {
                        s++;
                    }
                p_id1 = value[2].trim();
            }
            rs.beforeFirst();
            service = new String[s];

            while (rs.next()) {
                String[] value = rs.getString("data").trim().split(",");
                if (p_id2.compareTo(value[2].trim()) != 0) {
                    service[i] = value[2].trim();
                    i++;
                }
                p_id2 = value[2].trim();
            }

        } catch (Exception ex) {
        }

        return service;

    }

    /**
     * Each row takes three trimmed columns. A null column makes trim throw; the silent catch then
     * leaves that row and all later rows null.
     */
    public String[][] getUseInfo(ResultSet rs,int countTrc){
        String[][] useInfo = new String[countTrc][3];
        int count = 0;
        try {
            rs.beforeFirst();
            while (rs.next()) {
                useInfo [count][0] = rs.getString("service").trim(); //service
                useInfo [count][1] = rs.getString("amount").trim(); // Qty
                useInfo [count][2] = rs.getString("cost").trim(); // Cost
                count++;
            }

        }catch (Exception e){
        }
        return useInfo;
    }


    /**
     * Reads the same three columns in the same order as getPmtInfo.
     */
    public String[][] getRcgInfo(ResultSet rs,int countTrc){
        String[][] rcgInfo = new String[countTrc][3];
        int count = 0;
        try {
            rs.beforeFirst();
            while (rs.next()) {
                rcgInfo [count][0] = rs.getString("pmt_balance").trim(); //Credit balance
                rcgInfo [count][1] = rs.getString("user_name").trim(); // user name
                rcgInfo [count][2] = rs.getString("level").trim(); // level
                count++;
            }

        }catch (Exception e){ }
        return rcgInfo;
    }

    public String[][] getPmtInfo(ResultSet rs,int countTrc){
        String[][] pmtInfo = new String[countTrc][3];
        int count = 0;
        try {
            rs.beforeFirst();
            while (rs.next()) {
                pmtInfo [count][0] = rs.getString("pmt_balance").trim();
                pmtInfo [count][1] = rs.getString("user_name").trim();
                pmtInfo [count][2] = rs.getString("level").trim();
                count++;
            }

        }catch (Exception e){ }
        return pmtInfo;
    }

    public String[][] getServiceInfo(ResultSet rs, int countTrc){
        String[][] ServiceInfo = new String[countTrc][5];

        try {
            int count = 0;
            rs.beforeFirst();
            while (rs.next()) {
                ServiceInfo[count][0] = rs.getString("id").trim(); // id
                ServiceInfo[count][1] = rs.getString("product_id").trim(); // product_id
                ServiceInfo[count][2] = rs.getString("product_name").trim(); // product_name
                ServiceInfo[count][3] = rs.getString("product_type_id").trim(); // product_type_id
                ServiceInfo[count][4] = rs.getString("product_type").trim(); // product_type
                count++;
            }

        } catch (Exception ex) {
        }

        return ServiceInfo;

    }

    /**
     * Copies 19 named columns per row in a fixed order, so callers depend on these indices; a
     * failure stops the copy as in the other readers.
     */
    public String[][] getRateInfo(ResultSet rs, int countTrc){
        String[][] RateInfo = new String[countTrc][19];

        try {
            int count = 0;
            rs.beforeFirst();
            while (rs.next()) {
                RateInfo[count][0] = rs.getString("id").trim(); // id
                RateInfo[count][1] = rs.getString("id_reseller").trim();
                RateInfo[count][2] = rs.getString("lavel").trim();
                RateInfo[count][3] = rs.getString("rate_id").trim();
                RateInfo[count][4] = rs.getString("commission").trim();
                RateInfo[count][5] = rs.getString("charge").trim();
                RateInfo[count][6] = rs.getString("rate").trim();
                RateInfo[count][7] = rs.getString("inactive").trim();
                RateInfo[count][8] = rs.getString("product_id").trim();
                RateInfo[count][9] = rs.getString("type_id").trim();
                RateInfo[count][10] = rs.getString("rate_name").trim();
                RateInfo[count][11] = rs.getString("admin_inactive").trim();
                RateInfo[count][12] = rs.getString("prefix").trim();
                RateInfo[count][13] = rs.getString("type").trim();
                RateInfo[count][14] = rs.getString("service").trim();
                RateInfo[count][15] = rs.getString("min_length").trim();
                RateInfo[count][16] = rs.getString("max_length").trim();
                RateInfo[count][17] = rs.getString("min_amount").trim();
                RateInfo[count][18] = rs.getString("max_amount").trim();
                count++;
            }

        } catch (Exception ex) {
        }

        return RateInfo;

    }


    /**
     * Maps 5, 4 and 3 to IV, III and II; any other value, including 2, gives I.
     */
    public String getChildID(int hesba){

        String roman;
        switch (hesba){
            case 5: roman = "IV"; break;
            case 4: roman = "III"; break;
            case 3: roman = "II"; break;
            default: roman = "I"; break;
        }

        return roman;
    }

    /**
     * Maps 5 down to 2 to V down to II; any other value gives I.
     */
    public String getParentID(int hesba){

        String roman;

        switch (hesba){
            case 5: roman = "V"; break;
            case 4: roman = "IV"; break;
            case 3: roman = "III"; break;
            case 2: roman = "II"; break;
            default: roman = "I"; break;
        }

        return roman;
    }
}

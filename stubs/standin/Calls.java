/*
 * Stand-in backend (stubs/): routes each call to its handler, by the procedure named in `query` or else by
 * `index`, and writes the one-line XML replies (exactly one all_info, every field the caller's header names in
 * every info, no '&', '#' or '<' in values).
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Calls {
    private Calls() {
    }

    static String procedure(Store s, Sql q, Map<String, String> p) {
        switch (q.name) {
            case "sp_verify_authentication_apps": return Login.privileges(s);
            case "sp_select_generic_data": return Login.terms(s, p);
            case "sp_execute_pass_pin": return Login.changePassPin(s, p);
            case "sp_select_reseller_current_balance": return Money.balance(s, q, p);
            case "sp_select_notice": return Complaints.notices(s, p);
            case "sp_select_package": return Shop.packages(s, q, p);
            case "sp_select_prepaid_card": return Shop.cards(s, q, p);
            case "sp_select_request_by_resellers": return Shop.requests(s, q, p);
            case "sp_select_request_receipt": return Shop.receipt(s, q, p);
            case "sp_select_prepaid_card_details":
            case "usp_select_prepaid_card_details": return Shop.cardDetails(s, q, p);
            case "usp_select_request_android": return Shop.history(s, q, p);
            case "sp_execute_auto_balance_request": return Money.balanceRequest(s, q);
            case "sp_select_auto_balance": return Money.balanceRequests(s, q, p);
            case "sp_execute_reseller_payment": return Money.payment(s, p);
            case "sp_select_reseller_payment": return Money.payments(s, q, p);
            case "sp_select_over_sales_statement": return Money.statement(s, q, p);
            case "sp_select_daily_report": return Money.dailyReport(s, q, p);
            case "sp_select_reseller": return Downline.resellers(s, q, p);
            case "sp_execute_reseller": return Downline.saveReseller(s, p);
            case "sp_select_reseller_device": return Downline.devices(s, q, p);
            case "sp_execute_reseller_device": return Downline.saveDevices(s, p);
            case "sp_select_rate": return Downline.rates(s, q, p);
            case "sp_execute_reseller_rate": return Downline.saveRate(s, q);
            case "sp_select_complain": return Complaints.list(s, q, p);
            case "sp_select_complains": return Complaints.thread(s, q, p);
            case "sp_execute_complain": return Complaints.save(s, q);
            default: return "Unknown procedure " + q.name + ".";
        }
    }

    static String indexed(Store s, String index, Map<String, String> p) {
        switch (index) {
            case "-5": return Login.login(s, p);
            case "-6": return Login.pin(s, p);
            case "-13": return Login.signup(s, p);
            case "-14": return Login.forgot(s, p);
            case "-16": return Login.otp(s, p);
            case "-7": return Shop.submit(s, p);
            case "-9": return Shop.buyCards(s, p);
            default: return "Unknown call " + index + ".";
        }
    }

    /** The fields that the call's Base64 `header` names. */
    static String[] header(Map<String, String> p) {
        return Server.decode64(p.get("header")).trim().split("\\s+");
    }

    /** Rows with the fields the header names, or "0" when there are none. */
    static String rows(Map<String, String> p, List<Map<String, String>> rows) {
        if (rows.isEmpty()) return "0";
        return xml(header(p), rows);
    }

    static String xml(String[] fields, List<Map<String, String>> rows) {
        StringBuilder out = new StringBuilder("<all_info>");
        for (Map<String, String> row : rows) {
            out.append("<info>");
            for (String f : fields) out.append('<').append(f).append('>').append(clean(row.get(f))).append("</").append(f).append('>');
            out.append("</info>");
        }
        return out.append("</all_info>").toString();
    }

    static String error(String message) {
        return "<all_info><info><exep>" + clean(message) + "</exep></info></all_info>";
    }

    static String clean(String v) {
        return v == null ? "" : v.replaceAll("[&#<>\\r\\n]", " ");
    }

    /** A row built from name, value pairs. */
    static Map<String, String> row(Object... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1] == null ? "" : String.valueOf(kv[i + 1]));
        return m;
    }

    static List<Map<String, String>> list() {
        return new ArrayList<>();
    }

    /** Text as decimal character codes joined by '-', the backend's encoding of some values. */
    static String codes(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) out.append(out.length() == 0 ? "" : "-").append((int) c);
        return out.toString();
    }

    /** A number as the app parses it: no ".0" on whole numbers. */
    static String num(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** The session that a money call carries must be the one its reseller logged in with. */
    static boolean session(Store.Reseller r, Map<String, String> p) {
        return r != null && !r.sessionId.isEmpty() && r.sessionId.equals(p.get("session_id")) && r.sessionKey.equals(p.get("session_key"));
    }

    static final String EXPIRED = "Your session has expired. Please login again.";
}

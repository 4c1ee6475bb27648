/*
 * Stand-in backend (stubs/): the login and account calls: privileges, terms, password login, PIN, OTP,
 * sign-up, forgotten password or PIN, and changing the password or PIN.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.List;
import java.util.Map;

final class Login {
    private Login() {
    }

    /** The fields of a login reply, in the order that the app reads them. */
    static final String[] USER_FIELDS = ("exep id domain user pass pin mac credit p_id balance reseller bal_rtn session today "
            + "lst_week lst_month auto_limit pin_mobile pin_bank com_name apps_ack over_sales pin_card pin_trans pin_bill "
            + "down_acc stock_limit cr_lmt st_lmt access pac_type pac_opt acc_pro tran_pass mnu_lvl pro_name prm_host "
            + "opt_acc lst_num hotline ht_allow bsr_acc dfp_acc apl_stock stock_lok lvl_apl session_id session_key "
            + "abal_srv srv_abal snd_info rat_cng chk_dacc chk_rpas pass_tag dat_app rpt app_opn opt_info mnt_swo inp_len "
            + "year_id rut_num res_id mdl_rcg mdl_mbk app_nex dvc_cnt dvc_off secret ip_id dev_id username email phone "
            + "auto_otp con_acces operator").split(" ");

    static final String[] RATE_FIELDS = ("exep inactive mst_id pro_id type opt_id rate comm charge min_amount max_amount "
            + "min_length max_length pin_req prefix sec_id").split(" ");

    /** -2: the platform's switches and rules, space-separated, then the logo file and the "Powered by" words. */
    static String privileges(Store s) {
        String[] keys = {"signup", "forgot", "forgot_pin", "remember_pin", "frm_nft", "sms_tag", "sts_id", "pass_min",
                "pass_upper", "pass_lower", "pass_digit", "pass_special", "pin_min", "eml_nft", "card_types", "logo"};
        StringBuilder out = new StringBuilder();
        for (String k : keys) out.append(s.app.getOrDefault(k, "0")).append(' ');
        return out.append(s.app.getOrDefault("powered_by", "")).toString().trim();
    }

    /** -15: the terms in Bangla and English, each as Base64 of its UTF-8 HTML. */
    static String terms(Store s, Map<String, String> p) {
        Base64.Encoder b64 = Base64.getEncoder();
        return Calls.xml(Calls.header(p), java.util.Collections.singletonList(Calls.row(
                "trms_bng", b64.encodeToString(s.app.getOrDefault("terms_bng", "").getBytes(StandardCharsets.UTF_8)),
                "trms_eng", b64.encodeToString(s.app.getOrDefault("terms_eng", "").getBytes(StandardCharsets.UTF_8)))));
    }

    /** -5: checks the user and password and answers the account's details, or the error in exep. */
    static String login(Store s, Map<String, String> p) {
        String user = Server.decode64(p.get("user")).trim();
        String pass = Server.decode64(p.get("pass")).trim();
        Store.Reseller r = s.byName(user);
        if (r == null || !r.password.equals(pass)) return Calls.error("Invalid user name or password.");
        if (!r.status.equals("Active")) return Calls.error("Your account is not verified yet.");

        String mac = p.getOrDefault("mac", "");
        Store.Device device = null;
        for (Store.Device d : s.devices) if (d.reseller == r.id && d.mac.equals(mac)) device = d;
        if (device == null) {
            device = new Store.Device();
            device.id = s.newId(); device.reseller = r.id; device.mac = mac; device.info = "Android device " + mac;
            device.ip = "127.0.0.1"; device.updated = LocalDateTime.now().withNano(0);
            s.devices.add(device);
        }
        r.sessionId = Long.toHexString(s.random.nextLong() & Long.MAX_VALUE);
        r.sessionKey = Long.toHexString(s.random.nextLong() & Long.MAX_VALUE);
        r.lastLogin = LocalDateTime.now().withNano(0);

        LocalDate today = LocalDate.now();
        StringBuilder accounts = new StringBuilder();
        for (Store.Rec a : s.accounts) {
            accounts.append(accounts.length() == 0 ? "" : "-").append(a.s("id")).append(',').append(a.s("opt")).append(',').append(a.s("name"));
        }
        Map<String, String> v = Calls.row(
                "exep", "Success", "id", r.id, "domain", p.getOrDefault("domain", ""),
                "user", Calls.codes(r.username) + "-" + r.id, "pass", Calls.codes(r.password), "pin", "",
                "mac", mac, "p_id", r.parent, "balance", Store.money(r.balance), "reseller", r.level,
                "today", today.format(Store.DAY), "lst_week", today.minusDays(7).format(Store.DAY),
                "lst_month", today.minusMonths(1).format(Store.DAY), "tran_pass", "", "pro_name", "", "prm_host", "",
                "opt_acc", "", "session_id", r.sessionId, "session_key", r.sessionKey, "snd_info", accounts,
                "pass_tag", r.passTag, "opt_info", "", "year_id", today.getYear(), "res_id", r.id, "secret", "",
                "dev_id", device.allowed ? "0" : String.valueOf(device.id), "username", Calls.codes(r.username),
                "email", r.email, "phone", r.mobile);
        StringBuilder out = new StringBuilder("<all_info><info>");
        for (String f : USER_FIELDS) {
            String value = v.containsKey(f) ? v.get(f) : s.app.getOrDefault(f, "0");
            out.append('<').append(f).append('>').append(Calls.clean(value)).append("</").append(f).append('>');
        }
        out.append("</info><res_info>");
        int n = 0;
        for (Store.Reseller child : s.resellers.values()) {
            if (child.parent == r.id) out.append("<res").append(n++).append('>').append(Calls.clean(child.username)).append("</res").append(n - 1).append('>');
        }
        return out.append("<count>").append(n).append("</count></res_info></all_info>").toString();
    }

    /** -6: checks the PIN; answers the account's rate lines. A device still pending gets its OTP now. */
    static String pin(Store s, Map<String, String> p) {
        Store.Reseller r = s.reseller(p.getOrDefault("res_id", ""));
        if (r == null || !r.username.equalsIgnoreCase(p.getOrDefault("username", "").trim())) return Calls.error("Invalid user.");
        if (!Calls.session(r, p)) return Calls.error(Calls.EXPIRED);
        if (!r.pin.equals(p.getOrDefault("pin", ""))) return Calls.error("Invalid PIN.");
        String dev = p.getOrDefault("dev_id", "0").trim();
        if (!dev.equals("0") && !dev.isEmpty()) sendOtp(s, r, "device", Integer.parseInt(dev));
        List<Map<String, String>> rows = Calls.list();
        for (Store.Rate x : s.rates(r.id)) {
            rows.add(Calls.row("exep", "Success", "inactive", x.inactive, "mst_id", x.srv, "pro_id", x.pro, "type", x.type,
                    "opt_id", x.opt, "rate", Calls.num(x.rate), "comm", Calls.num(x.comm), "charge", Calls.num(x.charge),
                    "min_amount", Calls.num(x.min), "max_amount", Calls.num(x.max), "min_length", x.minLen,
                    "max_length", x.maxLen, "pin_req", x.pin, "prefix", x.prefix, "sec_id", x.percent ? "1" : "0"));
        }
        return Calls.xml(RATE_FIELDS, rows);
    }

    /** -13: a new account, pending until its OTP is confirmed. */
    static String signup(Store s, Map<String, String> p) {
        String username = p.getOrDefault("username", "").trim();
        if (username.isEmpty() || s.byName(username) != null) return "Username already exists.";
        Store.Reseller r = new Store.Reseller();
        r.id = s.newId();
        r.parent = Integer.parseInt(s.app.getOrDefault("signup_parent", "0"));
        r.level = 1;
        r.username = username; r.name = username;
        r.password = p.getOrDefault("passwrd", ""); r.pin = p.getOrDefault("pin", "");
        boolean email = p.getOrDefault("sms_tag", "").equals("2");
        r.email = email ? p.getOrDefault("mobile", "") : "";
        r.mobile = email ? "" : p.getOrDefault("mobile", "");
        r.status = "Pending";
        s.resellers.put(r.id, r);
        sendOtp(s, r, "signup", 0);
        return "success " + r.id;
    }

    /** -14: a forgotten password or PIN; the new one comes with the OTP. */
    static String forgot(Store s, Map<String, String> p) {
        Store.Reseller r = s.byName(p.getOrDefault("username", ""));
        if (r == null) return "No account found for this username.";
        sendOtp(s, r, "forgot", 0);
        return "success " + r.id;
    }

    /** -16: confirms the OTP that was printed, then does what it was sent for. */
    static String otp(Store s, Map<String, String> p) {
        Store.Reseller r = s.reseller(p.getOrDefault("pk_id", ""));
        Store.Otp o = r == null ? null : s.otps.get(r.id);
        if (o == null || !o.code.equals(p.getOrDefault("otp", "").trim())) return "Invalid OTP.";
        s.otps.remove(r.id);
        switch (o.purpose) {
            case "device":
                for (Store.Device d : s.devices) {
                    if (d.id == o.device) {
                        d.allowed = true;
                        d.updated = LocalDateTime.now().withNano(0);
                    }
                }
                return "Device verified successfully.";
            case "signup":
                r.status = "Active";
                return "Account verified successfully. Please login.";
            default:
                String credential = p.getOrDefault("credential", "");
                if (p.getOrDefault("type_tag", "").equals("pin")) {
                    r.pin = credential;
                    return "Your PIN has been changed successfully.";
                }
                r.password = credential;
                r.passTag = "1";
                return "Your password has been changed successfully.";
        }
    }

    /** -3, Call sp_execute_pass_pin: a new password or PIN, given the existing one. */
    static String changePassPin(Store s, Map<String, String> p) {
        Store.Reseller r = s.reseller(p.getOrDefault("res_id", ""));
        if (r == null) return "Invalid user.";
        String old = Server.decode64(p.get("old_pass")).trim();
        String now = Server.decode64(p.get("pass")).trim();
        if (p.getOrDefault("tag", "").equals("change_pin")) {
            if (!old.equals(r.pin)) return "Existing PIN is not correct.";
            r.pin = now;
            return "PIN has been changed successfully.";
        }
        if (!old.equals(r.password)) return "Existing password is not correct.";
        r.password = now;
        r.passTag = "1";
        return "Password has been changed successfully.";
    }

    /** Prints the code that the real platform would send by SMS or mail. */
    static void sendOtp(Store s, Store.Reseller r, String purpose, int device) {
        Store.Otp o = new Store.Otp();
        o.code = s.newCode();
        o.purpose = purpose;
        o.device = device;
        s.otps.put(r.id, o);
        String to = r.email != null && !r.email.isEmpty() ? r.email : r.mobile;
        System.out.println("[stand-in] OTP " + o.code + " for " + r.username + " (" + purpose + "), sent to " + to);
    }
}

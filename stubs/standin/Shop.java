/*
 * Stand-in backend (stubs/): requests and prepaid cards: submitting a request, internet packages, the card
 * shop, the request lists, receipts, and the card details that a receipt prints. Nothing is sent on to an
 * operator: a request stays Pending; a card comes from the seeded stock and completes at once.
 */
package standin;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Shop {
    private Shop() {
    }

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.ROOT);

    /** Call sp_select_package(0, 1, opt, type, '', '', 0, 100): the packages of an operator and type. */
    static String packages(Store s, Sql q, Map<String, String> p) {
        List<Map<String, String>> rows = Calls.list();
        for (Store.Rec k : s.packages) {
            if (k.i("opt") == q.num(2) && k.i("type") == q.num(3)) {
                rows.add(Calls.row("amount", k.s("amount"), "desc", k.s("desc"), "opt_id", k.s("opt"), "mst_id", k.s("srv")));
            }
        }
        return Calls.rows(p, rows);
    }

    /** -7: a recharge, mobile banking, bank transfer or bill request, checked against the reseller's rate. */
    static String submit(Store s, Map<String, String> p) {
        Store.Reseller r = s.reseller(p.getOrDefault("resl", ""));
        if (!Calls.session(r, p)) return Calls.EXPIRED;
        int opt = parse(p.get("opt_id")), pro = parse(p.get("pro_id")), type = parse(p.get("type_id"));
        Store.Rate rate = null;
        for (Store.Rate x : s.rates(r.id)) {
            if (rate == null && x.opt == opt && x.pro == pro && x.srv < 5 && (x.type == type || x.type == 0)) rate = x;
        }
        if (rate == null) return "Invalid service rate.";
        if (rate.inactive != 0) return "Service rate is inactive.";
        String number = p.getOrDefault("number", "").trim();
        double amount;
        try {
            amount = Double.parseDouble(p.getOrDefault("amount", "").trim());
        } catch (NumberFormatException e) {
            return "Invalid amount.";
        }
        if (amount < rate.min || amount > rate.max) return "Invalid amount.";
        if (number.length() < rate.minLen || number.length() > rate.maxLen) return "Invalid number.";
        if (rate.pin == 1 && !r.pin.equals(p.getOrDefault("pin", ""))) return "Invalid PIN.";
        double[] cc = rate.commissionAndCharge(amount);
        if (r.balance < amount * rate.rate + cc[1] - cc[0]) return "Insufficient balance.";
        Store.Request q = s.request(r, rate, number, amount);
        q.type = type;
        q.typeName = Store.typeName(type);
        q.des = p.getOrDefault("des", "");
        q.rutMon = p.getOrDefault("rut_mon", "");
        q.pkgDet = p.getOrDefault("pkg_det", "0");
        q.remarks = (q.des + " " + q.rutMon).trim();
        return "Your request has been submitted successfully.";
    }

    /** -8, CALL sp_select_prepaid_card(...): the cards in stock of a type (NULL: every type), values as char codes. */
    static String cards(Store s, Sql q, Map<String, String> p) {
        String type = q.arg(5);
        List<Map<String, String>> rows = Calls.list();
        for (Store.Card c : s.cards) {
            if (c.stock.isEmpty() || (type != null && !type.trim().equals(String.valueOf(c.type)))) continue;
            rows.add(Calls.row("amount", Calls.codes(Calls.num(c.amount)), "operator", Calls.codes(c.operator),
                    "remarks", Calls.codes(c.remarks), "opt_id", Calls.codes(String.valueOf(c.opt)),
                    "type_id", Calls.codes(String.valueOf(c.type)), "prefix", Calls.codes(c.prefix)));
        }
        return Calls.rows(p, rows);
    }

    /** -9: buys cards: each one a completed request that holds the card, paid at the reseller's card rate. */
    static String buyCards(Store s, Map<String, String> p) {
        Store.Reseller r = s.reseller(p.getOrDefault("reseller_id", ""));
        if (!Calls.session(r, p)) return Calls.EXPIRED;
        int opt = parse(p.get("_opt_id")), type = parse(p.get("_type_id")), count = parse(p.get("_quentity"));
        double amount;
        try {
            amount = Double.parseDouble(p.getOrDefault("_amount", "").trim());
        } catch (NumberFormatException e) {
            return "Invalid amount.";
        }
        Store.Card card = null;
        for (Store.Card c : s.cards) if (c.opt == opt && c.type == type && c.amount == amount) card = c;
        Store.Rate rate = null;
        for (Store.Rate x : s.rates(r.id)) {
            if (rate == null && x.srv == 5 && x.type == type && x.opt == opt && amount >= x.min && amount <= x.max) rate = x;
        }
        if (card == null || rate == null) return "Invalid card rate.";
        if (rate.inactive != 0) return "Card rate is inactive.";
        if (rate.pin == 1 && !r.pin.equals(p.getOrDefault("pin", ""))) return "Invalid PIN.";
        if (count < 1) return "Invalid quantity.";
        if (card.stock.size() < count) return "Not enough cards in stock.";
        double[] cc = rate.commissionAndCharge(amount * rate.rate);
        if (r.balance < (amount * rate.rate + cc[1] - cc[0]) * count) return "Insufficient balance.";
        for (int i = 0; i < count; i++) {
            Store.Request q = s.request(r, rate, card.operator, amount);
            q.cardType = type;
            q.typeName = Store.typeName(type);
            q.cardInfo = card.stock.remove(0);
            q.cardDesc = card.remarks;
            q.remarks = card.remarks;
            q.status = "Completed";
            q.trx = "CRD" + q.id;
        }
        return "Prepaid card purchased successfully.";
    }

    /** A credential card's stock entry is "user password"; a PIN card's is its number. */
    static boolean credential(Store.Request q) {
        return q.cardType >= 12;
    }

    static String cardText(Store.Request q) {
        if (!credential(q)) return q.cardInfo;
        String[] up = q.cardInfo.split("\\s+", 2);
        return "Username:" + up[0] + " Password:" + (up.length > 1 ? up[1] : "");
    }

    /** Call sp_select_request_by_resellers(id, level, ..., mobile, ..., 'from', 'to', 0, limit): the reseller's and its downline's requests. */
    static String requests(Store s, Sql q, Map<String, String> p) {
        int id = q.num(0), limit = q.num(19);
        String mobile = q.arg(4) == null ? "" : q.arg(4).trim();
        List<Map<String, String>> rows = Calls.list();
        for (Store.Request x : newest(s)) {
            Store.Reseller who = s.resellers.get(x.reseller);
            if ((x.reseller != id && !s.below(who, id)) || !x.number.contains(mobile) || !Store.within(x.date, q.arg(16), q.arg(17))) continue;
            if (limit > 0 && rows.size() >= limit) break;
            rows.add(Calls.row("id", x.id, "opt_id", x.opt, "type_id", x.type, "reseller", who.username, "level_id", who.level,
                    "req_no", x.number, "amount", Store.money(x.amount), "reqest_date", x.date.format(Store.STAMP),
                    "upd_date", x.updated.format(Store.STAMP), "resl_cost", Store.money(x.cost), "resl_bal", Store.money(x.balanceAfter),
                    "com_act", Store.money(x.commission), "request_status", x.status, "tan_id", x.trx, "remarks", x.remarks,
                    "snd_no", x.des, "card_id", x.cardType, "card_info", x.cardType == 0 ? "" : cardText(x), "operator", x.operator));
        }
        return Calls.rows(p, rows);
    }

    /** Call sp_select_request_receipt(id): one request with its reseller chain, lv1 being the reseller itself. */
    static String receipt(Store s, Sql q, Map<String, String> p) {
        Store.Request x = request(s, q.num(0));
        if (x == null) return "0";
        Map<String, String> row = Calls.row("service", x.service, "pdate", x.date.format(Store.DAY), "ptime", x.date.format(TIME),
                "reseller", s.resellers.get(x.reseller).username, "operator", x.operator, "type_name", x.typeName,
                "req_no", x.number, "amount", Store.money(x.amount), "prn_cost", Store.money(x.cost), "reqest_status", x.status,
                "tan_id", x.trx, "sim_no", x.des, "remarks", x.remarks, "card_type", x.cardType,
                "card_info", x.cardType == 0 ? "" : cardText(x), "card_desc", x.cardDesc);
        chain(s, x, row);
        return Calls.rows(p, java.util.Collections.singletonList(row));
    }

    private static void chain(Store s, Store.Request x, Map<String, String> row) {
        List<Store.Reseller> chain = s.chain(x.reseller);
        for (int i = 1; i <= 5; i++) row.put("lv" + i, i <= chain.size() ? chain.get(i - 1).username : "");
    }

    /** CALL [u]sp_select_prepaid_card_details(id, 1): what the receipt printer prints for a card. */
    static String cardDetails(Store s, Sql q, Map<String, String> p) {
        Store.Request x = request(s, q.num(0));
        if (x == null || x.cardType == 0) return "0";
        String info = "";
        for (Store.Card c : s.cards) if (c.opt == x.opt && c.type == x.cardType) info = c.prefix;
        return Calls.rows(p, java.util.Collections.singletonList(Calls.row("card", x.cardInfo, "pdate", x.date.format(Store.DAY),
                "ptime", x.date.format(TIME), "recharge_info", info, "reseller", s.resellers.get(x.reseller).username,
                "amount", Store.money(x.amount), "type_id", x.cardType, "remarks", x.cardDesc, "opt_id", x.opt,
                "operator", x.operator, "crnc", s.app.getOrDefault("currency", "BDT"))));
    }

    /** Call usp_select_request_android(id or 0, user, 'mobile', 'from', 'to'): the user's own requests, or one with its detail. */
    static String history(Store s, Sql q, Map<String, String> p) {
        int id = q.num(0), user = q.num(1);
        Store.Reseller me = s.resellers.get(user);
        List<Map<String, String>> rows = Calls.list();
        for (Store.Request x : newest(s)) {
            if (x.reseller != user || (id != 0 && x.id != id)) continue;
            if (id == 0 && (!x.number.contains(q.arg(2) == null ? "" : q.arg(2).trim()) || !Store.within(x.date, q.arg(3), q.arg(4)))) continue;
            String send = x.cardType != 0 ? cardText(x) : x.des;
            Map<String, String> row = Calls.row("date", x.date.format(Store.STAMP), "status", x.status, "service", x.service,
                    "phone", x.number, "balance", Calls.num(x.amount), "reseller", me.username, "cost", Store.money(x.cost),
                    "res_bal", Store.money(x.balanceAfter), "send_number", send, "my_balance", Store.money(me.balance), "id", x.id,
                    "trxid", x.trx, "ip", x.ip, "msg", x.remarks);
            chain(s, x, row);
            rows.add(row);
        }
        return Calls.rows(p, rows);
    }

    static Store.Request request(Store s, int id) {
        for (Store.Request x : s.requests) if (x.id == id) return x;
        return null;
    }

    static List<Store.Request> newest(Store s) {
        List<Store.Request> out = new ArrayList<>(s.requests);
        out.sort((a, b) -> b.date.compareTo(a.date) != 0 ? b.date.compareTo(a.date) : b.id - a.id);
        return out;
    }

    static int parse(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}

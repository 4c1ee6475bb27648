/*
 * Stand-in backend (stubs/): balances and the money between resellers: current balance, balance requests
 * (matched against the seeded incoming transfers), payments to and from the downline, payment lists, and
 * the statement and daily report, which are sums over the stored payments and requests.
 */
package standin;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class Money {
    private Money() {
    }

    /** Call sp_select_reseller_current_balance(id). */
    static String balance(Store s, Sql q, Map<String, String> p) {
        Store.Reseller r = s.resellers.get(q.num(0));
        if (r == null) return "0";
        return Calls.rows(p, Collections.singletonList(Calls.row("balance", Store.money(r.balance))));
    }

    /** Call sp_execute_auto_balance_request(id, account, 'sender', 'amount', 'trx', 0). */
    static String balanceRequest(Store s, Sql q) {
        Store.Reseller r = s.resellers.get(q.num(0));
        if (r == null) return "Invalid user.";
        for (Store.BalanceRequest b : s.balanceRequests) {
            if (b.trx.equalsIgnoreCase(q.arg(4).trim()) && b.status.equals("Completed")) return "This Trx ID has already been used.";
        }
        Store.BalanceRequest b = new Store.BalanceRequest();
        b.id = s.newId(); b.reseller = r.id; b.account = q.num(1);
        b.sender = q.arg(2).trim(); b.amount = q.arg(3).trim(); b.trx = q.arg(4).trim();
        b.date = LocalDateTime.now().withNano(0);
        for (Store.Rec t : s.received) {
            if (t.i("account") == b.account && t.s("trx").equalsIgnoreCase(b.trx) && !t.containsKey("used")) {
                b.match = t;
            }
        }
        s.balanceRequests.add(b);
        if (b.match != null && b.match.s("sender").equals(b.sender) && amount(b.amount) == b.match.d("amount")) {
            b.match.put("used", "1");
            b.status = "Completed";
            s.pay(0, r.id, b.match.d("amount"), "Add", "Balance request " + b.trx);
        }
        return "Balance request has been submitted successfully.";
    }

    /** Call sp_select_auto_balance(0, id, ..., '0', '5'): the last balance requests, with what was received. */
    static String balanceRequests(Store s, Sql q, Map<String, String> p) {
        int id = q.num(1), limit = q.num(12);
        List<Map<String, String>> rows = Calls.list();
        for (int i = s.balanceRequests.size() - 1; i >= 0; i--) {
            Store.BalanceRequest b = s.balanceRequests.get(i);
            if (b.reseller != id) continue;
            if (limit > 0 && rows.size() >= limit) break;
            String opt = "";
            for (Store.Rec a : s.accounts) if (a.i("id") == b.account) opt = a.s("opt");
            Store.Rec m = b.match;
            rows.add(Calls.row("id", b.id, "opt_id", opt, "date_req", b.date.format(Store.STAMP),
                    "rec_no", m == null ? "" : m.s("sender"), "req_no", b.sender, "rec_trxid", m == null ? "" : m.s("trx"),
                    "req_trxid", b.trx, "rec_amt", m == null ? "" : m.s("amount"), "req_amt", b.amount, "status", b.status));
        }
        return Calls.rows(p, rows);
    }

    /** -10, Call sp_execute_reseller_payment: adds balance to a downline reseller (id_type 0) or takes it back (1). */
    static String payment(Store s, Map<String, String> p) {
        Store.Reseller by = s.reseller(p.getOrDefault("add_by", ""));
        if (!Calls.session(by, p)) return Calls.EXPIRED;
        if (!by.pin.equals(p.getOrDefault("pin", ""))) return "Invalid PIN.";
        Store.Reseller to = s.reseller(p.getOrDefault("resl_id", ""));
        if (to == null || !s.below(to, by.id)) return "This reseller is not in your downline.";
        double amount = amount(p.get("amount"));
        if (amount <= 0) return "Invalid amount.";
        boolean add = p.getOrDefault("id_type", "0").trim().equals("0");
        if (add && by.balance < amount) return "Insufficient balance.";
        if (!add && to.balance < amount) return "Insufficient reseller balance.";
        s.pay(by.id, to.id, amount, add ? "Add" : "Return", p.getOrDefault("desc", ""));
        return add ? "Payment has been added successfully." : "Balance has been returned successfully.";
    }

    /** Call sp_select_reseller_payment(0, resl, 0, type, -1, -1, '', 'from', 'to', offset, limit): payments to a reseller. */
    static String payments(Store s, Sql q, Map<String, String> p) {
        int resl = q.num(1), type = q.num(3), offset = q.num(9), limit = q.num(10);
        List<Store.Payment> found = new ArrayList<>();
        for (int i = s.payments.size() - 1; i >= 0; i--) {
            Store.Payment x = s.payments.get(i);
            if (x.resl != resl || (type == 0 && !x.type.equals("Add")) || (type == 1 && !x.type.equals("Return"))) continue;
            if (Store.within(x.date, q.arg(7), q.arg(8))) found.add(x);
        }
        List<Map<String, String>> rows = Calls.list();
        for (int i = offset; i < found.size() && (limit <= 0 || rows.size() < limit); i++) {
            Store.Payment x = found.get(i);
            rows.add(Calls.row("reseller", x.by == 0 ? "Admin" : s.resellers.get(x.by).username,
                    "last_balance", Store.money(x.reslBalanceAfter), "Amount", Store.money(x.amount), "Type", x.type,
                    "Date", x.date.format(Store.STAMP), "remarks", x.remarks));
        }
        return Calls.rows(p, rows);
    }

    /** Call sp_select_over_sales_statement(id, 'level'): the credits and debits of all time, and the balance. */
    static String statement(Store s, Sql q, Map<String, String> p) {
        Store.Reseller r = s.resellers.get(q.num(0));
        if (r == null) return "0";
        Map<String, String> row = sums(s, r.id, "", "");
        row.put("balance", Store.money(r.balance));
        return Calls.rows(p, Collections.singletonList(row));
    }

    /** Call sp_select_daily_report(id, level, 'from', 'to'): the same sums between two dates. */
    static String dailyReport(Store s, Sql q, Map<String, String> p) {
        if (s.resellers.get(q.num(0)) == null) return "0";
        return Calls.rows(p, Collections.singletonList(sums(s, q.num(0), q.arg(2), q.arg(3))));
    }

    private static Map<String, String> sums(Store s, int id, String from, String to) {
        String[] names = {"cr_me_rec", "cr_my_ret", "cr_me_rec_adm", "cr_my_com", "cr_ad_my_com",
                "dr_me_ret", "dr_my_add", "dr_use", "dr_my_ret_adm", "dr_reg_amt"};
        double[] v = new double[names.length];
        for (Store.Payment x : s.payments) {
            if (!Store.within(x.date, from, to)) continue;
            boolean add = x.type.equals("Add");
            if (x.resl == id) v[add ? (x.by == 0 ? 2 : 0) : (x.by == 0 ? 8 : 5)] += x.amount;
            if (x.by == id) v[add ? 6 : 1] += x.amount;
        }
        for (Store.Request x : s.requests) {
            if (x.reseller != id || !Store.counts(x) || !Store.within(x.date, from, to)) continue;
            v[7] += x.cost + x.commission;
            v[3] += x.commission;
        }
        Map<String, String> row = Calls.row();
        double cr = 0, dr = 0;
        for (int i = 0; i < names.length; i++) {
            row.put(names[i], Store.money(v[i]));
            if (i < 5) cr += v[i]; else dr += v[i];
        }
        row.put("tl_cr", Store.money(cr));
        row.put("tl_dr", Store.money(dr));
        return row;
    }

    static double amount(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}

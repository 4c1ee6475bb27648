/*
 * Stand-in backend (stubs/): the platform's state, in memory. It starts from the plain seed file stubs/seed.txt
 * (one record a line: "kind | field=value | field=value"), and the calls change it as the real platform would.
 * Balances are not seeded: they come from the seeded payments and requests, so that statements add up.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class Store {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    public final Map<String, String> app = new HashMap<>();
    final Map<Integer, Reseller> resellers = new LinkedHashMap<>();
    final List<Device> devices = new ArrayList<>();
    final List<Rate> rates = new ArrayList<>();
    final Map<Integer, Map<Integer, Rate>> ownRates = new HashMap<>();
    final List<Rec> packages = new ArrayList<>();
    final List<Card> cards = new ArrayList<>();
    final List<Rec> notices = new ArrayList<>();
    final List<Rec> accounts = new ArrayList<>();
    final List<Rec> received = new ArrayList<>();
    final List<Request> requests = new ArrayList<>();
    final List<Payment> payments = new ArrayList<>();
    final List<BalanceRequest> balanceRequests = new ArrayList<>();
    final List<Complaint> complaints = new ArrayList<>();
    final Map<Integer, Otp> otps = new HashMap<>();
    final Random random = new Random();
    int nextId = 1000;

    /** One seed record: its fields by name. */
    static final class Rec extends LinkedHashMap<String, String> {
        String s(String k) { return getOrDefault(k, ""); }
        int i(String k) { return s(k).isEmpty() ? 0 : Integer.parseInt(s(k).trim()); }
        double d(String k) { return s(k).isEmpty() ? 0 : Double.parseDouble(s(k).trim()); }
    }

    static final class Reseller {
        int id, parent, level;
        String username, name, password, pin, mobile, email, passTag = "1", status = "Active";
        double balance;
        LocalDateTime lastLogin;
        String sessionId = "", sessionKey = "";
    }

    static final class Device {
        int id, reseller;
        String mac, info, ip;
        boolean allowed;
        LocalDateTime updated;
    }

    /** A rate line: what a service to an operator costs; ownRates holds a reseller's own copy of a line. */
    static final class Rate implements Cloneable {
        int id, srv, pro, type, opt, minLen, maxLen, pin, inactive;
        String name, prefix;
        double rate, comm, charge, min, max;
        boolean percent;

        Rate copy() {
            try { return (Rate) clone(); } catch (CloneNotSupportedException e) { throw new IllegalStateException(e); }
        }
        /** The commission (discount) and charge on an amount, as the app computes them. */
        double[] commissionAndCharge(double amount) {
            return percent ? new double[]{amount * comm / 100, amount * charge / 100} : new double[]{comm, charge};
        }
    }

    static final class Card {
        int opt, type;
        double amount;
        String operator, remarks, prefix;
        final List<String> stock = new ArrayList<>();
    }

    static final class Request {
        int id, reseller, opt, type, srv, cardType;
        String service, operator, typeName, number, des = "", trx = "", remarks = "", status, cardInfo = "", cardDesc = "";
        String pkgDet = "0", rutMon = "", ip = "127.0.0.1";
        double amount, cost, charge, commission, balanceAfter;
        LocalDateTime date, updated;
    }

    /** A balance move: Add takes it from `by` (0: admin) to `resl`, Return takes it back. */
    static final class Payment {
        int id, by, resl;
        String type, remarks;
        double amount, reslBalanceAfter;
        LocalDateTime date;
    }

    static final class BalanceRequest {
        int id, reseller, account;
        String sender, amount, trx, status = "Pending";
        Rec match;
        LocalDateTime date;
    }

    static final class Complaint {
        int id, reseller;
        String subject, status = "Pending";
        LocalDateTime opened, updated;
        final List<String[]> messages = new ArrayList<>();   // {from id ("0" = admin), text, stamp}
    }

    /** A code that the real platform would send by SMS or mail, and what it confirms. */
    static final class Otp {
        String code, purpose;
        int device;
    }

    static Store load(Path seed) throws IOException {
        Store store = new Store();
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\s\\|\\s");
            Rec r = new Rec();
            for (int k = 1; k < parts.length; k++) {
                int eq = parts[k].indexOf('=');
                r.put(parts[k].substring(0, eq).trim(), parts[k].substring(eq + 1).trim());
            }
            store.add(parts[0].trim(), r);
        }
        return store;
    }

    private void add(String kind, Rec r) {
        switch (kind) {
            case "app":
                for (Map.Entry<String, String> e : r.entrySet()) app.put(e.getKey(), e.getValue());
                break;
            case "reseller": {
                Reseller x = new Reseller();
                x.id = r.i("id"); x.parent = r.i("parent"); x.level = r.i("level");
                x.username = r.s("username"); x.name = r.s("name"); x.password = r.s("password"); x.pin = r.s("pin");
                x.mobile = r.s("mobile"); x.email = r.s("email");
                if (r.containsKey("pass_tag")) x.passTag = r.s("pass_tag");
                if (r.containsKey("last_login")) x.lastLogin = when(r.s("last_login"));
                resellers.put(x.id, x);
                nextId = Math.max(nextId, x.id + 1);
                break;
            }
            case "device": {
                Device d = new Device();
                d.id = r.i("id"); d.reseller = r.i("reseller"); d.mac = r.s("mac"); d.info = r.s("info"); d.ip = r.s("ip");
                d.allowed = r.s("allowed").equals("1"); d.updated = when(r.s("date"));
                devices.add(d);
                nextId = Math.max(nextId, d.id + 1);
                break;
            }
            case "rate": {
                Rate x = new Rate();
                x.id = r.i("id"); x.name = r.s("name"); x.srv = r.i("srv"); x.pro = r.i("pro"); x.type = r.i("type");
                x.opt = r.i("opt"); x.rate = r.d("rate"); x.comm = r.d("comm"); x.charge = r.d("charge");
                x.min = r.d("min"); x.max = r.d("max"); x.minLen = r.i("minlen"); x.maxLen = r.i("maxlen");
                x.pin = r.i("pin"); x.prefix = r.s("prefix"); x.percent = r.s("percent").equals("1");
                rates.add(x);
                break;
            }
            case "package": packages.add(r); break;
            case "notice": notices.add(r); break;
            case "account": accounts.add(r); break;
            case "received": received.add(r); break;
            case "card": {
                Card c = new Card();
                c.opt = r.i("opt"); c.type = r.i("type"); c.amount = r.d("amount"); c.operator = r.s("operator");
                c.remarks = r.s("remarks"); c.prefix = r.s("prefix");
                for (String code : r.s("stock").split(";")) if (!code.trim().isEmpty()) c.stock.add(code.trim());
                cards.add(c);
                break;
            }
            case "payment": {
                Payment p = pay(r.i("by"), r.i("resl"), r.d("amount"), r.s("type"), r.s("remarks"));
                p.date = when(r.s("date"));
                break;
            }
            case "request": {
                Rate rate = rate(r.i("reseller"), r.i("rate"));
                Request q = request(resellers.get(r.i("reseller")), rate, r.s("number"), r.d("amount"));
                q.status = r.s("status");
                q.trx = r.s("trx");
                q.date = when(r.s("date"));
                q.updated = q.date.plusMinutes(3);
                if (!counts(q)) resellers.get(q.reseller).balance += q.cost;
                break;
            }
            case "complain": {
                Complaint c = new Complaint();
                c.id = r.i("id"); c.reseller = r.i("reseller"); c.subject = r.s("sub");
                c.opened = when(r.s("date")); c.updated = c.opened;
                c.messages.add(new String[]{String.valueOf(c.reseller), r.s("text"), c.opened.format(STAMP)});
                complaints.add(c);
                nextId = Math.max(nextId, c.id + 1);
                break;
            }
            case "reply": {
                Complaint c = complaint(r.i("complain"));
                LocalDateTime at = when(r.s("date"));
                c.messages.add(new String[]{r.s("from"), r.s("text"), at.format(STAMP)});
                c.updated = at;
                c.status = r.s("from").equals("0") ? "Replyed" : "Pending";
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown seed record: " + kind);
        }
    }

    /** A seed date: "-3" is three days ago, "+30" thirty days ahead, "" now. */
    static LocalDateTime when(String s) {
        LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
        if (s == null || s.isEmpty()) return now;
        return now.plusDays(Integer.parseInt(s.replace("+", "")));
    }

    int newId() {
        return nextId++;
    }

    String newCode() {
        return String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
    }

    Reseller byName(String username) {
        for (Reseller r : resellers.values()) if (r.username.equalsIgnoreCase(username.trim())) return r;
        return null;
    }

    Reseller reseller(String id) {
        try {
            return resellers.get(Integer.parseInt(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** True when `child` is somewhere below `ancestor`. */
    boolean below(Reseller child, int ancestor) {
        for (Reseller r = child; r != null && r.parent != 0; r = resellers.get(r.parent)) {
            if (r.parent == ancestor) return true;
        }
        return false;
    }

    /** The chain from a reseller up to the top: itself first. */
    List<Reseller> chain(int id) {
        List<Reseller> out = new ArrayList<>();
        for (Reseller r = resellers.get(id); r != null; r = resellers.get(r.parent)) out.add(r);
        return out;
    }

    /** A reseller's own copy of a rate line, or the line itself where it has none. */
    Rate rate(int reseller, int rateId) {
        Rate own = ownRates.getOrDefault(reseller, new HashMap<>()).get(rateId);
        if (own != null) return own;
        for (Rate r : rates) if (r.id == rateId) return r;
        return null;
    }

    List<Rate> rates(int reseller) {
        List<Rate> out = new ArrayList<>();
        for (Rate r : rates) out.add(rate(reseller, r.id));
        return out;
    }

    Complaint complaint(int id) {
        for (Complaint c : complaints) if (c.id == id) return c;
        return null;
    }

    /** The names of a service, an operator and a type as the screens show them. */
    String serviceName(int srv) {
        for (String[] s : split(app.get("access"))) if (s[0].equals(String.valueOf(srv))) return s[1];
        return "Service " + srv;
    }

    String operatorName(int opt) {
        for (String[] s : split(app.get("operator"))) if (s[0].equals(String.valueOf(opt))) return s[1];
        for (Card c : cards) if (c.opt == opt) return c.operator;
        return "Operator " + opt;
    }

    static String typeName(int type) {
        String[] names = {"", "Prepaid", "Postpaid", "Skitto", "Cash In", "Cash Out", "Bank Transfer", "Bill Pay", "", "",
                "Recharge Card", "Data Card", "Calling Card", "VPN Card"};
        return type > 0 && type < names.length ? names[type] : "";
    }

    /** A list setting as the app reads it: records joined by '-', fields by ','. */
    static List<String[]> split(String setting) {
        List<String[]> out = new ArrayList<>();
        if (setting != null && !setting.isEmpty()) for (String rec : setting.split("-")) out.add(rec.split(","));
        return out;
    }

    /** Moves balance for a payment and records it. */
    Payment pay(int by, int resl, double amount, String type, String remarks) {
        Payment p = new Payment();
        p.id = newId(); p.by = by; p.resl = resl; p.amount = amount; p.type = type; p.remarks = remarks;
        p.date = LocalDateTime.now().withNano(0);
        double sign = type.equals("Add") ? 1 : -1;
        Reseller to = resellers.get(resl);
        to.balance += sign * amount;
        if (by != 0) resellers.get(by).balance -= sign * amount;
        p.reslBalanceAfter = to.balance;
        payments.add(p);
        return p;
    }

    /** Stores a request of `who` on a rate line and takes its cost from the balance. */
    Request request(Reseller who, Rate rate, String number, double amount) {
        Request q = new Request();
        q.id = newId(); q.reseller = who.id; q.srv = rate.srv; q.opt = rate.opt; q.type = rate.type;
        q.service = serviceName(rate.srv); q.operator = operatorName(rate.opt); q.typeName = typeName(rate.type);
        q.number = number; q.amount = amount;
        double[] cc = rate.commissionAndCharge(amount);
        q.commission = cc[0]; q.charge = cc[1];
        q.cost = round(amount * (rate.rate == 0 ? 1 : rate.rate) + q.charge - q.commission);
        q.status = "Pending";
        q.date = LocalDateTime.now().withNano(0); q.updated = q.date;
        who.balance = round(who.balance - q.cost);
        q.balanceAfter = who.balance;
        requests.add(q);
        return q;
    }

    /** Failed and canceled requests gave their cost back. */
    static boolean counts(Request q) {
        return !q.status.equals("Failed") && !q.status.equals("Canceled");
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static LocalDate day(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        String[] p = s.trim().split("-");
        return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2].split("\\s")[0]));
    }

    /** Whether a time falls in [from, to] by date, an empty bound being open. */
    static boolean within(LocalDateTime t, String from, String to) {
        LocalDate f = day(from), u = day(to), d = t.toLocalDate();
        return (f == null || !d.isBefore(f)) && (u == null || !d.isAfter(u));
    }
}

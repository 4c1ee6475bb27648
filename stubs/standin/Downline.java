/*
 * Stand-in backend (stubs/): the downline: listing, creating and changing resellers, their allowed devices,
 * and their rates.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class Downline {
    private Downline() {
    }

    /** Call sp_select_reseller(0, id, level, 'search', 0, limit): resellers of a level below the user. */
    static String resellers(Store s, Sql q, Map<String, String> p) {
        int id = q.num(1), level = q.num(2), limit = q.num(5);
        String search = q.arg(3).trim().toLowerCase();
        List<Map<String, String>> rows = Calls.list();
        for (Store.Reseller r : s.resellers.values()) {
            if (r.level != level || !s.below(r, id) || !r.username.toLowerCase().contains(search)) continue;
            if (limit > 0 && rows.size() >= limit) break;
            rows.add(Calls.row("id", r.id, "user_name", r.username,
                    "logins_last", r.lastLogin == null ? "Never" : r.lastLogin.format(Store.STAMP),
                    "amount", Store.money(r.balance), "rsl_balance", Store.money(r.balance), "status", r.status));
        }
        return Calls.rows(p, rows);
    }

    /** Call sp_execute_reseller: a new reseller under parent_id (res_id 0), or a new password, PIN and mobile for one. */
    static String saveReseller(Store s, Map<String, String> p) {
        Store.Reseller parent = s.reseller(p.getOrDefault("parent_id", ""));
        if (parent == null) return "Invalid user.";
        String username = p.getOrDefault("username", "").trim();
        Store.Reseller r;
        if (p.getOrDefault("res_id", "0").trim().equals("0")) {
            int level = Shop.parse(p.get("level"));
            if (level < 1 || level >= parent.level) return "Invalid reseller level.";
            if (username.isEmpty() || s.byName(username) != null) return "Username already exists.";
            r = new Store.Reseller();
            r.id = s.newId(); r.parent = parent.id; r.level = level; r.username = username; r.name = username;
            r.email = "";
            s.resellers.put(r.id, r);
        } else {
            r = s.reseller(p.get("res_id"));
            if (r == null || !s.below(r, parent.id)) return "This reseller is not in your downline.";
        }
        r.password = p.getOrDefault("passwrd", "");
        r.pin = p.getOrDefault("pin", "");
        r.mobile = p.getOrDefault("mobile", "");
        return p.getOrDefault("res_id", "0").trim().equals("0") ? "Reseller has been created successfully."
                : "Reseller has been updated successfully.";
    }

    /** Call sp_select_reseller_device( id): a reseller's devices, the allowed ones first. */
    static String devices(Store s, Sql q, Map<String, String> p) {
        int id = q.num(0);
        List<Store.Device> mine = new ArrayList<>();
        for (Store.Device d : s.devices) if (d.reseller == id) mine.add(d);
        mine.sort((a, b) -> Boolean.compare(b.allowed, a.allowed));
        long allowed = mine.stream().filter(d -> d.allowed).count();
        List<Map<String, String>> rows = Calls.list();
        for (Store.Device d : mine) {
            rows.add(Calls.row("id", d.id, "device_info", d.info, "dev_ip", d.ip, "date_update", d.updated.format(Store.STAMP),
                    "allow_cnt", allowed));
        }
        return Calls.rows(p, rows);
    }

    /** Call sp_execute_reseller_device: the devices of resl_id listed in dev_ids are allowed, the others not. */
    static String saveDevices(Store s, Map<String, String> p) {
        Store.Reseller r = s.reseller(p.getOrDefault("resl_id", ""));
        Store.Reseller by = s.reseller(p.getOrDefault("add_by", ""));
        if (r == null || by == null || !s.below(r, by.id)) return "This reseller is not in your downline.";
        List<String> ids = Arrays.asList(p.getOrDefault("dev_ids", "").split(","));
        for (Store.Device d : s.devices) {
            if (d.reseller != r.id) continue;
            boolean allow = ids.contains(String.valueOf(d.id));
            if (allow != d.allowed) d.updated = java.time.LocalDateTime.now().withNano(0);
            d.allowed = allow;
        }
        return "Device list has been updated successfully.";
    }

    /** Call sp_select_rate(1, 0, resl_id, srv, 'search', 0, limit): a reseller's rates (0: the base rates). */
    static String rates(Store s, Sql q, Map<String, String> p) {
        int resl = q.num(2), srv = q.num(3), limit = q.num(6);
        String search = q.arg(4).trim().toLowerCase();
        List<Map<String, String>> rows = Calls.list();
        for (Store.Rate x : resl == 0 ? s.rates : s.rates(resl)) {
            if ((srv != 0 && x.srv != srv) || !x.name.toLowerCase().contains(search)) continue;
            if (limit > 0 && rows.size() >= limit) break;
            rows.add(Calls.row("id", x.id, "rate_id", x.id, "rate_name", x.name, "rate", Calls.num(x.rate),
                    "commission", Calls.num(x.comm), "charge", Calls.num(x.charge), "inactive", x.inactive));
        }
        return Calls.rows(p, rows);
    }

    /** Call sp_execute_reseller_rate(resl_id, 'id|comm|charge|rate|rate_id|inactive|', 0): a reseller's own copy of a line. */
    static String saveRate(Store s, Sql q) {
        Store.Reseller r = s.resellers.get(q.num(0));
        String[] v = q.arg(1).split("\\|");
        if (r == null || v.length < 6) return "Invalid rate.";
        Store.Rate line = s.rate(r.id, Shop.parse(v[4]));
        if (line == null) return "Invalid rate.";
        Store.Rate own = line.copy();
        try {
            own.comm = Double.parseDouble(v[1].trim());
            own.charge = Double.parseDouble(v[2].trim());
            own.rate = Double.parseDouble(v[3].trim());
        } catch (NumberFormatException e) {
            return "Invalid rate value.";
        }
        own.inactive = v[5].trim().equals("1") ? 1 : 0;
        s.ownRates.computeIfAbsent(r.id, k -> new java.util.HashMap<>()).put(own.id, own);
        return "Rate has been updated successfully.";
    }
}

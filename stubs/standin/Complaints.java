/*
 * Stand-in backend (stubs/): notices and complaints: a reseller's complaints, their threads, new ones,
 * replies and closing.
 */
package standin;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Complaints {
    private Complaints() {
    }

    static final DateTimeFormatter DATED = DateTimeFormatter.ofPattern("yyyy-MM-dd, hh:mm a", Locale.ROOT);

    /** CALL sp_select_notice(0, -1, '', 0, 100): the notices still valid. */
    static String notices(Store s, Map<String, String> p) {
        List<Map<String, String>> rows = Calls.list();
        for (Store.Rec n : s.notices) {
            LocalDate from = Store.when(n.s("from")).toLocalDate(), to = Store.when(n.s("to")).toLocalDate();
            if (to.isBefore(LocalDate.now())) continue;
            rows.add(Calls.row("msg", n.s("msg"), "from_dt", from.format(Store.DAY), "to_dt", to.format(Store.DAY)));
        }
        return Calls.rows(p, rows);
    }

    /** Call sp_select_complain(0, id, 0, 'subject', 'from', 'to', 0, limit): a reseller's complaints, the newest first. */
    static String list(Store s, Sql q, Map<String, String> p) {
        int id = q.num(1), limit = q.num(7);
        String sub = q.arg(3).trim().toLowerCase();
        List<Map<String, String>> rows = Calls.list();
        for (int i = s.complaints.size() - 1; i >= 0; i--) {
            Store.Complaint c = s.complaints.get(i);
            if (c.reseller != id || !c.subject.toLowerCase().contains(sub) || !Store.within(c.opened, q.arg(4), q.arg(5))) continue;
            if (limit > 0 && rows.size() >= limit) break;
            rows.add(Calls.row("id", c.id, "sub", c.subject, "complain", c.messages.get(0)[1],
                    "opened", Duration.between(c.opened, LocalDateTime.now()).toHours(), "update_at", c.updated.format(DATED),
                    "status", c.status));
        }
        return Calls.rows(p, rows);
    }

    /** Call sp_select_complains(id): a complaint's messages. */
    static String thread(Store s, Sql q, Map<String, String> p) {
        Store.Complaint c = s.complaint(q.num(0));
        if (c == null) return "0";
        List<Map<String, String>> rows = Calls.list();
        for (String[] m : c.messages) {
            Store.Reseller from = s.resellers.get(Shop.parse(m[0]));
            rows.add(Calls.row("pk_id", c.id, "sub", c.subject, "complain", m[1], "com_sts", c.status.equals("Close") ? "3" : "1",
                    "reply_user", from == null ? "Admin" : from.username, "reply", m[1], "rpl_from", m[0],
                    "dated", LocalDateTime.parse(m[2], Store.STAMP).format(DATED), "status", c.status));
        }
        return Calls.rows(p, rows);
    }

    /** Call sp_execute_complain(pk, id, tag, 1, 'subject', ' text', 0): tag 2 files (pk 0) or answers one, tag 3 closes it. */
    static String save(Store s, Sql q) {
        int pk = q.num(0), id = q.num(1), tag = q.num(2);
        if (s.resellers.get(id) == null) return "Invalid user.";
        LocalDateTime now = LocalDateTime.now().withNano(0);
        if (tag == 2 && pk == 0) {
            Store.Complaint c = new Store.Complaint();
            c.id = s.newId(); c.reseller = id; c.subject = q.arg(4).trim(); c.opened = now; c.updated = now;
            c.messages.add(new String[]{String.valueOf(id), q.arg(5).trim(), now.format(Store.STAMP)});
            s.complaints.add(c);
            return "Your complain has been submitted.";
        }
        Store.Complaint c = s.complaint(pk);
        if (c == null || c.reseller != id) return "Complain not found.";
        if (c.status.equals("Close")) return "This complain is already closed.";
        c.updated = now;
        if (tag == 3) {
            c.status = "Close";
            return "The complain has been closed.";
        }
        c.messages.add(new String[]{String.valueOf(id), q.arg(5).trim(), now.format(Store.STAMP)});
        c.status = "Pending";
        return "Your reply has been added.";
    }
}

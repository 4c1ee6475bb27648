/*
 * Stand-in backend (stubs/): reads the procedure calls that the app sends in `query`, e.g.
 * "Call sp_select_complain(0,7,0,'net','2026-1-2' ,'2026-2-2',0,25);" or a bare "Call sp_execute_pass_pin".
 */
package standin;

import java.util.ArrayList;
import java.util.List;

final class Sql {
    final String name;
    final List<String> args;

    private Sql(String name, List<String> args) {
        this.name = name;
        this.args = args;
    }

    /** The argument at i, unquoted; "" when the call has fewer arguments, null for SQL NULL. */
    String arg(int i) {
        return i < args.size() ? args.get(i) : "";
    }

    int num(int i) {
        String a = arg(i);
        try {
            return a == null ? 0 : (int) Double.parseDouble(a.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A SQL server rejects a malformed call, but this parse never does: an unclosed quote keeps
     * the text read so far, and anything after the closing parenthesis is ignored.
     */
    static Sql parse(String sql) {
        String s = sql.trim();
        if (s.regionMatches(true, 0, "call ", 0, 5)) s = s.substring(5).trim();
        int open = s.indexOf('(');
        if (open < 0) return new Sql(s.replace(";", "").trim().toLowerCase(), new ArrayList<>());
        String name = s.substring(0, open).trim().toLowerCase();
        List<String> args = new ArrayList<>();
        int i = open + 1;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == ')' ) break;
            if (Character.isWhitespace(c) || c == ',') {
                i++;
                continue;
            }
            if (c == '\'') {
                StringBuilder v = new StringBuilder();
                i++;
                while (i < s.length()) {
                    char d = s.charAt(i);
                    if (d == '\\' && i + 1 < s.length()) {
                        v.append(s.charAt(i + 1));
                        i += 2;
                    } else if (d == '\'' && i + 1 < s.length() && s.charAt(i + 1) == '\'') {
                        v.append('\'');
                        i += 2;
                    } else if (d == '\'') {
                        i++;
                        break;
                    } else {
                        v.append(d);
                        i++;
                    }
                }
                args.add(v.toString());
            } else {
                int start = i;
                while (i < s.length() && s.charAt(i) != ',' && s.charAt(i) != ')') i++;
                String v = s.substring(start, i).trim();
                args.add(v.equalsIgnoreCase("null") ? null : v);
            }
        }
        return new Sql(name, args);
    }
}

/* Part of the stand-in web server (see StubServer): login and settings, operators, recharges and bills, reports, profile. */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class CoreEndpoints {

    /** Operators: service (the rechargetype the app sends), code, name. An operator's Id is its index + 1. */
    static final String[][] OPERATORS = {
            {"Mobile", "AT", "Airtel"}, {"Mobile", "JO", "Jio"}, {"Mobile", "VI", "Vi"}, {"Mobile", "BS", "BSNL"},
            {"Postpaid", "ATP", "Airtel Postpaid"}, {"Postpaid", "JOP", "Jio Postpaid"}, {"Postpaid", "VIP", "Vi Postpaid"},
            {"DTH", "TS", "Tata Play"}, {"DTH", "DT", "Dish TV"}, {"DTH", "AD", "Airtel Digital TV"}, {"DTH", "SD", "Sun Direct"},
            {"DTH Connection", "TSN", "Tata Play Connection"}, {"DTH Connection", "DTN", "Dish TV Connection"},
            {"DTH Connection", "ADN", "Airtel Digital TV Connection"},
            {"Data Card", "JF", "JioFi"}, {"Data Card", "ATD", "Airtel Dongle"}, {"Data Card", "VID", "Vi Data Card"},
            {"Electricity", "MSEDC", "MSEDC Maharashtra"}, {"Electricity", "JHAR", "Jharkhand Bijli Vitran"},
            {"Electricity", "TPL", "Torrent Power"}, {"Electricity", "BSES", "BSES Rajdhani"},
            {"Gas", "IGL", "Indraprastha Gas"}, {"Gas", "MGL", "Mahanagar Gas"},
            {"Insurance", "LIC", "LIC of India"}, {"Insurance", "HDFCL", "HDFC Life"},
            {"Landline", "BSL", "BSNL Landline"}, {"Landline", "ATL", "Airtel Landline"}};
    /** Commission in percent of the amount, and flat surcharge, by service. */
    static final Map<String, Double> COMMISSION = Map.of("Mobile", 3.0, "Postpaid", 1.0, "DTH", 3.5,
            "DTH Connection", 4.0, "Data Card", 2.5, "Insurance", 0.5);
    static final Map<String, Double> SURCHARGE = Map.of("Electricity", 2.0, "Gas", 2.0, "Landline", 1.0);
    static final String[][] SUBDIVISIONS = {{"Ranchi Urban", "RNU"}, {"Ranchi Rural", "RNR"}, {"Jamshedpur", "JSR"},
            {"Dhanbad", "DHN"}, {"Bokaro", "BKR"}, {"Hazaribagh", "HZB"}};
    static final String[][] CITIES = {{"Ahmedabad", "AHD"}, {"Surat", "SRT"}, {"Agra", "AGR"}, {"Bhiwandi", "BHW"}, {"Dahej", "DHJ"}};
    static final String[] STATUSES = {"Success", "Failure", "In Process", "Reversed"};
    static final int[] PLANS = {19, 99, 155, 199, 299, 479, 719};
    static final int[] PALETTE = {0xE53935, 0x1E88E5, 0x43A047, 0xFB8C00, 0x8E24AA, 0x00ACC1, 0x6D4C41, 0xC0CA33, 0x3949AB, 0xD81B60};
    static final String HELPLINE = "1800 000 1111", CC = "1800 000 1111,1800 000 2222", EMAILS = "support@example.com",
            HOURS = "Mon-Sat 9:00 AM - 7:00 PM", ADDRESS = "1 Example Street, Example City 400001",
            ABOUT = "Multi Recharge lets retailers and distributors recharge mobiles, DTH and data cards, pay bills and"
                    + " send money, with a report of every transaction.";
    static final String ADMIN = "9000000001";
    static final double SALES_TARGET = 50000;
    static final Random RANDOM = new Random();

    private CoreEndpoints() {
    }

    /** The caller named by UserName/Password; otherwise the request fails with a message. */
    static State.Account auth(StubServer server, Map<String, String> q) {
        State.Account a = server.state.login(q.get("UserName"), q.get("Password"));
        if (a == null) throw new IllegalArgumentException("Invalid user name or password");
        return a;
    }

    static String p(Map<String, String> q, String name) {
        String v = q.get(name);
        return v == null ? "" : v.trim();
    }

    /** A filter value that means "all". */
    static boolean any(String v) {
        return v == null || v.isEmpty() || v.equals("null") || v.equals("0");
    }

    static Map<String, Object> row(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
        return m;
    }

    static String money(double v) {
        return State.money(Math.round(v * 100) / 100.0);
    }

    /** The day dd-MM-yyyy (today when missing or unreadable) at 00:00, plus some days. */
    static Date day(String text, int plusDays) {
        Calendar c = Calendar.getInstance();
        try {
            SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy");
            f.setLenient(false);
            c.setTime(f.parse(text));
        } catch (Exception e) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        c.add(Calendar.DATE, plusDays);
        return c.getTime();
    }

    static boolean within(Date d, Date from, Date to) {
        return !d.before(from) && d.before(to);
    }

    static String[] operator(String key) {
        for (String[] o : OPERATORS) if (o[1].equalsIgnoreCase(key) || o[2].equalsIgnoreCase(key)) return o;
        return null;
    }

    static int operatorId(String[] o) {
        return Arrays.asList(OPERATORS).indexOf(o) + 1;
    }

    static String logo(StubServer server, String code) {
        return server.baseUrl() + "logo.png?code=" + code;
    }

    /** Every account below a in the parent chain. */
    static List<State.Account> downline(State st, State.Account a) {
        List<State.Account> out = new ArrayList<>();
        for (State.Account c : st.accounts.values()) {
            if (c != a && a.username.equalsIgnoreCase(c.parent)) {
                out.add(c);
                out.addAll(downline(st, c));
            }
        }
        return out;
    }

    static Set<String> names(List<State.Account> accounts) {
        Set<String> s = new HashSet<>();
        for (State.Account a : accounts) s.add(a.username.toLowerCase());
        return s;
    }

    /** Recharges of the users, newest first, filtered by dates (from null = any), status and number. */
    static List<Map<String, Object>> recharges(StubServer server, Set<String> users, Date from, Date to, String status, String number, int limit) {
        List<Map<String, Object>> rows = new ArrayList<>();
        List<State.RechargeRecord> all = server.state.recharges;
        for (int i = all.size() - 1; i >= 0 && rows.size() < limit; i--) {
            State.RechargeRecord r = all.get(i);
            if (users.contains(r.user.toLowerCase()) && (from == null || within(r.date, from, to))
                    && (any(status) || status.equals(r.status)) && (any(number) || r.number.contains(number))) {
                rows.add(row("Logo", logo(server, r.opcode), "Service", r.service, "Id", r.id, "Operator", r.operator,
                        "Number", r.number, "Cost", money(r.cost), "Amount", money(r.amount), "ClosingBal", money(r.closingBalance),
                        "Status", r.status, "CommAmt", money(r.commission), "User", r.user, "Date", State.date(r.date),
                        "OperatorRef", r.operatorRef, "Dispute", r.complaint != null ? "True" : "False"));
            }
        }
        return rows;
    }

    /** A PNG of one solid colour, one byte per char (StubServer sends .png bodies as ISO-8859-1). */
    static String png(int w, int h, int rgb) throws IOException {
        byte[] line = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) {
            line[1 + 3 * x] = (byte) (rgb >> 16);
            line[2 + 3 * x] = (byte) (rgb >> 8);
            line[3 + 3 * x] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < h; y++) z.write(line);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toString(StandardCharsets.ISO_8859_1);
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(8).putInt(data.length).put(t).array());
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    static State.Account seed(State st, String user, String name, String type, String parent, double balance, double dmr, boolean firstTime) {
        State.Account a = st.add(user, "1234", name, user, type, parent, 0);
        a.email = name.toLowerCase().replace(" ", "") + "@example.com";
        a.dmrBalance = dmr;
        a.firstTime = firstTime;
        st.move(a, balance, "Add Balance", "Opening balance");
        return a;
    }

    static void register(StubServer server) {
        State st = server.state;
        // Seeded accounts: user name = mobile (Login takes exactly 10 characters), password 1234, parent in brackets.
        // 9000000001 Administrator; 9000000002 Super Admin (…01); 9000000003 Super Distributor (…02);
        // 9000000004 Distributor (…03); 9000000005 Retailer (…04); 9000000006 User (…05); 9000000007 Reseller (…01);
        // 9000000008 API User (…01); 9000000009 Retailer (…04) with firsttime True, for the forced password change.
        seed(st, ADMIN, "Admin", "Administrator", null, 100000, 50000, false);
        seed(st, "9000000002", "Super Admin", "Super Admin", ADMIN, 50000, 25000, false);
        seed(st, "9000000003", "Super Distributor", "Super Distributor", "9000000002", 25000, 10000, false);
        seed(st, "9000000004", "Distributor", "Distributor", "9000000003", 10000, 5000, false);
        seed(st, "9000000005", "Retailer", "Retailer", "9000000004", 5000, 2000, false);
        seed(st, "9000000006", "User", "User", "9000000005", 1000, 500, false);
        seed(st, "9000000007", "Reseller", "Reseller", ADMIN, 20000, 5000, false);
        seed(st, "9000000008", "API User", "API User", ADMIN, 15000, 5000, false);
        seed(st, "9000000009", "New User", "Retailer", "9000000004", 500, 100, true);

        server.on("logo.png", q -> {
            String[] o = operator(q.get("code"));
            return png(48, 48, PALETTE[(o == null ? 0 : operatorId(o)) % PALETTE.length]);
        });
        server.on("slider.png", q -> png(480, 200, PALETTE[Math.abs(p(q, "n").hashCode()) % PALETTE.length]));

        server.on("login", q -> {
            State.Account a = auth(server, q);
            if ("true".equals(q.get("update"))) a.token = p(q, "token");
            Date today = day(null, 0);
            Calendar month = Calendar.getInstance();
            month.setTime(today);
            month.set(Calendar.DAY_OF_MONTH, 1);
            List<State.Account> team = downline(st, a);
            team.add(a);
            Set<String> teamNames = names(team);
            double sales = 0;
            int[] counts = new int[STATUSES.length];
            for (State.RechargeRecord r : st.recharges) {
                if ("Success".equals(r.status) && teamNames.contains(r.user.toLowerCase()) && !r.date.before(month.getTime())) sales += r.amount;
                int i = Arrays.asList(STATUSES).indexOf(r.status);
                if (i >= 0 && r.user.equalsIgnoreCase(a.username) && !r.date.before(today)) counts[i]++;
            }
            StringBuilder sliders = new StringBuilder();
            for (int n = 1; n <= 3; n++) {
                sliders.append("<slider><sliderimage>").append(Xml.esc(server.baseUrl() + "slider.png?n=" + n)).append("</sliderimage></slider>");
            }
            return Xml.data("Success", "Login successful", row("balance", money(a.balance), "balance2", money(a.dmrBalance),
                    "usertype", a.usertype, "email", a.email, "name", a.name, "f", counts[1], "s", counts[0], "p", counts[2],
                    "r", counts[3], "color", "#C62828", "news", "Welcome " + a.name + ": recharges, bill payments and money transfer are open 24x7.",
                    "firsttime", a.firstTime ? "True" : "False", "cc", CC, "sales", money(sales), "salestarget", money(SALES_TARGET)), sliders.toString());
        });
        server.on("gethelpline", q -> Xml.data("Success", "", row("Helpline", HELPLINE)));
        server.on("getappsettings", q -> {
            auth(server, q);
            return Xml.data("Success", "", row("About", ABOUT, "CC", CC, "Hrs", HOURS, "Emails", EMAILS, "Address", ADDRESS));
        });

        // Recharges and bills
        server.on("getoperator", q -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String[] o : OPERATORS) {
                if (o[0].equals(p(q, "rechargetype"))) rows.add(row("Logo", logo(server, o[1]), "Name", o[2], "OperatorCode", o[1], "Id", operatorId(o)));
            }
            return Xml.list(rows);
        });
        server.on("getollfree", q -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String[] o : OPERATORS) {
                int id = operatorId(o);
                if (o[0].equals(p(q, "type"))) rows.add(row("Logo", logo(server, o[1]), "Name", o[2], "Number", "1800 " + (200 + id) + " " + (1000 + id * 111), "Id", id));
            }
            return Xml.list(rows);
        });
        server.on("getoffer", q -> {
            auth(server, q);
            String[] o = operator(p(q, "operator"));
            String name = o == null ? p(q, "operator") : o[2];
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><table>");
            for (int amount : PLANS) {
                int days = amount < 50 ? 1 : amount < 160 ? 24 : amount < 300 ? 28 : amount < 500 ? 56 : 84;
                String data = amount < 50 ? "1 GB" : amount < 160 ? "2 GB total" : amount < 250 ? "1.5 GB/day" : "2 GB/day";
                sb.append("<tr><td>").append(amount).append("</td><td>").append(Xml.esc(name + ": " + data + ", "
                        + (amount < 50 ? "no calls" : "unlimited calls") + ", validity " + days + (days == 1 ? " day" : " days"))).append("</td></tr>");
            }
            return sb.append("</table>").toString();
        });
        server.on("dthinfo", q -> {
            State.Account a = auth(server, q);
            String number = p(q, "number");
            if (number.isEmpty()) return "Please enter the customer id";
            State.RechargeRecord last = null;
            int count = 0;
            for (State.RechargeRecord r : st.recharges) {
                if (r.number.equals(number) && "DTH".equals(r.service) && r.user.equalsIgnoreCase(a.username)) {
                    last = r;
                    count++;
                }
            }
            return "<b>Customer ID:</b> " + Xml.esc(number) + "<br/><b>Operator:</b> " + Xml.esc(p(q, "Operator"))
                    + "<br/><b>Monthly pack:</b> Rs " + (150 + Math.abs(number.hashCode()) % 350)
                    + "<br/><b>Recharges from this account:</b> " + count
                    + (last == null ? "" : "<br/><b>Last recharge:</b> Rs " + money(last.amount) + " on " + State.date(last.date));
        });
        server.on("getdth", q -> {
            auth(server, q);
            List<Map<String, Object>> rows = new ArrayList<>();
            int opid = -1;
            try {
                opid = Integer.parseInt(p(q, "opid"));
            } catch (NumberFormatException ignored) {
            }
            if (opid >= 1 && opid <= OPERATORS.length) {
                String[] o = OPERATORS[opid - 1];
                Object[][] boxes = {{"SD Set Top Box", 1500, 1450, "Standard definition box with one month of the basic pack"},
                        {"HD Set Top Box", 1800, 1750, "HD box with one month of the HD basic pack"},
                        {"HD Recorder Box", 2600, 2500, "HD box that records shows, with one month of the HD basic pack"}};
                for (int i = 0; i < boxes.length; i++) {
                    rows.add(row("MRP", boxes[i][1], "Price", boxes[i][2], "Desc", o[2] + ": " + boxes[i][3], "Name", boxes[i][0],
                            "OperatorId", opid, "OperatorCode", o[1], "Id", opid * 10 + i));
                }
            }
            return Xml.list(rows);
        });
        server.on("getsubdivision", q -> {
            auth(server, q);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = 0; i < SUBDIVISIONS.length; i++) rows.add(row("Subdivision", SUBDIVISIONS[i][0], "Code", SUBDIVISIONS[i][1], "Id", i + 1));
            return Xml.list(rows);
        });
        server.on("getcity", q -> {
            auth(server, q);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = 0; i < CITIES.length; i++) rows.add(row("Subdivision", CITIES[i][0], "Code", CITIES[i][1], "Id", i + 1));
            return Xml.list(rows);
        });
        server.on("MobRecharge", q -> {
            State.Account a = auth(server, q);
            String[] o = operator(p(q, "operatorcode"));
            String number = p(q, "number");
            if (o == null) return Xml.status("Failure", "Unknown operator " + p(q, "operatorcode"));
            if (number.isEmpty()) return Xml.status("Failure", "Please enter the number");
            if (p(q, "field1").isEmpty() && Arrays.asList("MSEDC", "JHAR", "TPL").contains(o[1]) || p(q, "field2").isEmpty() && o[1].equals("MSEDC")) {
                return Xml.status("Failure", "Please enter the bill details " + o[2] + " asks for");
            }
            double amount;
            try {
                amount = Double.parseDouble(p(q, "amount"));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount <= 0) return Xml.status("Failure", "Please enter a valid amount");
            double commission = Math.round(amount * COMMISSION.getOrDefault(o[0], 0.0)) / 100.0;
            double cost = amount - commission + SURCHARGE.getOrDefault(o[0], 0.0);
            if (cost > a.balance + 1e-9) {
                return Xml.status("Failure", "Insufficient balance: this recharge needs Rs " + money(cost) + ", your balance is Rs " + money(a.balance));
            }
            st.move(a, -cost, "Recharge", o[0] + " " + o[2] + " " + number);
            State.RechargeRecord r = new State.RechargeRecord();
            r.id = st.nextId();
            r.user = a.username;
            r.service = o[0];
            r.operator = o[2];
            r.opcode = o[1];
            r.number = number;
            r.amount = amount;
            r.cost = cost;
            r.commission = commission;
            r.status = "Success";
            r.operatorRef = o[1] + (100000 + r.id);
            r.date = new Date();
            r.closingBalance = a.balance;
            st.recharges.add(r);
            return Xml.data("Success", o[2] + " " + number + ": recharge of Rs " + money(amount) + " successful, reference " + r.operatorRef
                    + ", balance Rs " + money(a.balance), row("balance", money(a.balance), "balance2", money(a.dmrBalance)));
        });

        // Reports
        server.on("lastrecharges", q -> {
            State.Account a = auth(server, q);
            return Xml.list(recharges(server, Set.of(a.username.toLowerCase()), null, null, null, null, 50));
        });
        server.on("getrecharges", q -> {
            State.Account a = auth(server, q);
            return Xml.list(recharges(server, Set.of(a.username.toLowerCase()), day(q.get("from"), 0), day(q.get("to"), 1),
                    q.get("status"), p(q, "searchno"), Integer.MAX_VALUE));
        });
        server.on("getstatus", q -> {
            auth(server, q);
            List<Map<String, Object>> rows = new ArrayList<>();
            rows.add(row("User", "All", "Id", "null"));
            for (String s : STATUSES) rows.add(row("User", s, "Id", s));
            return Xml.list(rows);
        });
        server.on("dispute", q -> {
            State.Account a = auth(server, q);
            Set<String> users = names(downline(st, a));
            users.add(a.username.toLowerCase());
            String id = p(q, "rechargeId");
            for (State.RechargeRecord r : st.recharges) {
                if (!String.valueOf(r.id).equals(id) || !users.contains(r.user.toLowerCase())) continue;
                if (r.complaint != null) return Xml.status("Failure", "A complaint on recharge " + id + " is already registered");
                if (p(q, "message").isEmpty()) return Xml.status("Failure", "Please enter your complaint");
                r.complaint = p(q, "message");
                return Xml.status("Success", "Your complaint on recharge " + id + " is registered");
            }
            return Xml.status("Failure", "Recharge " + id + " not found");
        });
        server.on("acstmt", q -> {
            State.Account a = auth(server, q);
            Date from = day(q.get("from"), 0), to = day(q.get("to"), 1);
            double net = 0, before = 0, in = 0, added = 0, transferred = 0, success = 0, comm = 0, surcharge = 0;
            for (State.LedgerEntry e : st.ledger) {
                if (!e.user.equalsIgnoreCase(a.username)) continue;
                double n = e.credit - e.debit;
                net += n;
                if (e.date.before(from)) {
                    before += n;
                } else if (e.date.before(to)) {
                    in += n;
                    if (!"Recharge".equals(e.type)) {
                        added += e.credit;
                        transferred += e.debit;
                    }
                }
            }
            for (State.RechargeRecord r : st.recharges) {
                if (r.user.equalsIgnoreCase(a.username) && "Success".equals(r.status) && within(r.date, from, to)) {
                    success += r.amount;
                    comm += r.commission;
                    surcharge += r.cost + r.commission - r.amount;
                }
            }
            // Set 2 is the money-transfer balance (balance2), moved by transfers
            double net2 = 0, before2 = 0, in2 = 0, success2 = 0, surcharge2 = 0;
            for (State.Transfer t : st.transfers) {
                if (!t.user.equalsIgnoreCase(a.username) || "Failure".equals(t.status)) continue;
                double n = -(t.amount + t.charge);
                net2 += n;
                if (t.date.before(from)) {
                    before2 += n;
                } else if (t.date.before(to)) {
                    in2 += n;
                    success2 += t.amount;
                    surcharge2 += t.charge;
                }
            }
            double open = a.balance - net + before, open2 = a.dmrBalance - net2 + before2;
            return Xml.data("Success", "", row("username", a.username, "mobile", a.mobile,
                    "addbal", money(added), "baltransfer", money(transferred), "success", money(success), "surcharge", money(surcharge),
                    "comm", money(comm), "opBal", money(open), "cloBal", money(open + in),
                    "addbal2", money(0), "baltransfer2", money(0), "success2", money(success2), "surcharge2", money(surcharge2),
                    "comm2", money(0), "opBal2", money(open2), "cloBal2", money(open2 + in2)));
        });
        server.on("getypes", q -> {
            auth(server, q);
            Set<String> types = new TreeSet<>();
            types.add("Recharge");
            for (State.LedgerEntry e : st.ledger) types.add(e.type);
            List<Map<String, Object>> rows = new ArrayList<>();
            rows.add(row("User", "All", "Id", "null"));
            for (String t : types) rows.add(row("User", t, "Id", t));
            return Xml.list(rows);
        });
        server.on("acreport", q -> {
            State.Account a = auth(server, q);
            Date from = day(q.get("from"), 0), to = day(q.get("to"), 1);
            String type = q.get("rtype");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = st.ledger.size() - 1; i >= 0; i--) {
                State.LedgerEntry e = st.ledger.get(i);
                if (e.user.equalsIgnoreCase(a.username) && within(e.date, from, to) && (any(type) || type.equals(e.type))) {
                    rows.add(row("Id", e.id, "Debit", money(e.debit), "Credit", money(e.credit), "Balance", money(e.balance),
                            "TransactionType", e.type, "User", e.user, "Date", State.date(e.date)));
                }
            }
            return Xml.list(rows);
        });
        server.on("getusers", q -> {
            State.Account a = auth(server, q);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (State.Account d : downline(st, a)) rows.add(row("User", d.name + " (" + d.username + ")", "Id", d.id));
            return Xml.list(rows);
        });
        server.on("getrecharges2", q -> {
            State.Account a = auth(server, q);
            String userid = q.get("userid");
            Set<String> users = new HashSet<>();
            for (State.Account d : downline(st, a)) if (any(userid) || userid.equals(String.valueOf(d.id))) users.add(d.username.toLowerCase());
            return Xml.list(recharges(server, users, day(q.get("from"), 0), day(q.get("to"), 1), null, null, Integer.MAX_VALUE));
        });
        server.on("getdmr", q -> {
            State.Account a = auth(server, q);
            Date from = day(q.get("from"), 0), to = day(q.get("to"), 1);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = st.transfers.size() - 1; i >= 0; i--) {
                State.Transfer t = st.transfers.get(i);
                if (t.user.equalsIgnoreCase(a.username) && within(t.date, from, to)) {
                    rows.add(row("IFSC", t.ifsc, "Bank", t.bank, "Id", t.id, "AccountName", t.beneName, "AccountNo", t.account,
                            "TotalAmount", money(t.amount + t.charge), "Amount", money(t.amount), "ClosingBal", money(t.closingBalance),
                            "Status", t.status, "CommAmt", money(t.charge), "TransType", "IMPS", "Date", State.date(t.date),
                            "OperatorRef", t.reference));
                }
            }
            return Xml.list(rows);
        });
        server.on("getcomm", q -> {
            auth(server, q);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String[] o : OPERATORS) {
                Double c = COMMISSION.get(o[0]);
                rows.add(row("Service", o[0], "Operator", o[2],
                        "Amount", c != null ? money(c) + " %" : "Surcharge Rs " + money(SURCHARGE.getOrDefault(o[0], 0.0))));
            }
            return Xml.list(rows);
        });

        // Account
        server.on("ChangePwd", q -> {
            State.Account a = auth(server, q);
            if (!a.password.equals(q.get("OldPassword"))) return Xml.status("Failure", "The current password is wrong");
            if (p(q, "NewPassword").isEmpty()) return Xml.status("Failure", "Please enter the new password");
            a.password = p(q, "NewPassword");
            a.firstTime = false;
            return Xml.status("Success", "Password changed successfully");
        });
        server.on("getprofile", q -> {
            State.Account a = auth(server, q);
            return Xml.data("Success", "", row("Username", a.username, "CustName", a.name, "Id", a.id, "Email", a.email, "Mobile", a.mobile));
        });
        server.on("setprofile", q -> {
            State.Account a = auth(server, q);
            if (!p(q, "Username1").equalsIgnoreCase(a.username)) return Xml.status("Failure", "The user name can't be changed");
            if (p(q, "CustName").isEmpty()) return Xml.status("Failure", "Please enter your name");
            a.name = p(q, "CustName");
            a.email = p(q, "Email");
            return Xml.status("Success", "Profile updated");
        });
        server.on("fpwd", q -> {
            String mobile = p(q, "Mobile");
            for (State.Account a : st.accounts.values()) {
                if (!mobile.isEmpty() && mobile.equals(a.mobile)) {
                    a.password = String.format("%04d", RANDOM.nextInt(10000));
                    StubServer.log("SMS to " + mobile + ": the new password of " + a.username + " is " + a.password);
                    return Xml.status("Success", "A new password has been sent to your mobile number");
                }
            }
            return Xml.status("Failure", "Mobile number " + mobile + " is not registered");
        });
        server.on("register", q -> {
            String name = p(q, "Name"), mobile = p(q, "Mobile");
            if (name.isEmpty()) return Xml.status("Failure", "Please enter your name");
            if (!mobile.matches("\\d{10}")) return Xml.status("Failure", "Please enter a valid 10 digit mobile number");
            for (State.Account a : st.accounts.values()) {
                if (mobile.equals(a.mobile) || mobile.equalsIgnoreCase(a.username)) return Xml.status("Failure", "Mobile number " + mobile + " is already registered");
            }
            State.Account a = st.add(mobile, String.format("%04d", RANDOM.nextInt(10000)), name, mobile, "Retailer", ADMIN, 0);
            if (!p(q, "Email").isEmpty()) a.email = p(q, "Email");
            a.address = p(q, "Address");
            a.city = p(q, "City");
            a.pincode = p(q, "PostalCode");
            a.firstTime = true;
            StubServer.log("SMS to " + mobile + ": your user name is " + mobile + " and your password is " + a.password);
            return Xml.status("Success", "Registration successful. Your user name is your mobile number " + mobile
                    + "; your password has been sent to it by SMS.");
        });
    }
}

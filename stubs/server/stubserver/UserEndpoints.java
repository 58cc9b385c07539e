/* Part of the stand-in web server (see StubServer): users, balance transfer, payment requests and banks. */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class UserEndpoints {

    static final Random RANDOM = new Random();

    /** The user types each type may add (Adduser's choices). */
    static final Map<String, List<String>> ADDABLE = Map.of(
            "Administrator", Arrays.asList("Super Distributor", "Distributor", "Retailer"),
            "Reseller", Arrays.asList("Super Distributor", "Distributor", "Retailer"),
            "Super Admin", Arrays.asList("Super Distributor", "Distributor", "Retailer"),
            "Super Distributor", Arrays.asList("Distributor", "Retailer"),
            "Distributor", Arrays.asList("Retailer"));

    private UserEndpoints() {
    }

    /** A failure reply: the server answers it as <status>Failure</status> with this message. */
    static RuntimeException fail(String message) {
        return new IllegalStateException(message);
    }

    /** The query value, or "" when absent. */
    static String p(Map<String, String> q, String name) {
        String v = q.get(name);
        return v == null ? "" : v.trim();
    }

    /** The caller named by UserName/Password, or a failure. */
    static State.Account caller(StubServer server, Map<String, String> q) {
        State.Account a = server.state.login(q.get("UserName"), q.get("Password"));
        if (a == null) throw fail("Invalid user name or password");
        return a;
    }

    static double amount(String text) {
        try {
            double v = Double.parseDouble(text);
            if (v > 0) return v;
        } catch (NumberFormatException ignored) {
        }
        throw fail("Please enter a valid amount");
    }

    static int id(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** True when a sits anywhere below upline in the parent chain. */
    static boolean isBelow(State state, State.Account a, State.Account upline) {
        for (State.Account p = state.find(a.parent); p != null; p = state.find(p.parent)) {
            if (p == upline) return true;
            if (p.parent == null || p.parent.equalsIgnoreCase(p.username)) break;
        }
        return false;
    }

    /** A downline account of the caller found by its mobile (CreditId) or user name. */
    static State.Account downline(State state, State.Account caller, String key) {
        for (State.Account a : state.accounts.values()) {
            if ((key.equals(a.mobile) || key.equalsIgnoreCase(a.username)) && isBelow(state, a, caller)) return a;
        }
        throw fail("User " + key + " not found in your downline");
    }

    /** A row of distributorlistnew.aspx / sdlistnew.aspx. */
    static Map<String, Object> userRow(State.Account a) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("Name", a.name);
        r.put("Id", a.id);
        r.put("Username", a.username);
        r.put("Mobile", a.mobile);
        r.put("Balance", State.money(a.balance));
        r.put("DMR", State.money(a.dmrBalance));
        r.put("CreditId", a.mobile); // CreditBalance takes 10 characters: the mobile
        return r;
    }

    static boolean matches(String search, Object... values) {
        if (search.isEmpty() || search.equals("null")) return true;
        for (Object v : values) if (String.valueOf(v).toLowerCase().contains(search.toLowerCase())) return true;
        return false;
    }

    static String bankName(State state, int bankId) {
        String name = state.bankNames.get(bankId);
        return name == null ? "" : name;
    }

    static State.PaymentRequest request(State state, int id) {
        for (State.PaymentRequest r : state.paymentRequests) if (r.id == id) return r;
        throw fail("Payment request not found");
    }

    static State.BankAccount bankAccount(State state, int id) {
        for (State.BankAccount b : state.bankAccounts) if (b.id == id) return b;
        throw fail("Bank details not found");
    }

    static State.BankAccount addBankAccount(State state, int bankId, String type, String no, String name, String ifsc, String branch) {
        State.BankAccount b = new State.BankAccount();
        b.id = state.nextId();
        b.bankId = bankId;
        b.accountType = type;
        b.accountNo = no;
        b.accountName = name;
        b.ifsc = ifsc;
        b.branch = branch;
        state.bankAccounts.add(b);
        return b;
    }

    static void register(StubServer server) {
        State state = server.state;
        // The company's banks: names (banklist.aspx) and accounts (getbanks.aspx, bankdetailslist.aspx)
        int sbi = state.nextId(), hdfc = state.nextId(), icici = state.nextId();
        state.bankNames.put(sbi, "State Bank of India");
        state.bankNames.put(hdfc, "HDFC Bank");
        state.bankNames.put(icici, "ICICI Bank");
        addBankAccount(state, sbi, "Current", "30214567890", "Multi Recharge Services", "SBIN0001234", "Main Road");
        addBankAccount(state, hdfc, "Current", "50200012345678", "Multi Recharge Services", "HDFC0000456", "City Centre");

        server.on("register2", q -> {
            State.Account me = caller(server, q);
            String type = p(q, "Usertype"), mobile = p(q, "Mobile"), name = p(q, "Name");
            if (!ADDABLE.getOrDefault(me.usertype, List.of()).contains(type)) throw fail("You cannot add a user of type " + type);
            if (!mobile.matches("\\d{10}")) throw fail("Please enter a valid 10 digit mobile no");
            if (name.isEmpty()) throw fail("Please enter name");
            for (State.Account a : state.accounts.values()) {
                if (mobile.equals(a.mobile) || mobile.equalsIgnoreCase(a.username)) throw fail("Mobile no " + mobile + " is already registered");
            }
            String password = String.valueOf(1000 + RANDOM.nextInt(9000));
            State.Account a = state.add(mobile, password, name, mobile, type, me.username, 0); // logs in with the mobile
            if (!p(q, "Email").isEmpty()) a.email = p(q, "Email");
            a.address = p(q, "Address");
            a.city = p(q, "City");
            a.pincode = p(q, "PostalCode");
            a.shop = p(q, "Username1");
            a.firstTime = true;
            StubServer.log("Password for " + mobile + ": " + password);
            return Xml.status("Success", type + " " + name + " added successfully. User name and password sent to " + mobile);
        });

        server.on("distributorlistnew", q -> {
            State.Account me = caller(server, q);
            List<Map<String, ?>> rows = new ArrayList<>();
            for (State.Account a : state.accounts.values()) {
                if (me.username.equalsIgnoreCase(a.parent) && a != me && matches(p(q, "searchtext"), a.name, a.username, a.mobile)) rows.add(userRow(a));
            }
            return Xml.list(rows);
        });

        server.on("sdlistnew", q -> {
            State.Account me = caller(server, q);
            List<Map<String, ?>> rows = new ArrayList<>();
            for (State.Account a : state.accounts.values()) {
                if ("Super Distributor".equals(a.usertype) && isBelow(state, a, me) && matches(p(q, "searchtext"), a.name, a.username, a.mobile)) rows.add(userRow(a));
            }
            return Xml.list(rows);
        });

        server.on("sendpwd", q -> {
            State.Account a = downline(state, caller(server, q), p(q, "creditid"));
            StubServer.log("Password for " + a.mobile + " (" + a.username + "): " + a.password);
            return Xml.status("Success", "Password sent to the email and mobile no of " + a.name);
        });

        server.on("CreditTransfer", q -> {
            State.Account me = caller(server, q);
            State.Account other = downline(state, me, p(q, "CreditUser").isEmpty() ? p(q, "Username1") : p(q, "CreditUser"));
            double amount = amount(p(q, "Amount"));
            boolean credit = !"D".equals(p(q, "TransType"));
            State.Account from = credit ? me : other, to = credit ? other : me;
            if (from.balance < amount) throw fail("Insufficient balance: " + from.name + " has ₹ " + State.money(from.balance));
            String remarks = p(q, "Remarks");
            state.move(from, -amount, "Balance Transfer", (credit ? "Credit to " : "Debit from ") + other.username + (remarks.isEmpty() ? "" : ": " + remarks));
            state.move(to, amount, "Balance Transfer", (credit ? "Credit from " : "Debit by ") + me.username + (remarks.isEmpty() ? "" : ": " + remarks));
            Map<String, Object> extra = new LinkedHashMap<>();
            extra.put("balance", State.money(me.balance));
            extra.put("balance2", State.money(me.dmrBalance));
            return Xml.data("Success", "₹ " + State.money(amount) + (credit ? " credited to " : " debited from ") + other.name + " successfully", extra);
        });

        server.on("getbanks", q -> {
            caller(server, q);
            List<Map<String, ?>> rows = new ArrayList<>();
            for (State.BankAccount b : state.bankAccounts) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("Id", b.id);
                r.put("Bank", bankName(state, b.bankId));
                r.put("AccountNo", b.accountNo);
                r.put("IFSCode", b.ifsc);
                r.put("Branch", b.branch);
                r.put("AccountName", b.accountName);
                rows.add(r);
            }
            return Xml.list(rows);
        });

        server.on("updatepayment", q -> {
            State.Account me = caller(server, q);
            State.BankAccount bank = null;
            for (State.BankAccount b : state.bankAccounts) if (b.id == id(p(q, "bankid"))) bank = b;
            if (bank == null) throw fail("Please select bank");
            if (p(q, "mode").isEmpty() || p(q, "mode").startsWith("-")) throw fail("Please select payment mode");
            if (state.find(me.parent) == null || me.parent.equalsIgnoreCase(me.username)) throw fail("You have no upline to request from");
            State.PaymentRequest r = new State.PaymentRequest();
            r.id = state.nextId();
            r.user = me.username;
            r.approver = state.find(me.parent).username;
            r.bankId = bank.id;
            r.amount = amount(p(q, "amount"));
            r.mode = p(q, "mode");
            r.reference = p(q, "refno");
            r.remarks = p(q, "message");
            r.balanceType = p(q, "balancetype").isEmpty() ? "Main" : p(q, "balancetype");
            r.date = new Date();
            state.paymentRequests.add(r);
            return Xml.status("Success", "Payment request of ₹ " + State.money(r.amount) + " sent to " + r.approver);
        });

        server.on("paymentreqlist", q -> {
            State.Account me = caller(server, q);
            List<Map<String, ?>> rows = new ArrayList<>();
            for (State.PaymentRequest r : state.paymentRequests) {
                if (!r.user.equalsIgnoreCase(me.username) || !matches(p(q, "searchtext"), r.reference, r.status, r.mode)) continue;
                State.BankAccount b = state.bankAccounts.stream().filter(x -> x.id == r.bankId).findFirst().orElse(null);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("Id", r.id);
                row.put("Balancetype", r.balanceType);
                row.put("Amount", State.money(r.amount));
                row.put("Remarks", r.reply.isEmpty() ? ("Ref " + r.reference + " " + r.remarks).trim() : r.reply);
                row.put("Approved", r.status);
                row.put("Bank", b == null ? "" : bankName(state, b.bankId) + " " + b.accountNo);
                row.put("PaymentMode", r.mode);
                row.put("Date", State.date(r.date));
                rows.add(row);
            }
            return Xml.list(rows);
        });

        server.on("paymentreqlist2", q -> {
            State.Account me = caller(server, q);
            List<Map<String, ?>> rows = new ArrayList<>();
            for (State.PaymentRequest r : state.paymentRequests) {
                if (!r.approver.equalsIgnoreCase(me.username) || !r.status.equals("Pending")) continue;
                State.BankAccount b = state.bankAccounts.stream().filter(x -> x.id == r.bankId).findFirst().orElse(null);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("Id", r.id);
                row.put("User", r.user);
                row.put("Bank", b == null ? "" : bankName(state, b.bankId));
                row.put("Accountno", b == null ? "" : b.accountNo);
                row.put("Date", State.date(r.date));
                row.put("Balancetype", r.balanceType);
                row.put("Amount", State.money(r.amount));
                row.put("PaymentMode", r.mode + (r.reference.isEmpty() ? "" : " (Ref " + r.reference + ")"));
                rows.add(row);
            }
            return Xml.list(rows);
        });

        server.on("updatepayrequest", q -> {
            State.Account me = caller(server, q);
            State.PaymentRequest r = request(state, id(p(q, "payid")));
            if (!r.approver.equalsIgnoreCase(me.username)) throw fail("This payment request is not yours to decide");
            if (!r.status.equals("Pending")) throw fail("This payment request is already " + r.status);
            String status = p(q, "status");
            if (!status.equals("Accepted") && !status.equals("Rejected")) throw fail("Unknown status " + status);
            if (status.equals("Accepted")) {
                State.Account user = state.find(r.user);
                if (me.balance < r.amount) throw fail("Insufficient balance: you have ₹ " + State.money(me.balance));
                state.move(me, -r.amount, "Payment Request", "Payment request " + r.id + " of " + r.user + " accepted");
                state.move(user, r.amount, "Payment Request", "Payment request " + r.id + " accepted by " + me.username);
            }
            r.status = status;
            r.reply = p(q, "Remarks");
            return Xml.status("Success", "Payment request " + status.toLowerCase() + " successfully");
        });

        server.on("addbank", q -> {
            caller(server, q);
            String name = p(q, "Bank");
            if (name.isEmpty()) throw fail("Please enter bank name");
            if (state.bankNames.containsValue(name)) throw fail("Bank " + name + " already exists");
            state.bankNames.put(state.nextId(), name);
            return Xml.status("Success", "Bank " + name + " added successfully");
        });

        server.on("banklist", q -> {
            caller(server, q);
            List<Map<String, ?>> rows = new ArrayList<>();
            for (Map.Entry<Integer, String> e : state.bankNames.entrySet()) {
                if (matches(p(q, "searchtext"), e.getValue())) rows.add(new LinkedHashMap<>(Map.of("Id", e.getKey(), "Bank", e.getValue())));
            }
            return Xml.list(rows);
        });

        server.on("updatebank", q -> {
            caller(server, q);
            int id = id(p(q, "Id"));
            if (!state.bankNames.containsKey(id)) throw fail("Bank not found");
            if (p(q, "BankName").isEmpty()) throw fail("Please enter bank name");
            state.bankNames.put(id, p(q, "BankName"));
            return Xml.status("Success", "Bank updated successfully");
        });

        server.on("deletebank", q -> {
            caller(server, q);
            int id = id(p(q, "Id"));
            if (!state.bankNames.containsKey(id)) throw fail("Bank not found");
            for (State.BankAccount b : state.bankAccounts) if (b.bankId == id) throw fail("Bank is used by bank details " + b.accountNo);
            state.bankNames.remove(id);
            return Xml.status("Success", "Bank deleted successfully");
        });

        server.on("bankdetails", q -> {
            caller(server, q);
            int bankId = id(p(q, "bankid"));
            if (!state.bankNames.containsKey(bankId)) throw fail("Please select bank");
            if (p(q, "AccountNo").isEmpty()) throw fail("Please enter account no");
            addBankAccount(state, bankId, p(q, "AccountType"), p(q, "AccountNo"), p(q, "AccountName"), p(q, "IFSCode"), p(q, "Branch"));
            return Xml.status("Success", "Bank details added successfully");
        });

        server.on("bankdetailslist", q -> {
            caller(server, q);
            List<Map<String, ?>> rows = new ArrayList<>();
            for (State.BankAccount b : state.bankAccounts) {
                if (!matches(p(q, "searchtext"), bankName(state, b.bankId), b.accountNo, b.accountName, b.ifsc, b.branch)) continue;
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("Id", b.id);
                r.put("Bank", bankName(state, b.bankId));
                r.put("Branch", b.branch);
                r.put("AccountNo", b.accountNo);
                r.put("IFSCode", b.ifsc);
                r.put("AccountName", b.accountName);
                r.put("AccountType", b.accountType);
                rows.add(r);
            }
            return Xml.list(rows);
        });

        server.on("updatebankdetails", q -> {
            caller(server, q);
            State.BankAccount b = bankAccount(state, id(p(q, "id")));
            if (state.bankNames.containsKey(id(p(q, "Bankid")))) b.bankId = id(p(q, "Bankid")); // an unchosen spinner keeps the bank
            b.accountType = p(q, "AccountType");
            b.accountName = p(q, "AccountName");
            b.accountNo = p(q, "AccountNo");
            b.ifsc = p(q, "IFSCode");
            b.branch = p(q, "Branch");
            return Xml.status("Success", "Bank details updated successfully");
        });

        server.on("deletebankdetails", q -> {
            caller(server, q);
            state.bankAccounts.remove(bankAccount(state, id(p(q, "id"))));
            return Xml.status("Success", "Bank details deleted successfully");
        });
    }
}

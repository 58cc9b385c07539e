/* Part of the stand-in web server (see StubServer): money transfer (senders, beneficiaries, transfers). */
package stubserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.UserEndpoints.caller;
import static stubserver.UserEndpoints.fail;
import static stubserver.UserEndpoints.p;

final class DmrEndpoints {

    private DmrEndpoints() {
    }

    /** Makes an OTP for the mobile, keeps it in State.otps and writes it to the log (the real server texts it). */
    static void sendOtp(State state, String mobile) {
        String otp = String.valueOf(1000 + UserEndpoints.RANDOM.nextInt(9000));
        state.otps.put(mobile, otp);
        StubServer.log("OTP for " + mobile + ": " + otp);
    }

    /** Checks and uses up the OTP last sent to the mobile. */
    static void checkOtp(State state, String mobile, String otp) {
        if (otp.isEmpty() || !otp.equals(state.otps.get(mobile))) throw fail("Invalid OTP");
        state.otps.remove(mobile);
    }

    static State.Sender sender(State state, String id) {
        for (State.Sender s : state.senders.values()) if (String.valueOf(s.id).equals(id)) return s;
        throw fail("Sender not found");
    }

    static State.Beneficiary bene(State.Sender s, String id) {
        for (State.Beneficiary b : s.beneficiaries) if (String.valueOf(b.id).equals(id)) return b;
        throw fail("Beneficiary not found");
    }

    /**
     * The sender reply: <data> (status, message, remitterid, id), then <Recharges2> with the sender and its limits
     * (SendMoney, addremitter, Dmr) and one <Recharge> per beneficiary (ifsc, id, name, account, bank), which the app
     * keeps as pref "data" for the Beneficiaries tab.
     */
    static String senderReply(State.Sender s, String message) {
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("remitterid", s.id);
        extra.put("id", s.id);
        Map<String, Object> sender = new LinkedHashMap<>();
        sender.put("name", s.name);
        sender.put("mobile", s.mobile);
        sender.put("id", s.id);
        sender.put("totallimit", State.money(s.totalLimit));
        sender.put("consumedlimit", State.money(s.consumedLimit));
        sender.put("remaininglimit", State.money(s.totalLimit - s.consumedLimit));
        StringBuilder more = new StringBuilder(Xml.element("Recharges2", sender));
        for (State.Beneficiary b : s.beneficiaries) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("ifsc", b.ifsc);
            row.put("id", b.id);
            row.put("name", b.name);
            row.put("account", b.account);
            row.put("bank", b.bank);
            more.append(Xml.element("Recharge", row));
        }
        return Xml.data("Success", message, extra, more.toString());
    }

    static void register(StubServer server) {
        State state = server.state;

        server.on("getsender", q -> {
            caller(server, q);
            State.Sender s = state.senders.get(p(q, "mobile"));
            if (s == null) return Xml.status("Failure", "Remitter not found"); // SendMoney opens addremitter
            if (!s.verified) {
                sendOtp(state, s.mobile);
                return Xml.data("Success", "Remitter not verified", Map.of("remitterid", s.id));
            }
            return senderReply(s, "Remitter found");
        });

        server.on("sendervalidate", q -> {
            caller(server, q);
            State.Sender s = sender(state, p(q, "remitterid"));
            checkOtp(state, s.mobile, p(q, "otp"));
            s.verified = true;
            return Xml.status("Success", "Remitter verified successfully");
        });

        server.on("addsender", q -> {
            caller(server, q);
            String mobile = p(q, "mobile");
            if (!mobile.matches("\\d{10}")) throw fail("Please enter a valid 10 digit mobile no");
            if (p(q, "name").isEmpty()) throw fail("Please enter name");
            State.Sender s = state.senders.get(mobile);
            if (s != null && s.verified) throw fail("Remitter " + mobile + " is already registered");
            if (s == null) {
                s = new State.Sender();
                s.id = state.nextId();
                s.mobile = mobile;
                state.senders.put(mobile, s);
            }
            s.name = p(q, "name");
            s.surname = p(q, "surname");
            s.pincode = p(q, "pincode");
            sendOtp(state, mobile);
            return Xml.data("Success", "OTP sent to " + mobile, Map.of("id", s.id));
        });

        server.on("getsender2", q -> {
            caller(server, q);
            State.Sender s = state.senders.get(p(q, "mobile"));
            if (s == null) s = sender(state, p(q, "senderid"));
            checkOtp(state, s.mobile, p(q, "OTP"));
            s.verified = true;
            return senderReply(s, "Remitter registered successfully");
        });

        server.on("addbene", q -> {
            caller(server, q);
            State.Sender s = sender(state, p(q, "senderid"));
            String name = p(q, "name"), account = p(q, "account"), ifsc = p(q, "ifsc").toUpperCase(), bank = p(q, "bank");
            if (name.isEmpty() || account.isEmpty() || ifsc.isEmpty() || bank.isEmpty()) throw fail("Please enter name, account no, IFSC and bank");
            if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) throw fail("Please enter a valid IFSC");
            for (State.Beneficiary b : s.beneficiaries) if (b.account.equals(account) && b.ifsc.equals(ifsc)) throw fail("Beneficiary already added");
            State.Beneficiary b = new State.Beneficiary();
            b.id = state.nextId();
            b.name = name;
            b.account = account;
            b.ifsc = ifsc;
            b.bank = bank;
            s.beneficiaries.add(b);
            return senderReply(s, "Beneficiary " + name + " added successfully");
        });

        server.on("beneverify", q -> {
            caller(server, q);
            State.Sender s = state.senders.get(p(q, "mobile"));
            if (s == null) throw fail("Sender not found");
            for (State.Beneficiary b : s.beneficiaries) {
                if (b.account.equals(p(q, "accountno")) && b.ifsc.equalsIgnoreCase(p(q, "ifsc"))) {
                    b.verified = true;
                    return Xml.status("Success", "Account verified. Account holder name: " + b.name.toUpperCase());
                }
            }
            throw fail("Beneficiary not found");
        });

        server.on("deletebene", q -> {
            caller(server, q);
            State.Sender s = sender(state, p(q, "senderid"));
            s.deleteBeneId = String.valueOf(bene(s, p(q, "beneid")).id);
            sendOtp(state, s.mobile);
            return Xml.status("Success", "OTP sent to " + s.mobile);
        });

        server.on("deletebeneotp", q -> {
            caller(server, q);
            State.Sender s = sender(state, p(q, "senderid"));
            State.Beneficiary b = bene(s, p(q, "beneid"));
            if (!String.valueOf(b.id).equals(s.deleteBeneId)) throw fail("Please request the delete OTP first");
            checkOtp(state, s.mobile, p(q, "otp"));
            s.beneficiaries.remove(b);
            s.deleteBeneId = null;
            return senderReply(s, "Beneficiary " + b.name + " deleted successfully");
        });

        server.on("transfer", q -> {
            State.Account me = caller(server, q);
            State.Sender s = sender(state, p(q, "senderid"));
            if (!s.verified) throw fail("Remitter not verified");
            State.Beneficiary b = bene(s, p(q, "beneid"));
            double amount = UserEndpoints.amount(p(q, "amount"));
            double charge = Math.max(10, Math.round(amount) / 100.0); // 1%, at least ₹ 10
            if (amount > s.totalLimit - s.consumedLimit) throw fail("Amount exceeds the sender's remaining limit of ₹ " + State.money(s.totalLimit - s.consumedLimit));
            if (amount + charge > me.dmrBalance) throw fail("Insufficient money transfer balance: ₹ " + State.money(me.dmrBalance) + " (amount + charge ₹ " + State.money(amount + charge) + ")");
            me.dmrBalance -= amount + charge;
            s.consumedLimit += amount;
            State.Transfer t = new State.Transfer();
            t.id = state.nextId();
            t.user = me.username;
            t.senderId = String.valueOf(s.id);
            t.beneId = String.valueOf(b.id);
            t.beneName = b.name;
            t.account = b.account;
            t.ifsc = b.ifsc;
            t.bank = b.bank;
            t.status = "Success";
            t.reference = "IMPS" + (100000000L + UserEndpoints.RANDOM.nextInt(900000000));
            t.amount = amount;
            t.charge = charge;
            t.closingBalance = me.dmrBalance;
            t.date = new Date();
            state.transfers.add(t);
            Map<String, Object> extra = new LinkedHashMap<>();
            extra.put("transid", t.reference);
            extra.put("balance2", State.money(me.dmrBalance));
            extra.put("consumedlimit", State.money(s.consumedLimit));
            extra.put("remaininglimit", State.money(s.totalLimit - s.consumedLimit));
            return Xml.data("Success", "₹ " + State.money(amount) + " sent to " + b.name + " (" + b.account + "). Ref no " + t.reference, extra);
        });

        server.on("getdmrlist", q -> {
            State.Account me = caller(server, q);
            List<Map<String, ?>> rows = new ArrayList<>();
            for (int i = state.transfers.size() - 1; i >= 0; i--) { // newest first
                State.Transfer t = state.transfers.get(i);
                if (!t.user.equalsIgnoreCase(me.username) || (!p(q, "senderid").isEmpty() && !p(q, "senderid").equals(t.senderId))) continue;
                if (!UserEndpoints.matches(p(q, "searchtext"), t.beneName, t.account, t.reference)) continue;
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("id", t.id);
                r.put("name", t.beneName);
                r.put("account", t.account);
                r.put("ifsc", t.ifsc);
                r.put("bank", t.bank);
                r.put("ttype", "IMPS");
                r.put("status", t.status);
                r.put("date", State.date(t.date));
                r.put("transid", t.reference);
                r.put("amount", State.money(t.amount));
                r.put("balance", State.money(t.closingBalance));
                rows.add(r);
            }
            return Xml.list(rows);
        });
    }
}

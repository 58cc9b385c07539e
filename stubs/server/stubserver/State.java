/* Part of the stand-in web server (see StubServer): the state it keeps in memory. */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class State {

    public static class Account {
        public int id;
        public String username, password, name, mobile, email, usertype, parent;
        public String address = "", city = "", pincode = "", shop = "", token = "";
        public double balance, dmrBalance;
        public boolean firstTime;
        public boolean active = true;
    }

    /** One balance move: what acreport.aspx and acstmt.aspx read. */
    public static class LedgerEntry {
        public int id;
        public String user, type, remarks;
        public double credit, debit, balance;
        public Date date;
    }

    public static class RechargeRecord {
        public int id;
        public String user, service, operator, opcode, number, status, operatorRef;
        public double amount, cost, commission, closingBalance;
        public Date date;
        public String complaint; // dispute.aspx: the user's complaint, null when none
    }

    public static class Transfer {
        public int id;
        public String user, senderId, beneId, beneName, account, ifsc, bank, status, reference;
        public double amount, charge, closingBalance;
        public Date date;
    }

    /** A payment request to the upline (updatepayment.aspx), decided with updatepayrequest.aspx. */
    public static class PaymentRequest {
        public int id, bankId;
        public String user, approver, mode, reference, remarks, balanceType, status = "Pending", reply = "";
        public double amount;
        public Date date;
    }

    /** A company bank account (bankdetails.aspx); getbanks.aspx offers these for payment requests. */
    public static class BankAccount {
        public int id, bankId;
        public String accountType, accountNo, accountName, ifsc, branch;
    }

    /** A money-transfer sender (remitter) with its limits and beneficiaries. */
    public static class Sender {
        public int id;
        public String mobile, name, surname, pincode, deleteBeneId;
        public boolean verified;
        public double totalLimit = 25000, consumedLimit;
        public final List<Beneficiary> beneficiaries = new ArrayList<>();
    }

    public static class Beneficiary {
        public int id;
        public String name, account, ifsc, bank;
        public boolean verified;
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final List<LedgerEntry> ledger = new ArrayList<>();
    public final List<RechargeRecord> recharges = new ArrayList<>();
    public final List<Transfer> transfers = new ArrayList<>();
    public final List<PaymentRequest> paymentRequests = new ArrayList<>();
    public final Map<Integer, String> bankNames = new LinkedHashMap<>(); // banklist.aspx: id -> bank name
    public final List<BankAccount> bankAccounts = new ArrayList<>();
    public final Map<String, Sender> senders = new LinkedHashMap<>(); // by mobile
    /** The last OTP sent to each mobile (also written to the log), for tests to read. */
    public final Map<String, String> otps = new LinkedHashMap<>();
    private int nextId = 1001;

    public int nextId() {
        return nextId++;
    }

    public Account find(String username) {
        return username == null ? null : accounts.get(username.toLowerCase());
    }

    /** The account whose user name and password match, or null. */
    public Account login(String username, String password) {
        Account a = find(username);
        return a != null && a.active && a.password.equals(password) ? a : null;
    }

    public Account add(String username, String password, String name, String mobile, String usertype, String parent, double balance) {
        Account a = new Account();
        a.id = nextId();
        a.username = username;
        a.password = password;
        a.name = name;
        a.mobile = mobile;
        a.email = username.toLowerCase() + "@example.com";
        a.usertype = usertype;
        a.parent = parent;
        a.balance = balance;
        accounts.put(username.toLowerCase(), a);
        return a;
    }

    /** Moves the main balance of an account by amount (positive = credit) and records it in the ledger. */
    public LedgerEntry move(Account a, double amount, String type, String remarks) {
        a.balance += amount;
        LedgerEntry e = new LedgerEntry();
        e.id = nextId();
        e.user = a.username;
        e.type = type;
        e.remarks = remarks;
        e.credit = amount > 0 ? amount : 0;
        e.debit = amount < 0 ? -amount : 0;
        e.balance = a.balance;
        e.date = new Date();
        ledger.add(e);
        return e;
    }

    public static String date(Date d) {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(d);
    }

    public static String money(double value) {
        return String.format(java.util.Locale.ROOT, "%.2f", value);
    }
}

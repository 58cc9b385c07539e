/*
 * Plain mutable holder for one bank account's details and its contact data. Every field is a
 * String that starts null and changes only through its own setter. Nothing is checked, trimmed or
 * formatted, so callers must pass values already in the form they want shown and must handle null
 * for any field never set.
 */
package com.mobile.androidapprecharge;

public class AccountDetails {
    private String bankName;
    private String accountName;
    private String accountNumber;
    /**
     * Kept as text exactly as given; no format or length check is applied to the code.
     */
    private String ifscCode;
    private String branch;
    private String email;
    private String mobile;
    private String address;

    public String getBranch() {
        return branch;
    }

    public String getAddress() {
        return address;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public String getEmail() {
        return email;
    }

    public String getIfscCode() {
        return ifscCode;
    }

    /**
     * The capitalised parameter names differ from the fields, so the this-qualified assignment is
     * not strictly needed; it still targets the lower-case field.
     */
    public void setBranch(String Branch) {
        this.branch = Branch;
    }

    public void setAddress(String Address) {
        this.address = Address;
    }

    public void setMobile(String Mobile) {
        this.mobile = Mobile;
    }

    public void setAccountName(String AccountName) {
        this.accountName = AccountName;
    }

    public void setAccountNumber(String AccountNumber) {
        this.accountNumber = AccountNumber;
    }

    public void setBankName(String BankName) {
        this.bankName = BankName;
    }

    public void setEmail(String Email) {
        this.email = Email;
    }

    public void setIfscCode(String IfscCode) {
        this.ifscCode = IfscCode;
    }
}

/*
 * Holds one payment request row as filled by RechargeHistoryFragment from a Recharge XML element:
 * balance type, amount, remarks, approval, bank, payment mode and date. The fields it keeps hold
 * the raw tag text, which is "" rather than null when the tag is empty.
 */
package com.mobile.androidapprecharge;

public class RechargeRecord {
    private String balanceType;
    private String amount;
    private String remarks;
    /**
     * The server's text is kept as it is, with no boolean conversion, so callers compare strings.
     */
    private String approved;
    private String bank;
    private String paymentMode;
    private String date;

    public String getAmount() {
        return amount;
    }

    public String getBalanceType() {
        return balanceType;
    }

    public String getBank() {
        return bank;
    }

    public String getDate() {
        return date;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getApproved() {
        return approved;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBalanceType(String balanceType) {
        this.balanceType = balanceType;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(String id) {
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setApproved(String approved) {
        this.approved = approved;
    }
}

/*
 * Plain data holder for one transaction record: account, message, status, transaction id,
 * reference, date, amount, operator, remarks, payment mode, bank, balance and type, each a String
 * with a getter and setter and no checks.
 */
package com.mobile.androidapprecharge;

public class TransactionDetails {
	
	private String accountNo;
	private String message;
	/**
	 * Stored as received, with no set of allowed values enforced, so any comparison must deal with
	 * case and spacing itself.
	 */
	private String status;
	private String transactionId;
	private String referenceNo;
	private String date;
	/**
	 * Amount and balance are text, so sorting or summing needs parsing first; compared as strings,
	 * "100" sorts before "20".
	 */
	private String amount;
	private String operatorName;
	private String remarks;
	private String paymentMode;
	private String bankName;
	private String balance;
	/**
	 * Free text as well; nothing here ties it to paymentMode or bankName.
	 */
	private String type;
	public String getAccountNo() {
		return accountNo;
	}
	public String getRemarks() {
		return remarks;
	}
	public String getPaymentMode() {
		return paymentMode;
	}
	public String getBalance() {
		return balance;
	}
	public String getBankName() {
		return bankName;
	}
	public String getType() {
		return type;
	}
	public String getMessage() {
		return message;
	}
	public String getStatus() {
		return status;
	}
	public String getTransactionId() {
		return transactionId;
	}
	public String getReferenceNo() {
		return referenceNo;
	}
	public String getDate() {
		return date;
	}
	public String getAmount() {
		return amount;
	}
	public String getOperatorName() {
		return operatorName;
	}
	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public void setPaymentMode(String paymentMode) {
		this.paymentMode = paymentMode;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	public void setReferenceNo(String referenceNo) {
		this.referenceNo = referenceNo;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}
	
	
}

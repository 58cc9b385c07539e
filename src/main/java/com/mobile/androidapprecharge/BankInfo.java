/*
 * Plain data holder for one bank account: bank code, IFSC code, holder name, branch and account
 * number, each a String with a matching getter and setter and no checks.
 */
package com.mobile.androidapprecharge;

public class BankInfo {
	
	private String bankCode;
	private String ifscCode;
	private String accountHolder;
	private String branchName;
	/**
	 * Kept as text, so any leading zeros in an account number survive.
	 */
	private String accountNumber;
	public String getBankCode() {
		return bankCode;
	}
	public String getIfscCode() {
		return ifscCode;
	}
	public String getAccountHolder() {
		return accountHolder;
	}
	public String getBranchName() {
		return branchName;
	}
	public String getAccountNumber() {
		return accountNumber;
	}
	
	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
	public void setIfscCode(String ifscCode) {
		this.ifscCode = ifscCode;
	}
	public void setAccountHolder(String accountHolder) {
		this.accountHolder = accountHolder;
	}
	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}
	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}
	
	
}

/*
 * Plain data holder for one receipt: plan, amounts, dates, service and provider, customer name and
 * phone, ticket and serial numbers, a note and an error message, each a String with a getter and
 * setter and no validation or defaults.
 */
package com.mobile.androidapprecharge;

public class ReceiptDetails {
	
	private String planName;
	/**
	 * Amounts are stored as given text and nothing here parses or rounds them, so totalAmount and
	 * discount must be converted by the caller before any arithmetic.
	 */
	private String totalAmount;
	private String discount;
	/**
	 * Dates are plain strings too, with no format enforced, so transactionDate, receiptDate and
	 * dueDate hold whatever the source supplied.
	 */
	private String  transactionDate;
	private String serviceName;
	private String providerName;
	private String receiptDate;
	private String customerName;
	private String customerPhone;
	private String ticketNo;
	private String dueDate;
	private String serialNo;
	private String note;
	/**
	 * Set independently of the other fields; setting it clears nothing, so one receipt can carry
	 * both data and an error message.
	 */
	private String errorMessage;
	
	public void setTransactionDate(String transactionDate) {
		this.transactionDate = transactionDate;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getPlanName() {
		return planName;
	}
	public String getTotalAmount() {
		return totalAmount;
	}
	public String getDiscount() {
		return discount;
	}
	public String getServiceName() {
		return serviceName;
	}
	public String getReceiptDate() {
		return receiptDate;
	}
	public String getCustomerName() {
		return customerName;
	}
	public String getTicketNo() {
		return ticketNo;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public String getCustomerPhone() {
		return customerPhone;
	}
	public String getSerialNo() {
		return serialNo;
	}
	public String getProviderName() {
		return providerName;
	}
	public String getDueDate() {
		return dueDate;
	}
	public String getTransactionDate() {
		return transactionDate;
	}
	public String getNote() {
		return note;
	}
	
	
	public void setPlanName(String planName) {
		this.planName = planName;
	}
	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public void setReceiptDate(String receiptDate) {
		this.receiptDate = receiptDate;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public void setTicketNo(String ticketNo) {
		this.ticketNo = ticketNo;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}
	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}
	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}
	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}
	
	
	
	
}

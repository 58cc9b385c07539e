/*
 * Mutable holder for one bill lookup result: transaction, account, operator code, customer, amount
 * due, due date, circle, category, status and message. Each field starts null and changes only
 * through its own setter. Nothing is parsed, so the amount and the date stay text, and any
 * arithmetic or date comparison is left to callers.
 */
package com.mobile.androidapprecharge;

public class BillDetails {
    private String transactionId;
    private String accountNo;
    private String operatorCode;
    private String customerName;
    /**
     * Text, not a number: a value such as "1,250.00" is kept exactly as given, so convert it
     * before any sum or comparison.
     */
    private String dueAmount;
    private String status;
    private String message;
    /**
     * No date parsing is done, so comparing two of these strings follows character order rather
     * than calendar order.
     */
    private String dueDate;
    private String circle;
    private String category;

    public String getOperatorCode() {
        return operatorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getCategory() {
        return category;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCircle() {
        return circle;
    }

    public String getDueAmount() {
        return dueAmount;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getStatus() {
        return status;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setOperatorCode(String OperatorCode) {
        this.operatorCode = OperatorCode;
    }

    public void setMessage(String Message) {
        this.message = Message;
    }

    public void setCategory(String Category) {
        this.category = Category;
    }

    public void setCustomerName(String CustomerName) {
        this.customerName = CustomerName;
    }

    public void setCircle(String Circle) {
        this.circle = Circle;
    }

    public void setReserved(String Reserved) {}

    public void setDueAmount(String DueAmount) {
        this.dueAmount = DueAmount;
    }

    public void setTransactionId(String TransactionId) {
        this.transactionId = TransactionId;
    }

    public void setStatus(String Status) {
        this.status = Status;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }
}

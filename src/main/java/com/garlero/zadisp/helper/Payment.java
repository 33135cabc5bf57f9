/*
 * Carries one payment's fields as strings, set once in the constructor and read only through
 * getters; the public payment list is the one part callers can change.
 */
package com.garlero.zadisp.helper;

import java.util.ArrayList;

public class Payment {

    private String payment_id;
    private String payment_account_id;
    private String bank_id;
    private String bank_name;
    private String amount;
    private String transfer_no;
    private String payment_date;
    private String status;
    public ArrayList<Payment> payment;

    /**
     * Arguments map by position: id, account id, bank id, bank name, amount, transfer number, date
     * and status. The amount is kept as text and is not parsed or checked.
     */
    public Payment(String payment_id, String payment_account_id, String bank_id, String bank_name, String amount, String transfer_no, String payment_date, String status)
    {
        this.payment_id = payment_id;
        this.payment_account_id = payment_account_id;
        this.bank_id = bank_id;
        this.bank_name = bank_name;
        this.amount = amount;
        this.transfer_no = transfer_no;
        this.payment_date = payment_date;
        this.status = status;
        // Each instance starts with its own empty list, which nothing in this class fills.
        this.payment = new ArrayList<>();
    }
    // user's payment

    public String getPaymentId() {
        return payment_id;
    }

    public String getPaymentAccountId() {
        return payment_account_id;
    }

    public String getPaymentBankId() {
        return bank_id;
    }
    public String getPaymentBankName() {
        return bank_name;
    }

    public String getPaymentAmount() {
        return amount;
    }

    public String getPaymentTransferNo() {
        return transfer_no;
    }

    public String getPaymentDate() {
        return payment_date;
    }
    public String getPaymentStatus() {
        return status ;
    }
}

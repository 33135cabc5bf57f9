/*
 * Carries one invoice's fields as strings, set once in the constructor and read only through
 * getters; the public invoice list is the one part callers can change.
 */
package com.garlero.zadisp.helper;

import java.util.ArrayList;

public class Invoice {

    private String invoice_id;
    private String invoice_account_id;
    private String invoice_service_id;
    private String invoice_order_id;
    private String invoice_description;
    private String entry_date;
    private String invoice_price;
    private String invoice_fee;
    public ArrayList<Invoice> invoice;

    /**
     * Arguments map by position, so callers must pass id, account id, service id, order id,
     * description, date, price and fee in that order. Price and fee are kept as text and are not
     * parsed or checked here.
     */
    public Invoice(String id, String account_id, String service_id, String order_id, String description, String date , String price, String fee)
    {
        this.invoice_id = id;
        this.invoice_account_id = account_id;
        this.invoice_service_id = service_id;
        this.invoice_order_id = order_id;
        this.invoice_description = description;
        this.entry_date = date;
        this.invoice_price = price;
        this.invoice_fee = fee;
        // Each instance starts with its own empty list, which nothing in this class fills.
        this.invoice = new ArrayList<>();
    }
    // user's invoice
    public String getInvoiceId() {
        return invoice_id;
    }
    public String getInvoiceAccountId() {
        return invoice_account_id;
    }
    public String getInvoiceServiceId() {
        return invoice_service_id;
    }
    public String getInvoiceOrderId() {
        return invoice_order_id;
    }
    public String getInvoiceDescription() {
        return invoice_description;
    }
    public String getEntryDate() {
        return entry_date;
    }
    public String getInvoicePrice() {
        return invoice_price;
    }
    public String getInvoiceFee() {
        return invoice_fee;
    }

}

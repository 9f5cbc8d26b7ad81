/*
 * Holds three independent strings with bean getters and setters. Each starts as null and is
 * returned exactly as set, so a caller must handle any field left unset.
 */
package com.norlezo.deposito.model.entity;

/**
 * What the scanner read from a cheque: bank, series and issuer CUIT.
 */
public class OCRInfo {

    private String bankName;
    private String serieNumber;
    private String customerCuit;

    public OCRInfo() {
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getSerieNumber() {
        return serieNumber;
    }

    public void setSerieNumber(String serieNumber) {
        this.serieNumber = serieNumber;
    }

    public String getCustomerCuit() {
        return customerCuit;
    }

    public void setCustomerCuit(String customerCuit) {
        this.customerCuit = customerCuit;
    }

}

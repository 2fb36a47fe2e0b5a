/*
 * Plain record of one purchase: product and title, purchase and expiry dates as strings, an int
 * type, the raw JSON text and a validity flag.
 */
package com.calvelia.maniak.calvelia.models;

public class Purchase {
    private String product;
    /**
     * Dates are text, so comparing them needs parsing.
     */
    private String date;
    private String expiry;
    private int type;
    private String json;
    private String title;
    /**
     * is_valid is public and has a setter but no getter, so readers access the field directly. It
     * starts false.
     */
    public boolean is_valid;

    public Purchase() {
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIs_valid(boolean is_valid) {
        this.is_valid = is_valid;
    }
}

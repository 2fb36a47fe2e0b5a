/*
 * Serializable data holder for a product: text fields, colours, a mask, store and purchase ids, a
 * version, a card count, an access flag and a sort order. Besides plain constructors, a Parcel
 * constructor rebuilds an instance by reading fields in a fixed order, with each nullable Integer
 * preceded by a presence byte. That constructor reads neither can_access nor sort_order, so both
 * keep their defaults of false and 0 when an instance is built from a Parcel.
 */
package com.calvelia.maniak.calvelia.models;

import android.os.Parcel;

import java.io.Serializable;

public class Product implements Serializable{
    private Integer id;
    private String title;
    private String description;
    private String product_url;
    private String product_marketing;
    private String primary_color;
    private String secondary_color;
    private String product_mask;
    private String purchase_id;
    private String store_product_id;
    private Integer cp_store_product_id;
    private Integer product_version;
    private Integer numberOfCards;
    /**
     * can_access and sort_order are primitives, so unlike the Integer fields they are never null
     * and start as false and 0.
     */
    private boolean can_access;
    private int sort_order;

    /** 
     * Iniciar objeto producto sin dato
     */
    public Product() {
    }

    /**
     * Sets only title, description and primary colour; numberOfCards stays null, unlike the
     * four-argument form.
     */
    public Product(String title, String description, String primary_color) {
        this.title = title;
        this.description = description;
        this.primary_color = primary_color;
    }

    /**
     * The int count is boxed into numberOfCards, so this constructor always leaves it non-null.
     */
    public Product(String title, String description, String primary_color, int numberOfCards) {
        this.title = title;
        this.description = description;
        this.primary_color = primary_color;
        this.numberOfCards = numberOfCards;
    }

    // Nullable Integers are preceded by a presence byte (0 means null)
    protected Product(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        // Strings follow id in this exact order; Parcel data carries no field names, so the writer
        // must use the same sequence or fields shift into the wrong slots.
        title = in.readString();
        description = in.readString();
        product_url = in.readString();
        product_marketing = in.readString();
        primary_color = in.readString();
        secondary_color = in.readString();
        product_mask = in.readString();
        store_product_id = in.readString();
        // For example, a byte 1 followed by int 7 gives cp_store_product_id 7, while a single byte
        // 0 gives null and no int is consumed.
        if (in.readByte() == 0) {
            cp_store_product_id = null;
        } else {
            cp_store_product_id = in.readInt();
        }
        if (in.readByte() == 0) {
            product_version = null;
        } else {
            product_version = in.readInt();
        }
        if (in.readByte() == 0) {
            numberOfCards = null;
        } else {
            numberOfCards = in.readInt();
        }
        // purchase_id is read last, after the three flagged Integers, so it must also be written
        // last.
        purchase_id = in.readString();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public String getProduct_url() {
        return product_url;
    }

    public void setProduct_url(String product_url) {
        this.product_url = product_url;
    }

    public String getProduct_marketing() {
        return product_marketing;
    }

    public void setProduct_marketing(String product_marketing) {
        this.product_marketing = product_marketing;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrimary_color() {
        return primary_color;
    }

    public void setPrimary_color(String primary_color) {
        this.primary_color = primary_color;
    }

    public String getSecondary_color() {
        return secondary_color;
    }

    public void setSecondary_color(String secondary_color) {
        this.secondary_color = secondary_color;
    }

    public String getProduct_mask() {
        return product_mask;
    }

    public void setProduct_mask(String product_mask) {
        this.product_mask = product_mask;
    }

    public String getPurchase_id() {
        return purchase_id;
    }

    public void setPurchase_id(String purchase_id) {
        this.purchase_id = purchase_id;
    }

    public String getStore_product_id() {
        return store_product_id;
    }

    public void setStore_product_id(String store_product_id) {
        this.store_product_id = store_product_id;
    }

    public Integer getCp_store_product_id() {
        return cp_store_product_id;
    }

    public void setCp_store_product_id(Integer cp_store_product_id) {
        this.cp_store_product_id = cp_store_product_id;
    }

    public Integer getProduct_version() {
        return product_version;
    }

    public void setProduct_version(Integer product_version) {
        this.product_version = product_version;
    }

    /**
     * False until setCan_access(true) is called, including for every instance built from a Parcel.
     */
    public boolean isCan_access() {
        return can_access;
    }

    public void setCan_access(boolean can_access) {
        this.can_access = can_access;
    }

    public Integer getNumberOfCards() {
        return numberOfCards;
    }

    public void setNumberOfCards(Integer numberOfCards) {
        this.numberOfCards = numberOfCards;
    }

    /**
     * A plain int, so a product whose order was never set reads 0.
     */
    public int getSort_order() {
        return sort_order;
    }

    public void setSort_order(int sort_order) {
        this.sort_order = sort_order;
    }

}

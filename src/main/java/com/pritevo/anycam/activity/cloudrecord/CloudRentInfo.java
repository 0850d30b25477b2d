/*
 * Data row for one rent option. The xUtils database layer maps each @Column field to a column of
 * table "cloudrentinfo". state has no column, so it is not saved.
 */
package com.pritevo.anycam.activity.cloudrecord;

import com.pritevo.anycam.api.bean.EntryBase;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Rent choice of a cloud combo (storents item). state is the selection in OrderAdapter: 1 selected,
 * 0 not.
 */
@Table(name = "cloudrentinfo")
public class CloudRentInfo extends EntryBase {
    @Column(column = "rid")
    private String rid;
    @Column(column = "name")
    private String name;
    @Column(column = "storagerid")
    private String storagerid;
    /**
     * The price is a string. Any arithmetic on it needs parsing first.
     */
    @Column(column = "rent")
    private String rent;
    @Column(column = "renttype")
    private String renttype;
    @Column(column = "description")
    private String description;

    /**
     * Starts at 0, so a new or loaded option begins not selected until setState(1).
     */
    private int state;

    /**
     * The no-argument constructor lets the xUtils database layer create instances when it reads
     * rows.
     */
    public CloudRentInfo() {

    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStoragerid() {
        return storagerid;
    }

    public void setStoragerid(String storagerid) {
        this.storagerid = storagerid;
    }

    public String getRent() {
        return rent;
    }

    public void setRent(String rent) {
        this.rent = rent;
    }

    public String getRenttype() {
        return renttype;
    }

    public void setRenttype(String renttype) {
        this.renttype = renttype;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}

/*
 * Data row for one cloud-storage plan. The xUtils database layer maps each @Column field to the
 * named column of table "cloudcombo". rentInfos has no @Column, so it is filled from outside
 * through setRentInfos.
 */
package com.pritevo.anycam.activity.cloudrecord;

import com.pritevo.anycam.api.bean.EntryBase;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.util.ArrayList;

/**
 * Cloud storage combo (stoservices item). Its rent choices are kept in memory only.
 */
@Table(name = "cloudcombo")
public class CloudCombo extends EntryBase {
    /**
     * All values are kept as strings, as received. Sizes and day counts must be parsed by the code
     * that uses them.
     */
    @Column(column = "rid")
    private String rid;
    @Column(column = "name")
    private String name;
    @Column(column = "dmaxsize")
    private String dmaxSize;
    @Column(column = "recorddays")
    private String recordDays;
    @Column(column = "description")
    private String description;
    @Column(column = "targettype")
    private String targettype;

    private ArrayList<CloudRentInfo> rentInfos;

    /**
     * The no-argument constructor lets the xUtils database layer create instances when it reads
     * rows.
     */
    public CloudCombo() {

    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDmaxSize(String dmaxSize) {
        this.dmaxSize = dmaxSize;
    }

    public void setRecordDays(String recordDays) {
        this.recordDays = recordDays;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTargettype() {
        return targettype;
    }

    public void setTargettype(String targettype) {
        this.targettype = targettype;
    }

    public ArrayList<CloudRentInfo> getRentInfos() {
        return rentInfos;
    }

    public void setRentInfos(ArrayList<CloudRentInfo> rentInfos) {
        this.rentInfos = rentInfos;
    }
}

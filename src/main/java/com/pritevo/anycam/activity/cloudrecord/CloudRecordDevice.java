/*
 * Holds one device's cloud recording service record as an xUtils database entity in the
 * cloudrecordDevice table, with every value kept as a String. Most fields map to a column through
 * @Column, while msgId and days carry no annotation. Access is only through plain getter and
 * setter pairs, and toString renders a subset of the fields as brace-delimited key/value text for
 * logging.
 */
package com.pritevo.anycam.activity.cloudrecord;

import com.pritevo.anycam.api.bean.EntryBase;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Cloud record service info of a device, saved to and read from the database.
 */
@Table(name = "cloudrecordDevice")
public class CloudRecordDevice extends EntryBase {
    private String msgId;

    private String days;
    @Column(column = "storagename")
    private String storageName;
    @Column(column = "targettype")
    private String targettype;
    @Column(column = "rid")
    private String rid;//combo rid
    @Column(column = "devno")
    private String devno;//device id
    @Column(column = "storagerid")
    private String storagerid;
    @Column(column = "rentrid")
    private String rentrid;
    @Column(column = "regtime")
    private String regtime;
    /**
     * Exposed through getExptimeString and setExptimeString rather than accessors named after the
     * field, so there is no getExptime.
     */
    @Column(column = "exptime")
    private String exptime;
    @Column(column = "dsize")
    private String dsize;
    @Column(column = "status")
    private String status;
    @Column(column = "optype")
    private String optype;

    public CloudRecordDevice() {

    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getStorageName() {
        return storageName;
    }

    public void setStorageName(String storageName) {
        this.storageName = storageName;
    }

    public String getTargettype() {
        return targettype;
    }

    public void setTargettype(String targettype) {
        this.targettype = targettype;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getDevno() {
        return devno;
    }

    public void setDevno(String devno) {
        this.devno = devno;
    }

    public String getStoragerid() {
        return storagerid;
    }

    public void setStoragerid(String storagerid) {
        this.storagerid = storagerid;
    }

    public String getRentrid() {
        return rentrid;
    }

    public void setRentrid(String rentrid) {
        this.rentrid = rentrid;
    }

    public String getRegtime() {
        return regtime;
    }

    public void setRegtime(String regtime) {
        this.regtime = regtime;
    }

    public String getExptimeString() {
        return exptime;
    }

    public void setExptimeString(String exptimeString) {
        this.exptime = exptimeString;
    }

    public String getDsize() {
        return dsize;
    }

    public void setDsize(String dsize) {
        this.dsize = dsize;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOptype() {
        return optype;
    }

    public void setOptype(String optype) {
        this.optype = optype;
    }

    /**
     * Writes devno, storagerid, regtime, exptime, dsize, status, optype and targettype in that
     * order; msgId, days, storageName, rid and rentrid are left out. Values are appended as-is
     * without quotes, so devno "A1" gives "devno":A1 and a null field shows as the word null.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"devno\":").append(devno).append(",");
        sb.append("\"storagerid\":").append(storagerid).append(",");
        sb.append("\"regtime\":").append(regtime).append(",");
        sb.append("\"exption\":").append(exptime).append(",");
        sb.append("\"dsize\":").append(dsize).append(",");
        sb.append("\"status\":").append(status).append(",");
        sb.append("\"optype\":").append(optype).append(",");
        sb.append("\"targettype\":").append(targettype);
        sb.append("}");
        return sb.toString();
    }
}

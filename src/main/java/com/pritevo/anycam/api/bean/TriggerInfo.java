/*
 * Carries the fields of one trigger entry: seven strings plus the nested Actkey pair. It has plain
 * accessors and no checks on the values.
 */
package com.pritevo.anycam.api.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Changing the fields
 * can make previously serialized objects fail to load.
 */
public class TriggerInfo implements Serializable {
	private String inacode;
	private String outacode;
	private String gwdevno;
	private Actkey  actkey;
	private String acttime;
	private String doflag;
	private String ua;
	private String senname;
	public String getSenname() {
		return senname;
	}
	public void setSenname(String senname) {
		this.senname = senname;
	}
	public String getUa() {
		return ua;
	}
	public void setUa(String ua) {
		this.ua = ua;
	}
	public String getGwdevno() {
		return gwdevno;
	}
	public void setGwdevno(String gwdevno) {
		this.gwdevno = gwdevno;
	}
	public String getOutacode() {
		return outacode;
	}
	public void setOutacode(String outacode) {
		this.outacode = outacode;
	}
	public String getInacode() {
		return inacode;
	}
	public void setInacode(String inacode) {
		this.inacode = inacode;
	}
	public Actkey getActkey() {
		return actkey;
	}
	public void setActkey(Actkey actkey) {
		this.actkey = actkey;
	}
	public String getActtime() {
		return acttime;
	}
	public void setActtime(String acttime) {
		this.acttime = acttime;
	}
	public String getDoflag() {
		return doflag;
	}
	public void setDoflag(String doflag) {
		this.doflag = doflag;
	}
	/**
	 * Must itself be Serializable, otherwise serializing a TriggerInfo whose actkey is set throws
	 * NotSerializableException. Its two public fields are set directly, with no accessors.
	 */
	public static class Actkey implements Serializable{
		public String name;
		public String key;
	}
}

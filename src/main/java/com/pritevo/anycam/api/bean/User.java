/*
 * Holds one user profile as ten strings. It can be built empty and filled through setters, or set
 * all at once.
 */
package com.pritevo.anycam.api.bean;

/**
 * 登录或 user_info 返回的用户信息 (uinfo)
 */
public class User {

	private String rid;
	private String userId;
	private String userpwd;
	private String openid;
	private String nickname;
	private String sex;
	private String province;
	private String city;
	private String country;
	private String headimgurl;

	public User() {
	}

	/**
	 * The arguments go in the same order as the fields are declared.
	 */
	public User(String rid, String userId, String userpwd, String openid, String nickname,
			String sex, String province, String city, String country, String headimgurl) {
		this.rid = rid;
		this.userId = userId;
		this.userpwd = userpwd;
		this.openid = openid;
		this.nickname = nickname;
		this.sex = sex;
		this.province = province;
		this.city = city;
		this.country = country;
		this.headimgurl = headimgurl;
	}

	/**
	 * rid has a setter but no getter.
	 */
	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserpwd() {
		return userpwd;
	}

	public void setUserpwd(String userpwd) {
		this.userpwd = userpwd;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}
}

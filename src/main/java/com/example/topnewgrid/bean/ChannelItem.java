package com.example.topnewgrid.bean;

/**
 * 频道: one channel (tab) of the channel editor; ChannelManage keeps its order and whether the user
 * has chosen it.
 */
public class ChannelItem {

	/** 频道名称 */
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

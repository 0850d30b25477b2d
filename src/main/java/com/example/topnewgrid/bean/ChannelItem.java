package com.example.topnewgrid.bean;

import java.io.Serializable;

/**
 * 频道: one channel (tab) of the channel editor, with its place in the order and whether the user
 * has chosen it (1) or it is among the other channels (0).
 */
public class ChannelItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 频道ID */
	private int id;
	/** 频道名称 */
	private String name;
	/** 排序 */
	private int orderId;
	/** 是否选中 1:用户频道 0:其他频道 */
	private int selected;

	public ChannelItem() {
	}

	public ChannelItem(int id, String name, int orderId, int selected) {
		this.id = id;
		this.name = name;
		this.orderId = orderId;
		this.selected = selected;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	@Override
	public String toString() {
		return "ChannelItem [id=" + id + ", name=" + name + ", orderId=" + orderId + ", selected=" + selected + "]";
	}
}

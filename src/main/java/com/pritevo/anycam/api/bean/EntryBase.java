package com.pritevo.anycam.api.bean;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 数据库实体的基类，提供自增主键 id（@Foreign 的 foreign = "id" 指向它）
 */
public class EntryBase {

	@Id(column = "id")
	public int id;

	public EntryBase() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}

/*
 * Wraps an array so a wheel can ask for its item count and for each item's text.
 */
package com.pritevo.anycam.customview.timepicker;

/**
 * 以数组为内容的滚轮数据，每项显示 toString()
 */
public class ArrayWheelAdapter<T> {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItem(int index) {
		// An index outside the array throws ArrayIndexOutOfBoundsException, and a null element
		// throws NullPointerException.
		return items[index].toString();
	}
}

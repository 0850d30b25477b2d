/*
 * Plain data holder with three public string fields and no behavior.
 */
package com.pritevo.anycam.activity.device;

public class Actkeysinfo {
	
	public String name;
	public String flag;
	public String key;
	
	public Actkeysinfo(){}
}

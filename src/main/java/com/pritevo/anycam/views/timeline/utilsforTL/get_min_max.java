/*
 * Picks the latest or earliest Data in a list using BigerThan1; on ties the first occurrence wins.
 */
package com.pritevo.anycam.views.timeline.utilsforTL;

import com.pritevo.anycam.views.timeline.bean.Data;

import java.util.ArrayList;

public class get_min_max {

	public static Data getMax(ArrayList<Data> time){
		// An empty list throws IndexOutOfBoundsException; getMin returns null only for a null
		// list.
		Data max = time.get(0);
		for(int x = 1;x < time.size();x ++){
			if(time.get(x).BigerThan1(max)){
				max = time.get(x);
			}
		}
		return max;
	}
	public static Data getMax_2(ArrayList<Data> time){
		int max =0;
		for(int x = 1;x < time.size();x ++){
			if(time.get(x).BigerThan1(time.get(max))){
				max = x;
			}
		}
		return time.get(max);
	}
	public static Data getMin(ArrayList<Data> time){
		if(time != null){
			int min =0;
			for(int x = 1;x < time.size();x ++){
				if(time.get(min).BigerThan1(time.get(x))){
					min = x;
				}
			}
		    return time.get(min);
		}
	
		return null;
	}
}

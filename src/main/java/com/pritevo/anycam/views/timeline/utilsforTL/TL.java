/*
 * Maps a clicked timeline instant to one recording, given parallel lists where index i of
 * starttime, endtime and filename describes one recording. getTIME tries three cases in order:
 * outside the whole recorded span, inside a recording, then in a gap between recordings. Each case
 * returns a TIME built by get_time_name from the matched entry. The fields min, max and newstart
 * are scratch state rewritten on every call.
 */
package com.pritevo.anycam.views.timeline.utilsforTL;

import com.pritevo.anycam.views.timeline.bean.Data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TL {
	boolean if_be_af = false;
	TIME before_after_time;
	TIME if_ontime;
	TIME on_blank;
	Data min = null;
	Data max = null;
	ArrayList<Data> newstart = new ArrayList<Data>();
	/**
	 * Matches start_end by reference, first among starts and then among ends, and builds the TIME
	 * from that index; a Data not taken from either list gives null.
	 */
	public TIME get_time_name(int i,Data start_end, ArrayList<Data> starttime,ArrayList<Data> endtime,String gid,ArrayList<String> filename){
		for(int j = 0;j < starttime.size();j++){
			if(start_end == starttime.get(j)){
				return new TIME(starttime.get(j).toString(),endtime.get(j).toString(),gid,filename.get(j));
			}
		}
		for(int k = 0;k <endtime.size();k ++){
			if(start_end == endtime.get(k)){
				return new TIME(starttime.get(k).toString(),endtime.get(k).toString(),gid,filename.get(k));
			}
		}
		
		return null;
	}
	//判断Buledata是否超出录像时间范围
	public boolean be_af(ArrayList<Data> starttime,ArrayList<Data> endtime,Data buledata){
		// An empty start list is never out of range; otherwise true when the instant is before the
		// earliest start or after the latest end, while equality to either counts as inside.
		if(starttime.size() > 0){
			min = get_min_max.getMin(starttime);
			max = get_min_max.getMax(endtime);	
			
			if(min.BigerThan1(buledata) || buledata.BigerThan1(max)){
				return true;
			}else{
				return false;
			}
		}
		return false;
	}
	public TIME get_first_last(Data buledata,ArrayList<Data> starttime,ArrayList<Data> endtime,String gid,ArrayList<String> filename){
    	
		min = get_min_max.getMin(starttime);
		max = get_min_max.getMax(endtime);
		// Before the span, returns the earliest-starting recording; after it, the latest-ending
		// one; inside it, null.
		if(min.BigerThan1(buledata)){
			return get_time_name(0, min, starttime, endtime, gid, filename);
		}else if(buledata.BigerThan1(max)){
			return get_time_name(0, max, starttime, endtime, gid, filename);
		}
		return null;
	}
    //判断在录像的时间段内
    public TIME if_on_time(Data buledata,ArrayList<Data> starttime,ArrayList<Data> endtime,String gid,ArrayList<String> filename){
    	for(int i = 0;i < starttime.size(); i ++){
    		// Returns the first recording in list order that contains the instant, with both ends
    		// inclusive through the field-wise equals.
    		if((buledata.BigerThan1(starttime.get(i)) && endtime.get(i).BigerThan1(buledata))
    				|| buledata.equals(starttime.get(i)) || buledata.equals(endtime.get(i))){
    			return get_time_name(0, starttime.get(i), starttime, endtime, gid, filename);
    		}
    	}
    	return null;
    }
    
	//判断点击的时间段不在录像时间范围内，而在时间段之间
	public TIME get_time_through_blank(ArrayList<Data> starttime,ArrayList<Data> endtime,Data buledata,String gid,ArrayList<String> filename){
		if(starttime != null){
			newstart.clear();
			newstart.addAll(starttime);
			// Removes the earliest start by identity; after sorting, newend[i] and newstart[i]
			// bound the i-th gap as long as recordings do not overlap.
			newstart.remove(get_min_max.getMin(starttime));
			Collections.sort(newstart, new Comparator<Data>() {
				@Override
				public int compare(Data lhs, Data rhs) {
					return Double.valueOf(lhs.toString()).compareTo(Double.valueOf(rhs.toString()));
				}
			});
			
			ArrayList<Data> newend = new ArrayList<Data>();
			newend.addAll(endtime);
			newend.remove(get_min_max.getMax(endtime));
			Collections.sort(newend, new Comparator<Data>() {
				@Override
				public int compare(Data lhs, Data rhs) {
					return Double.valueOf(lhs.toString()).compareTo(Double.valueOf(rhs.toString()));
				}
			});
			
			try {
			
				for(int i = 0 ; i < newstart.size();i ++){
					// Example: recordings 10:00-10:05 and 10:10-10:15 leave newend [10:05] and
					// newstart [10:10], so a click at 10:07 returns the later recording.
					if(buledata.BigerThan1(newend.get(i)) && newstart.get(i).BigerThan1(buledata)){
						return get_time_name(0, newstart.get(i), starttime, endtime, gid, filename);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	public TIME  getTIME(ArrayList<Data> starttime,ArrayList<Data> endtime,Data buledata,String gid,ArrayList<String> filename) {
		 // A null list or fewer than two recordings gives null.
		 if(starttime != null && starttime.size() > 1){
			 if_be_af = be_af(starttime, endtime, buledata);
			// 判断Buledata是否超出录像时间范围
		if(if_be_af == true){
			before_after_time = get_first_last(buledata, starttime, endtime,gid,filename);
			return before_after_time;
		}else if(if_be_af == false){
			if_ontime = if_on_time(buledata,starttime,endtime,gid,filename);
			if(if_ontime != null){
				return if_ontime;
			}else if(if_ontime == null){
				System.out.println("i an in the if_ontime=null");
				on_blank = get_time_through_blank(starttime, endtime, buledata,gid,filename);
				return on_blank;
			}
		  }
		}
		return null; 
	}
}

/*
 * Turns lists of recording entries into timeline records, TIME or TVideoFile, by splitting each
 * entry's fileName and reading start, end or duration and record type from fixed field positions.
 * Each builder first copies the first map's gid into the static gid, swallowing any failure so an
 * empty list keeps the previous value, and then removes duplicate names. The static calendar, sdf
 * and gid are shared by every call. getEndTime and getEndTime2 add a duration in seconds to a
 * start, and GetResult bundles the split of one path.
 */
package com.pritevo.anycam.views.timeline.utilsforTL;

import android.util.Log;

import com.pritevo.anycam.views.timeline.TVideoFile;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestSplit {
	public static String CLOUD_FILE_EX = ".owsp";
	/**
	 * Shared by getEndTime and getEndTime2; each call resets it with setTime before adding
	 * seconds.
	 */
	static Calendar calendar = Calendar.getInstance();
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
	static String gid = "";
	private static final String TAG = TestSplit.class.getSimpleName();

	/**
	 * Each distinct name is cut to its last path segment without extension and split by regex. At
	 * least five parts are needed: part 1 is the start as yyyyMMddHHmmss, part 4 a duration in
	 * seconds, and part 2 is passed to TIME last. HashSet iteration means output order does not
	 * follow input order.
	 */
	public static ArrayList<TIME> getTime_File(ArrayList<HashMap<String, Object>> listmap,String regex){
		ArrayList<TIME> list = new ArrayList<TIME>();
		Set<String> set = new HashSet<String>();
		try {
			gid = (String) listmap.get(0).get("gid");
		} catch (Exception e) {
		}
		for (Map<String,Object> m : listmap) {
			set.add((String) m.get("fileName"));
		}
		Set<String> set2 = new HashSet<String>();
		for (String s1 : set) {
			set2.add(s1);
		}
		for (String s : set2) {
			String[] wantStr = mySplit(s, "/");
			String the_one = wantStr[wantStr.length - 1];
			String str1 = getFileNameNoEx(the_one);
			String result[] = mySplit(str1, regex);
			if (result.length < 5) {
				Log.v("test", "the result length<5------------------>"
						+ result.length);
				continue;
			}
			// A start that does not parse gives null and the entry is dropped; a non-numeric
			// duration throws NumberFormatException out of this method.
			String endTime = getEndTime(result[1], result[4]);
			if (endTime == null) {
				continue;
			}
			TIME time = new TIME(result[1], endTime,gid,s,result[2]);
			list.add(time);
		}
		return list;
	}
	
	public static ArrayList<TVideoFile> getTimeVideo_File(ArrayList<HashMap<String, Object>> listmap,String regex){
		ArrayList<TVideoFile> list = new ArrayList<TVideoFile>();
		Set<String> set = new HashSet<String>();
		try {
			gid = (String) listmap.get(0).get("gid");
		} catch (Exception e) {
		}
		for (Map<String,Object> m : listmap) {
			set.add((String) m.get("fileName"));
		}
		Set<String> set2 = new HashSet<String>();
		for (String s1 : set) {
			set2.add(s1);
		}
		list.ensureCapacity(set2.size());
		for (String s : set2) {
			// Expects comma-separated name, record type, start and end, the times as yy-MM-dd
			// HH:mm:ss; an unparsable time drops the entry after printing the error.
			String result[] = mySplit(s, ",");
			TVideoFile file = new TVideoFile();
			Calendar startCalendar = Calendar.getInstance();
			Calendar endCalendar ;
			DateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
			file.setFileName(result[0]);
			file.setRecordType(result[1]);
			try {
				startCalendar.setTime(dateFormat.parse(result[2]));
				endCalendar = Calendar.getInstance();
				endCalendar.setTime(dateFormat.parse(result[3]));
				file.setEndTimeTnMills(endCalendar.getTimeInMillis());
				file.setStartTimeInMills(startCalendar.getTimeInMillis());
				list.add(file);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	
	/**
	 * Parses time with the shared sdf, adds add seconds on the lenient shared calendar and formats
	 * back, so overflow carries upward: a start ending 235950 plus 20 seconds ends 000010 on the
	 * next day. Returns null when time does not parse.
	 */
	public static String getEndTime(String time,String add){
		Date date = null;
		String time2 = null;
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		calendar.setLenient(true);
		calendar.setTime(date);
		int addInt = Integer.parseInt(add);
		if(addInt < 60){
			addInt += 30;
		}
		calendar.add(Calendar.SECOND, Integer.parseInt(add));
		Date date2 = calendar.getTime();
		time2 = sdf.format(date2);
		return time2;
	}
	
	/**
	 * Same arithmetic over the yyyyMMdd|HH:mm:ss layout, so a start ending "|20:32:35" plus "30"
	 * ends "|20:33:05". A parse failure is only printed, and the null date then reaches
	 * calendar.setTime, which throws NullPointerException.
	 */
	public static String getEndTime2(String time, String add) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd|HH:mm:ss");
		Date date = null;
		String time2 = null;
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar.setLenient(true);
		calendar.setTime(date);
		int addInt = Integer.parseInt(add);
		if (addInt < 60) {
			addInt += 30;
		}
		calendar.add(Calendar.SECOND, Integer.parseInt(add));
		Date date2 = calendar.getTime();
		time2 = sdf.format(date2);
		return time2;
	}

	/**
    *
    * @param filename
    * 若有多个".",返回最后一个.(注意，不含.)
    * @return
    */
    public static String getExtensionName(String filename){
        // Returns the text after the last dot, so "a.b.mp4" gives "mp4"; with no dot, or a dot as
        // the last character, the name comes back unchanged.
        if((filename !=null) && (filename.length()>0)){
            int dot = filename.lastIndexOf('.');
            if((dot >-1) && (dot <(filename.length()-1))) {
            return filename.substring(dot + 1);
            }
        }
        return filename;
    }
	/**
	*
	*@paramfilename
	*除点之外的文件名
	*@return
	*/
    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            // The second test always holds once a dot is found, so "abc." becomes "abc"; a name
            // with no dot is returned as is.
            if ((dot >-1) && (dot < (filename.length()))) {
            return filename.substring(0, dot);
            }
        }
        return filename;
    } 
    /**
    *
    * @param stream 原始字符串
    * @param trimstr 要删除的字符
    * @return
    */
    public static String sideTrim(String stream, String trimstr) {
        // null或者空字符串的时候不处理
        if (stream == null || stream.length() == 0 || trimstr == null || trimstr.length() == 0) {
            return stream;
        } 
        // 结束位置 
        int epos = 0; 
        // 正规表达式 
        String regpattern = "[" + trimstr + "]*+"; 
        // CASE_INSENSITIVE makes trimming "x" also remove "X".
        Pattern pattern = Pattern.compile(regpattern, Pattern.CASE_INSENSITIVE); 
        // 去掉结尾的字符
        StringBuffer buffer = new StringBuffer(stream).reverse();
        Matcher matcher = pattern.matcher(buffer);
        if (matcher.lookingAt()) {
            epos = matcher.end();
            stream = new StringBuffer(buffer.substring(epos)).reverse().toString(); 
        }
        // 去掉开头的字符
        matcher = pattern.matcher(stream);
        if(matcher.lookingAt()) {
            epos = matcher.end(); 
            stream = stream.substring(epos); 
        } 
        return stream;
    }
    
	public static String[] mySplit(String str, String regex) {
        // String.split treats regex as a regular expression and drops trailing empty strings, so a
        // separator such as "|" must be escaped by the caller.
        String result[] = str.split(regex);
		return result;
	}
	
	/**
	 * 提供给获取云回放文件列表
	 * @param listmap
	 * @param regex
	 * @return
	 */
	private ArrayList<TIME> getTime_CloudFile(ArrayList<HashMap<String, Object>> listmap,String regex){
		// Works like getTime_File but reads the start from part 0; the end is passed on as
		// getEndTime returns it, which is null when the start does not parse.
		ArrayList<TIME> list = new ArrayList<TIME>();
		Set<String> set = new HashSet<String>();
		try {
			gid = (String) listmap.get(0).get("gid");
		} catch (Exception e) {
		}
		for (Map<String,Object> m : listmap) {
			set.add((String) m.get("fileName"));
			Log.e(TestSplit.class.getSimpleName(),(String) m.get("fileName"));
		}
		Set<String> set2 = new HashSet<String>();
		for (String s1 : set) {
			set2.add(s1);
		}
		for (String s : set2) {
			//if illegal name,continue
			String[] wantStr = mySplit(s, "/");
			String the_one = wantStr[wantStr.length - 1];
			String str1 = getFileNameNoEx(the_one);
			String result[] = mySplit(str1, regex);
			if (result.length < 5) {
				Log.v("test", "the result length<5---------" + str1 + "--------->"
						+ result.length);
				continue;
			}
			TIME time = new TIME(result[0], getEndTime(result[0], result[4]),gid,s,result[2]);
			list.add(time);
		}
		return list;
	}

	/**
	 * 提供给获取云回放文件列表
	 * @param listmap
	 * @param regex
	 * @return
	 */
	public static ArrayList<TVideoFile> getTimeVideo_CloudFile(ArrayList<HashMap<String, Object>> listmap, String regex) {
		ArrayList<TVideoFile> list = new ArrayList<TVideoFile>();
		// Lists, not sets, so duplicate names are kept and input order is preserved.
		ArrayList<String> set = new ArrayList<String>();
		try {
			gid = (String) listmap.get(0).get("gid");
		} catch (Exception e) {
		}
		for (Map<String,Object> m : listmap) {
			set.add((String) m.get("fileName"));
			Log.e(TestSplit.class.getSimpleName(),(String) m.get("fileName"));
		}
		ArrayList<String> set2 = new ArrayList<String>();
		for (String s1 : set) {
			set2.add(s1);
		}
		list.ensureCapacity(set2.size());
		for (int i = 0; i < set2.size(); i++) {
			String s = set2.get(i);
			// splitPath ignores regex and returns the path segments split on "/". Segment 1 is the
			// start, 2 the end and 3 the record type.
			GetResult getResult = new GetResult(regex, s).splitPath();
			String[] result = getResult.getResult();
			String fileName = getResult.getFileName();
			// A path like "/20000102030405/20000102030505/NORMAL" splits into ["", start, end,
			// type], which is why the start sits at index 1 and four segments are required.
			if (result.length < 4) {
				Log.v("test", "the result length<5---------" + fileName + "--------->"
						+ result.length);
				continue;
			}
			TVideoFile file = new TVideoFile();
			Calendar startCalendar = Calendar.getInstance();
			Calendar endCalendar;
			DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			try {
				startCalendar.setTime(dateFormat.parse(result[1]));
				endCalendar = Calendar.getInstance();
				endCalendar.setTime(dateFormat.parse(result[2]));
				file.setStartTimeInMills(startCalendar.getTimeInMillis());
				file.setFileName(s);
				file.setRecordType(result[3]);
				file.setEndTimeTnMills(endCalendar.getTimeInMillis());
				list.add(file);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 获取本地和云端的文件列表
	 * @param listmap
	 * @param regex
	 * @return
	 */
	public  static  ArrayList<TVideoFile>  getTimeVideo_FileBothLocalAndCloud(ArrayList<HashMap<String, Object>> listmap,
										   String regex) {
		ArrayList<TVideoFile> list = new ArrayList<TVideoFile>();
		Set<String> set = new HashSet<String>();
		// 去除--后的路径名称对应的原始文件名
		Map<String, String> originalNames = new HashMap<String, String>();
		try {
			gid = (String) listmap.get(0).get("gid");
		} catch (Exception e) {
		}
		String fileName = null;
		for (Map<String,Object> m : listmap) {
			fileName = (String) m.get("fileName");
			//保存去除--的路径名称
			String replaced = fileName.replaceAll("--", "_");
			// Every map needs a non-null fileName or replaceAll throws; names differing only in
			// "--" versus "_" collapse into one entry, and originalNames keeps the last original
			// seen.
			set.add(replaced);
			originalNames.put(replaced, fileName);
		}
		Set<String> set2 = new HashSet<String>();
		for (String s1 : set) {
			set2.add(s1);
		}
		list.ensureCapacity(set2.size());
		for (String s : set2) {
			// Cloud entries are recognised only by containing CLOUD_FILE_EX anywhere in the path.
			boolean isCloud = s.contains(CLOUD_FILE_EX);
			String the_one = s.substring(s.lastIndexOf("/") + 1);
			String str1 = getFileNameNoEx(the_one);
			Log.d(TAG, str1 + "regex = " + regex);
			String result[] = mySplit(str1, regex);
			Log.d(TAG, Arrays.toString(result));
			// Both layouts need five parts after the extension-free name is split by regex.
			if (result.length < 5) {
				Log.v("test", "the result length<5------------------>"
						+ result.length);
				continue;
			}
			TVideoFile file = new TVideoFile();
			Calendar startCalendar = Calendar.getInstance();
			Calendar endCalendar ;
			DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			// 云文件格式如： 20150702|20:32:35--20150702|20:32:53_NORMAL_00858.246

			//使用不同的解析方式，以及偏移
			DateFormat dateFormat2 = new SimpleDateFormat("yyyyMMdd|HH:mm:ss");
			int startIndex =1;

			try {
				// Cloud: part 0 is the start in yyyyMMdd|HH:mm:ss, the end is always the start
				// plus 30 seconds, part 3 is the record type, and the file name is restored to its
				// original "--" form.
				if (isCloud) {
					startCalendar.setTime(dateFormat2.parse(result[0]));
					endCalendar = Calendar.getInstance();

					//转为30s内
					endCalendar.setTime(dateFormat2.parse(getEndTime2(result[0], "30")));
					file.setEndTimeTnMills(endCalendar.getTimeInMillis());
					file.setStartTimeInMills(startCalendar.getTimeInMillis());
					file.setFileName(originalNames.get(s));
					file.setRecordType(result[3]);
					list.add(file);
					continue;

				}

				// Local: part 1 is the start, the end adds part 4 seconds, part 2 is the record
				// type, and the stored name keeps the "_" replacement.
				startCalendar.setTime(dateFormat.parse(result[startIndex + 0]));
				endCalendar = Calendar.getInstance();
				endCalendar.setTime(dateFormat.parse(getEndTime(result[startIndex], result[4])));
			file.setEndTimeTnMills(endCalendar.getTimeInMillis());
			file.setStartTimeInMills(startCalendar.getTimeInMillis());
			file.setFileName(s);
			file.setRecordType(result[2]);
			list.add(file);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG, "list size = " + list.size());
		return list;
	}

	public static String getTimeinchina(){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Changing the zone leaves the instant unchanged, so the result is the current Unix time
		// in seconds whatever zone is set.
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
		return (calendar.getTimeInMillis() / 1000)+"";
	}

	/**
	 * 获取分割字符串的结果
	 */
	public static class GetResult {
		/**
		 * 分割文件名用的正则表达式
		 */
		private String regex;
		/**
		 * 文件路径名全称
		 */
		private String path;
		/**
		 * 文件名
		 */
		private String fileName ;
		/**
		 * 分割的结果
		 */
		private String[] result;

		public GetResult(String regex,String path) {
			this.regex = regex;
			this.path = path;
		}

		public String getFileName() {
			return fileName;
		}

		public String[] getResult() {
			return result;
		}

		/**
		 * Splits the path's last segment, without its extension, by regex; until this or splitPath
		 * runs, fileName and result are null.
		 */
		public GetResult splitFileName() {
			String[] wantStr = mySplit(path, "/");
			String the_one = wantStr[wantStr.length - 1];
			fileName = getFileNameNoEx(the_one);
			result = mySplit(fileName, regex);
			return this;
		}

		public GetResult splitPath() {
			String[] wantStr = mySplit(path, "/");
			String the_one = wantStr[wantStr.length - 1];
			// fileName keeps the whole path, not just the file name.
			fileName = path;
			result = wantStr;
			return this;
		}
	}
}

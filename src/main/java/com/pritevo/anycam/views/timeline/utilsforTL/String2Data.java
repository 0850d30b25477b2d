/*
 * Parses a 14-digit timestamp string into a Data by cutting fixed-width substrings and parsing
 * each one as an int.
 */
package com.pritevo.anycam.views.timeline.utilsforTL;

import com.pritevo.anycam.views.timeline.bean.Data;

public class String2Data {

	/**
	 * "yyyyMMddHHmmss" -> Data, e.g. "20150702203235" gives 2015,7,2,20,32,35 (months 1–12, as
	 * Data.toString writes them back).
	 */
	public static Data string2data(String time) {
		// Fields come from fixed offsets, so a string under 14 characters throws
		// StringIndexOutOfBoundsException, and a non-digit field throws NumberFormatException.
		return new Data(Integer.parseInt(time.substring(0, 4)), Integer.parseInt(time.substring(4, 6)),
				Integer.parseInt(time.substring(6, 8)), Integer.parseInt(time.substring(8, 10)),
				Integer.parseInt(time.substring(10, 12)), Integer.parseInt(time.substring(12, 14)));
	}
}

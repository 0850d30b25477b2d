package glnk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 * Stand-in for the camera SDK's date helper.
 */
public class DateUtil {
	/** The date text in that pattern, or null when it does not parse. */
	public static Date getDateFromString(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(text);
		} catch (Exception e) {
			return null;
		}
	}
}

/*
 * Validates a phone number, an email address and a password with regular expressions; the email
 * and password checks also show a Toast through the given Context explaining a rejection, so they
 * belong on the UI thread.
 */
package com.pritevo.anycam.utils;

import android.content.Context;
import android.widget.Toast;

import com.pritevo.anycam.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RE {

	/**
	 * 判断是否是手机号
	 */
	public static boolean isMobileNO(String mobiles) {
		// Exactly 11 digits: prefix 13x, 15x except 154, 180 or 185 to 189, then eight digits;
		// "13812345678" passes, "14812345678" fails.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 判断是否是EMAIL
	 */
	public static boolean isEmail(String strEmail, Context context) {
		String strPattern = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";
		Pattern p = Pattern.compile(strPattern);
		boolean status = false;
		// Null or empty input shows the blank message and returns false without running the
		// pattern.
		if (strEmail == null || strEmail.equals("")) {
			Toast.makeText(context, R.string.email_blank, Toast.LENGTH_SHORT)
					.show();

		} else {
			Matcher m = p.matcher(strEmail);
			if (!m.matches()) {
				Toast.makeText(context, R.string.email_wrong,
						Toast.LENGTH_SHORT).show();

			}
			status = m.matches();
		}
		return status;
	}

	/**
	 * 判断密码合法性
	 */
	public static boolean isProperPswd(String password, Context context) {
		boolean result = false;
		if (password.length() < 6) {
			Toast.makeText(context, R.string.pswd_short, Toast.LENGTH_SHORT)
					.show();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 判断密码合法性
	 */
	public static boolean isProperPswdOld(String str, Context context) {
		boolean result = false;
		// Six or more characters, not all digits, not all letters and not all of _#@: "123456"
		// fails, "abc123" passes.
		String curRegular = "(?!^\\d+$)(?!^[a-zA-Z]+$)(?!^[_#@]+$).{6,}";
		Pattern pattern = Pattern.compile(curRegular);
		Matcher matcher = pattern.matcher(str);
		if (str.length() < 6) {
			Toast.makeText(context, R.string.pswd_short, Toast.LENGTH_SHORT)
					.show();
		} else {
			if (!matcher.matches()) {
				Toast.makeText(context, R.string.pswd_wrong, Toast.LENGTH_SHORT)
						.show();
			}
			result = matcher.matches();
		}
		return result;
	}
}

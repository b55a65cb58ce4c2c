package com.taltato.api.view.date;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * Tells whether a text is a date in a given pattern.
 */
public class JudgeDate {

	/**
	 * True when the whole value parses strictly with the pattern, e.g. "1990-01-05" or "1990-1-5"
	 * with "yyyy-MM-dd". Empty text, null and impossible dates such as "1990-02-30" give false.
	 */
	public static boolean isDate(String value, String pattern) {
		if (value == null || pattern == null || value.trim().length() == 0) {
			return false;
		}
		String text = value.trim();
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		return format.parse(text, position) != null && position.getIndex() == text.length();
	}
}

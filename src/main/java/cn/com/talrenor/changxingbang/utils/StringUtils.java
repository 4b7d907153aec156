package cn.com.talrenor.changxingbang.utils;

/**
 * A string is empty when it is null or "".
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		// Whitespace counts as content, so " " is not empty.
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}

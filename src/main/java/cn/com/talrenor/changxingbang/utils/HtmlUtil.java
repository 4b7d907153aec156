package cn.com.talrenor.changxingbang.utils;

import java.util.regex.Pattern;

public class HtmlUtil {
	/**
	 * Only the basic block 4E00–9FA5 matches, so punctuation such as "，" does not count.
	 */
	private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

	/**
	 * True when the text holds at least one CJK unified ideograph.
	 */
	public static boolean isContainChinese(String str) {
		// find, so a single ideograph anywhere is enough; a null str throws.
		return CHINESE.matcher(str).find();
	}
}

/*
 * Returns true for null, empty or whitespace-only strings, with whitespace judged by trim.
 */
package weaver.emonitor.utils;

public class StringUtils {
	public static boolean isBlank(String str) {
		return str == null || str.trim().isEmpty();
	}
}

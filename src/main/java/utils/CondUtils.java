/*
 * Tells whether x equals any of the given values, using null-aware Objects.equals.
 */
package utils;

public class CondUtils {
	public static <T> boolean oneOf(T x, T ... y) {
		for (T t : y) {
			if (java.util.Objects.equals(t, x)) {
				return true;
			}
		}
		return false;
	}
}

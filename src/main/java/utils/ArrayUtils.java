/*
 * Array membership test that delegates to CondUtils.oneOf with the arguments in reverse order.
 */
package utils;

public class ArrayUtils {
	public static <T> boolean contains(T[] array, T value) {
		return CondUtils.oneOf(value, array);
	}
}

/*
 * Static registry that maps a class to one instance; register replaces any earlier entry for a
 * key, and get returns null for a key never registered.
 */
package servicelocator;

import java.util.HashMap;
import java.util.Map;

public final class SL {
	private static final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
	private static boolean hardened = false;

	public static <T> void register(Class<T> key, T instance) {
		// Checked only when assertions are on; harden blocks later registrations and clear lifts
		// that.
		assert !hardened;
		services.put(key, instance);
	}

	public static <T> T get(Class<T> key) {
		return key.cast(services.get(key));
	}

	public static void clear() {
		services.clear();
		hardened = false;
	}

	public static void harden() {
		hardened = true;
	}
}

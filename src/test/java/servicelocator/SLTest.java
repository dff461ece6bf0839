/*
 * Checks that SL rejects a registration through an assertion after harden, and that clear both
 * removes earlier registrations and allows registering again.
 */
package servicelocator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class SLTest {
	static {
		// Assertions are switched on for SL in this static block, which runs before SL is loaded,
		// so its assert statements take effect even if the JVM started without -ea.
		SLTest.class.getClassLoader().setClassAssertionStatus("servicelocator.SL", true);
	}

	@Test
	void registerFailsAfterHardenUntilClear() {
		SL.clear();
		SL.register(CharSequence.class, "old");
		SL.harden();
		assertThrows(AssertionError.class, () -> SL.register(Integer.class, 1));

		SL.clear();
		assertNull(SL.get(CharSequence.class));
		// A StringBuilder registered under CharSequence shows that lookup is by the class key
		// given, not by the object's own class.
		SL.register(CharSequence.class, new StringBuilder("new"));
		assertEquals("new", SL.get(CharSequence.class).toString());
		SL.clear();
	}
}

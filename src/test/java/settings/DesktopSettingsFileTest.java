/*
 * Writes desktop settings, including two gamepad codes and a volume, then reads them back. It also
 * checks that a missing file gives default settings and that a damaged gamepad code falls back to
 * safe values. The ActionResolver proxy answers every call with the test's own prefix, and cleanUp
 * deletes that folder in the user's home after each test.
 */
package settings;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.controllers.PovDirection;

import gampad.GamepadCode;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utils.ActionResolver;

class DesktopSettingsFileTest {
	// external files live in the user's home; the parser and serializer only ask for the prefix
	private final String prefix = ".nubs-test-" + System.nanoTime() + "/";
	/**
	 * Every method of the proxy returns the prefix string, whatever method is called and whatever
	 * its arguments are.
	 */
	private final ActionResolver ar = (ActionResolver) Proxy.newProxyInstance(ActionResolver.class.getClassLoader(),
			new Class<?>[] { ActionResolver.class }, (p, m, a) -> prefix);

	@BeforeAll
	static void setUp() {
		new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
	}

	@AfterEach
	void cleanUp() {
		Gdx.files.external(prefix).deleteDirectory();
	}

	@Test
	void gamepadCodesAreSavedAndReadBack() {
		final DesktopSettings s = new DesktopSettings();
		s.setGamepadCodeJump(new GamepadCode(GamepadCode.Type.POV, 2, PovDirection.east));
		s.setGamepadCodeLeft(new GamepadCode(GamepadCode.Type.Button, 4, PovDirection.center));
		s.setMusicVolume(0.5f);
		new SettingsSerializer(s).write(ar);

		final DesktopSettings r = new DesktopSettingsParser().read(ar, DesktopSettings.class);
		assertEquals(0.5f, r.getMusicVolume());
		assertTrue(r.getGamepadCodeJump().equalsPOV(2, PovDirection.east));
		assertTrue(r.getGamepadCodeLeft().equalsButton(4));
		// The shoot code was never set, so it is read back as null.
		assertNull(r.getGamepadCodeShoot());
	}

	@Test
	void damagedGamepadCodeFallsBackAndMissingFileGivesDefaults() {
		// No settings file exists yet, so the parser returns defaults, with a sound volume of 1.
		assertEquals(1f, new DesktopSettingsParser().read(ar, DesktopSettings.class).getSoundVolume());

		// Fields in the code are separated by semicolons. The type POV is kept, the code "x" is
		// not a number and becomes −1, and the unknown direction becomes center, as the asserts
		// below check.
		Gdx.files.external(prefix + "settings.xml").writeString("<desktopSettings fullscreen=\"true\" gamepadEnabled=\"true\" "
				+ "soundVolume=\"0.3\" musicVolume=\"1\" gamepadCodeJump=\"POV;x;sideways\"/>", false);
		final DesktopSettings r = new DesktopSettingsParser().read(ar, DesktopSettings.class);
		assertTrue(r.isFullscreen());
		assertEquals(GamepadCode.Type.POV, r.getGamepadCodeJump().type);
		assertEquals(-1, r.getGamepadCodeJump().code);
		assertEquals(PovDirection.center, r.getGamepadCodeJump().povDirection);
	}
}

/*
 * Prepares the environment for sector file tests, so that code which checks for a desktop
 * development build reads and writes its sector files in a per-class temp folder. setUpDesktop
 * starts a headless app, wraps Gdx.app, sets the assets property and swaps DSM's settings.
 * tearDownDesktop restores the settings, the property and Gdx.app, then exits the app.
 */
package persistence.sectors;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;

import debug.DSM;
import debug.DevelopmentSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/** a desktop app in development mode whose assets folder is a temp dir, so the sector files are read from where the serializers write */
abstract class SectorTestEnv {
	@TempDir
	static Path assets;
	private static Application app;
	private static Object productionSettings;

	@BeforeAll
	static void setUpDesktop() throws Exception {
		app = new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
		// Only getType is answered by the proxy, which returns Desktop. Every other call goes to
		// the real headless app through reflection.
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] { Application.class },
				(p, m, a) -> m.getName().equals("getType") ? Application.ApplicationType.Desktop : m.invoke(app, a));
		// The trailing slash is needed because callers append sector paths directly to this value.
		System.setProperty("nubs.assets", assets + "/");
		// The original value of DSM's private static field is saved so tearDownDesktop can put it
		// back.
		productionSettings = dsm().get(null);
		dsm().set(null, new DevelopmentSettings());
	}

	@AfterAll
	static void tearDownDesktop() throws Exception {
		dsm().set(null, productionSettings);
		System.clearProperty("nubs.assets");
		// The real app is put back before exit, so exit goes to it directly rather than through
		// the proxy.
		Gdx.app = app;
		app.exit();
	}

	/**
	 * Gives reflective access to DSM's private static field "s". Callers read or write it by
	 * passing null as the instance.
	 */
	private static Field dsm() throws Exception {
		final Field f = DSM.class.getDeclaredField("s");
		f.setAccessible(true);
		return f;
	}
}

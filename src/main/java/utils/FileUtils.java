/*
 * Resolves asset paths and supplies Simple XML serializers created on first request. On desktop
 * with DSM's external-file option on, assets are read from an absolute path under DSM's assets
 * root, and otherwise from internal storage. Both serializers share a matcher that reads and
 * writes GamepadCode values as strings; the cycle variant also marks objects with id and ref
 * attributes so shared or cyclic references survive a round trip.
 */
package utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import debug.DSM;

import gampad.GamepadCode;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.CycleStrategy;
import org.simpleframework.xml.transform.RegistryMatcher;
import org.simpleframework.xml.transform.Transform;

public class FileUtils {
	private static Serializer simpleSerializer = null;
	private static Serializer cycleSerializer = null;
	private static final RegistryMatcher matcher = new RegistryMatcher();

	static {
		matcher.bind(GamepadCode.class, new Transform<GamepadCode>() {
			@Override public GamepadCode read(String value) { return GamepadCode.parse(value); }
			@Override public String write(GamepadCode value) { return value.serialize(); }
		});
	}

	public static FileHandle internal(String file) {
		if (Gdx.app.getType() == Application.ApplicationType.Desktop && DSM.isLoadExternalFile()) {
			// The path is joined by plain concatenation, so the root must end with its separator.
			return Gdx.files.absolute(DSM.getAbsoluteAssetsPath() + file);
		} else {
			return Gdx.files.internal(file);
		}
	}

	public static Serializer getSerializer(boolean useStrategy) {
		if (useStrategy) {
			if (cycleSerializer == null) {
				cycleSerializer = new Persister(new CycleStrategy("id", "ref"), matcher);
			}
			return cycleSerializer;
		} else {
			if (simpleSerializer == null) {
				simpleSerializer = new Persister(matcher);
			}
			return simpleSerializer;
		}
	}
}

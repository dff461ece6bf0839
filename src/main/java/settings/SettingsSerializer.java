/*
 * Writes the held settings as XML to settings.xml under the resolver's external prefix, which is
 * the same path SettingsParser reads from. Serialization exceptions are caught and printed rather
 * than propagated.
 */
package settings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.OutputStream;

import org.simpleframework.xml.Serializer;

import utils.ActionResolver;
import utils.FileUtils;

public class SettingsSerializer {
	private final ISettings settings;

	public SettingsSerializer(final ISettings s) {
		settings = s;
	}

	// write to external store!
	public void write(final ActionResolver actionResolver) {

		final Serializer serializer = FileUtils.getSerializer(true);

		FileHandle fileHandle = null;

		fileHandle = Gdx.files.external(actionResolver.getExternalPrefix()
				+ "settings.xml");

		// Append is false, so any existing file is replaced rather than extended.
		final OutputStream os = fileHandle.write(false);

		try {
			serializer.write(settings, os);
			os.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}

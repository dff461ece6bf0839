/*
 * Loads settings.xml from external storage under the resolver's prefix and deserializes it into
 * the caller's settings class. A missing file, a file that cannot be read, or XML that does not
 * match the class each yields createDefaultSettings() instead of an exception, and the stack trace
 * is printed in the last two cases.
 */
package settings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import org.simpleframework.xml.Serializer;

import utils.ActionResolver;
import utils.FileUtils;

public abstract class SettingsParser<S extends ISettings> {
	// read from external storage, using the resolver prefix
	public S read(final ActionResolver actionResolver, final Class<S> clazz) {
		final Serializer serializer = FileUtils.getSerializer(true);
		final FileHandle fileHandle = Gdx.files.external(actionResolver
				.getExternalPrefix() + "settings.xml");

		// A missing file is not treated as an error: defaults are returned and nothing is logged.
		if (!fileHandle.exists()) {
			return createDefaultSettings();
		}

		try {
			final String src = fileHandle.readString();

			S settings = null;

			try {
				// Throws when clazz does not match the XML, for example when a required attribute
				// is missing or malformed.
				settings = serializer.read(clazz, src);
			} catch (final Exception e) {
				e.printStackTrace();
				settings = createDefaultSettings();
			}

			return settings;
		} catch (final GdxRuntimeException e) {
			e.printStackTrace();

			return createDefaultSettings();
		}
	}

	protected abstract S createDefaultSettings();
}

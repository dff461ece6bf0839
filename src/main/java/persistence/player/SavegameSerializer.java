package persistence.player;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.OutputStream;

import org.simpleframework.xml.Serializer;

import utils.FileUtils;

/**
 * Helper for writing out a savegame
 *
 */
public class SavegameSerializer {

	private final String filename;
	private final SavegameContainer sc;

	public SavegameSerializer(String filename, SavegameContainer sc) {
		this.filename = filename;
		this.sc = sc;
	}

	/**
	 * write out the file
	 * 
	 * @param path the prefix put in front of the filename
	*/

	public void write(String path) {
		final Serializer s = FileUtils.getSerializer(true);
		FileHandle fh = null;
		fh = Gdx.files.external(path + filename);

		// Passing false overwrites the file instead of appending to it.
		OutputStream os = fh.write(false);
		// Failures are only printed and never rethrown, so SaveManager.save returns normally even
		// when nothing was written.
		try {
			s.write(sc, os);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

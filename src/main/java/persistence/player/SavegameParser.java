package persistence.player;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import utils.FileUtils;

/**
 * Helper for reading a savegame
 *
 */
public class SavegameParser {

	/**
	 * read from external storage
	 * 
	 * @return a fresh container if there is no readable savegame
	 */
	public SavegameContainer read(String path) {
		final FileHandle fh = Gdx.files.external(path);
		if (!fh.exists()) {
			return new SavegameContainer();
		}

		try {
			return FileUtils.getSerializer(true).read(SavegameContainer.class, fh.readString());
		} catch (Exception e) {
			e.printStackTrace();
			return new SavegameContainer();
		}
	}
}

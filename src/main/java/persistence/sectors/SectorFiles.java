/*
 * Shared read and write of simple-xml sector files: reads come from the internal sectors/<folder>/
 * path, writes go to an absolute sector path plus folder, and useStrategy picks the FileUtils
 * serializer.
 */
package persistence.sectors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.OutputStream;

import utils.FileUtils;

/**
 * simple-xml files of a sector folder
 */
class SectorFiles
{
	/**
	 * @return null if the file doesn't exist
	 */
	static <T> T read(String folderName, String file, Class<T> clazz, boolean useStrategy)
	{
		final FileHandle fh = FileUtils.internal("sectors/" + folderName + "/" + file);
		if(!fh.exists())
			return null;
		try
		{
			return FileUtils.getSerializer(useStrategy).read(clazz, fh.readString());
		}
		catch(final Exception e)
		{
			// Parse failures abort with the folder and file name in the message, unlike write,
			// which only prints.
			throw new RuntimeException(folderName + "/" + file + ": " + e.getMessage(), e);
		}
	}
	
	static void write(String absSectorPath, String folderName, String file, Object o, boolean useStrategy)
	{
		// write(false) replaces any existing file instead of appending.
		final OutputStream os = Gdx.files.absolute(absSectorPath + folderName + "/" + file).write(false);
		try
		{
			FileUtils.getSerializer(useStrategy).write(o, os);
			os.close();
		}
		catch(final Exception e)
		{
			e.printStackTrace();
		}
	}
}

/*
 * Reads a sector's c.xml camera data, or an empty container when the file is missing.
 */
package persistence.sectors;

public class CameraParser
{
	public CameraContainer read(String folderName)
	{
		final CameraContainer cc = SectorFiles.read(folderName, "c.xml", CameraContainer.class, false);
		return cc == null ? new CameraContainer() : cc;
	}
}

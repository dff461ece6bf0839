/*
 * Reads a sector's b.xml background and yields an empty container when the file is absent.
 */
package persistence.sectors;

public class BGParser
{
	public BGContainer read(String folderName)
	{
		final BGContainer bgc = SectorFiles.read(folderName, "b.xml", BGContainer.class, false);
		return bgc == null ? new BGContainer() : bgc;
	}
}

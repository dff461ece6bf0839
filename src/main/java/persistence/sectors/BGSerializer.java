/*
 * Holds a sector folder name and a background, and writes them as b.xml into that folder under an
 * absolute sector path.
 */
package persistence.sectors;

import bg.BG;

public class BGSerializer
{
	private final String folderName;
	private final BG bg;
	
	public BGSerializer(String folderName, BG bg)
	{
		this.folderName = folderName;
		this.bg = bg;
	}
	
	public void write(String absSectorPath)
	{
		SectorFiles.write(absSectorPath, folderName, "b.xml", new BGContainer(bg), false);
	}
}

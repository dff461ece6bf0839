/*
 * Reads a sector's e.xml with the strategy serializer and returns its entity data, or an empty
 * list when the file is absent.
 */
package persistence.sectors;

import entities.Entity;

import java.util.ArrayList;
import java.util.List;

public class EntityParser
{
	public List<Entity.EntityData> read(String folderName)
	{
		final EntityList el = SectorFiles.read(folderName, "e.xml", EntityList.class, true);
		return el == null ? new ArrayList<Entity.EntityData>() : el.list;
	}
}

/*
 * Writes a sector's entity data as e.xml with the strategy serializer, after ordering a copy by
 * descending persistence priority.
 */
package persistence.sectors;

import entities.Entity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EntitySerializer
{
	private final String folderName;
	private final List<Entity.EntityData> data;
	
	public EntitySerializer(String folderName, List<Entity.EntityData> data)
	{
		this.folderName = folderName;
		this.data = data;
	}
	
	public void write(String absSectorPath)
	{
		final EntityList el = new EntityList();
		// Sorting works on this copy, so the list passed in keeps its own order.
		el.list.addAll(data);
		// stable: higher priority first, so linked data is assembled after what it links to
		Collections.sort(el.list, new Comparator<Entity.EntityData>()
		{
			@Override
			public int compare(Entity.EntityData a, Entity.EntityData b)
			{
				// Arguments are swapped for descending order, e.g. priorities 1, 5, 3 become 5, 3,
				// 1; Integer.compare avoids subtraction overflow.
				return Integer.compare(b.getPersistencePriority(), a.getPersistencePriority());
			}
		});
		SectorFiles.write(absSectorPath, folderName, "e.xml", el, true);
	}
}

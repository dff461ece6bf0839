/*
 * simple-xml root of e.xml: the entity data sit inline as repeated entity elements, and a file
 * with none leaves the list empty.
 */
package persistence.sectors;

import entities.Entity;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * root of a sector's entity file
 */
@Root(name = "entities")
class EntityList
{
	@ElementList(inline = true, entry = "entity", required = false)
	List<Entity.EntityData> list = new ArrayList<Entity.EntityData>();
}

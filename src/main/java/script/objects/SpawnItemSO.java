/*
 * Script step with a Vector2 position element plus required name and sid attributes.
 */
package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptObject;

public class SpawnItemSO extends ScriptObject {
	@Element
	public Vector2 position;

	@Attribute
	public String name;

	@Attribute
	public long sid;
}

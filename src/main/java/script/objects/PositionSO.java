/*
 * Script object pairing a required sid attribute with a required position element.
 */
package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptObject;

public class PositionSO extends ScriptObject {
	@Attribute
	public long sid;

	@Element
	public Vector2 position;
}

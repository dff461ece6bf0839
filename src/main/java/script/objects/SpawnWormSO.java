/*
 * Script object with a required position element and a required float dir attribute.
 */
package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptObject;

public class SpawnWormSO extends ScriptObject {
	@Element
	public Vector2 position;

	@Attribute
	public float dir;
}

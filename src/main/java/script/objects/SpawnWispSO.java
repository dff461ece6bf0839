/*
 * Script object with a single required position element, read from XML.
 */
package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Element;

import script.ScriptObject;

public class SpawnWispSO extends ScriptObject {
	@Element
	public Vector2 position;
}

/*
 * Script object with an optional position element and an optional instant flag. If either is
 * absent, position stays null and instant stays false.
 */
package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptObject;

public class CameraPositionSO extends ScriptObject {
	@Element(required = false)
	public Vector2 position;

	@Attribute(required = false)
	public boolean instant;
}

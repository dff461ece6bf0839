/*
 * Script object with a required zoom multiplicator. When their attributes are absent, offset
 * defaults to 0, instant to false and speed to 1.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class CameraZoomSO extends ScriptObject {
	@Attribute
	public float multiplicator;

	@Attribute(required = false)
	public float offset;

	@Attribute(required = false)
	public boolean instant;

	@Attribute(required = false)
	public float speed = 1;
}

/*
 * Script step holding the shake time, rise percentage and intensity as required XML attributes.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class CameraShakeSO extends ScriptObject {
	@Attribute
	public float time;

	@Attribute
	public float risePercentage;

	/**
	 * Boxed so that an omitted attribute leaves null instead of 0.
	 */
	@Attribute(required = false)
	public Float fallPercentage;

	@Attribute
	public float intensity;
}

/*
 * Script object with one required time attribute.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class SleepSO extends ScriptObject {
	@Attribute
	public float time;
}

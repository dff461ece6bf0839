/*
 * Script object carrying one required enable flag, read as an XML attribute.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class CameraFreezeSO extends ScriptObject {
	@Attribute
	public boolean enable;
}
